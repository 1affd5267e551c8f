/*
 * Lists asset-flow records still awaiting audit, one row per AssetRecord in the list given to the
 * constructor. getView fills a recycled or newly inflated row with the flow type label, applicant,
 * subtype, date and remark. It also builds a colored per-level audit summary and sets a status
 * badge, both keyed on getActive(). The accept and refuse buttons each get a ButtonClickListener
 * carrying the record's flow audit id, which opens an AuditFragmentDialog with decision 1 or 2.
 * The Context given to the constructor must be an AssetsActivity, because the listener casts it to
 * reach its fragment manager.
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
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.Member;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.Process;
import cn.com.pelrovio.projectk.act.assets.fragment.AuditFragmentDialog;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AuditRecordAdapter extends BaseAdapter{
	private List<AssetRecord> mApplyRecords;
	private Context mContext;
	/**
	 * Ordinals for audit levels 1 to 9: a level key k reads numberStr[k-1], so a key above 9 or
	 * below 0 throws.
	 */
	private String[] numberStr = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九"};
	
	/**
	 * Inner class rather than static so onClick can reach the adapter's mContext; getView creates
	 * two new instances each time it binds a row.
	 */
	class ButtonClickListener implements Button.OnClickListener{
		private int auditId;
		
		public ButtonClickListener(int auditId) {
			this.auditId = auditId;
		}

		@Override
		public void onClick(View v) {
			// One listener class serves both buttons by switching on the clicked id: decision 1
			// accepts, 2 refuses, and the tag names the dialog fragment.
			switch(v.getId()){
			case R.id.btn_accept:
				AuditFragmentDialog agree = new AuditFragmentDialog(auditId, 1, mContext);
				agree.show(((AssetsActivity)mContext).getSupportFragmentManager(), "accept");
				break;
			case R.id.btn_refuse:
				AuditFragmentDialog reject = new AuditFragmentDialog(auditId, 2, mContext);
				reject.show(((AssetsActivity)mContext).getSupportFragmentManager(), "refuse");
				break;
			}
		}
		
	}
	
	/**
	 * True when any member from index start onward is still pending (status 0); false when start
	 * is at or past the end, as it is for the last member.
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
	
	public AuditRecordAdapter(Context ctx, List<AssetRecord> records) {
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
		// Ids are just positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still holds the previous record's data, so each field below is
		// overwritten, except where a switch finds no matching case.
		View view = convertView;
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.audit_record_item, null);
		}
		
		AssetRecord record = getItem(position);
		
		Button btnAccept = ViewHolderUtils.get(view, R.id.btn_accept);
		Button btnRefuse = ViewHolderUtils.get(view, R.id.btn_refuse);
		TextView tvTypeName = ViewHolderUtils.get(view, R.id.type_name);
		TextView tvMemberName = ViewHolderUtils.get(view, R.id.apply_membername);
		TextView tvSubtype = ViewHolderUtils.get(view, R.id.sub_type_value);
		TextView tvDate = ViewHolderUtils.get(view, R.id.date);
		TextView tvRemark = ViewHolderUtils.get(view, R.id.remark);
		TextView tvSatausContent = ViewHolderUtils.get(view, R.id.status_content);
		TextView btnStatus = ViewHolderUtils.get(view, R.id.status);
		
		// Listeners are replaced on every bind because a recycled row would otherwise keep the
		// previous record's audit id.
		btnAccept.setOnClickListener(new ButtonClickListener(record.getFlow_audit_id()));
		btnRefuse.setOnClickListener(new ButtonClickListener(record.getFlow_audit_id()));
		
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
		// Levels come out in the map's own iteration order, one line each, as a level label
		// followed by comma-separated member names with marks.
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
				// When active is 2, only the first refusing member is tagged. When it is 0,
				// refusals, approvals and pending members are tagged. Any other value lists names
				// bare.
				if(record.getActive() == 2){		//已被拒绝
					if(audit.status == 2 && !breakFlag){
						statusContent.append("(拒绝)");
						breakFlag = true;
						// "(拒绝)" is four chars, so this start is where the name began and the red
						// span covers name plus mark; e.g. length 12 with a two-char name gives
						// start 6.
						statusContent.setSpan(fcsRed, statusContent.length() - audit.name.length() - 4, statusContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} else if(record.getActive() == 0){	//审核中
					if(audit.status == 2 && !breakFlag){
						statusContent.append("(拒绝)");
						breakFlag = true;
						statusContent.setSpan(fcsRed, statusContent.length() - audit.name.length() - 4, statusContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if(audit.status == 1){
						statusContent.append("(通过)");
					} else if(audit.status == 0 && !breakFlag){
						// The flag stays clear while a later member at this level is also pending,
						// and a pending last member sets it. E.g. 一[A passed, B pending] and 二[C
						// pending] give "一审：A(通过),B(审核中)" and then "二审：C".
						if(haveAuditting(audits, i + 1)){
							breakFlag = false;
						} else if(i == audits.size() - 1){
							breakFlag = true;
						}
						statusContent.append("(审核中)");
						// Offset 5 is the length of "(审核中)"; fcsBlue is one span object, so
						// setting it again for a later pending member moves its range there.
						statusContent.setSpan(fcsBlue, statusContent.length() - audit.name.length() - 5, statusContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				if(i != audits.size() - 1){
					statusContent.append(",");
				}
			}
			
			// The newline goes only between levels, so the summary has no trailing line break.
			if(iter.hasNext()){
				statusContent.append("\n");//换行
			}
		}
		tvSatausContent.setText(statusContent);
		
		// The badge follows getActive(): 0 is pending in blue, 1 approved in green and 2 refused
		// in red; other values leave it as last bound.
		switch(record.getActive()){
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
