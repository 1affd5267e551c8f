/*
 * Renders an audit chain as text, one line per step: the step label, its sign type, then the
 * member names. When asked to colour it, setProcess marks the steps before the current level in
 * green and the current step in orange. For steps "_1", "_2", "_3" at level 2, t[0] ends at the
 * start of step two and t[1] at its end.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.pelrovio.mobileoffice.act.R;

import com.androidquery.AQuery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置审批流程的工具类，
 *
 */
public class SetProcess {
	
	/**
	 * Two-character step keys mapped to labels; a key not listed puts "null" into the label.
	 */
	private static Map<String, String> Int2Chinese=new HashMap<String, String>();
	
	static{
		Int2Chinese.put("_0", "复核");
		Int2Chinese.put("_2", "二审");
		Int2Chinese.put("_3", "三审");
		Int2Chinese.put("_4", "四审");
		Int2Chinese.put("_5", "五审");
		Int2Chinese.put("_6", "六审");
		Int2Chinese.put("_7", "七审");
		Int2Chinese.put("_8", "八审");
		Int2Chinese.put("_1", "一审");
	}
	/**
	 * 
	 * @param mAq      AQuery
	 * @param context  Context
	 * @param auditLev 当前审批级别
	 * @param cAPPList 审批流程数据
	 * @param isSpan   当前审批级别的审批人是否文字高亮 以及审批流程文字是否带颜色
	 * @throws JSONException 
	 */
	public static void setProcess(AQuery mAq,Context context,int auditLev,List<String> cAPPList,boolean isSpan) throws JSONException{
		StringBuilder sb=new StringBuilder();
		int t[]=new int[2];
		boolean isHasSetFirst=false;
		// t[0] keeps moving to the start of each step until a step matches auditLev, then freezes
		// there.
		for(int i=0;i<cAPPList.size();i++){
			if(!isHasSetFirst){
				t[0]=sb.length();
			}
			// Each entry starts with its two-character key, which is removed to get the JSON.
			String entryJson=cAPPList.get(i).substring(2);
			JSONObject jsonObject=new JSONObject(entryJson);
			JSONObject audit_member_id=jsonObject.getJSONObject("audit_member_id");
			Iterator keys = audit_member_id.keys();
			String key=cAPPList.get(i).subSequence(0, 2).toString();
			int type= (Integer) jsonObject.getInt("type");
			if(type==1){
				// Type 1 is labelled 汇签; every other type is labelled 并签.
				sb.append("    ["+Int2Chinese.get(key)+"  (汇签) ]"+" -> ");
			}else{
				sb.append("    ["+Int2Chinese.get(key)+"  (并签) ]"+" -> ");
			}
			
			while (keys.hasNext()) {
				sb.append(audit_member_id.get((String) keys.next())+" ,");		
			}
			// Removes the trailing comma; with no members it removes the last space of " -> "
			// instead.
			sb.deleteCharAt(sb.length()-1);
			sb.append(" \n");
			// Matches by substring, so level 1 matches "_1". t[1] becomes the end of the matching
			// step.
			if(key.contains(""+auditLev)){
				t[1]=sb.length();
				isHasSetFirst=true;
			}
		}
		SpannableStringBuilder bs = new SpannableStringBuilder(sb.toString());
		bs.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.centry_green)), 0, t[0],Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		// If no step matches, t[1] stays 0 and is raised to t[0], so the orange span is empty and
		// green covers everything before the last step.
		if(t[1]<t[0]){
			t[1]=t[0];
		}
		bs.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), t[0], t[1],Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
		// Without isSpan, the plain string is shown and the spans are dropped.
		if(isSpan){
			mAq.id(R.id.process_apvprocesses).text(bs);
		}else{
			mAq.id(R.id.process_apvprocesses).text(sb.toString());
		}
	}
}
