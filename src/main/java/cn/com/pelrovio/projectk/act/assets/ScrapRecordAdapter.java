/*
 * Fills each scrap_record_item row from one AssetRecord: type, subtype, date, asset number, brand,
 * and the remark taken from the record's JSON content. getView also builds a multi-line audit
 * summary from the record's audit process map, one line per level. Each member's suffix and
 * coloured span are chosen from the record's active state and that member's status, and
 * haveAuditting looks ahead within a level. A badge's text and background then reflect the overall
 * state 0, 1 or 2.
 */
package cn.com.pelrovio.projectk.act.assets;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScrapRecordAdapter extends BaseAdapter {
	private List<AssetRecord> mApplyRecords;
	private Context mContext;
	/**
	 * Entry key-1 names audit levels 1 to 9, while level 0 uses a separate label, so map keys must
	 * lie in 0 to 9.
	 */
	private String[] numberStr = new String[] { "一", "二","三", "四", "五", "六", "七", "八", "九" }; // 支持九级审核

	public ScrapRecordAdapter(Context context, List<AssetRecord> records) {
		mApplyRecords = records;
		mContext = context;
	}

	/**
	 * Returns true when some member from begin onward has status 0; a begin at or beyond the list
	 * size yields false.
	 */
	private boolean haveAuditting(List<AssetRecord.Member> members, int begin) {
		if (begin < members.size()) {
			for (int i = begin; i < members.size(); i++) {
				if (members.get(i).status == 0) {
					return true;
				}
			}
		}
		return false;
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
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.scrap_record_item, null);
		}
		TextView txtParentType = ViewHolderUtils.get(convertView,
				R.id.type_value);
		TextView txtSubType = ViewHolderUtils.get(convertView,
				R.id.sub_type_value);
		TextView txtDate = ViewHolderUtils.get(convertView, R.id.date);
		TextView txtNumber = ViewHolderUtils.get(convertView, R.id.number);
		TextView txtBrand = ViewHolderUtils.get(convertView, R.id.brand);
		TextView txtReamrk = ViewHolderUtils.get(convertView, R.id.remark);
		TextView txtStatusContent = ViewHolderUtils.get(convertView,
				R.id.status_content);
		TextView txtStatus = ViewHolderUtils.get(convertView, R.id.status);
		AssetRecord record = getItem(index);
		txtParentType.setText(record.getType());
		txtSubType.setText(record.getSubtype());
		txtDate.setText(record.getAdd_time());
		txtNumber.setText(record.getAssets_number());
		txtBrand.setText(record.getBrand());
		// The remark is a field of the content JSON; on a parse error the row shows an empty
		// remark instead of the recycled row's old text.
		try {
			JSONObject jContent = new JSONObject(record.getContent());
			txtReamrk.setText(jContent.getString("remark"));
		} catch (JSONException e) {
			e.printStackTrace();
			txtReamrk.setText("");
		}
		Map<Integer, AssetRecord.Process> processs = record.getAudit_process();
		Iterator<Map.Entry<Integer, AssetRecord.Process>> it = processs.entrySet().iterator();
		SpannableStringBuilder sb = new SpannableStringBuilder();
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(0xff,
				0x08, 0x1d));
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.rgb(0x3b,
				0x9a, 0xf2));
		// One flag for all levels: after it is set, no later member in any level gets a rejected
		// or in-review mark, but approved suffixes still show.
		boolean hasRejected = false;
		while (it.hasNext()) {
			Map.Entry<Integer, AssetRecord.Process> entry = it.next();
			int key = entry.getKey();
			List<AssetRecord.Member> members = entry.getValue().audit_members;
			String processName;
			// Key 0 has its own label, and keys 1 to 9 map to ordinal level labels.
			if (key == 0) {
				processName = "复核：";
			} else {
				processName = numberStr[key - 1] + "审：";
			}
			sb.append(processName);
			for (int i = 0; i < members.size(); i++) {
				AssetRecord.Member member = members.get(i);
				sb.append(member.name);
				// For active 2 only the first status-2 member is marked. For active 0, rejected,
				// approved and in-review members are marked. Active 1 shows plain names.
				if (record.getActive() == 2) { // 此申请单已被拒绝
					if (member.status == 2 && !hasRejected) { // 此申请人第一个拒绝
						sb.append("(拒绝)");
						hasRejected = true;
						// The span covers the name and the four-character suffix: with the builder
						// at 10 and a 2-character name, the length after the suffix is 16, so the
						// span is 10 to 16.
						sb.setSpan(redSpan, sb.length() - member.name.length()
								- 4, sb.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} else if (record.getActive() == 0) { // 此申请单还在审核中
					if (member.status == 2 && !hasRejected) { // 此申请人第一个拒绝
						sb.append("(拒绝)");
						hasRejected = true;
						sb.setSpan(redSpan, sb.length() - member.name.length()
								- 4, sb.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (member.status == 1) { // 此申请人已经申核通过
						sb.append("(通过)");
					} else if (member.status == 0 && !hasRejected) { // 此申请人是第一个在审的
						// For the last index this check is always false, so the flag is set
						// exactly when the in-review member ends its level, suppressing in-review
						// marks in later levels.
						if (haveAuditting(members, i + 1)) { // 在该申请人之后是否还有人在审
						} else { // 该审核人之后没有人在审
							if (i == members.size() - 1) { // 如果此人是最后一位审核人员
								hasRejected = true; // 如果此人刚好是最后一位审核人员，那么后面不需要显示审核中
							}
						}
						sb.append("(审核中)");
						// 每个审核中的人各用一个样式，共用同一个 span 只会标记最后一人
						sb.setSpan(CharacterStyle.wrap(greenSpan), sb.length() - member.name.length()
								- 5, sb.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				if (i != members.size() - 1) {
					sb.append(",");
				}
			}
			// Levels are separated by newlines, with no newline after the final level.
			if (it.hasNext()) {
				sb.append("\n");
			}
		}
		txtStatusContent.setText(sb);
		// The badge is set only for active values 0, 1 and 2.
		switch (record.getActive()) {
		case 0:
			txtStatus.setText("审核中");
			txtStatus.setBackgroundResource(R.drawable.blue_btn_corner_bg);
			break;

		case 1:
			txtStatus.setText("审核通过");
			txtStatus.setBackgroundResource(R.drawable.green_btn_corner_bg);
			break;

		case 2:
			txtStatus.setText("被拒绝");
			txtStatus.setBackgroundResource(R.drawable.red_btn_corner_bg);
			break;
		}
		return convertView;
	}

}
