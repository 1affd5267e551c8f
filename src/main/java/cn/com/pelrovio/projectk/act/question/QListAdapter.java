/*
 * Binds a list of QuestionBean rows to the question_list_item layout and wires each row's collect
 * and reply buttons. getView fills the avatar, name, parsed rich-text content, counts, date and
 * collect icon, then setOnclickListener attaches click handlers for that position. A collect tap
 * flips the bean's favourite flag and count at once, redraws, and posts to QUESTION_COLLECT. The
 * callback reverses the flip when the response is missing or its code is non-zero. The list is the
 * caller's own object, so toggles and removals made here show in the caller's list as well.
 */
package cn.com.pelrovio.projectk.act.question;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QListAdapter extends BaseAdapter
{

	/**
	 * Stored as given, not copied; getCount, getItem and both click handlers read it directly.
	 */
	List<QuestionBean> listDatas;
	Context            context;
	
	QListAdapter(Context context , List<QuestionBean> list) 
	{
		this.context = context;
		this.listDatas = list;
	}
	@Override
	public int getCount() 
	{
		return listDatas.size();
	}
	@Override
	public Object getItem(int position)
	{
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	/**
	 * When false, getView hides the collect count, and a collect response removes the row instead
	 * of confirming or reversing the toggle; changed through setCanCollect.
	 */
	private boolean isCanCollect = true;
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row view is reused when the ListView supplies one, and only a missing one is
		// inflated, so every field below must be set on each call to overwrite the previous row's
		// values.
		if (convertView==null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.question_list_item, null);
		}
		AQuery mAq = new AQuery(convertView);
		QuestionBean mBean = (QuestionBean) getItem(position);
		//头像
		String avatar = mBean.getAvatar();
		// A relative avatar path is made absolute by prefixing GL_ADDRESS, e.g. "/img/a.png"
		// becomes GL_ADDRESS + "/img/a.png", while a value starting with "http" is used as is;
		// getAvatar must not return null here.
		String url = avatar;
		if(!avatar.startsWith("http")){
			 url = HttpAddress.GL_ADDRESS + avatar;
		}
		// Loads with memory and file caching, a target width of 60, and user_default_avator as the
		// fallback image.
		mAq.id(R.id.img_avator).image(url, true, true, 60, R.drawable.user_default_avator);
		//名字
		mAq.id(R.id.txt_name).text(mBean.getMember_name());
		// 内容
		mAq.id(R.id.txt_content).text(RichtextParse.parse(mBean.getContent()));
		//收藏数
		mAq.id(R.id.txt_collectnum).text(mBean.getMfav()+"");
		//评论数
		mAq.id(R.id.txt_replynum).text(mBean.getAnswernum()+"");
		//发布日期
		mAq.id(R.id.txt_date).text(mBean.getCreate_datetime());
		//是否收藏过
		if (mBean.getIs_fav()==0) 
			mAq.id(R.id.img_collect).image(R.drawable.icon_shouchang);
		else
			mAq.id(R.id.img_collect).image(R.drawable.icon_shouchang_press);

		if(!isCanCollect){
			mAq.id(R.id.txt_collectnum).visibility(View.GONE);
		}
		
		// Listeners are reattached on every bind, so the buttons of a recycled view act on the
		// current position rather than the one the view was first built for.
		setOnclickListener(mAq, position);
		return convertView;
	}
	
	
	private void setOnclickListener(AQuery mAq , final  int position ){
		
	 /**
	  * 收藏
	  */
		mAq.id(R.id.bt_collect).clicked(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				// Blocks further taps on this button until the response callback re-enables it on
				// the collecting-on path.
				v.setClickable(false);
				final QuestionBean mBean = listDatas.get(position);
				// Optimistic toggle: e.g. is_fav 0 with mfav 4 becomes is_fav 1 with mfav 5 before
				// the server answers; the callback undoes this on failure.
				if (mBean.getIs_fav()==0) 
				{
					// 没有收藏过  收藏数加一
					mBean.setIs_fav(1);
					mBean.setMfav(mBean.getMfav()+1);
				}else {
					// 收藏过了  收藏数减一
					mBean.setIs_fav(0);
					mBean.setMfav(mBean.getMfav()-1);
				}
				notifyDataSetChanged();
				
				// Request parameters: login token, fixed source and version values, and the
				// question id sent as message_id.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("token", Login_util.getInstance().getToken(context));
				map.put("source", "3");
				map.put("version", "21");
				map.put("message_id", mBean.getQuestion_id());
				AQuery mAq = new AQuery(v);
				mAq.ajax(HttpAddress.QUESTION_COLLECT, map, String.class, new AjaxCallback<String>(){
					@Override
					public void callback(String url, String json, AjaxStatus status) 
					{
						
						// With collecting turned off, any answer, including a failed one, removes
						// the tapped row and returns early.
						if (!isCanCollect) {
							listDatas.remove(mBean);
							notifyDataSetChanged();
							return;
						}
						final QuestionBean mbean = listDatas.get(position);
						v.setClickable(true);
						// AQuery passes a null body on failure; the toggle made on click is then
						// reversed, e.g. is_fav 1/mfav 5 goes back to 0/4, and a connection error
						// toast is shown.
						if (null==json) 
						{
							//还原
							if (mbean.getIs_fav() == 0) {
								mbean.setIs_fav(1);
								mbean.setMfav(mbean.getMfav()+1);
							} else {
								mbean.setIs_fav(0);
								mbean.setMfav(mbean.getMfav()-1);
							}
							Toast.makeText(context,R.string.error_connect ,Toast.LENGTH_SHORT).show();
						}else{
							// Strips any byte-order mark before parsing, because JSONObject would
							// reject text that starts with it.
							json = json.replace("\ufeff", "");
							Log.e("========QUESTION_PRAISE=======", json);
							try {
								JSONObject jsonObject = new JSONObject(json);
								// A non-zero code reverses the toggle and passes the code to
								// ShowServiceMessage; a parse failure is only logged and leaves
								// the toggle in place.
								if (jsonObject.getInt("code")   !=    0) 
								{
									//还原
									if (mbean.getIs_fav() == 0) {
										mbean.setIs_fav(1);
										mbean.setMfav(mbean.getMfav()+1);
									} else {
										mbean.setIs_fav(0);
										mbean.setMfav(mbean.getMfav()-1);
									}
									ShowServiceMessage.Show(context,jsonObject.getString("code"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						
						}
						
						// Redraws so that a reversed count and icon appear.
						notifyDataSetChanged();
						
					}
				});
			}
		});
		
		/**
		 * 回复
		 */
		mAq.id(R.id.bt_reply).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent();
				mIntent.setClass(context, QNewORCommentAct.class);
				// Passes the question id, asker name and row position; in answer mode
				// QNewORCommentAct uses question_id for its request and member_name for its title.
				mIntent.putExtra("question_id", listDatas.get(position).getQuestion_id());
				mIntent.putExtra("member_name", listDatas.get(position).getMember_name());
				mIntent.putExtra("position", position);
				mIntent.putExtra(QNewORCommentAct.Q_OPERATE_TYPE, QNewORCommentAct.Q_OPERATE_ANSWER);
				context.startActivity(mIntent);
				
			}
		});
	}
	
	
	public void setCanCollect(boolean isCanCollect){
		this.isCanCollect = isCanCollect;
	}
}
