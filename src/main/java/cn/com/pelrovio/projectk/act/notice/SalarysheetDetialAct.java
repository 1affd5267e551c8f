/*
 * Shows one salary sheet as a list of labels and values, and lets the user delete it. onCreate
 * either takes a bean passed in the intent or, given only an id, fetches the sheet from
 * SALARYSHEET_DETAIL and builds the bean from the reply; both paths end in initData. initData
 * fills the shared mKey and mValue lists from the bean's title and data JSON, and WageAdapter
 * reads those lists directly to draw each row. wageId, set by whichever path ran, is what the
 * delete button sends to SALARYSHEET_DELETE.
 */
package cn.com.pelrovio.projectk.act.notice;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Salarysheet_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SalarysheetDetialAct extends BaseActivity {
	AQuery aq;

	ListView mListView;
	/**
	 * Labels and values at the same index form one row; initData clears and refills both together
	 * so their sizes match for the adapter.
	 */
	List<String> mKey = new ArrayList<String>();
	List<String> mValue = new ArrayList<String>();
	/**
	 * Id sent with the delete request; holds the intent extra until a fetched sheet replaces it
	 * with its wage_list_id.
	 */
	String wageId;

	/**
	 * Maps a column index to a one-letter JSON key. "A".hashCode() is the char code of 'A', so 0
	 * gives "A", 1 gives "B" and 2 gives "C"; a negative index gives an empty string.
	 */
	private String getKeyNameByIndex(int index) {
		return index >= 0 ? String.valueOf((char) ("A".hashCode() + index)) : "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.salarysheet_detailact);
		super.onCreate(savedInstanceState);
		NotificationUtil.getInstance(this).clearNotification(9);
		aq = new AQuery(this);

		// Without a bean, the id extra must parse as an int or Integer.parseInt throws; with a
		// bean, the rows are built at once and no request is made.
		Salarysheet_bean bean = (Salarysheet_bean) getIntent().getSerializableExtra("NoticeBean");
		if(bean == null){
			wageId = getIntent().getStringExtra("wage_id");
			getSalarysheetById(Integer.parseInt(wageId));
		}
		else
		{
			wageId = bean.getWage_list_id();
			initData(bean);
		}
		
		setRightButtonListener(R.drawable.icon_del2, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A delete is sent only when an id is known.
				if(!wageId.equals(""))
				{
					showProgreessDialog(null);		
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("token",
							  Login_util.getInstance().getToken(getActivity()));
					params.put("version", "21");
					params.put("source", "3");
					params.put("wage_id",wageId);				
					aq.ajax(HttpAddress.SALARYSHEET_DELETE, params,
							String.class, new AjaxCallback<String>() {
								public void callback(String url, String result,
										AjaxStatus status) {
									dismissProgressDialog();
									if (status.getCode() == 200) {
										Log.e("======WEIYOU_DELETE==============",result);
										try {
											JSONObject jsonObject;
											// If the body doesn't parse, its first character is
											// dropped and parsing is retried; a second failure
											// lands in the outer catch and is only logged.
											try {
												jsonObject = new JSONObject(result);
											} catch (JSONException e) {
												jsonObject = new JSONObject(result.substring(1));
											}
										
										// A nonzero code is passed as text to ShowServiceMessage
										// and the screen stays open; zero reports RESULT_OK to the
										// caller and closes the screen.
										if(jsonObject.getInt("code") != 0)
										   {
											   
											   ShowServiceMessage.Show(getActivity(),jsonObject.getInt("code")+"");							   												   
										   }
										else
										   {
											   setResult(RESULT_OK);	
											   SalarysheetDetialAct.this.finish();		   
							        		   Toast.makeText(getActivity(), "删除成功",Toast.LENGTH_SHORT).show();                       		   
										   }

																			
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										// Any HTTP status other than 200 only shows a failure
										// toast.
										Toast.makeText(getActivity(),
												"未能成功删除该邮件！", Toast.LENGTH_SHORT).show();
									}
	
								}

							});	
				}
			}
		});

		NotificationUtil.getInstance(this).clearNotification(9);
	}
	
	/**
	 * Loads one sheet by id, turns the data object of the reply into a Salarysheet_bean and hands
	 * it to initData. A null body shows a toast, and a nonzero code shows the server message and
	 * closes the screen. The data field is read as a string and parsed again as JSON, and every
	 * field is read with getString or getInt, so a missing key throws, is only logged and leaves
	 * the list unfilled.
	 */
	private void getSalarysheetById(int wage_id)
	{
		Log.e("=========","");

		showProgreessDialog(null);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				  Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("wage_id", wage_id);			

		aq.ajax(HttpAddress.SALARYSHEET_DETAIL, params,
				String.class, new AjaxCallback<String>() {
					public void callback(String url, String result,
							AjaxStatus status) {
						dismissProgressDialog();						
						if (null == result) 
						{
							Toast.makeText(getActivity(), "加载失败,请稍后再试...",Toast.LENGTH_LONG).show();
						} 
						else 
						{

							Log.i("====SALARYSHEET_DETAIL===", result.toString());

							JSONObject jsonObject;
							try 
							{
								try {
									jsonObject = new JSONObject(result);
								} catch (JSONException e) {
									jsonObject = new JSONObject(result.substring(1));
								}
								if ( jsonObject.getInt("code") != 0) 
								{
									ShowServiceMessage.Show(getActivity(),jsonObject.getInt("code")+"");	
									finish();
									return;
								}
								JSONObject dataJsonObject = new JSONObject(jsonObject.getString("data"));						
								Salarysheet_bean bean = new Salarysheet_bean();
								
								bean.setWage_list_id(dataJsonObject.getString("wage_list_id"));
								// From here on, delete uses the fetched wage_list_id.
								wageId = bean.getWage_list_id();
								bean.setWage_id(dataJsonObject.getString("wage_id"));
								bean.setMember_id(dataJsonObject.getString("member_id"));
								bean.setCompany_id(dataJsonObject.getString("company_id"));
								bean.setEmail(dataJsonObject.getString("email"));
								bean.setName(dataJsonObject.getString("name"));
								bean.setStatus(dataJsonObject.getString("status"));
								bean.setCreate_date(dataJsonObject.getString("create_date"));
								bean.setWage_name(dataJsonObject.getString("wage_name"));
								bean.setAvatar(dataJsonObject.getString("avatar"));
								bean.setMember_name(dataJsonObject.getString("member_name"));
								bean.setTitle_field(dataJsonObject.getString("title_field"));
								bean.setData(dataJsonObject.getString("data"));
								bean.setData_length(dataJsonObject.getInt("data_length"));	
								
								if(bean != null)
								   {
									  initData(bean);
								   }
							}
							catch (JsonSyntaxException e)
							{
								e.printStackTrace();
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
							}					
						}
					}
		});		
	}

	/**
	 * Turns the bean's title_field and data JSON into rows. Both objects are keyed by column
	 * letter: title_field holds the labels and data holds the values, read for indexes 0 to
	 * data_length - 1. For data_length 3 the keys are A, B and C, giving three label/value pairs.
	 */
	private void initData(Salarysheet_bean item) 
	{
		String title_str = item.getTitle_field();
		String data_str = item.getData();
		int dataLength = item.getData_length();
		
		// An absent, empty or literal "null" data string closes the screen after a toast.
		if(data_str == null || (data_str != null && (data_str.equals("null") || data_str.equals(""))))
		   {
			    Toast.makeText(getActivity(), "数据错误，请联系管理员",Toast.LENGTH_SHORT).show();	
			    finish();
			    return;
		   }
		
		// With no columns nothing is shown and the title is left unchanged.
		if(dataLength <= 0)
		   {
			   return;
		   }
		
		try {

			JSONObject title_json = new JSONObject(title_str);
			JSONObject data_json = new JSONObject(data_str);

			// Cleared first so a second call doesn't append to earlier rows.
			mKey.clear();
			mValue.clear();
			for (int i = 0; i < dataLength; i++) 
			{
				String key_name = getKeyNameByIndex(i);
				String key = title_json.optString(key_name);
				if (key == null)
					break;
				String value = data_json.optString(key_name);
				if (value == null)
					break;

				mKey.add(key);
				mValue.add(value);
			}

			// With no rows the generic title resource is used and the list is not made visible.
			if (mKey.isEmpty() || mValue.isEmpty()) 
			{
				setTitle(R.string.notice_salarysheet_detail);
				return;
			}

			setTitle(item.getWage_name());				
			mListView = (ListView) findViewById(R.id.salary_list);
			// The list is made visible only once rows exist; the adapter reads mKey and mValue
			// when it draws.
			mListView.setVisibility(View.VISIBLE);
			mListView.setAdapter(new WageAdapter(this));
						

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws one row per label by position from the activity's mKey and mValue lists. It keeps no
	 * copy, so any change to those lists shows on the next redraw.
	 */
	class WageAdapter extends BaseAdapter 
	{
		Context mContext = null;

		public WageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() 
		{
			return mKey != null ? mKey.size() : 0;
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Reuses a recycled row view when the list supplies one.
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.salarysheet_detailact_item, null);
			}

			AQuery item = new AQuery(view);
			// The label gets a trailing colon, so key "Base" shows as "Base:".
			item.id(R.id.salary_list_item_key).text(mKey.get(position)+ ":");
			item.id(R.id.salary_list_item_value).text(mValue.get(position));
			return view;
		}
	}

}
