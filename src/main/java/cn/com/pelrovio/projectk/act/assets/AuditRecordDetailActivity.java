/*
 * Shows one asset-flow record in full and lets the user accept or refuse it. onCreate sets the
 * layout, finds the views, reads the AssetRecord passed as the serializable "extra" intent extra,
 * fills the views and then wires the clicks. That order matters because setViewData needs both the
 * views and the record. The audit summary follows the same rules as the list adapters, keyed on
 * getFlow_active(). Accept and refuse open an AuditFragmentDialog for the record's flow audit id.
 * While resumed, the activity is registered on the BusProvider bus, so a delivered event closes
 * it.
 */
package cn.com.pelrovio.projectk.act.assets;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.ApplyMember;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.Member;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.Process;
import cn.com.pelrovio.projectk.act.assets.fragment.AuditFragmentDialog;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;

import com.squareup.otto.Subscribe;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AuditRecordDetailActivity extends FragmentActivity{
	private View mHeadLeft;
	private TextView mTxtTitle;
	private View mTxtApplyContentWrapper;
	private TextView mTxtApplyContent;
	private TextView mTxtApplyTypeName;
	private TextView mTxtApplyMemberName;
	private TextView mTxtTypeName;
	private TextView mTxtSubTypeName;
	private TextView mTxtDate;
	private TextView mTxtRemark;
	private TextView mTxtStatusContent;
	private TextView mTxtStatus;
	private Button mBtnAccept;
	private Button mBtnRefuse;
	private AssetRecord mAssetRecord;
	/**
	 * Ordinals for level keys 1 to 9; a key outside 0 to 9 throws when indexed.
	 */
	private String[] numberStr = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九"};
	
	/**
	 * Each member becomes "name(mark):content" plus a newline. Type 1 gives "同意", type 2 gives "拒绝", and
	 * any other type leaves the parentheses empty. A null or empty list returns "", which hides
	 * the content block.
	 */
	private String getApplyContent(){
		StringBuffer content = new StringBuffer();
		List<ApplyMember> members = mAssetRecord.getContents();
		if(members != null && members.size() != 0){
			for(ApplyMember member : members){
				content.append(member.member_name);
				content.append("(");
				switch(member.type){
				case 1:
					content.append("同意");
					break;
				case 2:
					content.append("拒绝");
					break;
				}
				content.append(")");
				content.append(":");
				// Each entry ends with a newline, so non-empty content always has a trailing line
				// break.
				content.append(member.content);
				content.append("\n");
			}
		}
		return content.toString();
	}
	
	/**
	 * Builds one line per entry of getAudit_process() in the map's iteration order, with
	 * comma-separated member names and marks. getFlow_active() picks the marks: 2 tags only the
	 * first refusal, 0 tags refusals, approvals and pending members, and other values show names
	 * bare.
	 */
	private SpannableStringBuilder getStatusContent(){
		Map<Integer, Process> processs = mAssetRecord.getAudit_process();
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
			// Key 0 is the review step 复核; keys 1 to 9 take an ordinal from numberStr.
			statusContent.append(key == 0 ? "复核：" : (numberStr[key-1] + "审：" ) );
			for(int i = 0; i < audits.size(); ++i){
				AssetRecord.Member audit = audits.get(i);
				statusContent.append(audit.name);
				if(mAssetRecord.getFlow_active() == 2){		//已被拒绝
					if(audit.status == 2 && !breakFlag){
						statusContent.append("(拒绝)");
						// Offset 4 is the length of "(拒绝)", so the red span runs from the start of
						// the name to the end of the mark.
						statusContent.setSpan(fcsRed, statusContent.length() - audit.name.length() - 4, statusContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						breakFlag = true;
					}
				} else if(mAssetRecord.getFlow_active() == 0){	//审核中
					if(audit.status == 2 && !breakFlag){
						statusContent.append("(拒绝)");
						statusContent.setSpan(fcsRed, statusContent.length() - audit.name.length() - 4, statusContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						breakFlag = true;
					} else if(audit.status == 1){
						statusContent.append("(通过)");
					} else if(audit.status == 0 && !breakFlag){
						// The flag stays clear while a later member at this level is also pending,
						// and a pending last member sets it. E.g. 一审[A pending, B pending] marks
						// both, and then 二审[C pending] shows just C.
						if(haveAuditting(audits, i + 1)){
							breakFlag = false;
						} else if(i == audits.size() - 1){
							breakFlag = true;
						}
						statusContent.append("(审核中)");
						// Offset 5 matches "(审核中)"; reusing the single fcsBlue object moves its
						// range to the newest pending member rather than adding a second
						// highlight.
						statusContent.setSpan(fcsBlue, statusContent.length() - audit.name.length() - 5, statusContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				if(i != audits.size() - 1){
					statusContent.append(",");
				}
			}
			
			if(iter.hasNext()){
				statusContent.append("\n");//换行
			}
		}
		return statusContent;
	}
	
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
	
	private void initData(){
		setViewData();
	}
	
	/**
	 * Shared by the back view and both buttons. Decision 1 accepts and 2 refuses, and this
	 * activity is passed as the dialog's context.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.head_left:
				AuditRecordDetailActivity.this.finish();
				break;
			case R.id.btn_accept:
				AuditFragmentDialog agree = new AuditFragmentDialog(mAssetRecord.getFlow_audit_id(), 1, AuditRecordDetailActivity.this);
				agree.show(getSupportFragmentManager(), "accept");
				break;
			case R.id.btn_refuse:
				AuditFragmentDialog reject = new AuditFragmentDialog(mAssetRecord.getFlow_audit_id(), 2, AuditRecordDetailActivity.this);
				reject.show(getSupportFragmentManager(), "refuse");
				break;
			}
		}
	};
	private void initListener(){
		mBtnAccept.setOnClickListener(onClickListener);
		mBtnRefuse.setOnClickListener(onClickListener);
		mHeadLeft.setOnClickListener(onClickListener);
	}
	
	/**
	 * The record must arrive as a Serializable under "extra"; if it is absent, mAssetRecord stays
	 * null and setViewData throws on its first access.
	 */
	private void initVariable(){
		Intent intent = this.getIntent();
		mAssetRecord = (AssetRecord)intent.getSerializableExtra("extra");
	}
	
	private void initView(){
		mHeadLeft = this.findViewById(R.id.head_left);
		mTxtApplyContentWrapper = this.findViewById(R.id.apply_content_wrapper);
		mTxtTitle = (TextView)this.findViewById(R.id.head_title);
		mTxtApplyContent = (TextView)this.findViewById(R.id.apply_content);
		mTxtApplyTypeName = (TextView)this.findViewById(R.id.apply_type_name);
		mTxtApplyMemberName = (TextView)this.findViewById(R.id.apply_member_name);
		mTxtTypeName = (TextView)this.findViewById(R.id.type_name);
		mTxtSubTypeName = (TextView)this.findViewById(R.id.subtype_name);
		mTxtDate = (TextView)this.findViewById(R.id.date);
		mTxtRemark = (TextView)this.findViewById(R.id.remark);
		mTxtStatusContent = (TextView)this.findViewById(R.id.status_content);
		mTxtStatus = (TextView)this.findViewById(R.id.status);
		mBtnAccept = (Button)this.findViewById(R.id.btn_accept);
		mBtnRefuse = (Button)this.findViewById(R.id.btn_refuse);
	}
	
	/**
	 * Closes the screen whenever the bus delivers an event to this handler, which can happen only
	 * between onResume and onPause, while registered.
	 */
	@Subscribe
	public void auditSuccess(Object event){
		this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audit_record_detail_layout);
		initView();
		initVariable();
		initData();
		initListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the register in onResume, so the activity is not registered twice and gets no
		// events while paused.
		BusProvider.getInstance().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BusProvider.getInstance().register(this);
	}
	
	/**
	 * Flow types 1 to 4 set both the type label and the screen title; other types leave both as
	 * inflated.
	 */
	private void setViewData(){
		switch(mAssetRecord.getFlow_type()){
		case 1:
			mTxtApplyTypeName.setText("领用申请");
			mTxtTitle.setText("领用申请审批");
			break;
		case 2:
			mTxtApplyTypeName.setText("归还申请");
			mTxtTitle.setText("归还申请审批");
			break;
		case 3:
			mTxtApplyTypeName.setText("转移申请");
			mTxtTitle.setText("转移申请审批");
			break;
		case 4:
			mTxtApplyTypeName.setText("报废申请");
			mTxtTitle.setText("报废申请审批");
			break;
		}
		
		// The badge follows getFlow_active(): 0 is pending in blue, 1 approved in green and 2
		// refused in red.
		switch(mAssetRecord.getFlow_active()){
		case 0:
			mTxtStatus.setText("审核中");
			mTxtStatus.setBackgroundResource(R.drawable.blue_btn_corner_bg);
			
			break;
		case 1:
			mTxtStatus.setText("审核通过");
			mTxtStatus.setBackgroundResource(R.drawable.green_btn_corner_bg);
			
			break;
		case 2:
			mTxtStatus.setText("被拒绝");
			mTxtStatus.setBackgroundResource(R.drawable.red_btn_corner_bg);
			
			break;
		}
		
		mTxtStatusContent.setText(getStatusContent());
		
		mTxtApplyMemberName.setText(mAssetRecord.getMember_name());
		// Unlike the list rows, this screen also shows getType() beside the subtype.
		mTxtTypeName.setText(mAssetRecord.getType());
		mTxtSubTypeName.setText(mAssetRecord.getSubtype());
		mTxtDate.setText(mAssetRecord.getAdd_time());
		mTxtRemark.setText(mAssetRecord.getRemark());
		
		String content = getApplyContent();
		// An empty string means the record has no member contents, so the whole wrapper is hidden
		// rather than showing an empty block.
		if("".equals(content)){
			mTxtApplyContentWrapper.setVisibility(View.GONE);
		}else{
			mTxtApplyContent.setText(content);
		}
	}
}
