/*
 * Shows one notice and its replies. The notice fills a list header, and the replies fill a
 * pull-to-refresh list through NoticesListAdapter, which shares the mReplies list with this
 * activity. initData reads the message id and starts the first load. Pulling down reloads from the
 * start, and pulling up asks for the next page, using the last loaded reply id as the cursor.
 * Replies posted from ReplyNoticesActivity arrive over the event bus in addReply, which depends on
 * the registration made in onCreate and removed in onDestroy.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticesDetailActivity extends LegWorkBaseActivity {

	private static final String TAG = "NoticesDetailActivity";
	/**
	 * When false, debug writes nothing to the log.
	 */
	private static final boolean DEBUG = true;
	
	private int messageId;
	/**
	 * Holds 0 for the first page; otherwise it holds the id of the last loaded reply. It is sent
	 * as the paging cursor and also tells onSuccess whether to replace the list or append to it.
	 */
	private int min_reply_id;
	/**
	 * The adapter keeps this same list object, so it is only changed in place and never
	 * reassigned.
	 */
	private List<MessageReply> mReplies = new ArrayList<MessageReply>();
	/**
	 * Replies inserted locally by addReply since the last first-page load.
	 */
	private int mAddedReplies;
	private NoticesListAdapter mAdapter;
	private BaseApplication mApplication;
	private Notice mNotice;
	
	private PullToRefreshListView mListView;
	private View mProgressView;
	private View mHeaderView;
	private TextView mTxtHeaderMemberName;
	private TextView mTxtHeaderDate;
	private TextView mTxtHeaderContent;
	private TextView mTxtHeaderNum;
	
	/**
	 * Message 0 ends the pull-to-refresh animation on the paths that send no request.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mListView.onRefreshComplete();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected int getContentView() {
		return R.layout.notice_detail_layout;
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.pub_back;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return R.drawable.icon_xie_xml;
	}

	@Override
	protected void setActionBarTitle(TextView textView) {
		textView.setText(getResources().getString(R.string.notices));
	}

	@Override
	protected void onActionBarLeftClick() {
		finish();
	}

	@Override
	protected void onActionBarRightClick() {
		// The notice is only known once the list has loaded
		if (mNotice == null) {
			return;
		}
		Intent intent = new Intent(this, ReplyNoticesActivity.class);
		intent.putExtra("message_id", mNotice.getMessage_id());
		startActivity(intent);
	}

	@Override
	protected void initView() {
		mProgressView = (View) getView(R.id.progress);
		mListView = (PullToRefreshListView) getView(R.id.listview);
		
		// The header is inflated with no parent, and its text views are looked up inside it; it
		// stays hidden until setHeadView fills it.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.notices_detail_list_header, null);
		mTxtHeaderMemberName = (TextView) getView(R.id.notice_member, mHeaderView);
		mTxtHeaderDate = (TextView) getView(R.id.notice_date, mHeaderView);
		mTxtHeaderContent = (TextView) getView(R.id.notice_content, mHeaderView);
		mTxtHeaderNum = (TextView) getView(R.id.notice_number, mHeaderView);
		mHeaderView.setVisibility(View.GONE);		
	}

	@Override
	protected void initListener() {
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting the cursor makes loadData send no min_reply_id, so onSuccess clears
				// the old replies before adding the new ones.
				min_reply_id = 0;
				String label = DateUtils.formatDateTime(NoticesDetailActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				mListView.setRefreshing();
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(NoticesDetailActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Only a multiple of 10 loaded replies (not counting ones added by addReply) means
				// the last page came back full, so more may exist. With 20 loaded the next request
				// starts after the 20th reply. With 15 loaded, nothing is fetched.
				if(mReplies != null && mReplies.size() - mAddedReplies != 0 && (mReplies.size() - mAddedReplies) % 10 == 0){
					// Added replies go in at index 0, so the tail of the list is still the oldest
					// reply loaded from the server.
					min_reply_id = mReplies.get(mReplies.size() -1 ).getReply_id();
					loadData();
				}else{
					// Nothing more to fetch, so the animation is stopped without a request.
					mHandler.sendEmptyMessage(0);
				}
			}
			
		});
		
	}

	@Override
	protected void initVariable() {
		mApplication = BaseApplication.getInstance();
		// The adapter reads mReplies directly, so changes show once notifyDataSetChanged is
		// called.
		mAdapter = new NoticesListAdapter(this, mReplies);
	}

	@Override
	protected void initData() {
		messageId = getIntent().getIntExtra("message_id", 0);
		// With a missing extra the id is 0; then the header and adapter are never attached and
		// nothing loads.
		if(messageId != 0){
			// The header is added before the adapter is set, as ListView required on older Android
			// versions.
			mListView.getRefreshableView().addHeaderView(mHeaderView);
			mListView.setAdapter(mAdapter);
			loadData();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets the bus deliver MessageReply events to addReply while this activity
		// exists.
		BusProvider.getInstance().register(NoticesDetailActivity.this);
	}
	
	/**
	 * Posts the cursor and message id. With no network it makes no request and only stops the
	 * refresh animation and hides the progress view.
	 */
	private void loadData(){
		if(!isNetworkConnected(this)){
			mProgressView.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(0);
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(this));
		params.addBodyParameter("message_id", String.valueOf(messageId));
		// The first page is requested without a cursor.
		if(min_reply_id != 0){
			params.addBodyParameter("min_reply_id", String.valueOf(min_reply_id));
		}
		
		// An expiry of 0 keeps a cached response from being reused for this request.
		mApplication.getHttpUtils().configCurrentHttpCacheExpiry(0);
		mApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpAddress.OUTWORK_MESSAGE_REPLY_LIST,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String arg1) {
						Toast.makeText(NoticesDetailActivity.this,
								NoticesDetailActivity.this.getResources().getString(
										R.string.error_connect), Toast.LENGTH_LONG)
								.show();
						mProgressView.setVisibility(View.GONE);
						mListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {				
						mListView.onRefreshComplete();
						mProgressView.setVisibility(View.GONE);
						// A response is accepted when it has status 200 or came from the cache.
						if (responseInfo == null
								|| !(responseInfo.statusCode == 200 || responseInfo
										.resultFormCache)) {
							Toast.makeText(NoticesDetailActivity.this,
									NoticesDetailActivity.this.getResources().getString(
											R.string.error_connect),
									Toast.LENGTH_LONG).show();
						} else {
							if (responseInfo.result == null) {
								Toast.makeText(
										NoticesDetailActivity.this,
										NoticesDetailActivity.this.getResources().getString(
												R.string.error_connect),
										Toast.LENGTH_LONG).show();
							} else {
								debug("onSuccess result = " + responseInfo.result);

								try {
									JSONObject jsonObject = new JSONObject(
											responseInfo.result);
									// Code 0 means success; any other code is passed to
									// ShowServiceMessage.
									if (jsonObject.getInt("code") == 0) {
										jsonObject = jsonObject.getJSONObject("data");
										// The notice is parsed again on every page, so the header
										// is rewritten on each successful load.
										mNotice = Notice.json2Obj(jsonObject.getString(Notice.ROOT_ELEMENT));
										List<MessageReply> replys = MessageReply.json2List(jsonObject.getString("array_reply_list"));
										// An empty page leaves the list as it is, even on a
										// pull-down, so the earlier replies stay on screen.
										if(replys != null && replys.size() != 0){
											if(min_reply_id == 0){
												mReplies.clear();
												// This resets the local-add count so that the paging
												// check in onPullUpToRefresh counts only replies
												// from the new first page.
												mAddedReplies = 0;
											}
											mReplies.addAll(replys);
											mAdapter.notifyDataSetChanged();
										}
										if(mNotice != null){
											setHeadView();
										}
									} else {
										ShowServiceMessage.Show(
												NoticesDetailActivity.this,
												jsonObject.getString("code"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}
	
	/**
	 * The bus calls this for each posted MessageReply. The count keeps the paging check right: 10
	 * loaded plus 1 added gives 11, and 11 - 1 = 10, so pull-up still fetches more.
	 */
	@Subscribe 
	public void addReply(MessageReply reply){
		debug("addReply reply =" + reply.getContent());
		mReplies.add(0, reply);
		mAddedReplies++;
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(NoticesDetailActivity.this);
	}
	
	/**
	 * Called only after mNotice is known to be non-null; it also reads member info from the notice
	 * without a null check.
	 */
	protected void setHeadView(){
		mTxtHeaderMemberName.setText(mNotice.getMember_id_info().getMember_name());
		mTxtHeaderDate.setText(mNotice.getAdd_date());
		mTxtHeaderContent.setText(mNotice.getContent());
		mTxtHeaderNum.setText(String.valueOf(mNotice.getReply_total()));
		mHeaderView.setVisibility(View.VISIBLE);
	}
	
	private void debug(String result) {
		if(DEBUG){
			if (result != null) {
				Log.i(TAG, result);
			}
		}
	}
}
