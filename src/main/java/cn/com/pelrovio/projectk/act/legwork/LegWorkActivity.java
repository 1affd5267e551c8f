/*
 * Hosts the legwork pages (track, notices, work orders and reports) as fragments swapped into
 * R.id.content_place, with a sliding side menu for choosing between them. onCreate builds the menu
 * and its adapter first, then the fragment list, which needs that adapter, and then the click
 * handling. The Intent's "action" extra can open the notices or work order page directly. The
 * content area is an ignored view of the menu while the track page is shown, and choosing a page
 * from the menu adds or removes it to match.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.Menu_Adapter;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu and menuAdapter fields and the changeFragment, initSlidMenu and getSlidChildView
 * methods are not declared here and come from BaseFragActivity.
 */
public class LegWorkActivity extends BaseFragActivity {
    private static final String TAG = "LegWorkActivity";


    private ListView menuListView;
    Effect_shade_ImageView userimage;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    public static final int LEGWORK_APP_ID = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legwork_layout);
        initVariable();
        // initView must run before initData, because initData calls menuAdapter.setSelectedItem
        // and menuAdapter is created in initMenuList.
        initView();
        initData();
        initListener();
    }

    private List<SlideMenuBean> getMenuBeans(){
        List<SlideMenuBean> slideMenuBeanList = new ArrayList<SlideMenuBean>();
        SlideMenuBean noticeBean = new SlideMenuBean();
        noticeBean.setContent(getString(R.string.notices));
        noticeBean.setDrawable(getResources().getDrawable(R.drawable.icon_pinglun_2));

        SlideMenuBean workBean = new SlideMenuBean();
        workBean.setContent(getString(R.string.work_order));
        workBean.setDrawable(getResources().getDrawable(R.drawable.clock_recording));

        SlideMenuBean reportBean = new SlideMenuBean();
        reportBean.setContent(getString(R.string.report));
        reportBean.setDrawable(getResources().getDrawable(R.drawable.document_mydoc));

        SlideMenuBean addressBean = new SlideMenuBean();
        addressBean.setContent(getString(R.string.location));
        addressBean.setDrawable(getResources().getDrawable(R.drawable.pic_address_p));

        // The location entry is added first so that menu positions 0 to 3 line up with mFragments
        // in initData: track, notices, work order, report.
        slideMenuBeanList.add(addressBean);

        slideMenuBeanList.add(noticeBean);
        slideMenuBeanList.add(workBean);
        slideMenuBeanList.add(reportBean);
        return slideMenuBeanList;
    }

    private void initVariable() {

    }

    private void initView() {
        initMenuList();
        initUserImage();
    }

    private void initData() {
        mFragments.add(new TrackFragment());
        mFragments.add(new NoticesFragment());
        mFragments.add(new WorkOrderFragment2());
        mFragments.add(new ReportFragment());

        // A missing extra gives 0 and shows the track page. Only the notices and work order cases
        // also move the menu selection; the default case leaves the adapter's selection as it was.
        int action = getIntent().getIntExtra("action", 0);
        switch (action) {
            case NoticesFragment.SUB_ID://消息
                changeFragment(R.id.content_place,mFragments.get(1));
                menuAdapter.setSelectedItem(1);
                break;
            case WorkOrderFragment2.SUB_ID://工单
                changeFragment(R.id.content_place,mFragments.get(2));
                menuAdapter.setSelectedItem(2);
                break;
            default:
                changeFragment(R.id.content_place,mFragments.get(0));
                break;
        }
    }

    private void initListener() {
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuAdapter.setSelectedItem(position);
                // Pages are chosen by the item's text, not its position, so each label must match
                // a string set in getMenuBeans. A label matching none is still selected and closes
                // the menu without changing the page.
                String content = ((SlideMenuBean)parent.getAdapter().getItem(position)).getContent();

                if (getString(R.string.notices).equals(content)){
                    menu.removeIgnoredView(findViewById(R.id.content_place));
                    changeFragment(R.id.content_place,mFragments.get(1));
                }else if (getString(R.string.work_order).equals(content)){
                    menu.removeIgnoredView(findViewById(R.id.content_place));
                    changeFragment(R.id.content_place,mFragments.get(2));
                }else if (getString(R.string.report).equals(content)){
                    menu.removeIgnoredView(findViewById(R.id.content_place));
                    changeFragment(R.id.content_place,mFragments.get(3));
                }else if (getString(R.string.location).equals(content)){
                    // Only the track page keeps the content area ignored by the menu; choosing any
                    // other page removes it again.
                    menu.addIgnoredView(findViewById(R.id.content_place));
                    changeFragment(R.id.content_place, mFragments.get(0));
                }
                showContent();
            }
        });
    }

    private void initMenuList() {
        initSlidMenu();
        menuListView = (ListView) getSlidChildView(R.id.menu_list);
        menuAdapter = new Menu_Adapter(this,getMenuBeans());
        menuListView.setAdapter(menuAdapter);

        // Matches the track page that initData shows by default. If the Intent opens notices or
        // work orders instead, the content area stays ignored until a page is chosen from the
        // menu.
        menu.addIgnoredView(findViewById(R.id.content_place));
    }

    private void initUserImage() {
        userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
        AQuery aq= new AQuery(this);
        // The avatar is taken only from AQuery's cache. If it is not cached, no image is set and
        // the click handler that opens PersonInfoAct is not attached either.
        Bitmap bm = aq.getCachedImage(GlobalVar.UserInfo.avatar);
        if (bm!=null)
        {
            userimage.setImageBitmap(bm);
            userimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LegWorkActivity.this,PersonInfoAct.class);
                    intent.putExtra("isME", true);
                    startActivityForResult(intent, 0);
                }
            });
        }
    }


    protected void showContent() {
        menu.showContent(true);
    }

    protected void showMenu() {
        menu.showMenu(true);
    }

}
