/*
 * A header bar that shows a member name as its title, with an optional arrow that opens a
 * drop-down list of members to choose from. On construction it fills the shared member list from
 * the local database, or fetches it from the server when the database has none. Click handling for
 * the arrow and the list is attached only after data has arrived from either source. Picking a
 * list entry marks it as the single selected member, shows its name in the title and closes the
 * pop-up. The adapter and the view share one list, so appending to it and notifying the adapter is
 * enough to refresh the pop-up.
 */
package cn.com.pelrovio.projectk.act.clocking;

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

import org.json.JSONException;
import org.json.JSONObject;

public class ClockingHeadView extends LinearLayout {
	private ImageView mBottomArrow;
	private View mArrowWrapper;
	private ListView mContentListView;
	public ImageButton mLeftIcon;
	public ImageButton mRightIcon;
	private TextView mTitle;
	public TextView mTxtRight;
	private Adapter mAdapter;
	private AQuery mAQuery;
	private static final String TAG = "zj";
	private static final boolean DEBUG = true;
	private OnLeftButtonClicklistener onLeftButtonClicklistener;
	private PopupWindow mPopupWindow;
	/**
	 * Pop-up height in pixels, computed on the first arrow click and then reused; zero means not
	 * yet measured.
	 */
	private int mListviewHeight = 0;
	/**
	 * The adapter is built with this same list object, so entries added here appear in the pop-up
	 * after notifyDataSetChanged.
	 */
	private List<Person> mPersons = new ArrayList<Person>();
	/**
	 * When false, loaded data does not reveal the arrow; a caller can still reveal it later
	 * through showArrow.
	 */
	private boolean initVisible = true;
	private OnMemberListItemClickListener mOnMemberListItemClickListener;
	/**
	 * Last member picked in the pop-up; null until the first pick, which setMemberNameToTitle
	 * relies on.
	 */
	private Person mPerson;
	private Context mContext;

	public boolean isInitVisible() {
		return initVisible;
	}

	public void setInitVisible(boolean initVisible) {
		this.initVisible = initVisible;
	}

	public OnMemberListItemClickListener getOnMemberListItemClickListener() {
		return mOnMemberListItemClickListener;
	}

	public void setOnMemberListItemClickListener(OnMemberListItemClickListener onMemberListItemClickListener) {
		this.mOnMemberListItemClickListener = onMemberListItemClickListener;
	}

	public OnLeftButtonClicklistener getOnLeftButtonClicklistener() {
		return onLeftButtonClicklistener;
	}

	public void setOnLeftButtonClicklistener(OnLeftButtonClicklistener onLeftButtonClicklistener) {
		this.onLeftButtonClicklistener = onLeftButtonClicklistener;
	}

	public ClockingHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mAQuery = new AQuery(context);
		LayoutInflater.from(context).inflate(R.layout.clocking_headview, this, true);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mTitle = (TextView) this.findViewById(R.id.clocking_head_title);
		mBottomArrow = (ImageView) this.findViewById(R.id.clocking_head_arrow);
		mRightIcon = (ImageButton) this.findViewById(R.id.clocking_head_right);
		mLeftIcon = (ImageButton) this.findViewById(R.id.micro_chat_icon_left);
		mArrowWrapper = this.findViewById(R.id.clocking_head_arrow_wrapper);
		mContentListView = (ListView) LayoutInflater.from(context).inflate(R.layout.pop_content_view, null);
		mAdapter = new Adapter(mPersons);
		mContentListView.setAdapter(mAdapter);
		// The title starts as the logged-in user's name and is replaced only when a member is
		// picked or a caller sets it.
		mTitle.setText(GlobalVar.UserInfo.member_name);
		debug("-----------------mTitle.setText = " + GlobalVar.UserInfo.member_name);
		// A database error is only logged, which leaves the list empty, the arrow in its layout
		// state and no click listeners attached.
		try {
			loadData();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void debug(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	private void initListener() {
		mArrowWrapper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A hidden arrow also disables the pop-up, so hideArrow turns the drop-down off
				// entirely.
				if (mBottomArrow.getVisibility() != View.GONE) {
					if (mListviewHeight == 0) {
						// Each row is inflated and measured unconstrained, and its divider is
						// added. Half of the last row is added again as slack. With 4 rows of 40px
						// and a 1px divider this gives 4 × 41 + 20 = 184.
						for (int i = 0; i < mAdapter.getCount(); i++) {
							View listItem = mAdapter.getView(i, null, mContentListView);
							listItem.measure(0, 0);
							int height = listItem.getMeasuredHeight() + mContentListView.getDividerHeight();
							mListviewHeight += height;
							if (i == mAdapter.getCount() - 1) {
								mListviewHeight += height / 2;
							}

						}
						// Long lists are cut to two thirds. With 6 rows of 41px the sum is 246 +
						// 20 = 266, then 266 / 3 = 88 and 88 × 2 = 176.
						if (mAdapter.getCount() >= 6) {
							mListviewHeight = (mListviewHeight / 3) * 2;
						}
					}

					// The window is created once with the height measured on first use, so rows
					// added later do not resize it. Its width is a third of the header.
					if (mPopupWindow == null) {
						mPopupWindow = new PopupWindow(mContentListView, findViewById(R.id.clocking_head).getWidth() / 3, mListviewHeight);
						mPopupWindow.setFocusable(true);
						mPopupWindow.setOutsideTouchable(true);
						mPopupWindow.setTouchable(true);
						// A non-null background drawable is what lets an outside touch dismiss the
						// pop-up.
						mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					}

					// The x offset centres the pop-up under the header: with a 900px header and a
					// 300px pop-up the offset is 450 − 150 = 300.
					mPopupWindow.showAsDropDown(findViewById(R.id.clocking_head), findViewById(R.id.clocking_head).getWidth() / 2 - mPopupWindow.getWidth() / 2, 0);
				}
			}
		});

		mContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The outside listener is called before the selection state changes, so during
				// that call the previous member is still the one marked selected.
				if (mOnMemberListItemClickListener != null) {
					mOnMemberListItemClickListener.OnItemClick(parent, view, position, id);
				}
				Adapter adapter = (Adapter) parent.getAdapter();
				mPerson = (Person) adapter.getItem(position);
				// Clearing every flag before setting one keeps exactly one check mark visible.
				for (int i = 0; i < mPersons.size(); i++) {
					mPersons.get(i).setSelected(false);
				}
				mPerson.setSelected(true);
				setTitleText(mPerson.getMember_name());
				adapter.notifyDataSetChanged();
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * A non-empty database list is used as stored; it already holds the entry for the current user
	 * that loadDataFromNet added before saving.
	 */
	private void loadData() throws DbException {
		List<Person> persons = DbUtil.getPersons(mContext);
		if (persons == null || persons.size() == 0) {
			loadDataFromNet();
		} else {
			mPersons.addAll(persons);
			mAdapter.notifyDataSetChanged();
			if (isInitVisible()) {
				mBottomArrow.setVisibility(View.VISIBLE);
			}
			initListener();
		}
	}

	/**
	 * Only a 200 status with a body is handled. Any other response leaves the list empty and the
	 * listeners unset.
	 */
	private void loadDataFromNet() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("superior_id", GlobalVar.UserInfo.member_id);
		params.put("token", Login_util.getInstance().getToken(mContext));
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.CLOCKING_GET_CHILD_MEMBERLIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				debug("callback url=" + url);
				debug("status = " + status.getCode());
				debug("object = " + object);
				if (status.getCode() == 200) {
					if (object != null) {
						try {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(object);
							} catch (JSONException e) {
								// 响应可能带有一个前导字符，去掉后重试
								try {
									jsonObject = new JSONObject(object.substring(1));
								} catch (JSONException e2) {
									e2.printStackTrace();
									return;
								}
							}
							// getString throws JSONException when "code" is absent, and the outer
							// catch ends the callback in that case.
							if (jsonObject.getString("code") != null && jsonObject.getString("code").equals("0")) {
								String data = jsonObject.getString("data");
								// An empty string or an empty JSON array means the user has no
								// members, so the arrow is hidden.
								if (data != null && !"".equals(data) && !"[]".equals(data)) {
									ArrayList<Person> persons = Person.str4List(data);
									if (persons == null || persons.size() == 0) {
										return;
									}
									// A synthetic entry with id 0 and the current user's name is
									// placed first and preselected, so the user can switch back to
									// themselves.
									Person person = new Person();
									person.setMember_id(0);
									person.setMember_name(GlobalVar.UserInfo.member_name);
									person.setSelected(true);
									mPersons.add(person);
									mPersons.addAll(persons);
									mAdapter.notifyDataSetChanged();
									if (isInitVisible()) {
										mBottomArrow.setVisibility(View.VISIBLE);
									}
									initListener();
									// The combined list, including the synthetic entry, is cached
									// so the next construction loads it from the database.
									DbUtil.savePersons(mContext, mPersons);
								} else {
									hideArrow();
								}
							} else {
								// Non-zero codes are handed to ShowServiceMessage to show to the
								// user.
								if (null != jsonObject && null != jsonObject.getString("code")) {
									ShowServiceMessage.Show(mContext, jsonObject.getString("code"));
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			};
		});
	}

	public void hideArrow() {
		mBottomArrow.setVisibility(View.GONE);
	}

	public void setTitleText(String text) {
		mTitle.setText(text);
	}
	
	/**
	 * 显示title为所选人员的姓名，未选择时显示当前用户的姓名
	 */
	public void setMemberNameToTitle() {
		if(mPerson != null){
			mTitle.setText(mPerson.getMember_name());
		}else{
			mTitle.setText(GlobalVar.UserInfo.member_name);
		}
	}

	public void showArrow() {
		// Refuses to show the arrow while there is nothing to list.
		if(mPersons == null || mPersons.size() == 0){
			return ;
		}
		mBottomArrow.setVisibility(View.VISIBLE);
	}

	public void showRightButton() {
		mRightIcon.setVisibility(View.VISIBLE);
	}
	
	public void hideRightButton() {
		mRightIcon.setVisibility(View.GONE);
	}

	/**
	 * Row adapter over the member list it is given; here that is the view's own mPersons.
	 */
	class Adapter extends BaseAdapter {
		private List<Person> persons = new ArrayList<Person>();

		public Adapter(List<Person> persons) {
			this.persons = persons;
		}

		@Override
		public int getCount() {
			return persons.size();
		}

		@Override
		public Object getItem(int position) {
			return persons.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position, not the member id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Standard view-holder reuse: the child views are looked up only when a row is
			// inflated, and are later read back from the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.clocking_popwindow_item, null);
				convertView.setTag(holder);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.clocking_popwindow_item_checked);
				holder.mTextView = (TextView) convertView.findViewById(R.id.clocking_popwindow_item_membername);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Person person = (Person) getItem(position);
			holder.mTextView.setText(person.getMember_name());

			if (person.isSelected()) {
				holder.mImageView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the check mark's space, so names stay aligned
				// whether or not a row is selected.
				holder.mImageView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		class Holder {
			ImageView mImageView;
			TextView mTextView;
		}
	}

	public interface OnMemberListItemClickListener {
		void OnItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	interface OnLeftButtonClicklistener {
		void onLeftButtonClick(View v);
	}
}
