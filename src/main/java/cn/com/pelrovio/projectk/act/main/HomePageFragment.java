/*
 * Builds the home screen: a pull-to-refresh message list, a header grid of installed functions,
 * the user's avatar and name, a title background that stretches as the list is pulled, and a
 * weather panel filled from the device location. onActivityCreated runs the steps in a fixed
 * order: initWidget (views, matrices, adapter, listeners), initData (profile images and text from
 * GlobalVar.UserInfo), the first message page, the function menu (cached JSON first, then the
 * server) and location start. listdatas is shared by the adapter, the paging callbacks and item
 * clicks, while mFuctionlist is shared with the header view factory.
 */
package cn.com.pelrovio.projectk.act.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Main_Function;
import cn.com.pelrovio.projectk.gl.AppMessageID2Str;
import cn.com.pelrovio.projectk.gl.FunctionList;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ImageUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment implements BDLocationListener {

    /**
     * Rebuilt from savedmatrix on every header padding change. savedmatrix holds the title
     * background's base matrix, captured once in initWidget.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedmatrix = new Matrix();
    /**
     * Snapshot of the avatar path taken in initData. onResume compares it with GlobalVar.UserInfo
     * to decide whether to reload the profile views.
     */
    private String avartorPaht;
    /**
     * Multiplier from GlobalVar.getPx, used to scale the constants 30, 100 and 250 into on-screen
     * sizes.
     */
    private float onPx;
    private String backgroundPaht;
    private M_ListView mListview;
    private HomePageAdapter adapter;
    private AQuery mAq;
    private ImgRotateAnimUtil mImgRotateAnimUtil;
    private ImageView mImgTitleBg;
    private EntranceViewFactory_2 applicationView;
    private List<Main_Function> mFuctionlist = new ArrayList<Main_Function>();
    private List<Newsbean> listdatas = new ArrayList<Newsbean>();
    private View mainView;
    private int[] screenSize;
    /**
     * Cleared when a page returns fewer than 10 rows, and set again by a successful offset-0 load.
     * The footer listener only requests more pages while it is true.
     */
    boolean isHasMoreMessage = true;
    /**
     * Set when a cached menu exists, and cleared when the server menu's JSON length differs from
     * the cached one.
     */
    boolean isHasFuctionCake = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        // mainView is kept because initWidget builds AQuery on it and looks up the list view
        // through it.
        mainView = inflater.inflate(R.layout.main_home, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // initWidget must come first: initData, getnewsListData and installFunction all use mAq,
        // mImgTitleBg, mListview, adapter or applicationView, and those are created there.
        initWidget(); // 初始化小控件，给小控件赋值
        initData();

        getnewsListData(0);

        installFunction();

        Locate();
    }

    /**
     * Registers this fragment on the application-wide location client and starts it. A fix is
     * requested only if the client reports it has started, and results arrive in
     * onReceiveLocation.
     */
    private void Locate() {
        BaseApplication application=(BaseApplication) getActivity().getApplication();
        application.mLocationClient.registerLocationListener(this); // 注册监听函数

        application.mLocationClient.start();
        if (application.mLocationClient.isStarted())
            application.mLocationClient.requestLocation();

    }

    /**
     * Fetches weather for a "longitude,latitude" string built in onReceiveLocation. When the reply
     * has code 0, it reveals the weather layout and fills the icon, the temperature and the
     * weather text. A null reply or a non-zero code leaves the layout untouched.
     */
    private void getWethear(String location) {
        Map paramMap = new HashMap();
        paramMap.put("token", Login_util.getInstance().getToken(getActivity()));
        paramMap.put("source", "3");
        paramMap.put("version", "21");
        paramMap.put("location",location);
        mAq.ajax(HttpAddress.GL_ADDRESS+"api/weather/index", paramMap, String.class,
                new AjaxCallback<String>() {

                    @Override
                    public void callback(String url, String json, AjaxStatus status) {
                        if (null != json) {

                            // A leading U+FEFF byte-order mark is not JSON whitespace, so
                            // JSONObject would reject the text without this strip. The same step
                            // appears in every callback here.
                            json = json.replace("\uFEFF", "");

                            try {
                                JSONObject jsonObject = new JSONObject(json);


                                if(jsonObject.getInt("code") == 0){
                                    JSONObject weatherData=jsonObject.getJSONObject("data");

                                    mAq.id(R.id.main_lay_weatherlayout).visibility(View.VISIBLE);;
                                    String dayIcon=weatherData.getString("day_pic");
                                    // Relative icon paths are joined to the server base; for
                                    // example "img/sun.png" becomes GL_ADDRESS + "img/sun.png".
                                    // Absolute http URLs are used unchanged.
                                    if(!dayIcon.startsWith("http"))
                                        dayIcon=HttpAddress.GL_ADDRESS+dayIcon;
                                    
                                    mAq.id(R.id.main_img_weather).image(dayIcon);
                                    mAq.id(R.id.main_txt_temperature).text(weatherData.getString("temperature"));
                                    mAq.id(R.id.main_txt_city).text(weatherData.getString("weather"));
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }


                    }
                });
    }


    /**
     * Loads one page of 10 messages starting at offset. Offset 0 replaces the whole list (first
     * load or pull refresh); any other offset appends a page after removing the loading footer.
     */
    private void getnewsListData(final int offset) {

        Map paramMap = new HashMap();
        paramMap.put("token", Login_util.getInstance().getToken(getActivity()));
        paramMap.put("source", "3");
        paramMap.put("version", "21");
        paramMap.put("app_id", "");// app_id 筛选查看应用
        paramMap.put("offset", offset); // offset 偏移量
        paramMap.put("per_page", 10); // per_page 每页记录数

        mAq.ajax(HttpAddress.MESSAGE_MESSAGE_LIST, paramMap, String.class,
                new AjaxCallback<String>() {

                    @Override
                    public void callback(String url, String json, AjaxStatus status) {
                        // Runs before the null check, so the spinner and the refresh state stop
                        // even when the request fails.
                        mImgRotateAnimUtil.stopRun();
                        mListview.stopRefreshing();
                        Log.i("======MESSAGE_MESSAGE_LIST=========", String.valueOf(json));
                        if (null != json) {

                            json = json.replace("\uFEFF", "");

                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                if(jsonObject.getInt("code") == 0){
                                    // For example, a footer load with 20 rows already shown
                                    // requests offset 20; the reply goes into the else branch and
                                    // its rows are appended after row 19.
                                    if (offset == 0)
                                    {
                                        listdatas.clear();
                                        isHasMoreMessage = true;
                                    } else
                                    {
                                        // Pairs with showFooterView in the footer listener, which
                                        // shows the footer before requesting a non-zero offset.
                                        mListview.removeFooterView();
                                    }
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    // A page shorter than per_page (10) marks the end; the footer
                                    // listener then stops asking for more. A successful refresh
                                    // at offset 0 sets the flag again before this check.
                                    if (array.length() < 10)
                                    {
                                        isHasMoreMessage = false;
                                        Toast.makeText(getActivity(), "已加载所有数据", Toast.LENGTH_SHORT).show();
                                    }
                                    for (int i = 0; i < array.length(); i++)
                                    {
                                        Newsbean bean = new Newsbean();
                                        JSONObject object = array
                                                .getJSONObject(i);
                                        bean.setApp_id(object.getInt("app_id"));
                                        bean.setCompany_id(object
                                                .getString("company_id"));
                                        bean.setMember_id(object
                                                .getString("member_id"));
                                        bean.setMessage_id(object
                                                .getString("message_id"));
                                        bean.setSend_time(object
                                                .getString("send_time"));
                                        bean.setStatus(object.getInt("status"));
                                        bean.setType_id(object.getInt("type_id"));
                                        bean.setContent(
                                                object.getString("content"));
                                        listdatas.add(bean);
                                    }
                                    // The adapter was built over this same listdatas instance, so
                                    // notifying it is enough to redraw the appended or replaced
                                    // rows.
                                    adapter.notifyDataSetChanged();
                                }else
                                {
                                    // A non-zero code is passed as a string to ShowServiceMessage,
                                    // which shows the message matching it.
                                    ShowServiceMessage.Show(getActivity(),
                                            jsonObject.getString("code"));
                                }


                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }


                    }
                });

    }

    /**
     * Wires five listeners: avatar click, header pull scaling, pull refresh, footer paging and
     * message click. Several of them capture mListview, mImgTitleBg and screenSize, which
     * initWidget sets before calling this.
     */
    private void initListener() {

        mAq.id(R.id.main_img_avator).clicked(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), PersonInfoAct.class);
                intent.putExtra("isME", true);
                startActivity(intent);
            }
        });


        // scale is 1 plus the ratio of the two paddings; for example toppading 50 with pading 100
        // gives 1.5. The background is enlarged around the point (half the screen width, 30*onPx),
        // and the spinner receives the excess 0.5.
        mListview.setOnHeaderPadingChangeListener(
                new M_ListView.OnHeaderPadingChangeListener() {

                    @Override
                    public void onchange(int toppading, int pading) {

                        float scale = (float) toppading / (float) pading + 1.0f;// 缩放的比例
                        // Restarting from the saved base each time keeps scales from compounding
                        // across successive padding events.
                        matrix.set(savedmatrix);
                        matrix.postScale(scale, scale, screenSize[0] / 2, 30 * onPx);

                        mImgTitleBg.setImageMatrix(matrix);

                        mImgRotateAnimUtil.showORfadeAway(scale - 1.0f);
                    }
                });

        mListview.setOnRefreshingListener(new M_ListView.OnRefreshingListener()
        {

            @Override
            public void exucte() {

                mImgRotateAnimUtil.startRun();
                getnewsListData(0);
            }
        });

        mListview.setOnFooterLoadingListener(new M_ListView.OnFooterLoadingListener() {
            @Override
            public void exucte() {
                // The next offset equals the number of rows already loaded, so each page starts
                // right after the last shown message. Once isHasMoreMessage is false, reaching the
                // footer does nothing.
                if (isHasMoreMessage)
                {
                    mListview.showFooterView();
                    // Scrolls to the end so the footer shown on the previous line is visible while
                    // the page loads.
                    mListview.setSelection(listdatas.size());
                    getnewsListData(listdatas.size());
                }

            }
        });

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                android.content.Intent intent = null;
                // List positions are one ahead of listdatas indices, and the same shifted index is
                // later passed to setMessageReaded.
                Newsbean bean = listdatas.get(position - 1);
                try
                {
                    // If building the intent throws, intent stays null and no activity is
                    // started; a missing target activity only shows the toast.
                    intent = AppMessageID2Str.enterToDetial(getActivity(),
                            bean.getApp_id(), bean.getType_id(), bean.getContent());

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    if (intent != null)
                        startActivity(intent);
                } catch (ActivityNotFoundException e)
                {
                    Toast.makeText(getActivity(), "未开发应用消息提醒，请到网页端查看!", Toast.LENGTH_SHORT).show();
                }
                // Only rows with status 0 send the read request. The row changes locally only
                // after the server replies with status 1.
                if (bean.getStatus() == 0)
                {
                    setMessageReaded(bean.getMessage_id(), position - 1);
                }

            }
        });


    }

    /**
     * The order matters here. The screen size and onPx are needed before the matrix pivot and the
     * header height, and mAq must exist before any view lookup. The title matrix is copied into
     * savedmatrix as the pull baseline, and listeners are attached last, after every view they use
     * is assigned.
     */
    private void initWidget() {

        screenSize = GlobalVar.getSCREEN(getActivity());
        onPx = GlobalVar.getPx(getActivity());
        mAq = new AQuery(mainView);

        mImgTitleBg = mAq.id(R.id.main_img_titlebg).getImageView();
        // A scale of 1 leaves the matrix unchanged; it only fixes the baseline that savedmatrix
        // copies back from the view.
        matrix.postScale(1, 1, screenSize[0] / 2, 30 * onPx);

        mImgTitleBg.setImageMatrix(matrix);

        savedmatrix.set(mImgTitleBg.getImageMatrix());
        Drawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.main_dailog);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The spinner is built from the main_dailog bitmap; its constructor sets the image and
        // starts it fully transparent.
        mImgRotateAnimUtil = new ImgRotateAnimUtil(mAq.id(R.id.main_img_dialog).getImageView(), bitmap);
        adapter = new HomePageAdapter(listdatas, getActivity());

        mListview = (M_ListView) mainView.findViewById(R.id.main_lstv_main);
        applicationView = new EntranceViewFactory_2(getActivity(), mFuctionlist);


        // The function grid becomes the list's header view, with a height of 100*onPx.
        mListview.setHeadView(applicationView.getApplicationView(), (int) (100 * onPx));
        mListview.setAdapter(adapter);

        initListener();
    }

    /**
     * Shows the cached menu from preferences at once, then asks the server for the installed
     * functions. On code 0 it hides the progress view and parses the server list, which through
     * parseFuction also overwrites the cache.
     */
    private void installFunction() {

        final String jsonCake = UserPreferenceUtil.getInstance()
                .getInstallFuction(getActivity());
        // 正常进入
        if (jsonCake != null)
        {
            // *****载入菜单缓存********
            JSONArray jsonArray;
            try
            {

                jsonArray = new JSONArray(jsonCake);

                parseFuction(jsonArray);

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Set whenever a cache string exists, even when parsing it threw and the menu stayed
            // empty.
            isHasFuctionCake = true;
        }

        Map paramMap = new HashMap();
        paramMap.put("token", Login_util.getInstance()
                .getToken(getActivity()));
        paramMap.put("source", "3");
        paramMap.put("version", "21");
        mAq.ajax(HttpAddress.INSTALLED, paramMap, String.class,
                new AjaxCallback<String>() {

                    @Override
                    public void callback(String url, String json,
                                         AjaxStatus status) {
                        if (null != json)
                        {

                            json = json.replace("\uFEFF", "");

                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                if (jsonObject.getInt("code") == 0)
                                {
                                    mAq.id(R.id.pub_progress).visibility(View.GONE);

                                    JSONArray jsonArray = jsonObject
                                            .getJSONArray("data");
                                    if (jsonCake != null)
                                    {

                                        // Change detection compares string lengths only; for
                                        // example, a 120-character cache against a 118-character
                                        // reply clears the flag. The reply is parsed in either
                                        // case.
                                        if (jsonCake
                                                .length() != jsonArray
                                                .toString().length())
                                        {// 如果不相等，更新菜单
                                            isHasFuctionCake = false;
                                        }
                                    }
                                    parseFuction(jsonArray);

                                } else
                                {
                                    ShowServiceMessage.Show(getActivity(),
                                            jsonObject.getString("code"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                });

    }

    /**
     * 解析菜单控件包括动画控件
     *
     * @param jsonArray
     * @throws JSONException
     */
    private void parseFuction(JSONArray jsonArray) throws JSONException
    {

        // The cache is written on every parse, including when parsing the cached string itself.
        UserPreferenceUtil.getInstance().saveInstallFuction(getActivity(),
                jsonArray.toString());

        // Rebuilds the list from empty. Each server entry is matched against the catalog by app_id
        // equal to getF_id, and a matching catalog entry is added. The catalog loop keeps running
        // after a match.
        mFuctionlist.clear();

        Main_Function mf = null;
        boolean isAdmin = false;
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject obj = jsonArray.getJSONObject(i);
            for (int j = 0; j < FunctionList.fuctionlist.size(); j++)
            {
                mf = FunctionList.fuctionlist.get(j);

                if (obj.getString("app_id").equals(mf.getF_id()))
                {
                    // App "20" is added only if the current member_id appears in
                    // array_admin_member_id or, failing that, in usage_amount.admin_list. If
                    // either array is absent, that check is skipped.
                    if (obj.getString("app_id").equals("20"))
                    {// 该应用只对管理员列表中的成员显示

                        JSONArray array_admin_member_id = obj
                                .optJSONArray("array_admin_member_id");
                        isAdmin = false;
                        if (array_admin_member_id != null)
                        {
                            for (int k = 0; k < array_admin_member_id
                                    .length(); k++)
                            {
                                if (GlobalVar.UserInfo.member_id
                                        .equals(array_admin_member_id
                                                .getString(k)))
                                {
                                    mFuctionlist.add(mf);
                                    isAdmin = true;
                                    break;
                                }
                            }
                        }
                        JSONObject usage_amount = obj
                                .optJSONObject("usage_amount");
                        if (usage_amount != null)
                        {
                            JSONArray array_used_amount = usage_amount
                                    .optJSONArray("admin_list");
                            // isAdmin keeps a member found in both arrays from being added twice.
                            if (!isAdmin && array_used_amount != null)
                                for (int k = 0; k < array_used_amount
                                        .length(); k++)
                                {
                                    if (GlobalVar.UserInfo.member_id
                                            .equals(array_used_amount
                                                    .getString(k)))
                                    {
                                        mFuctionlist.add(mf);
                                        break;
                                    }
                                }
                        }
                    } else
                    {
                        mFuctionlist.add(mf);
                    }
                }
            }
        }

        // Each insert goes to index 0, so adding entries 3, 2, 1, 0 in turn leaves catalog entries
        // 0, 1, 2, 3 in order at the front, ahead of the server-provided functions.
        mFuctionlist.add(0, FunctionList.fuctionlist.get(3));
        mFuctionlist.add(0, FunctionList.fuctionlist.get(2));
        mFuctionlist.add(0, FunctionList.fuctionlist.get(1));
        mFuctionlist.add(0, FunctionList.fuctionlist.get(0));

        // The header factory holds this same mFuctionlist, so notifying it redraws the grid with
        // the new contents.
        applicationView.NotifyDataChange();
    }


    /**
     * Posts the message id to MESSAGE_DELETE and, when data.status comes back as 1, marks the row
     * at position as read. If status is missing, optInt returns 0 and the row stays unchanged.
     */
    private void setMessageReaded(String messageId, final int position) {
        Map paramMap = new HashMap();
        paramMap.put("token", Login_util.getInstance().getToken(getActivity()));
        paramMap.put("source", "3");
        paramMap.put("version", "21");
        paramMap.put("message_id", messageId + "");
        mAq.ajax(HttpAddress.MESSAGE_DELETE, paramMap, String.class,
                new AjaxCallback<String>() {

                    @Override
                    public void callback(String url, String json, AjaxStatus status) {
                        if (null != json) {

                            json = json.replace("\uFEFF", "");

                            try {
                                JSONObject jsonObject = new JSONObject(json);

                                if (jsonObject.getInt("code") == 0) {
                                    JSONObject object = jsonObject.getJSONObject("data");
                                    int readStatus = object.optInt("status");
                                    if (readStatus == 1) {
                                        listdatas.get(position)
                                                .setStatus(1);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }


                    }
                });

    }


    /**
     * Also records the current paths for onResume. Paths containing "sdcard" are decoded as local
     * files; other paths are fetched through AQuery with file caching and no memory caching.
     */
    public void initData() {
        avartorPaht = GlobalVar.UserInfo.avatar;
        backgroundPaht = GlobalVar.UserInfo.backgroud;


        if (GlobalVar.UserInfo.avatar.contains("sdcard")) {
            mAq.id(R.id.main_img_avator).image(BitmapFactory.decodeFile(GlobalVar.UserInfo.avatar));
        } else {
            // Arguments are memory cache off, file cache on, target width 0, and
            // user_default_avator as the fallback image.
            mAq.id(R.id.main_img_avator).image(GlobalVar.UserInfo.avatar, false,
                    true, 0, R.drawable.user_default_avator);
        }


        final float screenWidth = GlobalVar.getSCREEN(getActivity())[0];
        if (GlobalVar.UserInfo.backgroud.contains("sdcard"))
        {
            // A local background is scaled to the screen width by 250*onPx, whatever its own
            // aspect ratio.
            final Bitmap source = BitmapFactory.decodeFile(GlobalVar.UserInfo.backgroud);
            Bitmap bitmap = ImageUtils.reSizeBitmap(source, screenWidth, 250 * GlobalVar.getPx(getActivity()));
            mImgTitleBg.setImageBitmap(bitmap);
        } else
        {
            mAq.id(mImgTitleBg).image(GlobalVar.UserInfo.backgroud, false,
                    true, 0, 0, new BitmapAjaxCallback() {

                        @Override
                        protected void callback(String url, ImageView iv,
                                                Bitmap bm, AjaxStatus status) {
                            if (bm != null)
                            {
                                // A downloaded background keeps its aspect ratio at screen width;
                                // for example, a 540x300 bitmap on a 1080-wide screen becomes
                                // 1080x600.
                                Bitmap scaled = ImageUtils.reSizeBitmap(bm,
                                        screenWidth, screenWidth / bm.getWidth()
                                                * bm.getHeight());
                                iv.setImageBitmap(scaled);
                            } else
                            {
                                // When the download yields no bitmap, the bundled dabj image is
                                // used at the same fixed 250*onPx height as local files.
                                Bitmap bitmap =ImageUtils.reSizeBitmap(mAq.getCachedImage(R.drawable.dabj), screenWidth,
                                        250 * GlobalVar.getPx(getActivity()));
                                iv.setImageBitmap(bitmap);
                            }
                        }
                    });

        }

        mAq.id(R.id.main_txt_username).text(GlobalVar.UserInfo.member_name);
        mAq.id(R.id.main_txt_position_name).text(GlobalVar.UserInfo.position_name);
    }

    @Override
    public void onReceivePoi(BDLocation arg0) {

    }

    /**
     * A null location is ignored, and only network-type fixes request the weather. The client is
     * stopped after that, so the weather loads once; other fix types leave the client running for
     * another callback.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        final BaseApplication application = ((BaseApplication) getActivity().getApplication());
        if (location == null)
            return;
        // 161: 网络定位成功
        if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            // Longitude comes first, then latitude, joined by a comma.
            getWethear(location.getLongitude()+","+location.getLatitude());
            if (application.mLocationClient.isStarted())
                application.mLocationClient.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering keeps the application-wide client from calling back into a destroyed
        // fragment.
        BaseApplication application = ((BaseApplication) getActivity().getApplication());
        if (application.mLocationClient != null)
            application.mLocationClient.unRegisterLocationListener(this);

    }

    /**
     * Reloads the profile views only when the avatar or background path in GlobalVar.UserInfo
     * differs from the snapshot taken by the last initData. The null check skips the comparison
     * while no snapshot exists.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (avartorPaht != null && backgroundPaht != null)
        {
            if (!GlobalVar.UserInfo.avatar.equals(avartorPaht) || !GlobalVar.UserInfo.backgroud.equals(backgroundPaht))
            {
                initData();
            }
        }


    }

}
