/*
 * Shows one meeting's details fetched from the server by meeting_id and lets the user act on it.
 * onCreate reads the id and calls getDetailDatas, whose callback parses the JSON into bean and
 * calls loadDatas to fill the layout; loadDatas ends with setTheSummaryOperate, which reworks the
 * bottom buttons when the screen is opened to review a summary. onclick sends the three bottom
 * buttons to edit, revoke or delete when the signed-in member published the meeting, and otherwise
 * to a receipt dialog with status 1, 2 or 3. Each request sends token, source and version plus its
 * own key, strips a byte order mark, and treats code 0 as success. The shared state is bean,
 * meeting_id and ispublishedbyMe.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.ActFileDownLoad;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingDetailBean.Receipt;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingListItemBean.Members_info;
import cn.com.pelrovio.projectk.act.meetingmanager.SummaryDo.CommpleteListener;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog.ConfirmCallBack;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingDetialAct extends BaseActivity
{
	/**
	 * Meeting id from the launching intent; 0 means none was given. The detail, revoke and delete
	 * requests all send it.
	 */
	private int meeting_id;
	/**
	 * Set only when the detail request succeeds and replaced on each reload; loadDatas, the click
	 * handlers and receiptDo all read it.
	 */
	MeetingDetailBean bean;
	AQuery mAq;
	/**
	 * Request code for the edit screen; onActivityResult reloads the details only when a result
	 * with this code comes back.
	 */
	private final int startUpdateMeettingCode = 100;
	/**
	 * Set true in loadDatas when the publisher's member id matches the signed-in user, and never
	 * set back to false; onclick uses it to choose between publisher actions and receipt replies.
	 */
	boolean ispublishedbyMe = false;

	/**
	 * Refetches the details after the edit screen returns RESULT_OK, with the spinner shown, so
	 * the page shows the edited meeting; other results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == startUpdateMeettingCode)
		{
			mAq.id(R.id.pub_progress).visibility(View.VISIBLE);
			getDetailDatas();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.meetingmanager_detial);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		setTitle(R.string.meetingdetail);
		mAq.id(R.id.pub_progress).visibility(View.VISIBLE);
		// getLongExtra falls back to its default when the key holds no long, so callers may put
		// the id as either a long or an int; either way it is narrowed to int.
		meeting_id = (int) getIntent().getLongExtra("meeting_id", getIntent().getIntExtra("meeting_id", 0));
		// A missing id (or an id of 0) closes the screen before any request is made.
		if (meeting_id == 0)
		{
			Toast.makeText(getActivity(), "未找到该会议", Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			getDetailDatas();
		}
	}

	/**
	 * Posts the meeting id with the common token, source and version fields to the detail
	 * endpoint; on success the callback fills bean and the views, and on any failure the screen
	 * either closes or shows the server message.
	 */
	private void getDetailDatas()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(MeetingDetialAct.this.getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("meeting_id", meeting_id);
		mAq.ajax(HttpAddress.MEETING_DETIAL, params, String.class, new AjaxCallback<String>()
		{

			@Override
			public void callback(String url, String obj, AjaxStatus status)
			{
				
				Log.i("=---MEETING_DETIAL----", String.valueOf(obj));
				mAq.id(R.id.pub_progress).visibility(View.GONE);
				// AQuery passes null when the request produced no body, such as a network or HTTP
				// error, so the screen closes.
				if (obj == null)
				{
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					finish();
				}
				else
				{

					// A leading U+FEFF would make JSONObject reject the text, so it is removed
					// before parsing.
					obj = obj.replace("\uFEFF", "");

					JSONObject json = null;
					try
					{
						json = new JSONObject(obj);
						// The payload under data is itself a JSON string and is mapped by Gson; a
						// non-zero code shows the server message and leaves the screen open and
						// empty.
						if (json.getInt("code") == 0)
						{
							Gson gson = new Gson();
							bean = gson.fromJson(json.getString("data"), MeetingDetailBean.class);
							loadDatas();
						}
						else
						{
							ShowServiceMessage.Show(getActivity(), json.getString("code"));
						}
					}
					catch (JSONException e)
					{
						Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_SHORT).show();
						finish();
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Fills every view from bean in a fixed order: publisher button setup, feedback area
	 * visibility, text fields, the content preview, receipts, documents, then the summary.
	 * setTheSummaryOperate runs last because it may override the button layout set earlier.
	 */
	private void loadDatas() throws JSONException
	{

		if (bean.getMember_info() != null)
		{
			mAq.id(R.id.meeting_convener).text(bean.getMember_info().getMember_name());

			// A match makes this the user's own meeting: the three buttons become edit, revoke and
			// delete.
			if (bean.getMember_info().getMember_id() == Integer.valueOf(GlobalVar.UserInfo.member_id))
			{
				ispublishedbyMe = true;
				mAq.id(R.id.nojoin).text(R.string.edit);
				mAq.id(R.id.undetermined).text(R.string.revoke);
				mAq.id(R.id.join).text(R.string.delete);

				// Status 0 shows all three buttons; status 2 or any other value except 1 leaves
				// only delete visible; status 1 changes nothing here.
				if (bean.getStatus() == 0)
				{

					mAq.id(R.id.join).visibility(View.VISIBLE);
					((View) mAq.id(R.id.undetermined).getView().getParent()).setVisibility(View.VISIBLE);
					((View) mAq.id(R.id.nojoin).getView().getParent()).setVisibility(View.VISIBLE);

				}
				else if (bean.getStatus() == 1)
				{

				}
				else if (bean.getStatus() == 2)
				{
					mAq.id(R.id.join).visibility(View.VISIBLE);
					((View) mAq.id(R.id.undetermined).getView().getParent()).setVisibility(View.GONE);
					((View) mAq.id(R.id.nojoin).getView().getParent()).setVisibility(View.GONE);

				}
				else
				{
					mAq.id(R.id.join).visibility(View.VISIBLE);
					((View) mAq.id(R.id.undetermined).getView().getParent()).setVisibility(View.GONE);
					((View) mAq.id(R.id.nojoin).getView().getParent()).setVisibility(View.GONE);
				}

			}
			else
			{

				// A non-publisher whose receipt status is non-zero has already replied, so the
				// reply buttons are hidden.
				if (bean.getReceipt_status() != 0)
				{
					mAq.id(R.id.feedback_wraper).visibility(View.GONE);
				}
			}

		}

		// For any non-zero status this overrides the earlier choice: the feedback area shows only
		// for the publisher when status is not 1. Example: publisher with status 2 sees only
		// delete, publisher with status 1 sees nothing, and a non-publisher sees nothing whatever
		// the receipt.
		if (bean.getStatus() != 0)
		{
			if (bean.getMember_info().getMember_id() == Integer.valueOf(GlobalVar.UserInfo.member_id)
					&& bean.getStatus() != 1)
			{
				mAq.id(R.id.feedback_wraper).visibility(View.VISIBLE);
			}
			else
			{
				mAq.id(R.id.feedback_wraper).visibility(View.GONE);
			}
		}

		mAq.id(R.id.meeting_title).text(bean.getTitle());
		String datestr = "";
		// Meetings longer than a day show full start and end times
		if (bean.getEnd_timetamp() - bean.getStart_timetamp() > 24 * 3600)
		{
			// Timestamps are in seconds, so 24 * 3600 is one day. Example: start 0, end 90000
			// gives 90000 > 86400, so both full times are shown.
			datestr += DateTools.getFormatTime(bean.getStart_timetamp()) + "  "
					+ DateTools.getFormatTime(bean.getEnd_timetamp());
		}
		else
		{
			// Spans of a day or less, including exactly 86400 seconds, show the date, the weekday
			// from the locale's "E" pattern and a time range such as 09:00 - 11:30.
			Date starttime = new Date();
			starttime.setTime(bean.getStart_timetamp() * 1000);
			Date endtime = new Date();
			endtime.setTime(bean.getEnd_timetamp() * 1000);
			datestr += DateTools.getFormatDate(bean.getStart_timetamp() * 1000);
			SimpleDateFormat sdf1 = new SimpleDateFormat("E");
			datestr += "  " + sdf1.format(starttime);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			datestr += "  " + sdf.format(starttime);
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
			datestr += " - " + sdf2.format(endtime);
		}

		mAq.id(R.id.meeting_date).text(datestr);
		mAq.id(R.id.meeting_relevance_progjct).text(bean.getProject());
		mAq.id(R.id.meeting_type).text(bean.getType_name());
		mAq.id(R.id.meeting_participation_way).text(bean.getMeeting_type_name());
		mAq.id(R.id.meeting_address).text(bean.getMeeting_address());
		mAq.id(R.id.meeting_id).text(bean.getMeeting_code());

		if (bean.getEmcee_info() != null)// 主持人
			mAq.id(R.id.meeting_presenter).text(bean.getEmcee_info().getMember_name());
		if (bean.getNoter_info() != null)// 记录人
			mAq.id(R.id.meeting_recordder).text(bean.getNoter_info().getMember_name());
		StringBuilder sb_join = new StringBuilder();
		if (bean.getMeeting_members_info() != null)// 参与人
		{
			// Joins names with the separator, then drops the trailing one; names A and B give
			// "A、B", and an empty list leaves an empty text.
			for (MeetingListItemBean.Members_info info : bean.getMeeting_members_info())
			{
				sb_join.append(info.getMember_name() + "、");
			}
			if (sb_join.length() != 0)
			{
				sb_join.deleteCharAt(sb_join.length() - 1);
			}
			mAq.id(R.id.meeting_participation_people).text(sb_join.toString());
		}

		// setTxtV_Strs returns true only when the content was cut, so the details link appears
		// only then and opens the full content with type 0.
		if (setTxtV_Strs(mAq.id(R.id.meeting_state).getTextView(), bean.getContent()))
		{
			mAq.id(R.id.see_statedetails).visibility(View.VISIBLE).clicked(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(getActivity(), MeetStateDetialAct.class);
					intent.putExtra("type", 0);
					intent.putExtra("title", bean.getTitle());
					intent.putExtra("content", bean.getContent());
					startActivity(intent);
				}
			});
		}
		else
		{
			mAq.id(R.id.see_statedetails).visibility(View.GONE);
		}

		// Keeps only receipts with a non-zero status and stores the filtered list back in bean, so
		// the count, the adapter and later appends in receiptDo all use it. Example: statuses 0, 1
		// and 3 keep two and show "共2条".
		List<Receipt> templist = new ArrayList<MeetingDetailBean.Receipt>();

		for (Receipt receipt : bean.getReceipts())
		{
			if (receipt.getReceipt_status() != 0)
				templist.add(receipt);
		}
		bean.setReceipts(templist);

		mAq.id(R.id.meeting_feedbacknum).text("共" + bean.getReceipts().size() + "条");
		ListView lv = mAq.id(R.id.meeting_feedbacklist).getListView();
		// Gives the list a fixed height of 37 units per row scaled by GlobalVar.getPx, so every
		// receipt shows; example: 3 rows at scale 2.0 give 222. receiptDo recomputes this after
		// appending a row.
		lv.getLayoutParams().height = (int) (bean.getReceipts().size() * 37 * GlobalVar.getPx(getActivity()));
		lv.setAdapter(new FeedBaceAdapter(bean.getReceipts()));

		// An empty document list hides the whole attachment section.
		if (bean.getDocuments().size() == 0)
		{
			mAq.id(R.id.wraper_meenting_docment).visibility(View.GONE);
		}
		else
		{
			loadDocumentDatas(mAq.id(R.id.meeting_meetting_file).getListView(), bean.getDocuments());
		}
		// The summary section shows only when a summary exists with non-blank content; the content
		// is rendered as HTML, and its documents are loaded only in this branch.
		if (bean.getSummary() != null)// 纪要详情
		{
			final MeetingDetailBean.Summary sumary = bean.getSummary();

			if (sumary.getContent() == null || sumary.getContent().trim().equals(""))
			{
				mAq.id(R.id.wraper_summary).visibility(View.GONE);
			}
			else
			{
				mAq.id(R.id.wraper_summary).visibility(View.VISIBLE);

				mAq.id(R.id.meeting_record).text(Html.fromHtml(sumary.getContent()));

				// Opens the detail screen with type 1 and the summary content, as opposed to type
				// 0 for the meeting content.
				mAq.id(R.id.see_recorddetails).clicked(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(getActivity(), MeetStateDetialAct.class);
						intent.putExtra("type", 1);
						intent.putExtra("title", bean.getTitle());
						intent.putExtra("content", bean.getSummary().getContent());
						startActivity(intent);
					}
				});
				loadDocumentDatas(mAq.id(R.id.meeting_record_file).getListView(), bean.getSummary().getDocuments());
			}

		}
		else
		{
			mAq.id(R.id.wraper_summary).visibility(View.GONE);
		}

		setTheSummaryOperate();
	}

	/**
	 * Only when the intent sets isSummaryDetial: hides the join row and turns the other two
	 * buttons into reject and approve for a summary. SummaryType 0 turns reject into revoke and
	 * hides approve; 1 hides the whole area; other values keep approve and reject. Each action
	 * that succeeds shows a toast, sets RESULT_OK and closes the screen.
	 */
	private void setTheSummaryOperate()
	{
		if (getIntent().getBooleanExtra("isSummaryDetial", false))
		{

			mAq.id(R.id.feedback_wraper).visibility(View.VISIBLE);

			((View) mAq.id(R.id.undetermined).getView().getParent()).setVisibility(View.VISIBLE);
			((View) mAq.id(R.id.nojoin).getView().getParent()).setVisibility(View.VISIBLE);
			mAq.id(R.id.nojoin).text("不通过");
			mAq.id(R.id.undetermined).text("通过");
			((View) mAq.id(R.id.join).getView().getParent()).setVisibility(View.GONE);

			// A missing extra gives 0, which is the revoke mode.
			final int SummaryType = getIntent().getIntExtra("SummaryType", 0);

			if (SummaryType == 0)
			{
				mAq.id(R.id.nojoin).text("撤销");
				((View) mAq.id(R.id.undetermined).getView().getParent()).setVisibility(View.GONE);
			}
			else if (SummaryType == 1)
			{
				mAq.id(R.id.feedback_wraper).visibility(View.GONE);
			}

			mAq.id(R.id.nojoin).clicked(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					// The same button revokes the summary identified by summary_id in type 0, and
					// in the other types sends audit result 2 for audit_id.
					if (SummaryType == 0)
					{
						SummaryDo.instant(new CommpleteListener()
						{

							@Override
							public void oncommplete()
							{
								Toast.makeText(getActivity(), "纪要撤销成功", Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK);
								finish();
							}


							
						}).SUmmaryRevoke(getActivity(), getIntent().getIntExtra("summary_id", 0));
					}
					else
					{
						SummaryDo.instant(new CommpleteListener()
						{

							@Override
							public void oncommplete()
							{
								Toast.makeText(getActivity(), "审核成功", Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK);
								finish();
							}


							
						}).SUmmaryOperate(getActivity(), getIntent().getIntExtra("audit_id", 0), 2, "审核不通过");
					}
				}
			});
			// Approve sends audit result 1 for audit_id with its text to SummaryDo.SUmmaryOperate.
			mAq.id(R.id.undetermined).clicked(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					SummaryDo.instant(new CommpleteListener()
					{

						@Override
						public void oncommplete()
						{
							Toast.makeText(getActivity(), "审核成功", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}


						
					}).SUmmaryOperate(getActivity(), getIntent().getIntExtra("audit_id", 0), 1, "审核通过");
				}
			});

		}
	}

	/**
	 * Does nothing for an empty list; otherwise sizes the list at 22 units per row scaled by
	 * GlobalVar.getPx (2 documents at scale 1.5 give 66) and opens ActFileDownLoad on tap, with
	 * GL_ADDRESS put before the document's path.
	 */
	private void loadDocumentDatas(ListView lv_file, final List<MeetingDetailBean.Document> Datas)
	{
		if (Datas.size() > 0)
		{
			lv_file.getLayoutParams().height = (int) (Datas.size() * 22 * GlobalVar.getPx(getActivity()));
			lv_file.setAdapter(new DocumentAdapter(Datas));
			lv_file.setOnItemClickListener(new OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Intent intent = new Intent();
					intent.setClass(getActivity(), ActFileDownLoad.class);
					intent.putExtra("DownLoadUrl", HttpAddress.GL_ADDRESS + Datas.get(position).getPath());
					intent.putExtra("FileName", Datas.get(position).getName());
					startActivity(intent);

				}
			});
		}
	}

	/**
	 * Wraps the given list without copying it; item ids are always 0.
	 */
	class DocumentAdapter extends BaseAdapter
	{
		List<MeetingDetailBean.Document> documents;

		public DocumentAdapter(List<MeetingDetailBean.Document> datas)
		{
			documents = datas;
		}

		@Override
		public int getCount()
		{
			return documents.size();
		}

		@Override
		public MeetingDetailBean.Document getItem(int position)
		{
			return documents.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			// Builds a new underlined, light blue, 13sp row 20 units high on every call, without
			// reusing convertView.
			TextView txt_name = new TextView(getActivity());
			txt_name.setTextColor(getResources().getColor(R.color.light_blue));
			txt_name.setTextSize(13);

			txt_name.setHeight((int) (20 * GlobalVar.getPx(getActivity())));
			txt_name.setGravity(Gravity.CENTER_VERTICAL);
			txt_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

			txt_name.setText(getItem(position).getName());

			return txt_name;
		}

	}

	/**
	 * Holds the receipt list by reference; receiptDo appends to receipts directly and then calls
	 * notifyDataSetChanged.
	 */
	class FeedBaceAdapter extends BaseAdapter
	{
		List<MeetingDetailBean.Receipt> receipts;

		public FeedBaceAdapter(List<MeetingDetailBean.Receipt> receipts)
		{
			this.receipts = receipts;
		}

		@Override
		public int getCount()
		{
			return receipts.size();
		}

		@Override
		public MeetingDetailBean.Receipt getItem(int position)
		{
			return receipts.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			// Reuses a recycled row when one is given and only inflates when convertView is null.
			View mView = convertView;

			if (mView == null)
			{
				mView = LayoutInflater.from(getActivity()).inflate(R.layout.meetingmanager_detial_feedbackitem, null);
			}

			AQuery mq = new AQuery(mView);

			MeetingDetailBean.Receipt receipt = getItem(position);

			// Appends a status suffix in full-width parentheses: 1, 2 and 3 each get one, and 0 or
			// any other value gets none. Example: status 2 yields name（不参加）.
			String str = receipt.getAudit_info().getMember_name();

			if (receipt.getReceipt_status() == 1)
			{
				str += "（参加）";
			}
			else if (receipt.getReceipt_status() == 2)
			{
				str += "（不参加）";
			}
			else if (receipt.getReceipt_status() == 3)
			{
				str += "（待定）";
			}
			mq.id(R.id.txt_name).text(setNameText_SpanColor(str));

			mq.id(R.id.txt_content).text(receipt.getReceipt_content());
			return mView;
		}
	}

	/**
	 * Finds each run in half- or full-width parentheses, matched lazily, and colours it by its
	 * text. Because "不参加" contains "参加", such a run first gets green and then a red span over the
	 * same range, and the red one added later is what shows. A name that holds parentheses is
	 * matched as well.
	 */
	private SpannableString setNameText_SpanColor(String str)
	{
		Pattern pattern = Pattern.compile("(\\(|（)(.+?)(）|\\))");// 正则表达式，取小括号中的内容
		Matcher matcher = pattern.matcher(str);
		SpannableString redSpannableString = new SpannableString(str);

		while (matcher.find())
		{

			if (matcher.group().contains("参加"))
			{
				redSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.centry_green)),
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (matcher.group().contains("不参加"))
			{
				redSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_1)),
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (matcher.group().contains("待定"))
			{
				redSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_blue)),
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		}
		return redSpannableString;
	}

	/**
	 * Fits content into about three lines and returns true when it had to cut. Example: text width
	 * 300, content width 1500 and 100 characters give 1500/300 = 5 > 3, so 300*100*3/1500 = 60
	 * characters are kept. An empty string sets no text and returns false.
	 */
	private boolean setTxtV_Strs(TextView txtview, String txtStrs)
	{

		boolean needDotdotdot = false;

		if (!txtStrs.equals(""))
		{

			int txtWith = txtview.getMeasuredWidth();
			int stateWith = mAq.id(R.id.see_statedetails).getTextView().getMeasuredWidth();
			int strswidth = DisplayUtil.getStrsWidth(txtview.getPaint(), txtStrs);

			if (strswidth / txtWith > 3)
			{

				String dotdotStrs = txtStrs.substring(0, (txtWith * txtStrs.length() * 3) / strswidth);
				int dotdotstrswith = DisplayUtil.getStrsWidth(txtview.getPaint(), dotdotStrs);

				// Width used on the last line of the cut text; an exact multiple of the line width
				// counts as -1, so a full last line never triggers the trim.
				int temp = (dotdotstrswith % txtWith) == 0 ? (dotdotstrswith % txtWith - 1) : (dotdotstrswith % txtWith);

				if (temp > txtWith - stateWith * 3 / 2)
				{
					dotdotStrs = dotdotStrs.substring(0, (int) ((dotdotstrswith - stateWith * 2) / (dotdotstrswith * 1.0f) * dotdotStrs
							.length())) + "...";
				}
				txtview.setText(dotdotStrs);
				needDotdotdot = true;
			}
			else
			{
				txtview.setText(txtStrs);
				needDotdotdot = false;
			}
		}
		return needDotdotdot;
	}

	/**
	 * Button handler: for the publisher, nojoin edits (the result triggers a reload), undetermined
	 * revokes and join deletes; for others the three send receipt status 2, 3 and 1 through the
	 * dialog.
	 */
	public void onclick(View v)
	{
		switch (v.getId())
		{
			case R.id.nojoin:

				if (ispublishedbyMe)
				{
					Intent intent = new Intent(getActivity(), MeetingCreatNewAct.class);
					intent.putExtra("MeetingDetailBean", bean);
					startActivityForResult(intent, startUpdateMeettingCode);
				}
				else
				{
					feedbackOperate("不参加", 2);
				}
				break;
			case R.id.undetermined:

				if (ispublishedbyMe)
				{
					revokeMeetting();
				}
				else
				{
					feedbackOperate("待定", 3);
				}
				break;
			case R.id.join:
				if (ispublishedbyMe)
				{
					deleteMeetting();
				}
				else
				{
					feedbackOperate("参加", 1);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Opens an ApprovalDialog titled with the chosen reply; the optional text the user confirms
	 * goes to receiptDo with the given status. The hint and title are set after show().
	 */
	private void feedbackOperate(String title, final int feedbackType)
	{
		ApprovalDialog mDialog = new ApprovalDialog(getActivity(), false);
		mDialog.setConfirmCallBack(new ConfirmCallBack()
		{

			@Override
			public void clickdo(String content)
			{
				receiptDo(content, feedbackType);
			}
		});
		mDialog.show();
		mDialog.mEditText.setHint("选填回执意见");
		mDialog.setTitle(title);
	}

	/**
	 * Posts bean's receipt_id with the status and text. On success it hides the reply buttons and
	 * appends a local Receipt with the user's name, so the list updates without a reload, then
	 * resizes the list at 37 units per row. Other failures leave the screen unchanged.
	 */
	private void receiptDo(final String content, final int receiptType)
	{

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("receipt_id", bean.getReceipt_id());
		params.put("status", receiptType);
		params.put("content", content);

		ProgressDialogUtils.showProgress("正在提交...", getActivity());

		mAq.ajax(HttpAddress.MEETING_INVITE_DO, params, String.class, new AjaxCallback<String>()
		{

			@Override
			public void callback(String url, String obj, AjaxStatus status)
			{
				Log.i("=---回执意见----", String.valueOf(obj));

				ProgressDialogUtils.hideProgress();
				if (obj == null)
				{
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();

				}
				else
				{

					obj = obj.replace("\uFEFF", "");

					JSONObject json = null;
					try
					{
						json = new JSONObject(obj);
						if (json.getInt("code") == 0)
						{
							Toast.makeText(getActivity(), "回执意见提交成功", Toast.LENGTH_SHORT).show();

							mAq.id(R.id.feedback_wraper).visibility(View.GONE);

							Members_info member = new Members_info();
							member.setMember_name(GlobalVar.UserInfo.member_name);
							Receipt receipt = new Receipt();
							receipt.setAudit_info(member);
							receipt.setReceipt_status(receiptType);
							receipt.setReceipt_content(content);
							ListView lv = mAq.id(R.id.meeting_feedbacklist).getListView();
							((FeedBaceAdapter) lv.getAdapter()).receipts.add(receipt);
							((FeedBaceAdapter) lv.getAdapter()).notifyDataSetChanged();
							lv.getLayoutParams().height = (int) (((FeedBaceAdapter) lv.getAdapter()).receipts.size()
									* 37 * GlobalVar.getPx(getActivity()));

						}
						else
						{
							ShowServiceMessage.Show(getActivity(), json.getString("code"));
						}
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
	 * Posts meeting_id to the cancel endpoint; success sets RESULT_OK and closes the screen, while
	 * failures keep it open.
	 */
	private void revokeMeetting()
	{

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("meeting_id", meeting_id);

		ProgressDialogUtils.showProgress("正在撤销...", getActivity());

		mAq.ajax(HttpAddress.MEETING_CANCEL_DO, params, String.class, new AjaxCallback<String>()
		{

			@Override
			public void callback(String url, String obj, AjaxStatus status)
			{
				Log.i("=---MEETING_CANCEL_DO----", String.valueOf(obj));

				ProgressDialogUtils.hideProgress();
				if (obj == null)
				{
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();

				}
				else
				{

					obj = obj.replace("\uFEFF", "");

					JSONObject json = null;
					try
					{
						json = new JSONObject(obj);
						if (json.getInt("code") == 0)
						{
							Toast.makeText(getActivity(), "会议撤销成功", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}
						else
						{
							ShowServiceMessage.Show(getActivity(), json.getString("code"));
						}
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
	 * Same flow as revokeMeetting but against the delete endpoint.
	 */
	private void deleteMeetting()
	{

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("meeting_id", meeting_id);

		ProgressDialogUtils.showProgress("正在删除...", getActivity());

		mAq.ajax(HttpAddress.MEETING_DELETE_DO, params, String.class, new AjaxCallback<String>()
		{

			@Override
			public void callback(String url, String obj, AjaxStatus status)
			{
				Log.i("=---MEETING_DELETE_DO----", String.valueOf(obj));

				ProgressDialogUtils.hideProgress();
				if (obj == null)
				{
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();

				}
				else
				{

					obj = obj.replace("\uFEFF", "");

					JSONObject json = null;
					try
					{
						json = new JSONObject(obj);
						if (json.getInt("code") == 0)
						{
							Toast.makeText(getActivity(), "会议删除成功", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}
						else
						{
							ShowServiceMessage.Show(getActivity(), json.getString("code"));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

			}
		});
	}

}
