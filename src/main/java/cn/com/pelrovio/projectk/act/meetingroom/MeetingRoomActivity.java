/*
 * Hosts the meeting room screen inside a sliding menu with two entries, all rooms and the user's
 * reservations, each tied to a content fragment. onCreate runs view setup, then data, then
 * listeners: initListener depends on menuListView from initView and on mFragments from initData,
 * and the position clicked in the menu is used directly as an index into mFragments. The user's
 * cached avatar, when present, opens the personal info screen.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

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

public class MeetingRoomActivity extends BaseFragActivity {
    private static final String TAG = "MeetingRoomActivity";
    public static final int MEETING_ROOM_APP_ID = 19;
    private Effect_shade_ImageView userimage;
    private ListView menuListView;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    /**
     * The order of the add calls sets menu positions 0 and 1, which must stay aligned with the
     * fragment order in initData.
     */
    private List<SlideMenuBean> getMenuBeans() {
        List<SlideMenuBean> menuBeans = new ArrayList<SlideMenuBean>();
        SlideMenuBean allLegworkBean = new SlideMenuBean();

        allLegworkBean.setContent(getString(R.string.all_room));
        allLegworkBean.setDrawable(getResources().getDrawable(R.drawable.menu_all_room));

        SlideMenuBean myLegworkBean = new SlideMenuBean();
        myLegworkBean.setContent(getString(R.string.room_reserve));
        myLegworkBean.setDrawable(getResources().getDrawable(R.drawable.menu_my_reserve));

        menuBeans.add(allLegworkBean);
        menuBeans.add(myLegworkBean);

        return menuBeans;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legwork_layout);
        initVariable();
        initView();
        initData();
        initListener();
    }

    private void initVariable() {
    }

    private void initView() {
        initMenuList();
        initUserImage();
    }

    /**
     * initSlidMenu is called before getSlidChildView, which reads views from the sliding menu;
     * menuAdapter and menu are fields inherited from BaseFragActivity.
     */
    private void initMenuList() {
        initSlidMenu();
        menuListView = (ListView) getSlidChildView(R.id.menu_list);
        menuAdapter = new Menu_Adapter(this, getMenuBeans());
        menuListView.setAdapter(menuAdapter);
        menu.addIgnoredView(findViewById(R.id.content_place));
    }

    private void initUserImage() {
        userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
        AQuery ap = new AQuery(this);
        // Only the cached copy is used; if the avatar is not in the AQuery cache, the image stays
        // unchanged and no click listener is attached.
        Bitmap bm = ap.getCachedImage(GlobalVar.UserInfo.avatar);
        if (bm != null) {
            userimage.setImageBitmap(bm);
            userimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MeetingRoomActivity.this, PersonInfoAct.class);
                    intent.putExtra("isME", true); // 自己
                    startActivityForResult(intent, 0);
                }

            });
        }
    }

    private void initListener() {
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu position is also the fragment index: 0 shows AllRoomFragment and 1
                // shows MyReserveFragment, after which the menu closes to reveal the content.
                menuAdapter.setSelectedItem(position);
                changeFragment(R.id.content_place, mFragments.get(position));
                showContent();
            }

        });
    }

    private void initData() {
        mFragments.add(new AllRoomFragment());
        mFragments.add(new MyReserveFragment());
        // The all-rooms fragment is shown first, matching menu entry 0.
        changeFragment(R.id.content_place, mFragments.get(0));
    }

    protected void showContent() {
        menu.showContent(true);
    }

    protected void showMenu() {
        menu.showMenu(true);
    }

}
