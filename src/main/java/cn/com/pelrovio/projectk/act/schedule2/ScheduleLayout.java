/*
 * A vertical LinearLayout that renders one day's events as inflated rows, sorting them first.
 * All-day events come before timed ones, and timed events run by start time. Each row's checkbox
 * marks its event as finished or unfinished locally and then posts that state to the server. On a
 * success code, the alarm broadcast tied to the event's id is cancelled. Tapping a row opens the
 * editor for that event.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CalendarHelper;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.collect.Maps;

import hirondelle.date4j.DateTime;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程列表
 * */
public class ScheduleLayout extends LinearLayout{
	private Context mContext;
	private AQuery mAQuery;
	/**
	 * Obtained from the application so its cancel calls target the same alarm service that
	 * scheduled the event alarms.
	 */
	private AlarmManager mAlarmManager;
	
	public ScheduleLayout(Context context)
	{
		this(context,null);
	}
	public ScheduleLayout(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public ScheduleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
	    mAQuery=new AQuery(context);
	    mAlarmManager=BaseApplication.getInstance().getAlarmManager();
	}
	
	private  void sortData(List<Event> data)
	{
		 // Sorts the caller's list in place, so the list passed to addSchedule is reordered.
		 Collections.sort(data, new Comparator<Event>() {
	      public int compare(Event lhs, Event rhs) {
	    	  if(lhs.allDay&&!rhs.allDay)
	    	  {
	    		  return -1;
	    	  }else if(!lhs.allDay&&rhs.allDay)
	    	  {
	    		  return 1;
	    	  }else if(!lhs.allDay&&!rhs.allDay)
	    	  {
	    		  if(lhs.start<rhs.start)
	    		  {
	    			  return -1;
	    		  }else if(lhs.start>rhs.start)
	    		  {
	    			  return 1;
	    		  }else
	    		  {
	    			  return 0;
	    		  }
	    	  }
	    	  else
	    	  {
	    		  return -1;
	    	  }
	      }
	    });
	}
	
	/**
	 * 在scheduleList中增加data数据的视图
	 * @param  data 添加到日程表中的数据
	 * */
	public void addSchedule(List<Event> data){
		// Old rows are removed first, so each call replaces the list rather than appending to it.
		removeAllViews();
		sortData(data);
		
		for(int i=0;i<data.size();i++){
			View itemLayout = LayoutInflater.from(mContext).inflate(R.layout.schedule_item_layout, null);
			TextView date = (TextView) itemLayout.findViewById(R.id.date);
			TextView title = (TextView) itemLayout.findViewById(R.id.title);
			ImageView circle = (ImageView) itemLayout.findViewById(R.id.circle);
			CheckBox chkEvent=(CheckBox) itemLayout.findViewById(R.id.chk);
			View topLine = itemLayout
					.findViewById(R.id.top_line);
			View bottomLine = itemLayout
					.findViewById(R.id.bottom_line);
			
			Event event=data.get(i);
			// Start is in seconds; it is converted to milliseconds for Date.
			DateTime eventDateTime=CalendarHelper.convertDateToDateTimeAccurate(new Date(event.start*1000));
			if(event.allDay)
			{
				date.setText("全天");
				circle.setImageResource(R.drawable.icon_all_day_event);
			}else
			{
				date.setText(eventDateTime.format("hh:mm", Locale.getDefault()));
				circle.setImageResource(R.drawable.icon_event);
			}
			
			// The title gets three trailing spaces so the meeting icon span can replace the last
			// character without covering text.
			SpannableString spString=new SpannableString(event.title+"   ");
			//is_meeting == 1 是会议
			if(event.is_meeting==1)
			{
				ImageSpan span=new ImageSpan(mContext, R.drawable.icon_small_huiyi);
				spString.setSpan(span, spString.length()-1, spString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			
			title.setText(spString);
			
			// The checked state is set before the listener is attached below, so filling the row
			// does not send a finish request.
			chkEvent.setChecked(event.is_finish!=0);
			
			addView(itemLayout, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			chkEvent.setOnCheckedChangeListener(new ChkClickListener(event, chkEvent, title,date));
			itemLayout.setOnClickListener(new ScheduleItemClickListener(event));
			if(data.size()==0)
			{
				topLine.setVisibility(View.INVISIBLE);
				bottomLine.setVisibility(View.INVISIBLE);
				break;
			}
			// The top connector is hidden on the first row and the bottom one on the last, so the
			// line only joins neighbouring rows.
			if(i==0)
			{
				topLine.setVisibility(View.INVISIBLE);
			}else
			{
				topLine.setVisibility(View.VISIBLE);
			}
			if(i==data.size()-1)
			{
				bottomLine.setVisibility(View.INVISIBLE);
			}else
			{
				bottomLine.setVisibility(View.VISIBLE);
			}
			
			if(chkEvent.isChecked())
			{
				// setFlags replaces every paint flag, so the unchecked branch's 0 also turns off
				// anti-aliasing.
				title.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
				date.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
			}else
			{
				title.getPaint().setFlags(0);
				date.getPaint().setFlags(0);
			}
			title.invalidate();
			date.invalidate();
		}
	}
	
	/**
	 * Holds the row's event and views so that a toggle can restyle that row and report it.
	 */
	public class ChkClickListener implements CheckBox.OnCheckedChangeListener
	{
		private Event event;
		private CheckBox checkBox;
		private TextView txtTitle;
		private TextView txtDate;
		
		ChkClickListener(Event event,CheckBox checkBox,TextView title,TextView date)
		{
			this.event=event;
			this.checkBox=checkBox;
			this.txtTitle=title;
			this.txtDate=date;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked)
			{
				txtTitle.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
				txtDate.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
			}else
			{
				txtTitle.getPaint().setFlags(0);
				txtDate.getPaint().setFlags(0);
			}
			txtTitle.invalidate();
			txtDate.invalidate();
			// The shared Event object is changed before the server answers; the activity's cache
			// holds the same objects, so reselecting the day shows the new state.
			event.is_finish=isChecked?1:0;
			finishRequest(event);
		}
	}
	
	public void finishRequest(final Event event) {
		HashMap<String, Object> params = Maps.newHashMap();
		params.put("token", Login_util.getInstance().getToken(mContext));
		// Id and finish flag are sent as strings.
		params.put("calendar_id",String.valueOf(event.id));
		params.put("is_finish", String.valueOf(event.is_finish));
		
		mAQuery.ajax(HttpAddress.CALENDAR_V3_FINISH, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status) {	
				if(status.getCode() == 200){
					try {
						JSONObject obj = new JSONObject(object);
						Log.i("zj", "EditEventActivity submit result = " + object);
						int code = obj.getInt("code");
						if (code == 0) {
							// An equivalent intent plus request code event.id yields a
							// PendingIntent matching the one used to schedule the alarm, which
							// cancel then removes; this runs on success whether is_finish is 1 or
							// 0.
							Intent i=new Intent("com.pelrovio.alarm2");
							i.putExtra("event", event);
							PendingIntent pi=PendingIntent.getBroadcast(mContext, event.id, i, PendingIntent.FLAG_UPDATE_CURRENT);
							mAlarmManager.cancel(pi);
	
						}else
						{
							ShowServiceMessage.Show(mContext, obj.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Passes the row's Event unchanged to the editor, which opens with it.
	 */
	public class ScheduleItemClickListener implements View.OnClickListener
	{
		private Event event;
		
		public ScheduleItemClickListener(Event event)
		{
			this.event=event;
		}

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(mContext,EditEventActivity.class);
			intent.putExtra("event", event);
			mContext.startActivity(intent);
		}
	}
}
