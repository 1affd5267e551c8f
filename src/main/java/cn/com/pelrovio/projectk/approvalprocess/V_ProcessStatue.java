/*
 * Builds a vertical LinearLayout that lists approval records: a grey heading, then one TextView
 * per CurrentStatueBean in list order. Everything is created in the constructor, so the list must
 * be filled before construction, and later changes to it do not appear. getMainView returns the
 * finished layout.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import java.util.ArrayList;

public class V_ProcessStatue {

	ArrayList <CurrentStatueBean>listDatas ;
	Activity act;
	LinearLayout linLay;
	public V_ProcessStatue(ArrayList <CurrentStatueBean>listDatas ,Activity act ) {
     this.listDatas = listDatas;
     this.act = act;
     initWidget();
	}

	
	private void initWidget() {
		
		linLay = new LinearLayout(act);
		linLay.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// The factor is truncated before scaling, so 2.75 becomes 2 and the left margin is 60
		// rather than 82.
		int one_px = (int) GlobalVar.getPx(act);
		linParams.bottomMargin = one_px*5;
		linParams.leftMargin = one_px*30;
		linParams.rightMargin = one_px*25;
		LinearLayout.LayoutParams titleParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.bottomMargin = one_px*3;
		titleParams.leftMargin = one_px*20;
		TextView title = new TextView(act);
		title.setTextSize(13);
		title.setTextColor(Color.parseColor("#666666"));
		title.setText("审批状态:");
		linLay.addView(title,titleParams);
		for (CurrentStatueBean info : listDatas) {
			TextView tv = new TextView(act);
			String text ="";
			// type_id 1, 2 and 3 choose the colour and label. Any other value leaves text empty
			// and the default colour, so the row shows only the name, date and content.
			if(info.getType_id() == 1){
				tv.setTextColor(Color.parseColor("#666666"));
				text = "通过了该申请 \t\t\t\t"
						+ "备注:\t";
			}else if(info.getType_id() == 2){
				tv.setTextColor(act.getResources().getColor(R.color.red_1));
				text = "拒绝了该申请\t\t\t\t"
						+ "拒绝理由:\t";
			}else if(info.getType_id() == 3){
				tv.setTextColor(act.getResources().getColor(R.color.orange));
				text = "退回了该申请\t\t\t\t"
						+ "退回理由:\t";
			}
			tv.setTextSize(12);
			// String concatenation turns a null name, date or content into the text "null".
			tv.setText(info.getMember_name()
					+" 于"+info.getAdd_date()
					+text
					+ info.getContent());
			linLay.addView(tv,linParams);
			
		}
	}

	 public View getMainView() {
			return linLay;
		}
	 
	 
	
	
	/**
	 * Plain holder for one record. type_id defaults to 0, which matches none of the cases above.
	 */
	public static class CurrentStatueBean{
		String member_name;
		String add_date;
		String content;
		int type_id;
		public String getAdd_date() {
			return add_date;
		}
		public String getContent() {
			return content;
		}
		public String getMember_name() {
			return member_name;
		}
		public int getType_id() {
			return type_id;
		}
		public void setAdd_date(String add_date) {
			this.add_date = add_date;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setMember_name(String member_name) {
			this.member_name = member_name;
		}
		public void setType_id(int type_id) {
			this.type_id = type_id;
		}
		
	}
}
