/*
 * Shows a tabbed screen for picking colleagues and returns the picks to the caller as a set of
 * SortModel under "selectMembers". onCreate reads three flags and an optional "Members" list from
 * the launching intent, then runs initViews, initData and initListener in that order, because
 * initData and initListener use the views that initViews finds. initData chooses which fragments
 * and tab titles to show. The fragments read mIsMutilChoice and members straight from this
 * activity by casting getActivity(). In multi-choice mode the confirm button merges every tab's
 * selection before finishing.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ActMemberSelect extends FragmentActivity
{
    private ViewPager mViewPager;
    private TextView  mHeadTitle;
    private ImageButton mHeadRight;
    /**
     * Read by the fragments through a cast to this activity, so it must be set before they are
     * created.
     */
    protected boolean mIsMutilChoice = false;
    protected boolean mChoseExternal = false;
    /**
     * Defaults to true and only has an effect in multi-choice mode, where it adds the department
     * and group tabs.
     */
    protected boolean is_select_depart=true;
    public static final String MULTI_CHOICE_KEY = "isMultiChoice";
    public static final String CHOSE_EXTERNAL_KEY = "chose_external";
    public static final String IS_SELECT_DEPART="is_select_depart";
    /**
     * Merges the selections of all tabs, so a member picked on two tabs counts once, as far as
     * SortModel's equals and hashCode allow.
     */
    private HashSet<SortModel> mAllDatas = new HashSet<SortModel>();
    /**
     * Members handed in by the launcher under "Members", or null when that extra is absent.
     * AllPeopleFragment shows this list instead of loading from the cache or the network.
     */
    protected ArrayList<SortModel> members;
    private List<String>          mTitles = new ArrayList<String>();
    private PagerTab              mPagerTab;
    private ArrayList<Fragment>   mSubFragments = new ArrayList<Fragment>();

    private void initData()
    {

        // Single-choice mode has one tab and no confirm button, because tapping a row in
        // AllPeopleFragment returns at once.
        if(!mIsMutilChoice)
        {
            findViewById(R.id.tabs).setVisibility(View.GONE);
            mHeadRight.setVisibility(View.INVISIBLE);
            mTitles.add("成员");
            mSubFragments.add(AllPeopleFragment.newInstance(mIsMutilChoice));
        }
        else
        {
            mHeadRight.setVisibility(View.VISIBLE);
            mHeadRight.setImageResource(R.drawable.button_ensure_xml);
            mSubFragments.add(AllPeopleFragment.newInstance(mIsMutilChoice));
            mTitles.add("成员");

            // Titles are added together with their fragments, so index i in mTitles names the
            // fragment at index i in mSubFragments.
            if(is_select_depart)
            {
                mSubFragments.add(DepartmentFragment.newInstance());
                mSubFragments.add(GroupFragment.newInstance());
                mTitles.add("部门");
                mTitles.add("群组");
            }
            
            if(mChoseExternal)
            {
                mTitles.add("外部联系人");
                mSubFragments.add(SelectContackExternalFragment.newInstance());
            }
        }
        mViewPager.setAdapter(new TabFragmentPagerAdapter(getSupportFragmentManager(),
                mSubFragments, mTitles));
        // Keeps every tab alive even when it is off screen, because the confirm handler reads the
        // selections of all the fragments, not only the visible one.
        mViewPager.setOffscreenPageLimit(mSubFragments.size());
        mPagerTab.setViewPager(mViewPager);
    }

    private void initListener()
    {
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mHeadRight.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                // The set is a field, so it is emptied first to return only the current
                // selections.
                mAllDatas.clear();
                for(Fragment fragment : mSubFragments)
                {
                    // Every entry in mSubFragments must extend SelectBaseFragment. Adding any
                    // other kind of fragment would throw ClassCastException here.
                    mAllDatas.addAll(((SelectBaseFragment)fragment).getSelectDatas());
                }

                Intent intent = new Intent();
                // HashSet is Serializable, so it travels in the intent through the Serializable
                // putExtra overload.
                intent.putExtra("selectMembers", mAllDatas);
                setResult(RESULT_OK, intent);
                finish();

            }
        });
    }

    private void initViews()
    {
        mHeadTitle = (TextView)findViewById(R.id.title_text);
        mHeadRight = (ImageButton)findViewById(R.id.title_right);
        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        mPagerTab = (PagerTab)findViewById(R.id.tabs);
        mHeadTitle.setText("选择同事");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.memberselect);
        super.onCreate(savedInstanceState);
        Bundle intent = getIntent().getExtras();
        // With no extras at all, the defaults are single choice, no external contacts and
        // department tabs on.
        mIsMutilChoice = intent != null ? intent.getBoolean(MULTI_CHOICE_KEY, false) : false;
        mChoseExternal = intent != null ? intent.getBoolean(CHOSE_EXTERNAL_KEY, false) : false;
        is_select_depart=intent !=null ? intent.getBoolean(IS_SELECT_DEPART, true) : true;
        // An unchecked cast. It stays null when the launcher sent no "Members" extra.
        members = (ArrayList<SortModel>)getIntent().getSerializableExtra("Members");
        initViews();
        initData();
        initListener();
    }

}
