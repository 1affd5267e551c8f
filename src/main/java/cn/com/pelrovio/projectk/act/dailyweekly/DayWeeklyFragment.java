/*
 * Shows one tab of reports as a paged pull-to-refresh list, where the tab number passed to the
 * constructor decides the title and whether the user can write a new report or must instead pick a
 * subordinate from a popup. Pulling down calls getReportList with offset 0, and pulling up passes
 * the current list size as the offset; the callback merges each page into mDataList, which the
 * inner adapter draws. A horizontal swipe on a row, caught by listTouchListener, flags that single
 * row as deletable and records it in mSavedIndex. Tapping its delete icon animates the row out,
 * removes it locally and asks the server to delete it. A tap on any other row opens the detail
 * screen, and a delete result from that screen reloads the list.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DayWeeklyFragment extends Fragment {

	private AQuery mAQuery = null;
	private PullToRefreshListView mListView = null;
	/**
	 * Rows drawn by the adapter; cleared and refilled when offset 0 is loaded, and appended to by
	 * later pages.
	 */
	private List<DayWeekBean> mDataList = new ArrayList<DayWeekBean>();
	/**
	 * Subordinates offered in the popup; getSubMemberInfo fills it, and each popup is built from
	 * whatever this list holds at the moment the title is clicked.
	 */
	private List<SubMemberBean> mSubList = new ArrayList<SubMemberBean>();
	private ListAdapter mAdapter = null;
	/**
	 * Row view captured by the last swipe; the delete icon animates this view out, not the view
	 * the icon is drawn in.
	 */
	private View mView = null;
	private int mTab;
	/**
	 * Index in mDataList of the one row whose delete state is on, or -1 when no row has it; reset
	 * on a fresh load and after a removal.
	 */
	private int mSavedIndex = -1;
	/**
	 * Member sent with every list request; starts at 0 and is replaced by the id picked in the
	 * subordinate popup.
	 */
	private int member_id = 0;
	/**
	 * Page size sent as perpage, and also the count below which pull-up loading is switched off.
	 */
	private static final int ITEM_NUMBER = 10;

	/**
	 * Used when the system recreates the fragment; mTab is then restored from the saved state
	 * instead of coming from the constructor.
	 */
	public DayWeeklyFragment() {
	}

	@SuppressLint("ValidFragment")
	public DayWeeklyFragment(int tab) {
		mTab = tab;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Recreation goes through the no-argument constructor, which would leave mTab at 0, so the
		// value saved in onSaveInstanceState is read back here.
		if (savedInstanceState != null) {
			mTab = savedInstanceState.getInt("tab");
		}
		View rootView = inflater.inflate(R.layout.dayweekly_parent, container,
				false);
		mAQuery = new AQuery(rootView);
		// Tabs 0, 2 and 5 show the write button and hide the member picker; any other value falls
		// into the branch that shows the picker and hides the write button.
		if(mTab == 0){
			mAQuery.id(R.id.title_dayweekly).text(R.string.report_myday);
			mAQuery.id(R.id.title_more_dayweekly).visibility(View.GONE);
			mAQuery.id(R.id.write_dayweekly).visibility(View.VISIBLE);
		}else if(mTab == 2){
			mAQuery.id(R.id.title_dayweekly).text(R.string.report_myweek);
			mAQuery.id(R.id.title_more_dayweekly).visibility(View.GONE);
			mAQuery.id(R.id.write_dayweekly).visibility(View.VISIBLE);
		}else if(mTab == 5){
			mAQuery.id(R.id.title_dayweekly).text(R.string.report_mymonth);
			mAQuery.id(R.id.title_more_dayweekly).visibility(View.GONE);
			mAQuery.id(R.id.write_dayweekly).visibility(View.VISIBLE);
		}else
		{
			if(mTab == 1){
				mAQuery.id(R.id.title_dayweekly).text(R.string.report_subday);
			}else if(mTab == 3){
				mAQuery.id(R.id.title_dayweekly).text(R.string.report_subweek);
			}else if(mTab == 4){
				mAQuery.id(R.id.title_dayweekly).text(R.string.report_submonth);
			}

			mAQuery.id(R.id.title_more_dayweekly).visibility(View.VISIBLE);
			mAQuery.id(R.id.write_dayweekly).visibility(View.GONE);
			// Clicking the title opens a popup of subordinates; picking one retitles the screen
			// with that name, stores the member id and reloads from the first page.
			mAQuery.id(R.id.title_layout_dayweekly).clicked(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final PopMenu popMenu = new PopMenu(getActivity(),mSubList,mTab);
							popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									SubMemberBean bean = (SubMemberBean) parent.getItemAtPosition(position);
									mAQuery.id(R.id.title_dayweekly).text(bean.getMember_name());
									member_id = bean.getMember_id();
									mListView.setRefreshing();
									popMenu.dismiss();
								}
							});
							popMenu.showAsDropDown(v);
						}
					});
			// Subordinates are fetched only while the held list is empty, so a list kept from an
			// earlier view is reused.
			if (mSubList == null) {
				mSubList = new ArrayList<SubMemberBean>();
			}
			if(mSubList.isEmpty()){
				getSubMemberInfo();
			}
			
		}
		mAQuery.id(R.id.back_dayweekly).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseFragActivity) getActivity()).showSlidmenuMenu();
			}
		});
		mAQuery.id(R.id.write_dayweekly).clicked(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						directToNewReport();
					}
				});
		mListView = (PullToRefreshListView) mAQuery.id(R.id.listview_report)
				.getView();
		// Pull-down always restarts at offset 0. Pull-up asks for the next page starting at the
		// number of rows already held, for example offset 20 after two full pages, and does
		// nothing while the list is empty.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// 刷新操作
				getReportList(mTab, 0,member_id);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 加载操作
				if (mDataList.size() > 0) {
					getReportList(mTab, mDataList.size(),member_id);
				}
			}
		});

		mAdapter = new ListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		// Entering the refreshing state runs the pull-down listener, which loads the first page.
		mListView.setRefreshing();
		mListView.setFailureLoadBg(R.drawable.pub_connectfailed, "网络加载失败,请尝试刷新!");
		// The listener sits on the inner ListView so it receives raw taps and swipes on rows.
		mListView.getRefreshableView().setOnTouchListener(listTouchListener);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", mTab);
	}

	/**
	 * Tells swipes from taps by comparing where the finger went down with where it lifted. It
	 * returns false so the list still scrolls and handles the events itself.
	 */
	View.OnTouchListener listTouchListener = new View.OnTouchListener() {

		float oldX = 0, oldY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 按下
				oldX = event.getX();
				oldY = event.getY();
				break;
			// Value 1 is MotionEvent.ACTION_UP, sent when the finger lifts.
			case 1:
				float newX = event.getX();
				float newY = event.getY();
				// Both points are mapped to list rows and shifted down by one to index mDataList.
				// A point outside any row gives -1, which becomes -2 and fails the range check.
				int oldPosition = ((ListView) v).pointToPosition((int) oldX, (int) oldY) - 1;
				int newPosition = ((ListView) v).pointToPosition((int) newX, (int) newY) - 1;
				if (oldPosition == newPosition && oldPosition >= 0 && oldPosition < mDataList.size()) {
					if ((newX - oldX > 20) || (oldX - newX > 20)) { // 左滑或者右滑>20距离，显示删除按钮
						// Adds back the one subtracted above and subtracts the first visible
						// position, which gives the on-screen child for that row.
						mView = ((ListView) v).getChildAt(newPosition + 1 - ((ListView) v).getFirstVisiblePosition());
						// The larger of the saved index and the touched index must lie inside
						// mDataList before either flag is changed. For example, with saved index 3
						// and touched row 1, at least 4 rows are needed.
						if (mDataList.size() > (mSavedIndex > oldPosition ? mSavedIndex:oldPosition)) {
							if (mSavedIndex >= 0) {
								mDataList.get(mSavedIndex).setCanDel(false);
							}
							mDataList.get(newPosition).setCanDel(true);
							mSavedIndex = newPosition;
							mAdapter.notifyDataSetChanged();
						}
					} else { // 点击事件
						if(mSavedIndex == newPosition){  //当前删除菜单没有取消，优先取消
							// A tap on the saved row only clears its flag. If that row is no
							// longer flagged, the tap does nothing.
							if(mDataList.get(newPosition).isCanDel()){
								mDataList.get(newPosition).setCanDel(false);
								mSavedIndex = -1;
								mAdapter.notifyDataSetChanged();
							}
						}else{         //否则跳转到报告详情
							directToDetail(mDataList.get(newPosition).getReport_id());
						}
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Requests one page of ITEM_NUMBER reports for the tab and member, starting at offset. Every
	 * callback first ends the refresh animation and re-enables both pull directions, then decides
	 * from the result whether pull-up stays on.
	 */
	public void getReportList(int tab, final int offset,int member_id) { // 获取报告列表
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("tab", tab);
		if(member_id >=0){
			params.put("member_id", member_id);
		}
		params.put("offset", offset);
		params.put("perpage", ITEM_NUMBER);
		mAQuery.ajax(HttpAddress.REPORT, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						mListView.setMode(PullToRefreshBase.Mode.BOTH);
						mListView.onRefreshComplete();
						if (status.getCode() == 200 && object != null) {
							System.out.println("======REPORT_LIST========= "
									+ object);
							try {
								JSONObject obj = new JSONObject(object);
								if (obj.getInt("code") != 0) { // 服务器提示错误信息
									ShowServiceMessage.Show(getActivity(),
											obj.getInt("code") + "");
								} else { // 后台数据成功返回
									List<DayWeekBean> list = DayWeekBean.str2List(obj.getString("data"));
									System.out.println("接收：list:" + list.size());
									// Offset 0 means a fresh load, so old rows and any delete flag
									// are dropped before the new page is added.
									if(offset == 0){
										mDataList.clear();
										mSavedIndex = -1;
									}
									if(list != null && list.size() != 0){
										mDataList.addAll(list);
									}
									// Pull-up stays on only when both the page and the running
									// total are full. For example, a first page of 7 rows, or a
									// later page of 4, leaves pull-down only.
									if(mDataList.size() < ITEM_NUMBER || list.size() < ITEM_NUMBER){
										mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
									System.out.println("接收：mDataList:" + mDataList.size());
									// An empty result shows the no-data background; otherwise the
									// body colour replaces any failure background shown earlier.
									if(mDataList.size() == 0){
										mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon, "没有更多数据!");
									}else{
										mListView.setBackgroundColor(getResources().getColor(R.color.body_bg));
									}
									mAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else { // 网络加载失败
							mListView.setFailureLoadBg(R.drawable.pub_connectfailed, "网络加载失败,请尝试刷新!");
						}
					}
				});
	}

	/** 删除报告 */
	private void deleteReport(int id) {
		// Sends the delete request for one report id together with the current tab. The callback
		// only logs the result or shows a server error; it never touches mDataList, which
		// removeItemView has already changed.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("id", id);
		params.put("tab", mTab);
		mAQuery.ajax(HttpAddress.REPORT_DELETE, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (status.getCode() == 200) {
							Log.i("======REPORT_DELETE======", object);
							try {
								JSONObject obj = null;
								// If the body does not parse, one retry is made without its first
								// character. A second failure falls through to the outer catch and
								// is only printed.
								try {
									obj = new JSONObject(object);
								} catch (JSONException e) {
									obj = new JSONObject(object.substring(1));
								}
								if (obj.getInt("code") != 0) { // 服务器提示错误信息
									ShowServiceMessage.Show(getActivity(),obj.getInt("code") + "");
								} else { // 后台数据成功返回
									Log.i("======REPORT_DELETE======", "删除成功");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getActivity(), "未能成功删除该报告！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * On success mSubList is replaced by the parsed list. A non-200 status leaves it unchanged and
	 * shows no message.
	 */
	private void getSubMemberInfo() { // 获取下属
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.REPORT_SUBMEMBER, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (status.getCode() == 200) {
							Log.i("======REPORT_下属======", object);
							try {
								JSONObject obj = null;
								try {
									obj = new JSONObject(object);
								} catch (JSONException e) {
									// The same single retry without the first character as in
									// deleteReport.
									obj = new JSONObject(object.substring(1));
								}
								if (obj.getInt("code") != 0) { // 服务器提示错误信息
									ShowServiceMessage.Show(getActivity(),
											obj.getInt("code") + "");
								} else { // 后台数据成功返回
									mSubList = SubMemberBean.str2List(obj.getString("data"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Slides the row view out to the right. Only when the animation ends does it send the delete
	 * request and drop the bean from mDataList, without waiting for the server reply.
	 */
	private void removeItemView(View item, final DayWeekBean dayWeek) {
		Animation operatingAnim = AnimationUtils.loadAnimation(item.getContext(), android.R.anim.slide_out_right);
		operatingAnim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						deleteReport(dayWeek.getReport_id());
						mDataList.remove(dayWeek);
						// Positions after the removed row shift down by one, so no saved index is
						// kept.
						mSavedIndex = -1;
						mAdapter.notifyDataSetChanged();
					}
				});

		item.startAnimation(operatingAnim);
	}

	/**
	 * Draws each row's subject from mDataList and turns the row red with a delete icon when its
	 * bean is flagged deletable.
	 */
	class ListAdapter extends BaseAdapter {

		Context context;

		public ListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		public DayWeekBean getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when rows are removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Views are recycled, so both branches below set the icon and the background; this
			// undoes a red state left by another row.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dayweekly_adapter_item, null);
			}
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.listitem_name).text(getItem(position).getSubject());
			if (getItem(position).isCanDel()) {
				aq.id(R.id.listitem_delete).getImageView().setImageResource(R.drawable.icon_del2);
				aq.id(R.id.dayweekly_layout).backgroundColor(Color.RED);
				// The click removes mView, the view captured by the last swipe, and does nothing
				// if no swipe has set it yet.
				aq.id(R.id.listitem_delete).clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mView != null) {
									removeItemView(mView, getItem(position));
								}
							}
						});
			} else {
				aq.id(R.id.listitem_delete).getImageView().setImageResource(R.drawable.icon_youjiao);
				aq.id(R.id.dayweekly_layout).backgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1000 is shared by the detail screen and the write screen. Only a result
		// carrying the delete operate code reloads the list.
		if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
			int opCode = data.getIntExtra("OperateCode", 0);
			if(opCode == DayWeekReportDetial.OPERATE_CODE_DELETE) {	// 删除日报事件
				mListView.setRefreshing();
			}
		}
	}

	/**
	 * Opens the detail screen for one report id with the current tab and waits for a result under
	 * code 1000.
	 */
	private void directToDetail(int id) {
		Intent intent = new Intent(getActivity(),DayWeekReportDetial.class);
		intent.putExtra("tab", mTab);
		intent.putExtra("report_id", id);
		startActivityForResult(intent, 1000);
	}

	private void directToNewReport() {
		Intent intent = new Intent(getActivity(), WriteDayWeekAct.class);
		intent.putExtra("tab", mTab);
		startActivityForResult(intent, 1000);
	}
}
