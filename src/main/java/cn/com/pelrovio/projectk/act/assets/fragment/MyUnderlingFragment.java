/*
 * Shows the assets held by the logged-in user's subordinates in a pull-to-refresh list, and lets
 * the user narrow the list to one subordinate picked from a drop-down popup under the header.
 * loadData posts the token once and fills two lists from the reply: myUnderlingAssets, which the
 * default adapter shows in place, and mUnderlings, which feeds the popup. Picking a popup row
 * filters myUnderlingAssets by member id into a fresh adapter, and a pull-to-refresh restores the
 * unfiltered adapter and reloads. initView and initVariable must have run before initData, because
 * initData binds mListView and loadData sends through mHttpUtils.
 */
package cn.com.pelrovio.projectk.act.assets.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetsActivity;
import cn.com.pelrovio.projectk.act.assets.MyUnderlingAdapter;
import cn.com.pelrovio.projectk.act.assets.MyUnderlingAssets;
import cn.com.pelrovio.projectk.act.assets.Underling;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseFragment;
import cn.com.pelrovio.projectk.act.schedule.ObjectAnimator;
import cn.com.pelrovio.projectk.domain.Member_id_info;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class MyUnderlingFragment extends LegWorkBaseFragment
{

	private PullToRefreshListView 		mListView;
    private View 						mProgressView;
    private View 						mNoDataView;
    private MyUnderlingAdapter 			mAdapter;
    private ImageView 					mImgArrow;
    private HttpUtils 					mHttpUtils;
    private View 						mLookUnderlingView;
    private PopupWindow 				mPopupWindow;
    private ObjectAnimator 				mRotateAnimator;
    private TextView 					mHeadTitle;
    private View						mHeadView;
    
    protected int                       mCurrentMemberId;
    /**
     * Read from GlobalVar once, when the fragment is constructed, so a later change to the global
     * user name is not picked up here.
     */
    protected String                    mCurrentMemberName = GlobalVar.UserInfo.member_name;
    
    private static final String TAG = "MyUnderlingFragment";

    /**
     * Full asset list from the last load. The adapter built in initData and onRefresh wraps this
     * same list object, so loadData changes it in place and calls notifyDataSetChanged instead of
     * rebinding.
     */
    private List<MyUnderlingAssets> 	myUnderlingAssets = Lists.newArrayList();
    /**
     * Subordinates from the followers key. loadData replaces this list rather than filling it, and
     * both popupListAdapter and the click handler index into it, so a popup position maps straight
     * to an entry here.
     */
    private List<Underling> 			mUnderlings = Lists.newArrayList();

    /**
     * Handles a pick in the popup: it puts the chosen name in the header, closes the popup and
     * rebinds the list to that subordinate's assets only. When there are none, it binds an empty
     * adapter and shows the no-data view.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {

            Underling under = mUnderlings.get(position);
            mHeadTitle.setText(under.getMember_name());
            mPopupWindow.dismiss();
            Collection<MyUnderlingAssets> underlingAssets = getUnderlingAssets(under.getMember_id());

            if (underlingAssets == null || underlingAssets.size() == 0)
            {
                mNoDataView.setVisibility(View.VISIBLE);
                mAdapter = new MyUnderlingAdapter(getActivity(), new ArrayList<MyUnderlingAssets>());
                mListView.setAdapter(mAdapter);
            }
            else
            {
                mNoDataView.setVisibility(View.GONE);
                // getUnderlingAssets returns a live filtered view of myUnderlingAssets, so it is
                // copied into a plain list here. A later reload that clears myUnderlingAssets then
                // does not change what this adapter shows.
                List<MyUnderlingAssets> assets = new ArrayList<MyUnderlingAssets>();
                for (MyUnderlingAssets ass : underlingAssets)
                {
                    assets.add(ass);
                }
                mAdapter = new MyUnderlingAdapter(getActivity(), assets);
                mListView.setAdapter(mAdapter);
                
            }
        }

    };

    /**
     * Guava's Collections2.filter returns a view, not a copy, so it is checked against
     * myUnderlingAssets each time it is read and keeps entries whose use_member_id equals memid.
     * Example: with assets for ids 5, 7 and 5, a memid of 5 yields the first and third.
     */
    private Collection<MyUnderlingAssets> getUnderlingAssets(final int memid)
    {

        Predicate<MyUnderlingAssets> myPredicate = new Predicate<MyUnderlingAssets>()
        {

            @Override
            public boolean apply(MyUnderlingAssets input)
            {
                if (input.getUse_member_id() == memid)
                {
                    return true;
                }
                return false;
            }
        };

        return Collections2.filter(myUnderlingAssets, myPredicate);
    }

    /**
     * Backs the popup list. Every call reads the current mUnderlings field, so a reload that
     * assigns a new list shows up the next time the popup list asks for rows. Item ids are just
     * the positions.
     */
    private BaseAdapter popupListAdapter = new BaseAdapter()
    {

        @Override
        public int getCount()
        {
            return mUnderlings.size();
        }

        @Override
        public Object getItem(int i)
        {
            return mUnderlings.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // A new row is inflated on every call, and the passed-in view is not reused.
            View v = LayoutInflater.from(mActivity).inflate(R.layout.popup_item_members_layout, null);
            TextView itemTitle = (TextView) v.findViewById(R.id.popup_item_title);
            itemTitle.setText(mUnderlings.get(i).getMember_name());
            return v;
        }

    };

    /**
     * Fetches the current user's subordinates and their assets in one POST, with member_id sent as
     * "0". Each callback first hides the progress view and calls onRefreshComplete, so the refresh
     * indicator stops whichever branch runs.
     */
    private void loadData()
    {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", Login_util.getInstance().getToken(getActivity()));
        params.addBodyParameter("member_id",  "0");
        mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.GET_MY_UNDERLING, params, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException error, String msg)
            {
                mProgressView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
                mListView.onRefreshComplete();
                mListView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {

                mProgressView.setVisibility(View.GONE);
                mListView.onRefreshComplete();

                // A non-200 status is handled like an empty result: a connection-error toast is
                // shown, and the shared asset list is cleared and the adapter refreshed.
                if (!(responseInfo.statusCode == 200))
                {
                    Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
                    mNoDataView.setVisibility(View.VISIBLE);
                    myUnderlingAssets.clear();
                    mAdapter.notifyDataSetChanged();
                }
                else
                {
                    try
                    {
                    	//获取当前用户下所有下属数据
                    	Log.i("zj", "myunderling result = " + responseInfo.result);
                        JSONObject object = new JSONObject(responseInfo.result);
                        // The server signals success with code "0". Any other code is passed to
                        // ShowServiceMessage for display, and the list is emptied.
                        if (!"0".equals(object.getString("code")))
                        {
                            ShowServiceMessage.Show(getActivity(), object.getString("code"));
                            mNoDataView.setVisibility(View.VISIBLE);
                            myUnderlingAssets.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            JSONObject jsonObject = object.getJSONObject("data");
                            List<MyUnderlingAssets> list = MyUnderlingAssets.json2List(jsonObject.getString("goods_list"));
                            // mUnderlings is reassigned rather than filled, so the popup adapter
                            // and the click handler see the new list through the field.
                            mUnderlings = Underling.json2List(jsonObject.getString("followers"));
                            
                            //如果当前登录用户下没有下属信息，则不显示下属列表视图
                            if ((mUnderlings == null) || (mUnderlings.size() == 0))
                            {
                            	mImgArrow.setVisibility(View.GONE);
                            	mLookUnderlingView.setEnabled(false);
                            }

                            // An empty goods_list only clears the assets. The popup still works if
                            // followers came back.
                            if (list == null || list.size() == 0)
                            {
                                mNoDataView.setVisibility(View.VISIBLE);
                                myUnderlingAssets.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                            else
                            {
                                mNoDataView.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                                // Clearing and then adding keeps the same list object the adapter
                                // holds, so notifyDataSetChanged is enough to redraw.
                                myUnderlingAssets.clear();
                                myUnderlingAssets.addAll(list);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        mNoDataView.setVisibility(View.VISIBLE);
                        myUnderlingAssets.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    /**
     * Turns the header arrow from 0 to -180 degrees over 300 ms. The popup's dismiss listener
     * reverses the animator this method created last, which turns the arrow back.
     */
    private void rotateArrow()
    {
        mRotateAnimator = ObjectAnimator.ofFloat(mImgArrow, "rotation", 0, -180);
        mRotateAnimator.setDuration(300);
        mRotateAnimator.start();
    }

    /**
     * Returns at once when there are no subordinates. The popup is built on its first show and
     * then reused; because its adapter reads mUnderlings live, later reloads still appear.
     */
    private void showPopWindow()
    {
    	if (mUnderlings.size() == 0)
    	{
    		return;
    	}
    	
        if (mPopupWindow == null)
        {
            // When the popup is first built, the logged-in user is put at the front of
            // GlobalVar.calendarAuthMembers, unless the list already contains an equal entry. A
            // null or empty list is left as it is. The contains check relies on Member_id_info's
            // equals.
            if (GlobalVar.calendarAuthMembers != null && GlobalVar.calendarAuthMembers.size() != 0)
            {
                Member_id_info member_id_info = new Member_id_info();
                member_id_info.setMember_id(Integer.parseInt(GlobalVar.UserInfo.member_id));
                member_id_info.setMember_name(GlobalVar.UserInfo.member_name);

                if (!GlobalVar.calendarAuthMembers.contains(member_id_info))
                {
                    Member_id_info info = new Member_id_info();
                    info.setMember_id(Integer.parseInt(GlobalVar.UserInfo.member_id));
                    info.setMember_name(GlobalVar.UserInfo.member_name);
                    GlobalVar.calendarAuthMembers.add(0, info);
                }
            }

            // 绑定popupwindow的视图
            ListView popupView = (ListView) LayoutInflater.from(mActivity).inflate(R.layout.schedule_auth_members_layout,
                    null);
            popupView.setAdapter(popupListAdapter);
            popupView.setOnItemClickListener(onItemClickListener);
            // Measuring with 0, 0 passes unspecified specs, which gives the list a measured size
            // before the popup first shows.
            popupView.measure(0, 0);

            mPopupWindow = new PopupWindow(mActivity);
            mPopupWindow.setContentView(popupView);
            mPopupWindow.setWidth(DisplayUtil.dip2px(mActivity, 120));
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside-touchable plus focusable lets a tap outside the popup or Back dismiss it.
            // The empty BitmapDrawable background is set because on older Android releases
            // PopupWindow only dismisses on outside touches when it has a background.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
            {

                @Override
                public void onDismiss()
                {
                    mRotateAnimator.reverse();
                }
            });
        }
        
        mPopupWindow.setAnimationStyle(R.style.popupwindow_anim);

        // The x offset centres the popup under the header. Example: a 720 px header and a 240 px
        // popup (120 dp at density 2) give 360 - 120 = 240 px.
        mPopupWindow.showAsDropDown(mHeadView, mHeadView.getWidth() / 2 - mPopupWindow.getWidth() / 2, 0);
    }

    @Override
    protected int getActionBarLeftImageResource()
    {
        return R.drawable.icon_menu_xml;
    }

    @Override
    protected int getActionBarRightImageResource()
    {
        return 0;
    }

    @Override
    protected int getContentView()
    {
        return R.layout.my_underling_layout;
    }

    @Override
    protected int getSubId()
    {
        return 0;
    }

    @Override
    protected void initData()
    {
        // The adapter wraps myUnderlingAssets itself and is bound before loadData, because the
        // load callbacks only call notifyDataSetChanged on mAdapter.
        mAdapter = new MyUnderlingAdapter(mActivity, myUnderlingAssets);
        mListView.setAdapter(mAdapter);
        loadData();
    }

    @Override
    protected void initListener()
    {
        mLookUnderlingView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                rotateArrow();
                showPopWindow();
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                
                // Resets the header title to a fixed string and rebinds an adapter over the full
                // myUnderlingAssets. This undoes any per-subordinate filter from the popup before
                // reloading.
                mHeadTitle.setText("\u6211\u7684\u4e0b\u5c5e");
                mAdapter = new MyUnderlingAdapter(mActivity, myUnderlingAssets);
                mListView.setAdapter(mAdapter);
                loadData();

            }
        });

    }

    @Override
    protected void initVariable()
    {
        // Must run before loadData, which sends its request through this client.
        mHttpUtils = new HttpUtils();
    }

    @Override
    protected void initView()
    {
    	mHeadView = mRootView.findViewById(R.id.clocking_head);
        mLookUnderlingView = mRootView.findViewById(R.id.clocking_head_arrow_wrapper);
        mHeadTitle = (TextView) mRootView.findViewById(R.id.head_title);

        mListView = getView(R.id.listview, mRootView);
        mProgressView = getView(R.id.progress, mRootView);
        mNoDataView = getView(R.id.nodata_wrapper, mRootView);
        mImgArrow = getView(R.id.clocking_head_arrow, mRootView);
        // Flips the arrow drawable's bitmap by 180 degrees once, at setup, and the animation later
        // turns it a further -180 while the popup is open. The cast throws if the ImageView does
        // not hold a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) mImgArrow.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(-180.0f);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        mImgArrow.setImageBitmap(rotatedBitmap);
    }

    @Override
    protected void onActionBarLeftClick()
    {
        ((AssetsActivity) mActivity).showMenu();
    }

    @Override
    protected void onActionBarRightClick()
    {

    }

    @Override
    protected void setActionBarTitle(TextView textView)
    {
        textView.setText(getResources().getString(R.string.my_underling));
    }

}
