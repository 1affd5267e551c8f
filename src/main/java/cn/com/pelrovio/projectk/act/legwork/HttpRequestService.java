/*
 * Builds the request parameters for each legwork API call and passes them to HttpRequestCenter
 * with the Context and HttpUtils given at construction. List loaders give a TypeToken for the
 * element type and the data key that holds the list, while submit methods get the raw JsonEntity
 * back. Every call adds the login token from Login_util. The center sends every request as POST,
 * even when the parameters are put in the query string.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.content.Context;

import cn.com.pelrovio.projectk.act.assets.Device;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meeting.Meeting;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.HashSet;
import java.util.List;

public class HttpRequestService {

	private Context mContext;
	private HttpUtils mHttpUtils;
	private HttpRequestCenter mRequestCenter;

	public HttpRequestService(Context context,HttpUtils httpUtils){
		mContext = context;
		mHttpUtils = httpUtils;
		// The HttpUtils passed in is configured in place, so the zero cache expiry also applies to
		// any other code sharing that instance.
		mHttpUtils.configCurrentHttpCacheExpiry(0);
		mRequestCenter = HttpRequestCenter.getInstance();
	}

	private <T> void loadList(String url,RequestParams params,TypeToken<T> typeToken, HttpRequestCallBackCommon<T> requestCallBackCommon,String rootElement){
		mRequestCenter.loadListData(mContext,mHttpUtils,url,params,typeToken,requestCallBackCommon,rootElement);
	}

	private void upLoad(String url,RequestParams params, HttpRequestCallBackCommon<JsonEntity> callBackCommon){
		mRequestCenter.upLoad(mContext,mHttpUtils,url,params,callBackCommon);
	}

	public void loadLegWorkMessage(Context context,int lastMessageId, HttpRequestCallBackCommon<List<Notice>> requestCallBackCommon){
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(context));
		// Zero means no lower bound, so the first load sends no min_message_id; a later value of
		// 42 sends min_message_id=42. The report and ticket loaders below follow the same rule.
		if (lastMessageId != 0){
			params.addBodyParameter("min_message_id", String.valueOf(lastMessageId));
		}
		loadList(HttpAddress.OUTWORK_MESSAGE,params,new TypeToken<List<Notice>>(){},requestCallBackCommon,Notice.ROOT_ELEMENT);
	}

	public void loadMeetings(Context context, HttpRequestCallBackCommon<List<Meeting>> requestCallBackCommon){
		RequestParams params = new RequestParams();
		// Goes in the query string, unlike loadLegWorkMessage's body parameter; the request is
		// still sent as POST.
		params.addQueryStringParameter("token",Login_util.getInstance().getToken(context));
		// A null root hands the whole data object to Gson instead of one of its keys.
		loadList(HttpAddress.MEETING_INDEX,params,new TypeToken<List<Meeting>>(){},requestCallBackCommon,null);
	}

	public void loadMyDevices(Context context,HttpRequestCallBackCommon<List<Device>> requestCallBackCommon){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token",Login_util.getInstance().getToken(context));
		loadList(HttpAddress.GET_MY_DEVICES,params,new TypeToken<List<Device>>(){},requestCallBackCommon,Device.ROOT_ELEMENT);
	}

	public void loadReports(Context context,int lastReportId, HttpRequestCallBackCommon<List<Report>> requestCallBackCommon){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token",Login_util.getInstance().getToken(context));
		if (lastReportId != 0){
			params.addQueryStringParameter("min_report_id",String.valueOf(lastReportId));
		}
		loadList(HttpAddress.REPORT_LIST,params,new TypeToken<List<Report>>(){},requestCallBackCommon,Report.ROOT_ELEMENT);
	}

	public void loadTrackData(Context context,String date, HttpRequestCallBackCommon<List<Track>> requestCallBackCommon){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token",Login_util.getInstance().getToken(context));
		params.addQueryStringParameter("date",date);
		// The root key is a literal here rather than a constant on Track.
		loadList(HttpAddress.TRACK,params,new TypeToken<List<Track>>(){},requestCallBackCommon,"member_track");
	}

	public void loadWorkOrders(Context context,int lastTicketId, HttpRequestCallBackCommon<List<WorkOrder>> requestCallBackCommon){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token",Login_util.getInstance().getToken(context));
		if (lastTicketId != 0){
			params.addQueryStringParameter("min_ticket_id",String.valueOf(lastTicketId));
		}
		loadList(HttpAddress.WORK_ORDER_LIST,params,new TypeToken<List<WorkOrder>>(){},requestCallBackCommon,WorkOrder.ROOT_ELEMENT);
	}

	public void submitMeeting(Context context,String title,String content,String startTime,String endTime
	,HashSet<SortModel> mustParticipants,HashSet<SortModel> hostParticipants,HashSet<SortModel> chooseParticipants
	,HashSet<SortModel> logParticipants, int meetingType, String meetingTypeContent, HttpRequestCallBackCommon<JsonEntity> requestCallBackCommon){
		RequestParams params = new RequestParams();
		params.addBodyParameter("token",Login_util.getInstance().getToken(context));
		params.addBodyParameter("title",title);
		params.addBodyParameter("content",content);
		params.addBodyParameter("start",startTime);
		params.addBodyParameter("end",endTime);
		params.addBodyParameter("meeting_type",String.valueOf(meetingType));
		params.addBodyParameter("meeting_type_content",meetingTypeContent);

		// Each set is joined into a comma-separated id list. Ids 3 and 7 give "3,7,", and removing
		// the trailing comma gives "3,7", in the set's iteration order.
		StringBuffer buffer = new StringBuffer();
		for (SortModel model : mustParticipants){
			buffer.append(model.getMember_id()).append(",");
		}
		// The must and host sets must be non-empty: an empty set leaves the buffer empty, and
		// deleteCharAt(-1) then throws StringIndexOutOfBoundsException.
		buffer.deleteCharAt(buffer.length() - 1);
		params.addBodyParameter("must_member_ids",buffer.toString());

		buffer = new StringBuffer();
		for (SortModel model : hostParticipants){
			buffer.append(model.getMember_id()).append(",");
		}
		buffer.deleteCharAt(buffer.length() - 1);
		params.addBodyParameter("host_member_ids",buffer.toString());

		// The optional groups are left out of the request when empty, which also keeps
		// deleteCharAt from running on an empty buffer.
		if (chooseParticipants.size() != 0){
			buffer = new StringBuffer();
			for (SortModel model : chooseParticipants){
				buffer.append(model.getMember_id()).append(",");
			}
			buffer.deleteCharAt(buffer.length() - 1);
			params.addBodyParameter("choose_member_ids",buffer.toString());
		}

		if (logParticipants.size() != 0){
			buffer = new StringBuffer();
			for (SortModel model : logParticipants){
				buffer.append(model.getMember_id()).append(",");
			}
			buffer.deleteCharAt(buffer.length() - 1);
			// Log participants are sent under the key record_member_ids.
			params.addBodyParameter("record_member_ids",buffer.toString());
		}
		upLoad(HttpAddress.MEETING_ADD_DO, params, requestCallBackCommon);
	}

	public void uploadTrackData(Context context,String address,double longitude,double latitude,HttpRequestCallBackCommon<JsonEntity> callBackCommon){
		// Every track upload sends the same add_type value, 1.
		int type = 1;
		RequestParams params = new RequestParams();
		params.addBodyParameter("token",Login_util.getInstance().getToken(context));
		params.addBodyParameter("add_type",String.valueOf(type));
		params.addBodyParameter("address",address);
		// String.valueOf gives Java's double text, so 116.397 is sent as "116.397".
		params.addBodyParameter("longitude",String.valueOf(longitude));
		params.addBodyParameter("latitude",String.valueOf(latitude));
		upLoad(HttpAddress.TRACK_UPLOAD,params,callBackCommon);
	}
}
