/*
 * Shows today's leave list in a fragment. Once its view is created, it posts the user's token to
 * the server and turns the JSON reply into OutWorkBean rows with Gson. If the list has rows they
 * are shown in a ListView; if it is empty or the server returns an error code, a no-data view is
 * shown instead. initVariable must run before init_widget and getDatas, because those read
 * mClockingAct and mAQuery. listDatas is shared: the network callback fills it and the inner
 * adapter reads it directly.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TodayOutWorkList extends Fragment
{
	View back;
	private AQuery mAQuery;
	private ClockingAct mClockingAct;
	ListView listview;
	List<OutWorkBean> listDatas = new ArrayList<OutWorkBean>();
	TextView outWorkTile;

	/**
	 * Posts the token plus source "3" to the leave-list address; the reply arrives asynchronously
	 * in the callback, which replaces listDatas and switches between the list and the no-data
	 * views.
	 */
	private void getDatas()
	{
		Map<String , Object> ajaxParams = new HashMap<String , Object>();
		ajaxParams.put("token" , Login_util.getInstance().getToken(getActivity()));
		ajaxParams.put("source" , "3");
		mAQuery.ajax(HttpAddress.GET_NOW_LEAVE_LIST , ajaxParams , String.class , new AjaxCallback<String>() {
			@Override
			public void callback(String url , String object , AjaxStatus status)
			{
				// The progress indicator is hidden first so it disappears on every outcome,
				// including a null body.
				mAQuery.id(R.id.pub_progress).visibility(View.GONE);
				if (object == null)
				{
					Toast.makeText(getActivity() , R.string.toast_public_connecterror , Toast.LENGTH_SHORT).show();
					return;
				}
				Log.i("====ANNOUCE_LIST===" , object.toString());
				try
				{
					JSONObject json;
					try
					{
						json = new JSONObject(object);
					}
					catch (JSONException e)
					{
						// If the reply does not parse, it is retried once without its first
						// character, so a single stray leading character before the JSON is
						// tolerated; a second failure falls to the outer catch.
						json = new JSONObject(object.substring(1));
					}

					// Code 0 means success; the rows are read from data.today_leave_list as a JSON
					// string and mapped to OutWorkBean by Gson, which matches keys to field names.
					if (json.getInt("code") == 0)
					{
						String jsonstr = json.getJSONObject("data").getString("today_leave_list");
						Gson gson = new Gson();

						List<OutWorkBean> list = gson.fromJson(jsonstr , new TypeToken<List<OutWorkBean>>() {
						}.getType());
						// Cleared and refilled in place because the adapter reads this same list
						// object.
						listDatas.clear();
						listDatas.addAll(list);
						// With zero rows no adapter is set; the list and its wrapper are hidden
						// and the no-data view is shown.
						if (listDatas.size() == 0)
						{
							listview.setVisibility(View.GONE);
							mAQuery.id(R.id.nodata).getView().setVisibility(View.VISIBLE);
							mAQuery.id(R.id.listview_wrapper).getView().setVisibility(View.GONE);
						}
						else
						{

							Addapter addapter = new Addapter();
							listview.setAdapter(addapter);
						}

					}
					else
					{

						// Any non-zero code is passed as text to ShowServiceMessage and handled
						// like an empty result.
						ShowServiceMessage.Show(getActivity() , "" + json.getInt("code"));
						listview.setVisibility(View.GONE);
						mAQuery.id(R.id.nodata).getView().setVisibility(View.VISIBLE);
						mAQuery.id(R.id.listview_wrapper).getView().setVisibility(View.GONE);
					}
				}
				catch (JSONException e)
				{
					// a malformed response is ignored
				}
			}
		});
	}

	private void initVariable()
	{

		mClockingAct = (ClockingAct) getActivity();
		mAQuery = new AQuery(getActivity());

	}

	private void init_widget()
	{

		// Looked up through the host activity rather than the fragment's own view, so these ids
		// must be reachable from the activity's view tree.
		listview = (ListView) mClockingAct.findViewById(R.id.clocking_outworklist_list);
		outWorkTile = (TextView) mClockingAct.findViewById(R.id.clocking_outworklist_text);
	}

	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.clocking_today , null);
	}

	@Override
	public void onViewCreated(View view , Bundle savedInstanceState)
	{
		super.onViewCreated(view , savedInstanceState);
		initVariable();
		init_widget();
		getDatas();
		String date = DateTools.getCurrentDate();
		// The title is the current date followed by a fixed label.
		mAQuery.id(R.id.clocking_outworklist_text).text(date + " 缺勤名单");

	}

	/**
	 * Row count and items come straight from listDatas; the position doubles as the item id.
	 */
	class Addapter extends BaseAdapter
	{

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

		@Override
		public View getView(int position , View convertView , ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.clocking_outworklist_addapter , null);
			}
			OutWorkBean bean = listDatas.get(position);

			// A fresh AQuery is bound to the row view on each call, so recycled rows are rebound
			// by id.
			AQuery aq = new AQuery(convertView);

			// relative avatar paths are prefixed with the server address
			String url = bean.getAvatar();
			// Null avatars pass through unchanged; for example "/upload/a.png" becomes GL_ADDRESS
			// + "/upload/a.png", while a value starting with "http" is used as is.
			if (url != null && !url.startsWith("http"))
			{
				url = HttpAddress.GL_ADDRESS + bean.getAvatar();
			}

			// Loads the avatar without memory cache, with file cache, at target width 50, falling
			// back to the default avatar drawable.
			aq.id(R.id.clocking_outwork_adp_avator).image(url , false , true , 50 , R.drawable.user_default_avator);
			aq.id(R.id.clocking_outwork_adp_name).text(bean.getMember_name());
			aq.id(R.id.clocking_outwork_adp_categary).text(bean.getLeave_type_name());

			aq.id(R.id.clocking_outwork_adp_time).text(bean.getAction_start_date());
			aq.id(R.id.clocking_outwork_adp_backtime).text(bean.getAction_end_date());

			return convertView;
		}

	}

	/**
	 * Holds one absence entry; field names must match the JSON keys exactly, because Gson fills
	 * them by name.
	 */
	class OutWorkBean
	{
		String action_end_date;
		String action_start_date;
		String avatar;
		String leave_type_name;
		int member_id;
		String member_name;

		public String getAction_end_date()
		{
			return action_end_date;
		}

		public String getAction_start_date()
		{
			return action_start_date;
		}

		public String getAvatar()
		{
			return avatar;
		}

		public String getLeave_type_name()
		{
			return leave_type_name;
		}

		public int getMember_id()
		{
			return member_id;
		}

		public String getMember_name()
		{
			return member_name;
		}

		public void setAction_end_date(String action_end_date)
		{
			this.action_end_date = action_end_date;
		}

		public void setAction_start_date(String action_start_date)
		{
			this.action_start_date = action_start_date;
		}

		public void setAvatar(String avatar)
		{
			this.avatar = avatar;
		}

		public void setLeave_type_name(String leave_type_name)
		{
			this.leave_type_name = leave_type_name;
		}

		public void setMember_id(int member_id)
		{
			this.member_id = member_id;
		}

		public void setMember_name(String member_name)
		{
			this.member_name = member_name;
		}

	}

}
