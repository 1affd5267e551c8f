/*
 * Shows a paged, pull-to-refresh list of meeting summaries for one of three modes chosen by the
 * constructor's type argument: 0, 1 or any other value. Each pull fetches a page of ten rows from
 * the summary-list endpoint, and Gson parses the rows into listdatas, which the inner Adapter
 * renders. The type value sets the title, which action buttons each row shows, and which SummaryDo
 * call those buttons make; a successful action drops its row locally. Tapping a row opens the
 * detail screen for result, and an OK result reloads from the first page.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingListItemBean.Members_info;
import cn.com.pelrovio.projectk.act.meetingmanager.SummaryDo.CommpleteListener;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SummaryListFragment extends Fragment implements OnClickListener{
	private View mainView;
	private AQuery mAq;
	private PullToRefreshListView mListView;
	private Adapter adapter;
	private List<SummaryListItemBean> listdatas = new ArrayList<SummaryListItemBean>();
	/**
	 * Mode selector; it must survive recreation, so it is saved in onSaveInstanceState and read
	 * back in onCreateView, because the no-argument constructor leaves it 0.
	 */
	private int type ;

	public SummaryListFragment() {
	}
	public SummaryListFragment(int type){
		this.type = type;
	}
	/**
	 * offset is the number of rows already held: 0 replaces the list, while a larger value appends
	 * the next page, so after 20 loaded rows a pull-up asks for rows from 20 onward.
	 */
	private void initDatas(final int offset) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("type", type);
		params.put("offset", offset);
		params.put("per_page", 10);
		mAq.ajax(HttpAddress.MEETING_SUMMARYLIST, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						// Called first so the refresh indicator stops on every outcome, including
						// the null-response and error returns below.
						mListView.onRefreshComplete();
						// The old rows are dropped before the response is checked, so a failed
						// first-page load leaves the list empty, and the list is told at once.
						if (offset == 0) {
							SummaryListFragment.this.listdatas.clear();
							adapter.notifyDataSetChanged();
						}
						if (null == json) {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror, Toast.LENGTH_SHORT)
									.show();
							return;
						}
						// Removes any U+FEFF byte-order-mark characters, which JSONObject would
						// otherwise reject at the start of the text.
						json = json.replace("\ufeff", "");
						try {
							JSONObject j = new JSONObject(json);
							// A code of 0 means success; any other code is passed as a string to
							// ShowServiceMessage for display.
							if (j.getInt("code") == 0) {
								Gson g = new Gson();
								List<SummaryListItemBean> mlist_temp = g
										.fromJson(
												j.getString("data"),
												new TypeToken<List<SummaryListItemBean>>() {
												}.getType());
								// An empty page with nothing loaded shows the failure background
								// in the list, while an empty page after earlier rows only shows a
								// toast.
								if (mlist_temp.size() == 0) {
									if (SummaryListFragment.this.listdatas
											.size() == 0) {
										mListView
												.setFailureLoadBg(
														R.drawable.pub_fauseload_icon,
														getString(R.string.falseload_text));
									} else {
										Toast.makeText(
												getActivity(),
												R.string.falseload_text, Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									SummaryListFragment.this.listdatas
											.addAll(mlist_temp);
									adapter.notifyDataSetChanged();
								}
							} else {
								ShowServiceMessage.Show(getActivity(),
										j.getString("code"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	private void initWidget() {
		mAq.id(R.id.to_menu).clicked(this);
		// mAq is bound to mainView, so this lookup works only after onCreateView has inflated the
		// layout.
		mListView = (PullToRefreshListView)mAq.id(R.id.public_listview).getView();
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						initDatas(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Uses the current row count as the offset, so repeated pull-ups walk
						// forward ten rows at a time.
						initDatas(listdatas.size());
					}
				});
		adapter = new Adapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						MeetingDetialAct.class);
				// List positions here run one ahead of listdatas indexes, so position - 1 selects
				// the tapped bean.
				intent.putExtra("meeting_id",
						adapter.getItem(position - 1).getMeeting_id());
				intent.putExtra("isSummaryDetial", true);
				intent.putExtra("SummaryType", type);
				intent.putExtra("audit_id", adapter.getItem(position - 1).getAudit_id());
				intent.putExtra("summary_id", adapter.getItem(position - 1).getSummary_id());
				// Request code 100 is the one onActivityResult checks before reloading.
				startActivityForResult(intent, 100);
			}
		});
		// Puts the list into the refreshing state, which starts the first page load through the
		// refresh listener.
		mListView.setRefreshing();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the detail screen started above triggers a reload; other results
		// keep the current rows.
		if (resultCode == getActivity().RESULT_OK && requestCode == 100) {
			mListView.setRefreshing();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_menu:
			((BaseFragActivity)getActivity()).showSlidmenuMenu();
			break;

		default:
			break;
		}	
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the mode before it is used for the title and in initWidget.
			type = savedInstanceState.getInt("type");
		}
		mainView = inflater.inflate(R.layout.approvalprocess_apv_byme, null);
		mAq = new AQuery(mainView);
		if (type==0) {
			mAq.id(R.id.title_text).text(R.string.submit_summarys);	
		}else if (type==1) {
			mAq.id(R.id.title_text).text(R.string.apply_summarys);
		}else{
			mAq.id(R.id.title_text).text(R.string.apply_summarysbyme);	
		}					
		initWidget();
		return mainView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listdatas.size();
		}

		@Override
		public SummaryListItemBean getItem(int position) {
			return listdatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; the click handler reads beans by position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater
						.from(getActivity())
						.inflate(R.layout.meetingmanager_summarylist_item, null);
			}
			SummaryListItemBean item = getItem(position);
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.meeting_date).text(item.getCreate_time());
			aq.id(R.id.meeting_title).text(item.getTitle());
			// Audit status codes 0 to 4 each set their own label and background color; other
			// values set neither.
			if (item.getAudit_status() == 0) {
				aq.id(R.id.meeting_status).text("待审核");
				aq.id(R.id.meeting_status).backgroundColorId(
						R.color.orange);
			} else if (item.getAudit_status() == 1) {
				aq.id(R.id.meeting_status).text("审核通过");
				aq.id(R.id.meeting_status).backgroundColorId(
						R.color.centry_green);
			} else if (item.getAudit_status() == 2) {
				aq.id(R.id.meeting_status).text("审核拒绝");
				aq.id(R.id.meeting_status).backgroundColorId(
						R.color.red_1);
			}else if (item.getAudit_status() == 3) {
				aq.id(R.id.meeting_status).text("并签中的他人拒绝");
				aq.id(R.id.meeting_status).backgroundColorId(
						R.color.red_1);
			}else if (item.getAudit_status() == 4) {
				aq.id(R.id.meeting_status).text("直接提交");
				aq.id(R.id.meeting_status).backgroundColorId(R.color.centry_gray);
			}

			// Joins auditor names with two spaces and then trims the trailing pair, so names A and
			// B display as "A  B".
			Iterator<Members_info> it = item.getAudits_info().iterator();
			String auditor = "";
			while (it.hasNext()) {
				auditor += it.next().getMember_name() + "  ";
			}
			auditor = auditor.trim();
			aq.id(R.id.auditor).text(auditor);
			if (item.getIs_file() == 1) {
				aq.id(R.id.backup).textColorId(R.color.centry_green);
				aq.id(R.id.backup).text("已归档");
			} else {
				aq.id(R.id.backup).textColorId(R.color.orange);
				aq.id(R.id.backup).text("未归档");
			}
			// Mode 0 turns the operate row into a single revoke button by relabelling no_pass and
			// hiding pass's parent; mode 1 hides the row entirely.
			if (type==0) {
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.VISIBLE);
				aq.id(R.id.no_pass).text(R.string.revoke);
				((View)aq.id(R.id.pass).getView().getParent()).setVisibility(View.GONE);
			}else if (type==1) {
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);				
			}else{
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.VISIBLE);
			}

			aq.id(R.id.pass).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Approves with result code 1; on completion the row at the position captured
					// when this view was bound is removed locally, without reloading.
					SummaryDo.instant(new CommpleteListener() {

						@Override
						public void oncommplete() {
							Toast.makeText(getActivity(),"审核成功",Toast.LENGTH_SHORT).show();
							SummaryListFragment.this.listdatas.remove(position);
							adapter.notifyDataSetChanged();
						}
					}).SUmmaryOperate(getActivity(), getItem(position).getAudit_id(), 1, "审核通过");

				}
			});
			aq.id(R.id.no_pass).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    // In mode 0 this button revokes by summary id; in the other modes it rejects
                    // the audit with result code 2.
                    if (type==0) {
						SummaryDo.instant(new CommpleteListener() {
							
							@Override
							public void oncommplete() {
								Toast.makeText(getActivity(), "纪要撤销成功", Toast.LENGTH_SHORT).show();
								SummaryListFragment.this.listdatas.remove(position);
								adapter.notifyDataSetChanged();
							}
						}).SUmmaryRevoke(getActivity(), getItem(position).getSummary_id());
				    }else{
						SummaryDo.instant(new CommpleteListener() {				
							@Override
							public void oncommplete() {
								Toast.makeText(getActivity(), "审核成功", Toast.LENGTH_SHORT).show();
								SummaryListFragment.this.listdatas.remove(position);
								adapter.notifyDataSetChanged();
							}
						}).SUmmaryOperate(getActivity(), getItem(position).getAudit_id(), 2, "审核不通过");
				    }
				}
			});
			
			/* 隐藏审批操作按钮 */
			if (item.getAudit_status() != 0) {
				// Runs after the mode branch, so any row not in status 0 loses its action buttons
				// whatever the mode.
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
			}

			return convertView;
		}
	}

}
