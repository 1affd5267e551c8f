/*
 * Shows the details of one already-audited asset application, read from the launching intent.
 * onCreate binds the views, reads the AssetRecord, fills the views and then hooks the back button.
 * That order matters, because filling the views reads both the record and the bound views.
 * setViewData turns the flow type and flow state into a title and a colored status badge. It asks
 * getStatusContent for a per-level audit summary with colored spans, and getApplyContent for the
 * reviewers' remarks, hiding that block when there are none.
 */
package cn.com.pelrovio.projectk.act.assets;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.ApplyMember;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.Member;
import cn.com.pelrovio.projectk.act.assets.AssetRecord.Process;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 已审领用/归还/转移/报废申请详情
 */
public class AuditedRecordDetailActivity extends FragmentActivity {
	
	private TextView mTxtTitle;
	private TextView mTxtApplyTypeName;
	private TextView mTxtApplyMemberName;
	private TextView mTxtTypeName;
	private TextView mTxtSubTypeName;
	private TextView mTxtAssetsNumber;
	private TextView mTxtDate;
	private TextView mTxtRemark;
	private TextView mTxtStatusContent;
	private TextView mTxtStatus;
	private View mTxtApplyContentWrapper;
	private TextView mTxtApplyContent;	
	private View mHeadLeft;
	
	private AssetRecord mAssetRecord;
	
	/**
	 * Chinese numerals for audit levels 1 to 9, indexed by level minus one; level 0 gets its own
	 * re-check label, so a level must lie between 0 and 9.
	 */
	private String[] numberStr = {"一","二","三","四","五","六","七","八","九"};
	
	/**
	 * Builds one line per reviewer as name(verdict):remark, each ending in a newline; type 1 gives
	 * 同意, type 2 gives 拒绝, and any other type leaves the parentheses empty. A null or empty list
	 * yields an empty string, which setViewData uses to hide the remarks block.
	 */
	private String getApplyContent(){
		StringBuffer sb = new StringBuffer();
		List<ApplyMember> contents = mAssetRecord.getContents();
		if(contents == null || contents.size() == 0){
			return sb.toString();
		}else{
			for(ApplyMember member:contents){
				sb.append(member.member_name);
				sb.append("(");
				switch(member.type){
					case 1:
						sb.append("同意");
						break;
					case 2:
						sb.append("拒绝");
						break;
				}
				sb.append(")");
				sb.append(":");
				sb.append(member.content);
				sb.append("\n");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Writes one line per audit level in the map's iteration order, with members separated by
	 * commas. For rejected (2) or pending (0) flows, approvals get (通过) and the first rejecting
	 * member is tinted red; pending flows also mark waiting members (审核中) in blue. Once hasHandle
	 * is set, no further reject or waiting labels appear. For example, level 1 [A approved, B
	 * waiting] then level 2 [C waiting] gives 一审：A(通过),B(审核中) and 二审：C. Approved flows (1) show
	 * names only.
	 */
	private SpannableStringBuilder  getStatusContent(){
		Map<Integer, Process> auditProcess = mAssetRecord.getAudit_process();
		Iterator<Entry<Integer, Process>> iterator = auditProcess.entrySet().iterator();
		SpannableStringBuilder builder = new SpannableStringBuilder();
		ForegroundColorSpan redSpan = new ForegroundColorSpan(0xffff081d);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xff3b9af2);
		boolean hasHandle = false;//是否已标记出拒绝或最后的审核中状态
		while(iterator.hasNext()){
			Entry<Integer, Process> entry = iterator.next();
			int level = entry.getKey();//获取审核级别
			List<Member> members = entry.getValue().audit_members;
			String levelStr;
			if(level == 0){
				levelStr = "复核：";
			}else{
				levelStr = numberStr[level-1] + "审：";
			}		
			
			builder.append(levelStr);
			
			for(int i=0;i < members.size();i++){
				Member member = members.get(i);
				builder.append(member.name);
				if(mAssetRecord.getFlow_active() == 2){//审批被拒绝		
					if(member.status == 2 && !hasHandle){//当前成员拒绝
						builder.append("(拒绝)");		
						// The span starts at the member's name because (拒绝) is 4 characters: a
						// 2-character name that brings the builder to length 20 is colored from 14
						// to 20.
						builder.setSpan(redSpan, builder.length()-member.name.length()-4, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						hasHandle = true;						
					}else if(member.status == 1){//当前成员同意	
						builder.append("(通过)");
					}
				}else if(mAssetRecord.getFlow_active() == 0){//待审核
					if(member.status == 2 && !hasHandle){//被拒绝
						builder.append("(拒绝)");		
						builder.setSpan(redSpan, builder.length()-member.name.length()-4, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						hasHandle = true;
					}else if(member.status == 1 ){//同意
						builder.append("(通过)");
					}else if(member.status == 0 && !hasHandle){//待审核
						// Sets hasHandle only when this waiting member is the last one in its
						// level; for the last index haveAuditting always returns false, so the
						// check comes down to the index test.
						if(!haveAuditting(members, i+1))
							if(i == members.size()-1){
								hasHandle = true;
							}					
						builder.append("(审核中)");
						// (审核中) is 5 characters, so subtracting the name length plus 5 points back
						// to the start of the name.
						builder.setSpan(blueSpan, builder.length()-member.name.length()-5, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);									
					}
				}
				if(i != members.size()-1){
					builder.append(",");
				}
			}
			
			if(iterator.hasNext()){
				builder.append("\n");
			}
		}

		return builder;
	}

	/**
	 * Returns true if any member at index pos or later still has status 0; a pos at or past the
	 * end returns false.
	 */
	private boolean haveAuditting(List<Member> members,int pos){
		
		if(pos < members.size()){		
			for(int i=pos;i < members.size();i++){
				if(members.get(i).status == 0){
					return true;
				}		
			}
		}
		return false;

	}
	
	/**
	 * Flow types outside 1 to 4 and states outside 0 to 2 leave the layout's default text and
	 * background in place.
	 */
	private void setViewData(){
		//1领用申请  2归还申请 3转移申请 4报废申请
		switch (mAssetRecord.getFlow_type()) {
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
		//0未审核 1审核通过 2审核拒绝 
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
		mTxtTypeName.setText(mAssetRecord.getType());
		mTxtSubTypeName.setText(mAssetRecord.getSubtype());
		mTxtAssetsNumber.setText(mAssetRecord.getAssets_number());
		mTxtDate.setText(mAssetRecord.getAdd_time());
		mTxtRemark.setText(mAssetRecord.getRemark());
		String applyContent = getApplyContent();
		if("".equals(applyContent)){
			mTxtApplyContentWrapper.setVisibility(View.GONE);
		}else{
			mTxtApplyContent.setText(applyContent);
		}

	}
	
	private void initView(){
		mHeadLeft = findViewById(R.id.head_left);
		mTxtApplyContentWrapper = findViewById(R.id.apply_content_wrapper);
		mTxtTitle = (TextView) findViewById(R.id.head_title);
		mTxtApplyContent = (TextView) findViewById(R.id.apply_content);
		mTxtApplyTypeName = (TextView) findViewById(R.id.apply_type_name);
		mTxtApplyMemberName = (TextView) findViewById(R.id.apply_member_name);
		mTxtTypeName = (TextView) findViewById(R.id.type_name);
		mTxtSubTypeName = (TextView) findViewById(R.id.subtype_name);
		mTxtAssetsNumber = (TextView) findViewById(R.id.asset_number);
		mTxtDate = (TextView) findViewById(R.id.date);
		mTxtRemark = (TextView) findViewById(R.id.remark);
		mTxtStatusContent = (TextView) findViewById(R.id.status_content);
		mTxtStatus = (TextView) findViewById(R.id.status);
	}
	
	private void initVariable(){
		// getSerializableExtra returns null when the extra is absent, and setViewData would then
		// fail on its first read of the record.
		mAssetRecord = (AssetRecord)getIntent().getSerializableExtra("extra");
	}
	
	private void initData(){
		setViewData();
	}
	
	private void initListener(){
		mHeadLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audited_record_detail_layout);
		initView();
		initVariable();
		initData();
		initListener();
	}
}
