/*
 * Lists asset-flow records that have been audited, one read-only row per AssetRecord in the list
 * given to the constructor. getView binds the flow type label, applicant, subtype, date and
 * remark. It also builds a per-level audit summary and sets a colored status badge, both keyed on
 * getFlow_active(). The summary follows the same rules as in AuditRecordAdapter, except that for a
 * refused flow, approving members are also tagged "(通过)".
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
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AuditedRecordAdapter extends BaseAdapter{
	private List<AssetRecord> mApplyRecords;
	private Context mContext;
	/**
	 * Ordinals for audit levels 1 to 9: key k reads numberStr[k-1], so a key outside 0 to 9
	 * throws.
	 */
	private String[] numberStr = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九"};
	
	/**
	 * True when any member from index start onward is still pending (status 0); false when start
	 * is at or past the end.
	 */
	private boolean haveAuditting(List<Member> audits, int start){
		if(start >= audits.size()){
			return false;
		}
		for(int i = start; i < audits.size(); ++i){
			if(audits.get(i).status == 0){
				return true;
			}
		}
		return false;
	}
	
	public AuditedRecordAdapter(Context ctx, List<AssetRecord> records) {
		this.mApplyRecords = records;
		this.mContext = ctx;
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
		// Ids are just positions and are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the previous record's data until each field below is overwritten.
		View view = convertView;
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.audited_record_item, null);
		}
		
		AssetRecord record = getItem(position);
		
		TextView tvTypeName = ViewHolderUtils.get(view, R.id.type_name);
		TextView tvMemberName = ViewHolderUtils.get(view, R.id.apply_membername);
		TextView tvSubtype = ViewHolderUtils.get(view, R.id.sub_type_value);
		TextView tvDate = ViewHolderUtils.get(view, R.id.date);
		TextView tvRemark = ViewHolderUtils.get(view, R.id.remark);
		TextView tvSatausContent = ViewHolderUtils.get(view, R.id.status_content);
		TextView btnStatus = ViewHolderUtils.get(view, R.id.status);
		
		// Flow types 1 to 4 map to the requisition, return, transfer and scrap labels; any other
		// type leaves the label as last bound.
		switch(record.getFlow_type()){
		case 1:
			tvTypeName.setText("领用申请");
			break;
		case 2:
			tvTypeName.setText("归还申请");
			break;
		case 3:
			tvTypeName.setText("转移申请");
			break;
		case 4:
			tvTypeName.setText("报废申请");
			break;
		}
		tvMemberName.setText(record.getMember_name());
		tvSubtype.setText(record.getSubtype());
		tvDate.setText(record.getAdd_time());
		tvRemark.setText(record.getRemark());
		Map<Integer, Process> processs = record.getAudit_process();
		// Levels come out in the map's iteration order, one line each, as a label followed by
		// comma-separated member names.
		Iterator<Entry<Integer, Process>> iter = processs.entrySet().iterator(); 
		SpannableStringBuilder statusContent = new SpannableStringBuilder();
		ForegroundColorSpan fcsRed =new ForegroundColorSpan(0xFFFF081D);
		ForegroundColorSpan fcsBlue = new ForegroundColorSpan(0xFF3B9AF2);
		// shared across all audit levels: once set, later refusals/auditing marks are skipped
		boolean breakFlag = false;
		List<Member> audits;
		while(iter.hasNext()){
			Map.Entry<Integer, Process> entry = iter.next();
			int key = entry.getKey();
			audits = entry.getValue().audit_members;
			statusContent.append(key == 0 ? "复核：" : (numberStr[key-1] + "审：" ) );
			for(int i = 0; i < audits.size(); ++i){
				AssetRecord.Member audit = audits.get(i);
				statusContent.append(audit.name);
				// For a refused flow (2), the first refuser is tagged in red and every approver
				// gets "(通过)". Later refusers and pending members show bare names.
				if(record.getFlow_active() == 2){		//已被拒绝
					if(audit.status == 2 && !breakFlag){
						statusContent.append("(拒绝)");
						breakFlag = true;
						// Four is the length of "(拒绝)", so the red span starts at the name and
						// ends after the mark.
						statusContent.setSpan(fcsRed, statusContent.length() - audit.name.length() - 4, statusContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if(audit.status == 1){
						statusContent.append("(通过)");
					}
				} else if(record.getFlow_active() == 0){	//审核中
					if(audit.status == 2 && !breakFlag){
						statusContent.append("(拒绝)");
						breakFlag = true;
						statusContent.setSpan(fcsRed, statusContent.length() - audit.name.length() - 4, statusContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if(audit.status == 1){
						statusContent.append("(通过)");
					} else if(audit.status == 0 && !breakFlag){
						// The flag stays clear while a later member at this level is also pending,
						// and a pending last member sets it. E.g. 一[A pending] and 二[B pending]
						// give "一审：A(审核中)" and then "二审：B".
						if(haveAuditting(audits, i + 1)){
							breakFlag = false;
						} else if(i == audits.size() - 1){
							breakFlag = true;
						}
						statusContent.append("(审核中)");
						// Five is the length of "(审核中)"; reusing the single fcsBlue object moves
						// its range to the latest pending member.
						statusContent.setSpan(fcsBlue, statusContent.length() - audit.name.length() - 5, statusContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				if(i != audits.size() - 1){
					statusContent.append(",");
				}
			}
			
			// The newline goes only between levels, so the text has no trailing line break.
			if(iter.hasNext()){
				statusContent.append("\n");//换行
			}
		}
		tvSatausContent.setText(statusContent);
		
		// The badge follows getFlow_active(): 0 is pending in blue, 1 approved in green and 2
		// refused in red; other values leave it as last bound.
		switch(record.getFlow_active()){
		case 0:
			btnStatus.setText("审核中");
			btnStatus.setBackgroundResource(R.drawable.blue_btn_corner_bg);
			
			break;
		case 1:
			btnStatus.setText("审核通过");
			btnStatus.setBackgroundResource(R.drawable.green_btn_corner_bg);
			
			break;
		case 2:
			btnStatus.setText("被拒绝");
			btnStatus.setBackgroundResource(R.drawable.red_btn_corner_bg);
			
			break;
		}
		
		return view;
	}
}
