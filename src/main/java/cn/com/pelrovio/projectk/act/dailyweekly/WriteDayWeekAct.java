/*
 * Lets the user write a daily, weekly or monthly work report, sends it to the server, or keeps it
 * as a draft in a static cache. The kind comes from the integer "tab" extra: 0 or 1 is daily, 2 or
 * 3 is weekly, and 4 or 5 is monthly. onCreate fills the form from a cached draft of the same kind
 * when there is one. Otherwise it shows blank rows and recipients recalled from the local database
 * or the user's superior, and then checkDate sets the dates and the title. getChildViewInfo reads
 * the work-item rows back either into a JSON payload for submitReport or into the cache. A
 * successful send clears the cache and stores the chosen recipients for the next report of that
 * tab.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.RichText_Namelist;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.micro_chat.MicroChatUtil;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteDayWeekAct extends BaseActivity implements OnClickListener
{
	/**
	 * Row containers for this period's items and the next period's plans, looked up lazily by
	 * addEventForCurrent and addEventForNexttime.
	 */
	private LinearLayout mCurrentLayout;
	private LinearLayout mNextLayout;

	/**
	 * Content field of the titled first row of this period's items; exitDialog offers a draft only
	 * when it holds non-blank text.
	 */
	private EditText mFirstText;

	/**
	 * Recipient set and copy set; sendMyReport joins them into the request, and saveData stores
	 * these same set objects in the cache.
	 */
	private HashSet<SortModel> mSendList = new HashSet<SortModel>();
	private HashSet<SortModel> mCopyList = new HashSet<SortModel>();

	/**
	 * Static, so a draft survives this activity. saveData sets report_type to 0, 2 or 5, and the
	 * field is set back to null after a successful send or when the user declines to save.
	 */
	private static CacheReportBean mCacheBean;
	private AQuery mAQuery;
	/**
	 * Report kind from the "tab" extra; it is -1 when the extra is absent, and -1 matches none of
	 * the kind branches.
	 */
	private int mTab;
	/**
	 * Scratch lists filled by getChildViewInfo; they are cleared after building a send payload and
	 * handed to the cache after a save.
	 */
	private List<WorkEnevt> mCurList = new ArrayList<WorkEnevt>();
	private List<WorkEnevt> mNextList = new ArrayList<WorkEnevt>();

	private NewReportBean mSendBean;

	/**
	 * Rows loaded by getLeaderInfo, kept so saveReporterInfo can delete them before writing the
	 * new recipients.
	 */
	private List<Reporter> mReporterList = new ArrayList<Reporter>();

	DbUtils db = null;
	
	/**
	 * Picks which set a member-picker result joins: 0 for recipients, 1 for copy. onClick sets it
	 * before starting the picker.
	 */
	private int mTeamType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.report_new);
		super.onCreate(savedInstanceState);

		mAQuery = new AQuery(this);

		mTab = getIntent().getIntExtra("tab", -1);

		initWidget();
		setListener();
		// Must run after initWidget, because it reads the start date that setCacheInfo just wrote.
		// For new weekly reports that date moves to the end field and DateTools.getStartDate derives the
		// start from it.
		checkDate();
	}

	private void checkDate()
	{
		// Weekly reports: on a fresh form, the date shown is treated as the end of the week, and
		// the title is rebuilt as name, start, "至" and end.
		if (mTab == 2 || mTab == 3)
		{
			String time = mAQuery.id(R.id.report_new_starttime).getText().toString();
			// Skipped when a draft of this same type was restored, because setCacheInfo has
			// already filled in its own dates and title.
			if (time != null && !time.equals("") && (mCacheBean == null || mCacheBean.report_type != mTab))
			{
				try
				{
					String endTime = time;
					long millis = DateTools.String2long(time);
					time = DateTools.getStartDate(DateTools.ConverToDate(time), millis);
					mAQuery.id(R.id.report_new_endtime).text(endTime);
					mAQuery.id(R.id.report_new_starttime).text(time);
					mAQuery.id(R.id.report_new_title).text(GlobalVar.UserInfo.member_name + time + "至" + endTime + "的工作周报");
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} else if (mTab == 5 || mTab == 4)
		{
			// Monthly reports use a single date field, and the month title drops the last three
			// characters, so a yyyy-MM-dd text becomes yyyy-MM.
			String time = mAQuery.id(R.id.report_new_starttime).getText().toString();
			mAQuery.id(R.id.report_new_endtime).visibility(View.GONE);
			mAQuery.id(R.id.report_new_starttime).text(time);
			mAQuery.id(R.id.report_new_title).text(GlobalVar.UserInfo.member_name + time.substring(0, time.length() - 3) + "的工作月报 ");
		}
	}

	private void initWidget()
	{
		// Daily and monthly forms hide report_new_mid; daily forms also hide the end date, since a
		// day needs only one date.
		if (mTab == 0 || mTab == 1)
		{
			setTitle(R.string.report_new_day);
			mAQuery.id(R.id.report_new_mid).visibility(View.GONE);
			mAQuery.id(R.id.report_new_endtime).visibility(View.GONE);
		} else if (mTab == 2 || mTab == 3)
		{
			setTitle(R.string.report_new_week);
		} else if (mTab == 5 || mTab == 4)
		{
			mAQuery.id(R.id.report_new_mid).visibility(View.GONE);
			setTitle(R.string.report_new_month);
		}
		// Department and position always come from the logged-in user, though a restored draft
		// overwrites them with its saved values.
		mAQuery.id(R.id.report_new_bumen).text(GlobalVar.UserInfo.department_name);
		mAQuery.id(R.id.report_new_gangwei).text(GlobalVar.UserInfo.position_name);

		setCacheInfo();
	}

	private void setListener()
	{
		// The title-bar confirm button starts the send; the other clickable views are routed
		// through onClick.
		setRightButtonListener(R.drawable.button_ensure_xml, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendMyReport();
			}
		});

		mAQuery.id(R.id.report_new_send_add).clicked(this);
		mAQuery.id(R.id.report_new_copyto_add).clicked(this);
		mAQuery.id(R.id.report_new_starttime).clicked(this);
		mAQuery.id(R.id.report_new_endtime).clicked(this);
		mAQuery.id(R.id.report_layout_nexttoday).clicked(this);
		mAQuery.id(R.id.report_layout_nexttomorrow).clicked(this);
		mAQuery.id(R.id.title_left).clicked(this);
	}

	private void setCacheInfo()
	{
		// The cache is static, so it outlives this activity and is read by the next one opened.
		// saveData stores report_type 0, 2 or 5, so only tabs 0, 2 and 5 can match it here.
		if (mCacheBean != null && mCacheBean.report_type == mTab)
		{
			// Adopts the cached set objects themselves rather than copies, so later picks change
			// the cached sets too. getLeaderInfo is not run on this path.
			mSendList = mCacheBean.sendList;
			mCopyList = mCacheBean.copyList;
			setSenderCopyer(0, mSendList);
			setSenderCopyer(1, mCopyList);
			mAQuery.id(R.id.report_new_starttime).text(mCacheBean.start_date);
			mAQuery.id(R.id.report_new_endtime).text(mCacheBean.report_date);
			mAQuery.id(R.id.report_new_title).text(mCacheBean.title);
			mAQuery.id(R.id.report_new_bumen).text(mCacheBean.department_name);
			mAQuery.id(R.id.report_new_gangwei).text(mCacheBean.position_name);
			mAQuery.id(R.id.report_new_today_help).text(mCacheBean.help);

			// Each restored item list gets its section title on the first row only. An empty
			// restored list adds no rows at all for that section.
			if (mCacheBean.report_type == 0)
			{
				addEventForCurrent(getResources().getString(R.string.report_curday), mCacheBean.curList);

				addEventForNexttime(getResources().getString(R.string.report_nextday), mCacheBean.nextList);
			}
			if (mCacheBean.report_type == 2)
			{
				addEventForCurrent(getResources().getString(R.string.report_curweek), mCacheBean.curList);

				addEventForNexttime(getResources().getString(R.string.report_nextweek), mCacheBean.nextList);
			}
			if (mCacheBean.report_type == 5)
			{
				addEventForCurrent(getResources().getString(R.string.report_curmonth), mCacheBean.curList);

				addEventForNexttime(getResources().getString(R.string.report_nextmonth), mCacheBean.nextList);
			}
		} else
		{
			// No matching draft: each section gets one blank titled row, and the start date
			// defaults to today.
			if (mTab == 0 || mTab == 1)
			{
				addEventForCurrent(getResources().getString(R.string.report_curday), null);

				addEventForNexttime(getResources().getString(R.string.report_nextday), null);
			} else if (mTab == 2 || mTab == 3)
			{
				addEventForCurrent(getResources().getString(R.string.report_curweek), null);

				addEventForNexttime(getResources().getString(R.string.report_nextweek), null);
			} else if (mTab == 5 || mTab == 4)
			{
				addEventForCurrent(getResources().getString(R.string.report_curmonth), null);

				addEventForNexttime(getResources().getString(R.string.report_nextmonth), null);
			}

			mAQuery.id(R.id.report_new_starttime).text(DateTools.getCurrentDate());

			if (mTab == 0 || mTab == 1)
			{
				// Weekly and monthly titles are set afterwards in checkDate, so only the daily
				// title is built here.
				mAQuery.id(R.id.report_new_title).text(GlobalVar.UserInfo.member_name + DateTools.getCurrentDate() + "的工作日报");
			}

			getLeaderInfo();
		}
	}

	private void getLeaderInfo()
	{
		// Keeps the handle in db so that saveReporterInfo can reuse it.
		db = DbUtils.create(getActivity());
		try
		{
			// Recipients remembered from the last successful send for this same tab value. On a
			// DbException, the list stays as it was before the query.
			mReporterList = db.findAll(Selector.from(Reporter.class).where("report_type", "=", mTab));
		} catch (DbException e)
		{
			e.printStackTrace();
		}

		if (mReporterList != null && mReporterList.size() > 0)
		{
			for (Reporter r : mReporterList)
			{
				SortModel s = new SortModel();
				s.setMember_id(r.getMember_id());
				s.setMember_name(r.getMember_name());
				// member_type 0 was saved from the recipient set and 1 from the copy set; any
				// other value is ignored.
				if (r.getMember_type() == 0)
				{
					mSendList.add(s);
				} else if (r.getMember_type() == 1)
				{
					mCopyList.add(s);
				}
			}
			System.out.println("getLeaderInfo");
			if (mSendList.size() > 0)
			{
				setSenderCopyer(0, mSendList);
			}

			if (mCopyList.size() > 0)
			{
				setSenderCopyer(1, mCopyList);
			}
		} else
		{
			// No stored recipients: the user's superior becomes the default recipient. A
			// superior_id of 0 leaves both sets empty.
			if (GlobalVar.UserInfo.superior_id != 0)
			{
				// If the superior's name is already known, no request is needed; otherwise it is
				// fetched once from REPORT_LEADER.
				if (GlobalVar.UserInfo.superior_name != null && !GlobalVar.UserInfo.superior_name.equals(""))
				{
					SortModel s = new SortModel();
					s.setMember_id(GlobalVar.UserInfo.superior_id + "");
					s.setMember_name(GlobalVar.UserInfo.superior_name);
					mSendList.add(s);
					RichText_Namelist.PaseNameList((TextView) findViewById(R.id.report_new_sender), mSendList, true);
				} else
				{
					Map<String, Object> map;
					map = new HashMap<String, Object>();
					map.put("token", Login_util.getInstance().getToken(this));
					map.put("source", "3");
					map.put("member_id", GlobalVar.UserInfo.superior_id);
					mAQuery.ajax(HttpAddress.REPORT_LEADER, map, String.class, new AjaxCallback<String>()
					{
						@Override
						public void callback(String url, String object, AjaxStatus status)
						{
							if (status.getCode() == 200)
							{
								System.out.println("======getLeaderInfo======" + object);
								try
								{
									JSONObject json = null;
									try
									{
										json = new JSONObject(object);
									} catch (JSONException e)
									{
										// retry without the leading character
										json = new JSONObject(object.substring(1));
									}
									if (json.getInt("code") == 0)
									{
										JSONObject sub = new JSONObject(json.getString("data"));
										SortModel s = new SortModel();
										s.setMember_id(sub.getString("member_id"));
										s.setMember_name(sub.getString("member_name"));
										mSendList.add(s);
										// Caches the fetched name in the global user info, so
										// later forms take the branch above without another
										// request.
										GlobalVar.UserInfo.superior_name = s.getMember_name();
										RichText_Namelist.PaseNameList((TextView) findViewById(R.id.report_new_sender), mSendList, true);
									} else
									{
										// A non-zero code is passed to ShowServiceMessage as text,
										// and no recipient is added.
										ShowServiceMessage.Show(getActivity(), json.getInt("code") + "");
									}
								} catch (JSONException e)
								{
									e.printStackTrace();
									System.out.println("======异常======" + e.toString());
								}
							} else
							{
								Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}
	}

	private void setSenderCopyer(int op, HashSet<SortModel> list)
	{
		TextView tv = null;
		// op 0 renders into the recipient view and op 1 into the copy view.
		if (op == 0)
		{
			tv = (TextView) findViewById(R.id.report_new_sender);
		} else if (op == 1)
		{
			tv = (TextView) findViewById(R.id.report_new_copyto);
		}
		RichText_Namelist.PaseNameList(tv, list, true);
	}

	private void sendMyReport()
	{
		// At least one recipient is required; copy recipients are optional.
		if (mSendList.size() == 0)
		{
			Toast.makeText(getActivity(), "收件人不能为空", Toast.LENGTH_SHORT).show();
		} else
		{
			mSendBean = new NewReportBean();
			// The server's report_type is 0 for daily, 1 for weekly and 2 for monthly. This
			// differs from the cache's 0, 2 and 5.
			if (mTab == 0 || mTab == 1)
			{
				mSendBean.report_type = 0;
				// A daily report sends its only date as report_date, with an empty start_date.
				mSendBean.start_date = "";
				mSendBean.report_date = mAQuery.id(R.id.report_new_starttime).getText().toString();
			} else if (mTab == 2 || mTab == 3)
			{
				mSendBean.report_type = 1;
				mSendBean.start_date = mAQuery.id(R.id.report_new_starttime).getText().toString();
				mSendBean.report_date = mAQuery.id(R.id.report_new_endtime).getText().toString();
			} else if (mTab == 5 || mTab == 4)
			{
				mSendBean.report_type = 2;
				// For monthly reports the date text is split on "-": for yyyy-MM-dd, start_date
				// becomes yyyy and report_date becomes MM.
				mSendBean.start_date = mAQuery.id(R.id.report_new_starttime).getText().toString().split("-")[0];
				mSendBean.report_date = mAQuery.id(R.id.report_new_starttime).getText().toString().split("-")[1];
			}
			// The countdown appends a separator only before the last member, so three members give
			// "a,b,c" for ids and "A;B;C" for names, with no trailing separator.
			int count = mSendList.size();

			StringBuffer sendToId = new StringBuffer();
			StringBuffer sendToName = new StringBuffer();
			for (SortModel s : mSendList)
			{
				sendToId.append(s.getMember_id());
				sendToName.append(s.getMember_name());
				if (count > 1)
				{
					sendToId.append(",");
					sendToName.append(";");
				}
				count--;
			}
			mSendBean.send_to = sendToId.toString();
			mSendBean.send_to_name = sendToName.toString();

			int ccCount = mCopyList.size();

			// The same buffers are emptied and reused for the copy list.
			sendToId.setLength(0);
			sendToName.setLength(0);
			if (ccCount > 0)
			{
				for (SortModel s : mCopyList)
				{
					sendToId.append(s.getMember_id());
					sendToName.append(s.getMember_name());
					if (ccCount > 1)
					{
						sendToId.append(",");
						sendToName.append(";");
					}
					ccCount--;
				}

				mSendBean.send_cc = sendToId.toString();
				mSendBean.send_cc_name = sendToName.toString();
				sendToId.setLength(0);
				sendToName.setLength(0);
			} else
			{
				mSendBean.send_cc = "";
				mSendBean.send_cc_name = "";
			}

			// Building the bean does not send it: getChildViewInfo first checks every item row,
			// and only then calls submitReport.
			getChildViewInfo(true);
		}
	}

	private void submitReport(NewReportBean bean)
	{
		// The progress dialog is dismissed first in the callback, whatever the outcome.
		ProgressBar_util.startProgressDialog(getActivity());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Login_util.getInstance().getToken(this));
		map.put("source", "3");
		map.put("start_date", bean.start_date);
		map.put("report_date", bean.report_date);
		map.put("send_to", bean.send_to);
		map.put("send_cc", bean.send_cc);
		map.put("send_to_name", bean.send_to_name);
		map.put("send_cc_name", bean.send_cc_name);
		map.put("report_type", bean.report_type);
		map.put("content_json", bean.content_json);
		mAQuery.ajax(HttpAddress.REPORT_WRITE, map, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String object, AjaxStatus status)
			{
				ProgressBar_util.stopProgressDialog();
				if (status.getCode() == 200)
				{
					System.out.println("======WEIYOU_SEND======" + object);
					JSONObject json = null;
					try
					{
						try
						{
							json = new JSONObject(object);
						} catch (JSONException e)
						{
							// retry without the leading character
							json = new JSONObject(object.substring(1));
						}
						if (json.getInt("code") == 0)
						{
							// Success drops the draft, stores the recipients for next time, and
							// returns RESULT_OK with an OperateCode extra to the caller.
							mCacheBean = null;
							
							saveReporterInfo();
							Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.putExtra("OperateCode", DayWeekReportDetial.OPERATE_CODE_DELETE);
							setResult(RESULT_OK, intent);
							finish();
						} else
						{
							ShowServiceMessage.Show(getActivity(), json.getInt("code") + "");
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
						Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					}
				} else
				{
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void saveReporterInfo()
	{
		// Each recipient becomes a row with member_type 0 and each copy recipient a row with
		// member_type 1, both tagged with the current tab.
		List<Reporter> list = new ArrayList<Reporter>();
		Reporter r = null;
		for (SortModel s : mSendList)
		{
			r = new Reporter();
			r.setMember_id(s.getMember_id());
			r.setMember_name(s.getMember_name());
			r.setMember_type(0);
			r.setReport_type(mTab);
			list.add(r);
		}

		for (SortModel s : mCopyList)
		{
			r = new Reporter();
			r.setMember_id(s.getMember_id());
			r.setMember_name(s.getMember_name());
			r.setMember_type(1);
			r.setReport_type(mTab);
			list.add(r);
		}

		// db is still null when a restored draft skipped getLeaderInfo.
		if (db == null)
		{
			db = DbUtils.create(getActivity());
		}

		// Deletes the rows loaded earlier, then saves the current sets, so the stored rows for
		// this tab match the last send.
		if (mReporterList != null && !mReporterList.isEmpty())
		{
			try
			{
				db.deleteAll(mReporterList);
				mReporterList.clear();
			} catch (DbException e)
			{
				e.printStackTrace();
			}
		}
		if (!list.isEmpty())
		{
			try
			{
				db.saveOrUpdateAll(list);
			} catch (DbException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void getChildViewInfo(boolean isSend)
	{
		WorkEnevt enevt;
		String content;
		AQuery subQ;
		View view;
		// Reads each row of this period's items in order; every row must have content.
		int count = mCurrentLayout.getChildCount();
		for (int i = 0; i < count; i++)
		{
			view = mCurrentLayout.getChildAt(i);
			subQ = new AQuery(view);

			enevt = new WorkEnevt();

			content = subQ.id(R.id.report_item_today_content).getText().toString();

			// An empty row stops everything with a toast. Nothing is sent, and on the save path
			// the cache's item lists are not assigned.
			if (content == null || content.equals(""))
			{
				mCurList.clear();
				Toast.makeText(getActivity(), "请填写工作内容", Toast.LENGTH_SHORT).show();
				return;
			}

			enevt.setWork(content);
			enevt.setInfo(subQ.id(R.id.report_item_today_beizhu).getText().toString());

			// 工作状态
			if (subQ.id(R.id.report_item_today_finish).isChecked())
			{
				enevt.setStatus(1);
			}

			if (subQ.id(R.id.report_item_today_unfinish).isChecked())
			{
				enevt.setStatus(0);
			}

			if (subQ.id(R.id.report_item_today_doing).isChecked())
			{
				enevt.setStatus(2);
			}

			mCurList.add(enevt);
		}

		int nCount = mNextLayout.getChildCount();
		for (int i = 0; i < nCount; i++)
		{
			view = mNextLayout.getChildAt(i);
			subQ = new AQuery(view);

			enevt = new WorkEnevt();
			// Next-period rows are not checked for content; each one gets an empty note and status
			// 0.
			content = subQ.id(R.id.next_content).getText().toString();
			enevt.setWork(content);
			enevt.setInfo("");
			enevt.setStatus(0);
			mNextList.add(enevt);
		}

		if (isSend)
		{
			NewReportWorkBean bean = new NewReportWorkBean();
			bean.setNeedhelp(mAQuery.id(R.id.report_new_today_help).getText().toString());
			bean.setDone_data(WorkEnevt.list2String(mCurList));
			bean.setNext_data(WorkEnevt.list2String(mNextList));

			// The lists are serialized into content_json, then cleared so that a later attempt
			// starts from empty lists.
			mSendBean.content_json = NewReportWorkBean.bean2json(bean);
			mCurList.clear();
			mNextList.clear();
			submitReport(mSendBean);
		} else
		{
			// The save path gives the lists themselves to the cache.
			mCacheBean.curList = mCurList;
			mCacheBean.nextList = mNextList;
		}
	}

	private void addEventForCurrent(String title, List<WorkEnevt> mList)
	{
		// Looked up on first use, because setCacheInfo adds rows before any other code touches the
		// layout.
		if (mCurrentLayout == null)
			mCurrentLayout = (LinearLayout) mAQuery.id(R.id.report_new_today_layout).getView();

		// A null list adds exactly one row. With a null title, as from the add button in onClick,
		// that row is deletable.
		if (mList == null)
		{
			mCurrentLayout.addView(getViewForCurrent(title, null));
			return;
		}

		WorkEnevt enevt;

		int count = mList.size();
		for (int i = 0; i < count; i++)
		{
			enevt = mList.get(i);
			if (i == 0)
			{
				mCurrentLayout.addView(getViewForCurrent(title, enevt));
			} else
			{
				mCurrentLayout.addView(getViewForCurrent(null, enevt));
			}
		}
	}

	public View getViewForCurrent(String title, WorkEnevt enevt)
	{
		// A titled row is the section head: its note is shown and it has no delete button.
		// Untitled rows hide their note and can be deleted.
		final View convertView = LayoutInflater.from(this).inflate(R.layout.report_new_item_today, null);
		final AQuery aq = new AQuery(convertView);

		if (title == null)
		{
			aq.id(R.id.report_item_today_title).visibility(View.GONE);
			aq.id(R.id.report_item_today_beizhu).visibility(View.GONE);
			aq.id(R.id.report_item_today_detail).text(R.string.report_nextdetail_on);
			aq.id(R.id.report_item_today_delete).visibility(View.VISIBLE).clicked(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mCurrentLayout.removeView(convertView);
				}
			});

		} else
		{
			aq.id(R.id.report_item_today_title).visibility(View.VISIBLE).text(title);
			aq.id(R.id.report_item_today_beizhu).visibility(View.VISIBLE);
			aq.id(R.id.report_item_today_detail).text(R.string.report_nextdetail_off);
			aq.id(R.id.report_item_today_delete).visibility(View.GONE);
			
			// Only titled rows set this field, so it ends up pointing at the last titled row
			// built.
			mFirstText = aq.id(R.id.report_item_today_content).getEditText();
		}

		// Toggles the note field, and swaps the label between the on and off texts to match.
		aq.id(R.id.report_item_today_detail).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (aq.id(R.id.report_item_today_beizhu).getView().getVisibility() == View.VISIBLE)
				{
					aq.id(R.id.report_item_today_beizhu).visibility(View.GONE);
					aq.id(R.id.report_item_today_detail).text(R.string.report_nextdetail_on);
				} else
				{
					aq.id(R.id.report_item_today_beizhu).visibility(View.VISIBLE);
					aq.id(R.id.report_item_today_detail).text(R.string.report_nextdetail_off);
				}
			}
		});

		if (enevt != null)
		{
			aq.id(R.id.report_item_today_content).text(enevt.getWork());

			// Restores the status radio; a status other than 0, 1 or 2 leaves all three unchecked.
			if (enevt.getStatus() == 0)
			{
				aq.id(R.id.report_item_today_unfinish).checked(true);
			} else if (enevt.getStatus() == 1)
			{
				aq.id(R.id.report_item_today_finish).checked(true);
			} else if (enevt.getStatus() == 2)
			{
				aq.id(R.id.report_item_today_doing).checked(true);
			}

			aq.id(R.id.report_item_today_beizhu).text(enevt.getInfo());

			// A restored note that is not empty is shown even on an untitled row.
			if (enevt.getInfo() != null && !enevt.getInfo().equals(""))
			{
				aq.id(R.id.report_item_today_beizhu).visibility(View.VISIBLE);
				aq.id(R.id.report_item_today_detail).text(R.string.report_nextdetail_off);
			}
		}
		return convertView;
	}

	private void addEventForNexttime(String title, List<WorkEnevt> mList)
	{
		if (mNextLayout == null)
			mNextLayout = (LinearLayout) mAQuery.id(R.id.report_new_next_layout).getView();

		if (mList == null)
		{
			// Same layout as this period's rows, but with no note or status; the first row of a
			// restored list carries the title and cannot be deleted.
			mNextLayout.addView(getViewForForNexttime(title, null));
			return;
		}

		WorkEnevt enevt;

		int count = mList.size();
		for (int i = 0; i < count; i++)
		{
			enevt = mList.get(i);
			if (i == 0)
			{
				mNextLayout.addView(getViewForForNexttime(title, enevt));
			} else
			{
				mNextLayout.addView(getViewForForNexttime(null, enevt));
			}
		}
	}

	public View getViewForForNexttime(String title, WorkEnevt enevt)
	{
		final View convertView = LayoutInflater.from(this).inflate(R.layout.report_new_item_next, null);
		final AQuery aq = new AQuery(convertView);
		if (title == null)
		{
			aq.id(R.id.next_title).visibility(View.GONE);

			aq.id(R.id.next_delete).visibility(View.VISIBLE).clicked(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mNextLayout.removeView(convertView);
				}
			});
		} else
		{
			aq.id(R.id.next_title).visibility(View.VISIBLE).text(title);
			aq.id(R.id.next_delete).visibility(View.GONE);
		}

		
		if (enevt != null)
		{
			aq.id(R.id.next_content).text(enevt.getWork());
		}
		return convertView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only member-picker results are handled, matched by request code 9. An empty selection
		// changes nothing.
		if(resultCode == RESULT_OK && requestCode == 9 && data != null)
		{
			Bundle bundle = data.getExtras();
			HashSet<SortModel> sortList = (HashSet<SortModel>) bundle.getSerializable("selectMembers");
			
			if(sortList == null || sortList.size() == 0)
			{
				return;
			}
			
			HashSet<SortModel> target;
			TextView tv;
			
			// mTeamType, set when the picker was opened, chooses both the target set and the view
			// that shows it.
			if(mTeamType == 0)
			{
				target = mSendList;
				tv = (TextView) findViewById(R.id.report_new_sender);
			}
			else
			{
				target = mCopyList;
				tv = (TextView) findViewById(R.id.report_new_copyto);
			}
			
			// A picked entry is dropped when the recipient set already has an entry of the same
			// type with the same key: member id for type 0, department id for type 1 and group id
			// for type 2. This check uses the recipient set even when adding to the copy set.
			for(SortModel sm:mSendList)
			{
				for(SortModel s:sortList)
				{
					if(sm.getType() == s.getType())
					{
						if(sm.getType() == 0)
						{
							if(sm.getMember_id().equals(s.getMember_id()))
							{
								s.setUserful(false);
							}
						}
						else if(sm.getType() == 1)
						{
							if(sm.getDepartment_id().equals(s.getDepartment_id()))
							{
								s.setUserful(false);
							}
						}
						else if(sm.getType() == 2)
						{
							if(sm.getGroup_id().equals(s.getGroup_id()))
							{
								s.setUserful(false);
							}
						}
					}
				}
			}
			
			// Entries still marked usable join the target set, and the view is then redrawn from
			// the whole set.
			for(SortModel s:sortList)
			{
				if(s.isUserful())
				{
					target.add(s);
				}
			}
			
			RichText_Namelist.PaseNameList(tv, target, true);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_left:
			System.out.println("title_left");
			exitDialog();
			break;
		case R.id.report_new_send_add:
			mTeamType = 0;
			MicroChatUtil.startMemberListMulti(this);
			break;

		case R.id.report_new_copyto_add:
			mTeamType = 1;
			MicroChatUtil.startMemberListMulti(this);
			break;
		case R.id.report_new_starttime:
			onShowDialog(0).show();
			break;

		case R.id.report_new_endtime:
			onShowDialog(1).show();
			break;

		// These two buttons append a blank deletable row to their section.
		case R.id.report_layout_nexttoday:
			addEventForCurrent(null, null);
			break;

		case R.id.report_layout_nexttomorrow:
			addEventForNexttime(null, null);
			break;
		}
	}

	private OnDateSetListener starttimeSetListener = new OnDateSetListener()
	{

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// DatePicker months are zero-based, so monthOfYear 2 with day 5 gives month "03" and
			// day "05", and the parts are joined as yyyy-MM-dd.
			String month = (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1) + "");
			String dd = (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "");
			String date = year + "-" + month + "-" + dd;
			mAQuery.id(R.id.report_new_starttime).text(date);

			if (mTab == 0 || mTab == 1)
			{
				mAQuery.id(R.id.report_new_title).text(GlobalVar.UserInfo.member_name + date + "的工作日报");
			} else if (mTab == 2 || mTab == 3)
			{
				// The weekly title is rebuilt only once an end date exists.
				String endTime = mAQuery.id(R.id.report_new_endtime).getText().toString();
				if (endTime != null && !endTime.equals(""))
					mAQuery.id(R.id.report_new_title).text(GlobalVar.UserInfo.member_name + date + "至" + endTime + "的工作周报");
			} else if (mTab == 5 || mTab == 4)
			{
				mAQuery.id(R.id.report_new_starttime).text(date);
				// Drops the "-dd" part, so the monthly title shows only yyyy-MM.
				mAQuery.id(R.id.report_new_title).text(GlobalVar.UserInfo.member_name + date.subSequence(0, date.length() - 3) + "的工作月报 ");
			}
		}
	};

	private OnDateSetListener endtimeSetListener = new OnDateSetListener()
	{

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			String month = (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1) + "");
			String dd = (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "");
			String date = year + "-" + month + "-" + dd;
			mAQuery.id(R.id.report_new_endtime).text(date);

			// Only weekly reports use an end date; its title is rebuilt once a start date exists.
			if (mTab == 2 || mTab == 3)
			{
				String startTime = mAQuery.id(R.id.report_new_starttime).getText().toString();
				if (startTime != null && !startTime.equals(""))
					mAQuery.id(R.id.report_new_title).text(GlobalVar.UserInfo.member_name + startTime + "至" + date + "的工作周报");
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed here so that exitDialog can offer to save a draft first.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			System.out.println("onKeyDown");
			exitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitDialog()
	{
		// Only prompts if the first item has text; otherwise the activity just closes and any
		// earlier draft stays in the cache.
		if (mFirstText != null && mFirstText.getText().toString().trim().length() > 0)
		{
			M_Dialog dialog = new M_Dialog(getActivity());
			dialog.setTitle(getString(R.string.prompt));
	        dialog.setMessage("是否保存当前报告到缓存中？");
	        dialog.setOK(R.string.determine_yes, new M_Dialog.M_DialogClick()
			{
				@Override
				public void click(Dialog dialog, View view)
				{
					dialog.dismiss();
					saveData();
					finish();
				}
			});
	        dialog.setCancel(R.string.cancel_no, new M_Dialog.M_DialogClick()
			{
				@Override
				public void click(Dialog dialog, View view)
				{
					// Declining discards any draft, so the next form opens blank.
					dialog.dismiss();
					finish();
					mCacheBean = null;
				}
			});
	        dialog.show();
		} else
			finish();
	}

	private void saveData()
	{
		if (mCacheBean != null)
		{
			mCacheBean = null;
		}

		mCacheBean = new CacheReportBean();

		// The cache type is 0 for daily, 2 for weekly and 5 for monthly; setCacheInfo compares it
		// with the tab value.
		if (mTab == 0 || mTab == 1)
		{
			mCacheBean.report_type = 0;
		} else if (mTab == 2 || mTab == 3)
		{
			mCacheBean.report_type = 2;
		} else if (mTab == 5 || mTab == 4)
		{
			mCacheBean.report_type = 5;
		}

		mCacheBean.sendList = mSendList;
		mCacheBean.copyList = mCopyList;

		mCacheBean.start_date = mAQuery.id(R.id.report_new_starttime).getText().toString();
		mCacheBean.report_date = mAQuery.id(R.id.report_new_endtime).getText().toString();
		mCacheBean.title = mAQuery.id(R.id.report_new_title).getText().toString();
		mCacheBean.help = mAQuery.id(R.id.report_new_today_help).getText().toString();

		mCacheBean.department_name = mAQuery.id(R.id.report_new_bumen).getText().toString();
		mCacheBean.position_name = mAQuery.id(R.id.report_new_gangwei).getText().toString();

		// Must run last: it fills the cache's item lists, which requires mCacheBean to exist
		// already.
		getChildViewInfo(false);
	}

	protected Dialog onShowDialog(int id)
	{
		// Both pickers open on today's date whatever the field shows; id 0 sets the start date and
		// any other id the end date.
		final Calendar c = Calendar.getInstance();
		if (0 == id)
		{
			return new DatePickerDialog(this, starttimeSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		} else
		{
			return new DatePickerDialog(this, endtimeSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
	}
}
