/*
 * Shows a paged list of questions fetched from the server and filtered by a tab type and a
 * category id. Pulling down reloads from offset 0, and pulling up appends the next page. Changing
 * a filter first plays a reverse exit animation over the visible rows. A background thread waits
 * for that animation to finish, then clears the list on the UI thread and starts a reload. Tapping
 * a row opens the detail screen, and the reply count that comes back is written into that row's
 * bean.
 */
package cn.com.pelrovio.projectk.act.question;

import android.app.Activity;
import android.content.Intent;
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
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListFg  extends Fragment implements View.OnClickListener{
	
	PullToRefreshListView mListView;
	QListAdapter mAadapter;
	private View mainView;
	private AQuery mAq;
	
	/**
	 * Passed to the adapter at construction and then cleared and refilled in place, never
	 * reassigned.
	 */
	List<QuestionBean> listDatas = new ArrayList<QuestionBean>();
	/**
	 * Sent as "type": 0 for the new tab and 1 for the essence tab, set in onClick.
	 */
	private int type =0;
	/**
	 * Sent as "category_id"; 0 is the id given to the all-categories label prepended in
	 * initWidget.
	 */
	private int category_id = 0 ; 
	View mVtheNews;
	View mVtheEssence;View headview;
	View lastSelectedView;
	V_CategoryLay categoryLay;
	
	
	/**
	 * The visible row count comes from onScroll, and the completion counter starts at 1 in
	 * setListAnim; the worker thread in setReFreshListData compares the two across threads.
	 */
	private volatile int listItemVisiableNum = 0;
	private volatile int listItemAnimCompleteNum = 0;
	/**
	 * Delay between successive children as a fraction of the animation duration, so each row
	 * starts a little after the previous one.
	 */
	private static final float LISTVIEW_ANIM_DELAY = 0.4f;
	
	/**
	 * Requests 10 questions starting at offesset; offset 0 replaces the list and any other offset
	 * appends to it.
	 */
	private void getListDatas(final int offesset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("type", type);
		params.put("category_id", category_id);
		params.put("offset", offesset);
		params.put("per_page", 10);
		mAq.ajax(HttpAddress.QUESTION_LIST, params, String.class,new AjaxCallback<String>(){

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				 // Ends the refresh indicator before any check, so it stops on failure too.
				 mListView.onRefreshComplete();
				if (object == null) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
					}
					return;
				}
				else
				{
					// Strips a byte-order mark so JSONObject can parse from the first character.
					object = object.replace("\ufeff", "");
					Log.e("========QUESTION_LIST========", object);
					
					try {
	        			JSONObject json = new JSONObject(object);
	        			if (json.getInt("code")==0) {
	        				JSONArray dataArray = json.getJSONArray("data");
	        				// A fresh load drops the old rows and arms the entry animation so the
	        				// new rows slide in.
	        				if (offesset==0) {
	        					listDatas.clear();
	        					setListAnim(0);
							}
	        				for (int i = 0; i < dataArray.length(); i++) {
	        					// A malformed item is skipped and the rest of the page still
	        					// loads.
	        					try {
	        						listDatas.add(QuestionBean.getBean(dataArray.getJSONObject(i)));
	        					} catch (JSONException e) {
	        						e.printStackTrace();
	        					}
	        				}
	        				mAadapter.notifyDataSetChanged();
						}
	        			else {
							// A non-zero code is shown as text and the list is left unchanged.
							ShowServiceMessage.Show(getActivity(), ""+json.getInt("code"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
			}
		});
		
		
	}

	private void initListener() {
		mVtheNews.setOnClickListener(this);
		mVtheEssence.setOnClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),    
						System.currentTimeMillis(),    
						DateUtils.FORMAT_SHOW_TIME    
						| DateUtils.FORMAT_SHOW_DATE    
						| DateUtils.FORMAT_ABBREV_ALL);   
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getListDatas(0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),    
						System.currentTimeMillis(),    
						DateUtils.FORMAT_SHOW_TIME    
						| DateUtils.FORMAT_SHOW_DATE    
						| DateUtils.FORMAT_ABBREV_ALL);   
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Uses the current row count as the next offset, e.g. offset 20 after two pages of
				// 10.
				getListDatas(listDatas.size());
			}
			
		});
		
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), QuestionDetialAct.class);
				intent.putExtra("QuestionBean",(QuestionBean)mListView.getRefreshableView().getAdapter().getItem(position));
				// The pull-to-refresh list has a header row, so the first question is at position
				// 1; subtracting 1 gives its index in mAadapter, which onActivityResult uses to
				// find the bean.
				intent.putExtra("position", position - 1);
				startActivityForResult(intent, QuestionDetialAct.DETIAL_TYPE_ASK);
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Read by the exit-animation wait in setReFreshListData.
				listItemVisiableNum = visibleItemCount;
				
			}
		});
		
		ImageView headbar = (ImageView)mainView.findViewById(R.id.question_img_handlerbar);
		headbar.setOnTouchListener(new View.OnTouchListener() {
			// The touch parser is built once, together with the listener, and receives the
			// category layout and the header view.
			View cateGoryLay = mAq.id(R.id.question_categorylay_all).getView();
			ViewTouchPaser paser = new ViewTouchPaser(getActivity(), cateGoryLay, headview);
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 
				return paser.PaseTouch(v, event);
			}
		});
		mAq.id(R.id.title_right).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), QNewORCommentAct.class);
				intent.putExtra(QNewORCommentAct.Q_OPERATE_TYPE, QNewORCommentAct.Q_OPERATE_ASK);
				// Started through the activity, so the result reaches
				// QuestionMainAct.onActivityResult, not this fragment.
				getActivity().startActivityForResult(intent, QNewORCommentAct.Q_OPERATE_ASK);
			}
		});
		
	}

	private void initWidget() {
		mAadapter =new QListAdapter(getActivity(), listDatas);
		mListView = (PullToRefreshListView) mainView.findViewById(R.id.public_listview);
		mVtheNews = mainView.findViewById(R.id.question_list_bt_new);
		lastSelectedView= mVtheNews;
		mVtheEssence = mainView.findViewById(R.id.question_list_bt_essence);
		headview = mainView.findViewById(R.id.question_img_titleview);
		mListView.setAdapter(mAadapter);
		initListener();
		// Puts the list into its refreshing state, which the library reports to the pull-down
		// listener, so the first page loads with getListDatas(0).
		mListView.setRefreshing();
		List<CategoryBean> list = QuestionMainAct.getCategorys(getActivity());
		CategoryBean bean = new CategoryBean();
		bean.setCategory_id(0);
		bean.setCategory_name("全部");
		// Prepends an entry with id 0 so the first label clears the category filter.
		list.add(0, bean);
		categoryLay = new V_CategoryLay(list);
		LinearLayout base = (LinearLayout) mainView.findViewById(R.id.question_categorylay);
		categoryLay.LoadView(base,new V_CategoryLay.onLabelClickListener() {
			@Override
			public void onLabelclick(CategoryBean bean) {
				// Ignored while a load runs, so the filter never changes under an in-flight
				// request.
				if (!mListView.isRefreshing()) {
					category_id  = bean.getCategory_id();
					setReFreshListData();
				}
			}
		});
		((ImageButton) mainView.findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseFragActivity)getActivity()).showSlidmenuMenu();
			}
		});
	}
	
	/**
	 * 设置ListView 入场方向 动画。 加载动画，隐藏动画
	 */
	private void setListAnim(int tag){
		// Reset to 1; each onAnimationEnd call increments it.
		listItemAnimCompleteNum = 1;
		Animation ainmation;
		if (tag ==0) {
			ainmation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.question_list_in_anim);
		}
		else
		{
			ainmation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.question_list_out_anim);
		}
		
		ainmation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				listItemAnimCompleteNum++;
				
			}
		});
		// Keeps the end state, so rows stay hidden after the exit animation until the list is
		// cleared.
		ainmation.setFillAfter(true);
		LayoutAnimationController controller = new LayoutAnimationController(
				ainmation, LISTVIEW_ANIM_DELAY);
		if (tag ==0) {
			controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		}
		else
		{
			controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
			
		}
		mListView.getRefreshableView().setLayoutAnimation(controller);
	}
	
	/**
	 * Plays the exit animation, waits off the UI thread, then clears the rows and reloads with the
	 * current type and category_id.
	 */
	private void setReFreshListData() {
		setListAnim(1);
		// Forces a relayout so the newly set layout animation runs.
		mAadapter.notifyDataSetChanged();
		new Thread(){
			@Override
			public void run() {
				// wait until the exit animation has run on every visible item
				while (listItemAnimCompleteNum<listItemVisiableNum) {
				}
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The fragment may have detached while the thread waited, so the update is
						// skipped.
						if (getActivity() == null) {
							return;
						}
						listDatas.clear();
						mAadapter.notifyDataSetChanged();
						// Triggers the pull-down reload at offset 0, whose response replays the
						// entry animation.
						mListView.setRefreshing();
					}
				});
			}
		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivity();
		if (resultCode !=Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (requestCode == QuestionDetialAct.DETIAL_TYPE_ASK) {
			int pos = data.getIntExtra("position", 0);
			int replynum_return = data.getIntExtra("replynum", 0);
			QuestionBean bean = (QuestionBean) mAadapter.getItem(pos);
			// Only a non-zero count is applied; a returned replynum of 5 sets that bean's answer
			// count to 5.
			if (replynum_return!=0) {
				bean.setAnswernum(replynum_return);
				mAadapter.notifyDataSetChanged();
			}
		}
		if (requestCode == QNewORCommentAct.Q_OPERATE_ASK) {
			mListView.setRefreshing(); ;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View parentView) {
		if (mListView.isRefreshing()) {
			return;
		}
		// Each tab is a LinearLayout with its Button at child 0 and its underline at child 1; the
		// old tab is dimmed and the clicked one highlighted.
		LinearLayout layout2 = (LinearLayout)lastSelectedView;
		Button button2 = (Button)layout2.getChildAt(0);
		View line2 = layout2.getChildAt(1);
		line2.setVisibility(View.GONE);
		button2.setTextColor(getResources().getColor(R.color.black_gray));
		LinearLayout layout1 = (LinearLayout)parentView;
		Button button1 = (Button)layout1.getChildAt(0);
		View line1 = layout1.getChildAt(1);
		line1.setVisibility(View.VISIBLE);
		button1.setTextColor(getResources().getColor(R.color.white));
		
		lastSelectedView = parentView;
		switch (parentView.getId()) {
		case R.id.question_list_bt_new:
			if (!mListView.isRefreshing()) {
				type = 0;
				setReFreshListData();
			}
			break;
		case R.id.question_list_bt_essence:
			if (!mListView.isRefreshing()) {
				type = 1;
				setReFreshListData();
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mAq must exist before initWidget, because initListener looks up views through it.
		mainView = inflater.inflate(R.layout.question_list, null);
		mAq = new AQuery(mainView);
		initWidget();
		mAq.id(R.id.title_text).text("首页");
		return mainView;
	}
	
	/**
	 * Lets the host activity reload the list after a new question is posted.
	 */
	public void setRefreshing() {
		mListView.setRefreshing();
	}
}
