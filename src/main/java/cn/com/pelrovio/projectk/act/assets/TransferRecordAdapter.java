/*
 * Renders each AssetRecord as a list row. Plain fields are copied into text views, and a remark is
 * read from the record's JSON content. The audit-process map becomes a multi-line styled summary
 * with one line per stage, where each member's name may get a suffix and a colored span depending
 * on the record's active value and the member's status. A has_rejected flag shared across the
 * stages stops further markers once it is set, and the same active value picks the status badge.
 */
package cn.com.pelrovio.projectk.act.assets;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

public class TransferRecordAdapter extends BaseAdapter {

	private List<AssetRecord> mApplyRecords;
	private Context mContext;
	/**
	 * Stage numerals are indexed by key - 1, so stage keys must lie in 0..9; key 0 takes a fixed
	 * title, and a key above 9 or below 0 throws ArrayIndexOutOfBoundsException.
	 */
	private String[] numberStr = { "一", "二", "三", "四", "五", "六", "七", "八", "九"};
	public TransferRecordAdapter(Context context, List<AssetRecord> data) {
		mApplyRecords = data;
		mContext = context;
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
		// A passed-in row view is reused, so each field below is set again for the new record.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.transfer_record_item, null);
		}
		TextView typeValue = ViewHolderUtils.get(convertView, R.id.type_value);
		TextView subTypeValue = ViewHolderUtils.get(convertView,
				R.id.sub_type_value);
		TextView dateView = ViewHolderUtils.get(convertView, R.id.date);
		TextView assetNumber = ViewHolderUtils.get(convertView,
				R.id.asset_number);
		TextView brandView=ViewHolderUtils.get(convertView, R.id.brand);
		TextView receiver = ViewHolderUtils.get(convertView, R.id.receiver);
		TextView remark = ViewHolderUtils.get(convertView, R.id.remark);
		TextView statusContent = ViewHolderUtils.get(convertView,
				R.id.status_content);
		TextView status = ViewHolderUtils.get(convertView, R.id.status);
		AssetRecord applyRecord = getItem(position);
		typeValue.setText(applyRecord.getType());
		subTypeValue.setText(applyRecord.getSubtype());
		dateView.setText(applyRecord.getAdd_time());
		assetNumber.setText(applyRecord.getAssets_number());
		receiver.setText(applyRecord.getT_member_name());
		brandView.setText(applyRecord.getBrand());
		// If content is not JSON or has no "remark", the error is logged and the remark is
		// cleared.
		try {
			JSONObject object = new JSONObject(applyRecord.getContent());
			remark.setText(object.getString("remark"));
		} catch (JSONException e) {
			e.printStackTrace();
			remark.setText("");
		}
		Map<Integer, AssetRecord.Process> auditProcess = applyRecord.getAudit_process();
		Iterator<Map.Entry<Integer, AssetRecord.Process>> it = auditProcess.entrySet()
				.iterator();
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF081D);
		ForegroundColorSpan grayeSpan = new ForegroundColorSpan(0xFF3B9AF2);
		// This flag is shared by every stage of the row: once it is set by a marked rejection or
		// by the pending case below, no later rejection or pending markers are added.
		boolean has_rejected = false;

		while (it.hasNext()) {
			Map.Entry<Integer, AssetRecord.Process> entry = it.next();
			int key = entry.getKey();
			String audit_title ;
			// Key 0 gets the fixed review title; key 3, for example, reads numberStr[2].
			if(key==0){
				audit_title ="复核：";
			}else{
			 audit_title = numberStr[key - 1] + "审：";// 一审:张三,李四
			}
			List<AssetRecord.Member> audit = entry.getValue().audit_members;
			ssb.append(audit_title);
			
			for (int i=0;i<audit.size();i++) {
				AssetRecord.Member member = audit.get(i);
				ssb.append(member.name);
				
				// For a rejected record, only the first member at status 2 is marked; every other
				// member shows the name alone.
				if(applyRecord.getActive()==2){
					if(member.status==2&&!has_rejected){
						ssb.append("(拒绝)");
						has_rejected = true;
						// The start backs up over the name plus the 4-character suffix: with a
						// 3-character name and total length L, the span covers L-7 to L.
						ssb.setSpan(redSpan,
								ssb.length() - member.name.length() - 4,
								ssb.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
				}else if(applyRecord.getActive()==0){
				
					if (member.status==2&&!has_rejected) { // 被拒绝
					 	ssb.append("(拒绝)");
					 	has_rejected = true;
					 	ssb.setSpan(redSpan,
								ssb.length() - member.name.length() - 4,
								ssb.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if (member.status==1){ //通过
						ssb.append("(通过)");
					}else if(member.status==0&&!has_rejected){//审核中
						// When no later member of this stage is pending and this member is the
						// stage's last, the flag is set, so pending and rejection markers stop for
						// every later stage.
						if(!haveAuditting(audit, i+1)){//判断后续的有没有审核中
							if(i==audit.size()-1){//如果这是最后一位
					 		has_rejected = true;}else{
					 			has_rejected=false;
					 		}
					 	}
						ssb.append("(审核中)");
						// The offset is 5 because the pending suffix has 5 characters, so the span
						// covers the name and the suffix.
						ssb.setSpan(grayeSpan,
								ssb.length() - member.name.length()-5,
								ssb.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				
				// Commas go between members and newlines between stages, with none after the last
				// of either.
				if (i != audit.size() - 1) {
					// 不是最后一个
					ssb.append(",");
				}
			}
			if(it.hasNext()){
				ssb.append("\n");
			}
		}
		statusContent.setText(ssb);
		// Only active values 0, 1 and 2 set the badge; any other value leaves the text and
		// background the reused view already had.
		switch (applyRecord.getActive()) {
		case 0:
			status.setText("审核中");
			status.setBackgroundResource(R.drawable.blue_btn_corner_bg);
			break;
		case 1:
			status.setText("审核通过");
			status.setBackgroundResource(R.drawable.green_btn_corner_bg);
			break;
		case 2:
			status.setText("被拒绝");
			status.setBackgroundResource(R.drawable.red_btn_corner_bg);
			break;
		}
		return convertView;
	}

	/**
	 * Returns true if any member from position to the end has status 0; a position at or past the
	 * end returns false.
	 */
	private boolean haveAuditting(List<AssetRecord.Member> audit,int position){
		if(position<audit.size()){
			for(int i=position;i<audit.size();i++){
				if(audit.get(i).status==0){
					return true;
				}
			}
		}
		return false;
	}
}
