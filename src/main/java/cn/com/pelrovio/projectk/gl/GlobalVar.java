/*
 * Holds process-wide static state: outcome codes, boolean flags, a shared list of calendar
 * members, two lookup maps keyed by the same integer ids as FunctionList, and one user's profile
 * in the nested UserInfo. Two helpers read display values from a Context: a dimension in pixels
 * and the screen size. UserInfo.insertData copies a profile JSON object into the UserInfo fields
 * and reports whether the member id changed. That check needs the previous member_id to still be
 * in place when insertData runs.
 */
package cn.com.pelrovio.projectk.gl;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.domain.Member_id_info;
import cn.com.pelrovio.projectk.http.HttpAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalVar {
	/**
	 * Five distinct codes from 1 to 5 for classifying a request's outcome; each value must stay
	 * unique so a receiver can tell them apart.
	 */
	public static final int MESSAGETYPE_SUCESS = 1;// 成功
	public static final int MESSAGETYPE_NO_CONNECT = 2;//无网络
	public static final int MESSAGETYPE_NULL_STRING = 3;//接口返回为null
	public static final int MESSAGETYPE_FAIL = 4;//接口返回失败
	public static final int MESSAGETYPE_EXCEPTION = 5;//异常
	
	
	/** 微聊来源 */
	public static final int MICRO_CHAT_SOURCE = 3;
	
	/**
	 * The mutable statics below hold their values only for the life of the process and start from
	 * these initial values each time the class is loaded.
	 */
	public static boolean IS_LOGIN = false; //判断是否登录
	
	public static String USER_EMAIL = "";//用户的邮箱
	
	public static boolean MICRO_CHAT_DETAIL_REFRESH = false;//是否刷新微聊详情
	
	public static boolean CLOCKING_EXTRA_WORK_REFRESH = false;//是否刷新加班记录
	public static boolean CLOCKING_LEAVE_REFRESH = false;//是否刷新请假记录
	public static boolean CLOCKING_OUTWORK_REFRESH = false;//是否刷新外勤记录
	public static boolean CLOCKING_APPROVED_REFRESH = false;//是否刷新已审批记录
	public static boolean CLOCKING_WORK_RECORD_REFRESH = false;//是否刷新考勤记录
	public static boolean CLOCKING_WORK_PLAN_REFRESH = false;//是否刷新考勤计划
	public static boolean CLOCKING_WAIT_ME_APPROVAL_LIST_REFRESH = false;//是否考勤待我审核列表
	
	public static boolean MAINACT_NOTIFICATION_REFRESH = false;//是否需要刷新主界面的推送通知
	
	
	public static boolean IS_LOGIN_SUCCESS = false;//登陆状态
	
	/**
	 * Created once and shared, so replacing or clearing its contents affects every other reader.
	 */
	public static ArrayList<Member_id_info> calendarAuthMembers = new ArrayList<>();//日程授权人列表
	
	/**
	 * getDimension converts the dimension resource to pixels for the current display density, so
	 * the same resource gives a larger float on a denser screen.
	 */
	public static float getPx(Context mContext){
		return mContext.getResources().getDimension(R.dimen.public_dimen_dp);
	}
	

	/**
	 * Returns a fresh two-element array, with width at index 0 and height at index 1, both in
	 * pixels of the default display.
	 */
	public static int[] getSCREEN(Context context) {
		int[] screen = new int[2];
		// 获取屏幕对象
		DisplayMetrics metric = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metric);
		screen[0] = metric.widthPixels; // 屏幕宽度（像素）
		screen[1] = metric.heightPixels; // 屏幕高度（像素）
		return screen;
	}
	/**
	 * APP颜色 key为id value为颜色值
	 */
	public static Map<Integer, Integer> APPCOLORS = new HashMap<Integer, Integer>();
	/**
	 * Maps the same integer ids as APPCOLORS to display names, but the two maps do not share a key
	 * set. For example, 8, 12 and 17 have names but no color, and 1 has a color but no name.
	 */
	public static Map<Integer, String> APPNAMES = new HashMap<Integer, String>();
	 
    static {
        // Keys are the numeric form of the F_id strings in FunctionList, so an id such as "1000"
        // must be parsed to 1000 before lookup. get on an absent key, such as 20, returns null,
        // and unboxing that into an int throws NullPointerException.
        APPCOLORS.put(1000,Color.parseColor("#4dc885"));
        APPCOLORS.put(999, Color.parseColor("#ffc16a"));
        APPCOLORS.put(998, Color.parseColor("#1ae0b7"));
        APPCOLORS.put(997, Color.parseColor("#ffeab6"));
        
        APPCOLORS.put(1, Color.parseColor("#faf3b8"));
        APPCOLORS.put(2, Color.parseColor("#bbcd64"));
        APPCOLORS.put(3, Color.parseColor("#fc997b"));
        APPCOLORS.put(4, Color.parseColor("#ffaa3f"));
        APPCOLORS.put(5, Color.parseColor("#70cd7f"));
        APPCOLORS.put(6, Color.parseColor("#fd8557"));
        APPCOLORS.put(7, Color.parseColor("#fbdc49"));
       
        APPCOLORS.put(9, Color.parseColor("#5faffe"));
        APPCOLORS.put(10, Color.parseColor("#ffc16a"));
        APPCOLORS.put(11, Color.parseColor("#abc966"));
        APPCOLORS.put(13, Color.parseColor("#fd8557"));
        APPCOLORS.put(14, Color.parseColor("#1bbc9b"));
        APPCOLORS.put(15, Color.parseColor("#fe2323"));
        APPCOLORS.put(16, Color.parseColor("#fd9595"));
        APPCOLORS.put(18, Color.parseColor("#59d5bc"));
        APPCOLORS.put(21, Color.parseColor("#57a9fa"));
        APPCOLORS.put(22, Color.parseColor("#7a9501"));
        APPCOLORS.put(23, Color.parseColor("#fc997b"));
    }
    
    static{
        APPNAMES.put(1000,"公告");
        APPNAMES.put(999, "私信");
        APPNAMES.put(998, "日程");
        APPNAMES.put(997, "通讯录");
        
        APPNAMES.put(2, "学习");
        APPNAMES.put(3, "考勤标准版");
        APPNAMES.put(4, "文档");
        APPNAMES.put(5, "微聊");
        APPNAMES.put(6, "微邮");
        APPNAMES.put(7, "老板直通车");
        APPNAMES.put(8, "导航");
        APPNAMES.put(9, "工资条");
        APPNAMES.put(10, "周报日报");
        APPNAMES.put(11, "财务报销");
        APPNAMES.put(12, "自定义流程");
        APPNAMES.put(13, "任务");
        APPNAMES.put(14, "会议");
        APPNAMES.put(15, "代办");
        APPNAMES.put(16, "问答");
        APPNAMES.put(17, "考核成绩");
        APPNAMES.put(18, "外勤管理");
        APPNAMES.put(21, "项目管理");
        APPNAMES.put(22, "固定资产");
        APPNAMES.put(23, "考勤专业版");
        
    }
	/**
	 * Holds a single profile as statics, so the process represents one user at a time and
	 * insertData overwrites the previous values in place.
	 */
	public static class UserInfo {
	  public static int superior_id;
		public static int junior;
		/**
		 * Whatever this holds before insertData runs is what the member id comparison in
		 * insertData is made against.
		 */
		public static String member_id = "";
		public static String account = "";
		public static String company_id = "";
		public static String avatar = "";
		public static String backgroud = "";
		public static String member_name = "";
		public static String nickname = "";
		public static String sex = "";
		public static String department_id = "";
		public static String position_id = "";
		public static String details = "";
		public static String exp = "";
		public static String score = "";
		public static String email = "";
		public static String mobile = "";
		public static String phone = "";
		public static String qq = "";
		public static String department_name = "";
		public static String position_name = "";
		public static String birthday = "";
		public static String weibo = "";
		public static String weixin = "";
		public static String message_count = "";
		public static String pm_count = "";
		public static int work_start_time_hour;
		public static int work_start_time_minute;
		public static int work_end_time_hour;
		public static int work_end_time_minute;
		public static int announce_create;
		public static String superior_name="";
		
		public static int IS_OUTWROK;
		
		/**
	       *判断是否是动态考勤人员
	      */
		public static int IS_KAOQIN_DYNAMICALLY_MEMBER;
		
		/** 返回值为true表示成员id未变（解析出错时也为true） */
		public static boolean insertData(JSONObject json) {
			// Stays true if a JSONException is thrown before the member_id comparison, so a parse
			// failure reads the same as an unchanged id.
			boolean isUnchanged = true;
			// Fields are assigned one by one. An exception part way through leaves the fields
			// before the failing key updated and the rest holding their old values.
			try {
				String avatarUrl = json.getString("avatar");
				// A value containing "http" is kept as is; anything else is treated as a path and
				// prefixed. For example, "/img/a.png" becomes HttpAddress.GL_ADDRESS +
				// "/img/a.png".
				if (avatarUrl.contains("http")) {
					avatar = avatarUrl;
				}
				else {
					avatar = HttpAddress.GL_ADDRESS+avatarUrl;
				}
				birthday = json.getString("birthday");
				company_id = json.getString("company_id");
				department_id = json.getString("department_id");
				String backgroundUrl = json.getString("background_images");
				if (backgroundUrl.contains("http")) {
					backgroud = backgroundUrl;
				}else {
					backgroud = HttpAddress.GL_ADDRESS+backgroundUrl;
				}
				department_name = json.getString("department_name");
				account = json.getString("account");
				email = json.getString("email");
				// Must run before member_id is overwritten on the next line. Otherwise it would
				// compare the new id with itself and always report true.
				isUnchanged = member_id.equals(json.getString("member_id"));
				member_id = json.getString("member_id");
				member_name = json.getString("member_name");
				mobile = json.getString("mobile");
				nickname = json.getString("nickname");
				phone = json.getString("phone");
				details = json.getString("details");
				exp = json.getString("exp");
				score = json.getString("score");
				position_id = json.getString("position_id");
				position_name = json.getString("position_name");
				qq = json.getString("qq");
				sex = json.getString("sex");
				weibo = json.getString("weibo");
				weixin = json.getString("weixin");
				junior = json.getInt("junior");
				superior_id=json.getInt("superior_id");
				JSONArray time = json.getJSONArray("work_time");
				announce_create=json.getInt("announce_create");
				if (time!=null) {
					// The two elements are treated as counts of seconds. Integer.valueOf throws
					// NumberFormatException on non-numeric text, which the JSONException catch
					// does not handle, so it propagates out of the method.
					int startTime = Integer.valueOf(time.get(0).toString());
					int endTime = Integer.valueOf(time.get(1).toString());
					// Example: 30600 gives hour 30600/3600 = 8 and minute (30600%3600)/60 =
					// 1800/60 = 30, that is 8:30. 64800 gives hour 18 with remainder 0, so minute
					// 0.
					work_start_time_hour = startTime/3600;
					// The zero check gives the same result as the division alone, since 0/60 is 0.
					work_start_time_minute = startTime%3600 == 0 ? 0 : startTime%3600/60;
					work_end_time_hour = endTime/3600;
					work_end_time_minute = endTime%3600 == 0 ? 0 : endTime%3600/60;
				}
				// Read after the work_time block, so a failure there leaves these two flags at
				// their previous values.
				IS_OUTWROK = json.getInt("is_outwrok");
				IS_KAOQIN_DYNAMICALLY_MEMBER = json.getInt("is_kaoqin_dynamically_member");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return isUnchanged;
		}
	
	}

}
