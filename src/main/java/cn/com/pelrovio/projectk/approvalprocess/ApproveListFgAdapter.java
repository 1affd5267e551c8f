/*
 * Binds approval beans to list rows. Each row shows a title, a coloured status badge, summary
 * text, a date, optional applicant details and the audit progress drawn by SetProcess.setProcess.
 * Rows of statue 1 also show agree, return and refuse buttons; these call
 * ApproveProcessDo.audit_do and, on success, remove their bean from the list shared with the
 * fragment and refresh. JSON errors while binding are caught per row in getView.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.pelrovio.mobileoffice.act.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有与待审批相关的listview的adatper
 */
public class ApproveListFgAdapter extends BaseAdapter {
	Context context;
	List<ApvStatueBean> listDatas;
	public ApproveListFgAdapter(Context context,List<ApvStatueBean> listDatas){
		this.context=context;
		this.listDatas=listDatas;
	}
	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		
		
		// Recycled rows are reused as they are, so setDatas sets visibility, text and listeners
		// again on every bind.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.approvalprocess_apv_byme_item, null);
		}
		AQuery aq=new AQuery(convertView);
		// A JSONException leaves the row holding whatever setDatas had set before it threw.
		try {
			setDatas(position,(ApvStatueBean) getItem(position),aq);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return convertView;
	}
	
	
	/**
	 * 
	 * 获取数据设置数据
	 * @param position
	 * @param bean
	 * @param aq 
	 * @throws JSONException
	 */
	private void setDatas(final int position, final ApvStatueBean bean, AQuery aq) throws JSONException{
		
		// The bean's content is itself a JSON string, and its content field is the summary shown
		// in the row. Because it is parsed first, a bad value aborts the whole bind.
		JSONObject json=new JSONObject(bean.getContent());

		
		
		aq.id(R.id.process_apv_byme_apvname).text(bean.getTitle());
		String txt=bean.getActive_name();
		// Keywords are tested in order (passed, refused, returned), so the first match wins; any
		// other status gets light blue.
		if(txt.contains("通过")){
			aq.id(R.id.process_apv_byme_shenqingstatue).backgroundColorId(R.color.centry_green);	
		}else if(txt.contains("拒绝")){
			aq.id(R.id.process_apv_byme_shenqingstatue).backgroundColorId(R.color.red);	
		}else if(txt.contains("退回")){
			aq.id(R.id.process_apv_byme_shenqingstatue).backgroundColorId(R.color.orange);	
		}else {
			aq.id(R.id.process_apv_byme_shenqingstatue).backgroundColorId(R.color.light_blue);//待审批/待评论
		}
		
		aq.id(R.id.process_apv_byme_shenqingstatue).text(bean.getActive_name());
		aq.id(R.id.process_apv_byme_state).text(json.getString("content"));
		aq.id(R.id.process_apv_byme_time).text(bean.getAdd_date());
		
		// A statue outside 0 to 2 leaves the button layout with whatever visibility the recycled
		// view had.
		if(bean.getStatue()==0||bean.getStatue()==2){//申请表/已审批
			aq.id(R.id.process_apv_byme_oporatelay).getView().setVisibility(View.GONE);
		}else{
			if(bean.getStatue()==1){//待审批
				aq.id(R.id.process_apv_byme_oporatelay).getView().setVisibility(View.VISIBLE);
			}
		}
		
		if(bean.getMember_name()!=null){ //自己申请的没该属性
			aq.id(R.id.process_apv_byme_shenqingren).visibility(View.VISIBLE);
			aq.id(R.id.process_apv_byme_shenqingzhiwei).visibility(View.VISIBLE);
			aq.id(R.id.process_apv_byme_shenqingren).text(bean.getMember_name());
			aq.id(R.id.process_apv_byme_shenqingzhiwei).text(bean.getMember_position());
		}else{
			aq.id(R.id.process_apv_byme_shenqingren).visibility(View.GONE);
			aq.id(R.id.process_apv_byme_shenqingzhiwei).visibility(View.GONE);
		}
		
		
		// Listeners are set again on each bind, so a recycled row acts on its current bean and not
		// on an earlier one.
		aq.id(R.id.process_apv_byme_aggree).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Action codes: 1 agree, 3 return, 2 refuse. The bean is captured at bind time,
				// and that bean's row is removed on success.
				ApproveProcessDo.audit_do(context, 1, bean.getFlow_audit_id(),new ApproveProcessDo.CallBack(){
					@Override
					public void callback() {
						listDatas.remove(bean);
						notifyDataSetChanged();
					}
				});
			}
		});
		aq.id(R.id.process_apv_byme_quarying).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApproveProcessDo.audit_do(context, 3, bean.getFlow_audit_id(),new ApproveProcessDo.CallBack(){

					@Override
					public void callback() {
						listDatas.remove(bean);
						notifyDataSetChanged();
					}
					
				});
			}
		});
		
		aq.id(R.id.process_apv_byme_refuse).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApproveProcessDo.audit_do(context, 2, bean.getFlow_audit_id(),new ApproveProcessDo.CallBack(){

					@Override
					public void callback() {
						listDatas.remove(bean);
						notifyDataSetChanged();
					}
					
				});
			}
		});
		
		
		
		
		JSONObject current_audit_process=new JSONObject(bean.getCurrent_audit_process());
		
		
		// Each entry joins a key and its value with no separator, so key A with value B gives AB.
		// The list follows the order of current_audit_process_key, and a key missing from
		// current_audit_process throws.
		List<String> processes=new ArrayList<String>();
		for(String key:bean.getCurrent_audit_process_key()){
			processes.add(key+current_audit_process.getString(key));
		}
		
		
		SetProcess.setProcess(aq,context, bean.getAudit_level(), processes,true);
	}

}
