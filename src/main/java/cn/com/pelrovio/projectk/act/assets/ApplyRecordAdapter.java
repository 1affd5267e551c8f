/*
 * Binds a list of AssetRecord objects to rows of an Android list. getView fills each row from the
 * record's plain fields, parses the record's JSON content string for the long-term flag, remark
 * and return date, and walks the record's ordered audit-process map to build one colored status
 * text. Each audit step becomes one line: a label, then comma-separated member names with state
 * marks. The record's active value picks the overall badge text and background. A private helper
 * tells whether a pending member comes after a given index.
 */
package cn.com.pelrovio.projectk.act.assets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.Member;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.Process;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyRecordAdapter extends BaseAdapter {

	private Context mContext;
	private List<AssetRecord> mApplyRecords;
	/**
	 * Audit-process key n from 1 to 9 uses entry n-1 here, so the keys must stay within 0 to 9.
	 */
	private String[] numberStr = { "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	public ApplyRecordAdapter(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Only this constructor sets the list that getCount and getItem read.
	 */
	public ApplyRecordAdapter(Context context, List<AssetRecord> records) {
		super();
		this.mApplyRecords = records;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mApplyRecords.size();
	}

	@Override
	public AssetRecord getItem(int position) {
		return mApplyRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses the recycled row when one is given; otherwise inflates a new row without
		// attaching it to the parent.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.apply_record_item, null);
		}
		TextView typeView = ViewHolderUtils.get(convertView, R.id.type_value);
		TextView subtypeView = ViewHolderUtils.get(convertView, R.id.sub_type_value);
		TextView addTimeView = ViewHolderUtils.get(convertView, R.id.date);
		TextView rtDateView = ViewHolderUtils.get(convertView, R.id.return_date);
		TextView assetsNumView = ViewHolderUtils.get(convertView, R.id.assets_number);
		TextView brandView = ViewHolderUtils.get(convertView, R.id.brand);
		TextView islongView = ViewHolderUtils.get(convertView, R.id.is_long);
		TextView remarkView = ViewHolderUtils.get(convertView, R.id.remark);
		TextView statusContent = ViewHolderUtils.get(convertView, R.id.status_content);
		TextView statusView = ViewHolderUtils.get(convertView, R.id.status);
		View returnDateLayout = ViewHolderUtils.get(convertView, R.id.return_date_wrapper);

		AssetRecord record = getItem(position);
		typeView.setText(record.getType());
		subtypeView.setText(record.getSubtype());
		addTimeView.setText(record.getAdd_time());
		assetsNumView.setText(record.getAssets_number());
		brandView.setText(record.getBrand());
		// Cleared first because a recycled row still holds the previous record's remark, and a
		// JSON failure below would leave that text showing.
		remarkView.setText("");

		JSONObject contentObj;
		try {
			contentObj = new JSONObject(record.getContent());
			islongView.setText(contentObj.getInt("is_long") == 0 ? "否" : "是");
			remarkView.setText(contentObj.getString("remark"));
			// A nonzero is_long hides the return-date row; zero shows it and fills it from
			// return_date.
			if (contentObj.getInt("is_long") != 0) {
				returnDateLayout.setVisibility(View.GONE);
			} else {
				returnDateLayout.setVisibility(View.VISIBLE);
				rtDateView.setText(contentObj.getString("return_date"));
			}
		} catch (JSONException e) {
			// A malformed content string or a missing key skips the remaining JSON-driven fields,
			// but the row still shows the plain fields and the status.
			e.printStackTrace();
		}

		LinkedHashMap<Integer, Process> processMap = record.getAudit_process();
		Iterator<Entry<Integer, Process>> iter = processMap.entrySet().iterator();
		// Once true, this suppresses further rejection marks and pending marks for the rest of the
		// record, including later audit steps.
		boolean isReject = false;
		SpannableStringBuilder statusSSB = new SpannableStringBuilder();
		ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF081D);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF3B9AF2);

		while (iter.hasNext()) {
			Entry<Integer, Process> entry = iter.next();
			int field = entry.getKey();
			Process process = entry.getValue();
			List<Member> members = process.audit_members;
			// Key 0 gets the review label "复核："; key 2, for example, gives numberStr[1] plus "审：",
			// that is "二审：".
			String auditType = field == 0 ? "复核：" : numberStr[field - 1] + "审：";

			statusSSB.append(auditType);

			for (int i = 0; i < process.audit_members.size(); i++) {
				Member member = members.get(i);
				statusSSB.append(member.name);
				// For a rejected record (active 2), only the first member with status 2 gets a
				// mark, and no other member is labeled.
				if (record.getActive() == 2) {
					if (member.status == 2 && !isReject) {
						statusSSB.append("(拒绝)");
						isReject = true;
						// "(拒绝)" is 4 chars, so the span covers the name plus the mark. For
						// example, in "复核：AB(拒绝)" the length is 9, and the start is 9-2-4=3.
						statusSSB.setSpan(redSpan, statusSSB.length() - member.name.length() - 4, statusSSB.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} else if (record.getActive() == 0) {
					// While under review (active 0), status 1 always gets the pass mark. Status 2
					// and status 0 are marked only until the first rejection.
					if (member.status == 2 && !isReject) {
						isReject = true;
						statusSSB.append("(拒绝)");
						statusSSB.setSpan(redSpan, statusSSB.length() - member.name.length() - 4, statusSSB.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (member.status == 1) {
						statusSSB.append("(通过)");
					} else if (member.status == 0 && !isReject) {
						// If a later member in this step is still pending, rejection stays off. If
						// this pending member is the last one, isReject turns on, so pending
						// members in later steps get no mark.
						if (haveAuditting(members, i + 1)) {
							isReject = false;
						} else if (i == members.size() - 1) {
							isReject = true;
						}
						statusSSB.append("(审核中)");
						// "(审核中)" is 5 chars, so 5 is subtracted to start the blue span at the
						// member name.
						statusSSB.setSpan(blueSpan, statusSSB.length() - member.name.length() - 5, statusSSB.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				// Commas separate members, with none after the last.
				if (i != members.size() - 1) {
					statusSSB.append(",");
				}
			}
			// Newlines separate audit steps, with none after the last.
			if (iter.hasNext()) {
				statusSSB.append("\n");
			}
		}

		statusContent.setText(statusSSB);
		// Active 0, 1 and 2 give the under-review, approved and rejected badges. Any other value
		// leaves the badge as the recycled row had it.
		switch (record.getActive()) {
		case 0:
			statusView.setText("审核中");
			statusView.setBackgroundResource(R.drawable.blue_btn_corner_bg);
			break;
		case 1:
			statusView.setText("审核通过");
			statusView.setBackgroundResource(R.drawable.green_btn_corner_bg);
			break;
		case 2:
			statusView.setText("被拒绝");
			statusView.setBackgroundResource(R.drawable.red_btn_corner_bg);
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Returns true if any member at index start or later has status 0. A start at or past the end,
	 * such as the last index plus one, gives false.
	 */
	private boolean haveAuditting(List<Member> members, int start) {
		if (start < members.size()) {
			for (int i = start; i < members.size(); i++) {
				if (members.get(i).status == 0) {
					return true;
				}
			}
		}
		return false;
	}
}
