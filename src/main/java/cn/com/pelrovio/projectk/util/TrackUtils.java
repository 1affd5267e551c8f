/*
 * Fetches the user's location-tracking settings from the server and decides whether a location
 * upload is due now. checkSettingFromServer saves a valid setting to preferences and starts
 * TrackLocationService. isUpload later reads that saved setting back and checks it against the
 * current weekday and hour.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.TrackSetting;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.service.TrackLocationService;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackUtils {

	
	public static void checkSettingFromServer(final Context context){
		HttpUtils http = BaseApplication.getInstance().getHttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(context));
		http.send(HttpRequest.HttpMethod.POST, HttpAddress.CHECK_TRACK_SETTINGS, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A transport failure is ignored and a non-200 status only shows a toast; a
				// non-zero code or bad JSON leaves the saved setting and the service untouched.
				if(responseInfo.statusCode!=200){
					Toast.makeText(context, R.string.error_connect, Toast.LENGTH_LONG).show();
					return ;
				}
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					int code = object.getInt("code");
					if(code==0){
						String str_data = object.getString("data");
						TrackSetting setting = TrackSetting.json2Obj(str_data);
						// The setting is saved and the service started only when get_days is
						// present.
						if(setting!=null&&setting.getGet_days()!=null){
							UserPreferenceUtil.writeTrackSetting(context, setting);
							Intent service = new Intent(context, TrackLocationService.class);
							context.startService(service);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}});
	}
	
	private static TrackSetting getTrackSettingFromXML(Context context){
		return UserPreferenceUtil.getTrackSetting(context);
	}
	

	public static boolean isUpload(Context context){
		boolean isupload = false;
		TrackSetting setting = getTrackSettingFromXML(context);
		// A value of 0 returns false without checking days or hours.
		if(setting.getIs_auto_point()==0)
			return isupload;
		Time time = new Time();
		time.setToNow();
		//Time.SUNDAY是为0，让它变为7
		if(time.weekDay==0)
			time.weekDay=7;
		//判断今天是否是考核日
		if(setting.getGet_days().contains(String.valueOf(time.weekDay))){
			// Start and end are stored in seconds and divided by 3600 into whole hours, compared
			// inclusively: 32400 and 64800 give 9 and 18, so any time from 9:00 to 18:59
			// qualifies. get_days is matched with String.contains, so the weekday digit 1 to 7,
			// with Sunday mapped to 7, is found anywhere in it.
			int startTime = (int) (setting.getGet_start_time()/3600);
			int endTime = (int) (setting.getGet_end_time()/3600);
			if(time.hour>=startTime&&time.hour<=endTime){
				isupload = true;
			}
		}
		return isupload;
	}
}
