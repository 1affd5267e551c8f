/*
 * A title bar that shows a member name and, once a list of persons exists, a down arrow that opens
 * a popup list for choosing one of them. The constructor inflates the layout, sets the title to
 * the current user's name and calls loadData. loadData reads persons from the local database and,
 * if none are stored, requests them from the server in the background. Click listeners are
 * attached only after the list has been filled. Picking a row marks that person as selected, puts
 * their name in the title, notifies the outside listener and closes the popup. mPersons is the
 * same list object the adapter reads, so changes to it show once notifyDataSetChanged is called.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Person;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DbUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤自定义控件
 * 
 */
public class ClockingHeadView extends LinearLayout
{

	private static final String TAG = "zj";

	private static final boolean DEBUG = true;

	private Context mContext ;

	/**
	 * 弹出内容
	 */
	private ListView mContentListView;

	/**
	 * 标题文本
	 */
	private TextView mTitle;

	/**
	 * 向下小箭头
	 */
	private ImageView mBottomArrow;

	private PopupWindow mPopupWindow;

	/**
	 * 箭头包裹
	 */
	private View mArrowWrapper;

	/**
	 * listview的总高度
	 */
	private int mListviewHeight = 0;


	/**
	 *  标题栏右边icon
	 */
	public ImageButton mRightIcon ;

	/**
	 *  标题栏左边icon
	 */
	public ImageButton mLeftIcon ;

	/**
	 *  标题栏右边文字
	 */
	public TextView mTxtRight ;

	/**
	 * 选择的人员
	 */
	private Person mPerson;

	/**
	 * 加载到人员后是否显示箭头
	 */
	private boolean initVisible = true;

	/**
	 * 人员列表的适配器
	 */
	private Adapter mAdapter;

	/**
	 * 人员列表
	 */
	private List<Person> mPersons = new ArrayList<Person>();

	private AQuery mAQuery;

	/**
	 * 用户点击成员列表的监听
	 */
	private OnMemberListItemClickListener mOnMemberListItemClickListener;
	private OnLeftButtonClicklistener onLeftButtonClicklistener ;
	/**
	 * The adapter must exist before loadData runs, because both loading paths call
	 * notifyDataSetChanged on it. The database path finishes inside this constructor, while the
	 * network path finishes later in a callback. A DbException is only printed, which leaves the
	 * list empty and the arrow unchanged.
	 */
	public ClockingHeadView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context ;
		mAQuery = new AQuery(mContext);
		LayoutInflater.from(context).inflate(R.layout.clocking_headview, this, true);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mTitle = (TextView) findViewById(R.id.clocking_head_title);
		mBottomArrow = (ImageView) findViewById(R.id.clocking_head_arrow);
		mRightIcon = (ImageButton) findViewById(R.id.clocking_head_right);
		mLeftIcon = (ImageButton) findViewById(R.id.micro_chat_icon_left);
		mArrowWrapper = findViewById(R.id.clocking_head_arrow_wrapper);
		// The list is inflated with no parent, so it is never part of this layout and serves only
		// as the popup's content.
		mContentListView = (ListView) LayoutInflater.from(context).inflate(R.layout.pop_content_view, null);

		mAdapter = new Adapter(mPersons);
		mContentListView.setAdapter(mAdapter);
		mTitle.setText(GlobalVar.UserInfo.member_name);
		debug("-----------------mTitle.setText = "+GlobalVar.UserInfo.member_name);
		try {
			loadData();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void debug(String msg)
	{
		if (DEBUG)
		{
			Log.i(TAG, msg);
		}
	}

	/**
	 * 标题点击监听
	 */
	private void initListener()
	{
		/**
		 * 下箭头的点击监听
		 */
		mArrowWrapper.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// While the arrow is GONE, clicks do nothing; hideArrow sets this when the server
				// reports no subordinates.
				if (mBottomArrow.getVisibility() != View.GONE)
				{

					// The height is worked out once and then cached, so rows added later do not
					// change it. Each row is built and measured unconstrained, and its divider
					// height is added. Half of the last row's height is added at the end. Example:
					// 4 rows of 40 px with a 1 px divider give 4*41 + 41/2 = 164 + 20 = 184.
					if (mListviewHeight == 0)
					{
						for (int i = 0; i < mAdapter.getCount(); i++)
						{
							View view = mAdapter.getView(i, null, mContentListView);
							view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
							int tmpheight = view.getMeasuredHeight() + mContentListView.getDividerHeight();
							mListviewHeight += tmpheight;
							if (i == mAdapter.getCount() - 1)
							{
								mListviewHeight += tmpheight / 2; // 最后加半个item的高度
							}
						}
						// Integer division runs before the multiplication. Example: 6 rows of 41
						// px give 246 + 20 = 266, then 266/3*2 = 88*2 = 176.
						if (mAdapter.getCount() >= 6)
						{
							mListviewHeight = mListviewHeight / 3 * 2; // 超过5个显示2/3的高度
						}

					}
					if (mPopupWindow == null)
					{ 
						// The popup is built on the first click and reused after that. Its width
						// is one third of the head view's width.
						mPopupWindow = new PopupWindow(mContentListView, findViewById(R.id.clocking_head).getWidth() / 3, mListviewHeight);
						mPopupWindow.setFocusable(true);
						mPopupWindow.setOutsideTouchable(true);
						mPopupWindow.setTouchable(true); 
						mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					}
					// The x offset centres the popup under the head view. Example: a head 300 px
					// wide gives a popup 100 px wide, so the offset is 150 - 50 = 100.
					mPopupWindow.showAsDropDown(findViewById(R.id.clocking_head), findViewById(R.id.clocking_head).getWidth() / 2 - mPopupWindow.getWidth()
							/ 2, 0);

				}

			}
		});

		mContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The outside listener is called before the selection changes, so at that moment
				// mPerson and the title still hold the previous choice.
				if (mOnMemberListItemClickListener != null)
				{
					mOnMemberListItemClickListener.OnItemClick(parent, view, position, id) ;
				}
				Adapter adapter = (Adapter) parent.getAdapter();
				mPerson = (Person) adapter.getItem(position);
				// Every flag is cleared before the chosen one is set, so only the picked row shows
				// its check mark. This works because the adapter and mPersons share one list.
				for (int i = 0; i < mPersons.size(); i++)
				{
					mPersons.get(i).setSelected(false);
				}
				mPerson.setSelected(true);

				setTitleText(mPerson.getMember_name());
				adapter.notifyDataSetChanged();
				// mPopupWindow cannot be null here, because rows can only be clicked after the
				// arrow click has created and shown the popup.
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * 加载下属人员数据
	 * 
	 * @throws DbException
	 */
	private void loadData() throws DbException
	{
		// 先从数据库中取，没取到再从服务器中取
		List<Person> tmp = DbUtil.getPersons(mContext);
		// The network is used only when the database returns null or an empty list.
		if (tmp == null || tmp.size() == 0)
		{
			loadDataFromNet();
		}else
		{
			mPersons.addAll(tmp);
			mAdapter.notifyDataSetChanged();
			if (isInitVisible())
				mBottomArrow.setVisibility(View.VISIBLE);
			// Listeners are attached only here and in the network callback, so the arrow does
			// nothing until persons have loaded.
			initListener();
		}
	}

	private void loadDataFromNet()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// The request asks for the persons whose superior is the current user.
		params.put("superior_id", GlobalVar.UserInfo.member_id);
		params.put("token", Login_util.getInstance().getToken(mContext));
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.KAOQIN_GET_CHILD_MEMBERLIST, params, String.class, new AjaxCallback<String>()
		{

			@Override
			public void callback(String url, String object, AjaxStatus status)
			{
				debug("callback url="+url);
				debug("status = "+status.getCode());
				debug("object = "+object);
				// Any status other than 200, or an empty body, is ignored silently: no rows, and
				// the arrow is not hidden.
				if (status.getCode() == 200 && object != null)
				{ 

					JSONObject jsonObject = null;
					try
					{
						// If parsing fails, it is tried once more without the first character. A
						// second failure goes to the outer JSONException catch.
						try
						{
							jsonObject = new JSONObject(object);

						} catch (JSONException e)
						{
							// 报content不能解析时用
							jsonObject = new JSONObject(object.substring(1));
						}
						// getString throws JSONException when "code" is missing, and that lands in
						// the outer catch. Any code other than "0" is passed to
						// ShowServiceMessage.
						if (jsonObject.getString("code") != null && jsonObject.getString("code").equals("0"))
						{
							String data = jsonObject.getString("data");
							if (data != null && !"".equals(data) && !"[]".equals(data))
							{
								List<Person> results = Person.str4List(data);
								// A list that parses to nothing changes nothing, unlike "[]",
								// which hides the arrow.
								if (results != null && results.size() != 0)
								{
									// A made-up first row for the current user, with member_id 0
									// and already selected. The list therefore opens with the
									// user's own name checked, matching the title set in the
									// constructor.
									Person proMine = new Person();
									proMine.setMember_id(0);
									proMine.setMember_name(GlobalVar.UserInfo.member_name);
									proMine.setSelected(true);
									mPersons.add(proMine);
									mPersons.addAll(results);
									mAdapter.notifyDataSetChanged();
									if (isInitVisible())
										mBottomArrow.setVisibility(View.VISIBLE);
									initListener();
									// The list, including the made-up row, is saved so that the
									// next construction can take the database path.
									DbUtil.savePersons(mContext, mPersons);
								}
							} else
							{ // 没有下属
								hideArrow();
							}
						} else if (jsonObject != null && jsonObject.getString("code") != null)
						{
							ShowServiceMessage.Show(mContext, jsonObject.getString("code"));

						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					} catch (DbException e)
					{
						e.printStackTrace();
					}

				}
			}

		});
	}

	public OnMemberListItemClickListener getOnMemberListItemClickListener() {
		return mOnMemberListItemClickListener;
	}

	public void hideArrow(){
		mBottomArrow.setVisibility(View.GONE);
	}
	public void hideRightButton(){
		mRightIcon.setVisibility(View.GONE);
	}
	
	/**
	 * This flag is read only when the data arrives. The database path runs inside the constructor,
	 * so a value set afterwards affects only the network path.
	 */
	public boolean isInitVisible() {
		return initVisible;
	}

	public void setInitVisible(boolean initVisible) {
		this.initVisible = initVisible;
	}

	/**
	 * Falls back to the current user's name when no row has been picked yet.
	 */
	public void setMemberNameToTitle() {
		if (mPerson != null) {
			mTitle.setText(mPerson.getMember_name());
		}else{
			mTitle.setText(GlobalVar.UserInfo.member_name);
		}
	}

	class Adapter extends BaseAdapter
	{

		/**
		 * The constructor replaces this with the caller's list, so the adapter reads mPersons
		 * directly.
		 */
		private List<Person> persons = new ArrayList<Person>();

		public Adapter(List<Person> persons)
		{
			this.persons = persons;
		}

		@Override
		public int getCount()
		{
			return persons.size();
		}

		@Override
		public Object getItem(int position)
		{
			return persons.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The item id is simply the row position.
			return position;
		}

		class Holder
		{
			ImageView mImageView;

			TextView mTextView;
		}

		/**
		 * Reuses a recycled row and its Holder from the tag when there is one. The height
		 * measurement calls this with a null convertView, so it always builds a fresh row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup paramnull)
		{
			Holder holder = null;
			if (convertView == null)
			{
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.clocking_popwindow_item, null);
				convertView.setTag(holder);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.clocking_popwindow_item_checked);
				holder.mTextView = (TextView) convertView.findViewById(R.id.clocking_popwindow_item_membername);
			} else
			{
				holder = (Holder) convertView.getTag();
			}

			Person person = (Person) getItem(position);
			holder.mTextView.setText(person.getMember_name());
			if (person.isSelected())
			{
				holder.mImageView.setVisibility(View.VISIBLE);
			} else
			{
				// INVISIBLE rather than GONE keeps the check mark's space, so names stay aligned
				// whether or not a row is selected.
				holder.mImageView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * 用户点击下列列表项的监听
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public interface OnMemberListItemClickListener
	{
		public void OnItemClick(AdapterView<?> parent, View view, int position, long id) ;
	}

	/**
	 * 设置标题文字
	 * 
	 * @param str
	 */
	public void setTitleText(String str)
	{
		mTitle.setText(str);
	}

	public void setOnMemberListItemClickListener(OnMemberListItemClickListener listener)
	{
		mOnMemberListItemClickListener = listener;
	}

	public void showArrow()
	{
		// Does nothing until persons have loaded, and unlike loadData it does not check
		// initVisible.
		if (mPersons == null || mPersons.size() == 0)
		{
		} else
		{

			mBottomArrow.setVisibility(View.VISIBLE);
		}
	}


	interface OnLeftButtonClicklistener
	{
		void onLeftButtonClick(View v) ;
	}
	public void showRightButton(){
		mRightIcon.setVisibility(View.VISIBLE);
	}

	public OnLeftButtonClicklistener getOnLeftButtonClicklistener() {
		return onLeftButtonClicklistener;
	}

	public void setOnLeftButtonClicklistener(
			OnLeftButtonClicklistener onLeftButtonClicklistener) {
		this.onLeftButtonClicklistener = onLeftButtonClicklistener;
	}
}
