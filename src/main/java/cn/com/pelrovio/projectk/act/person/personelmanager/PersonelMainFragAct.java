/*
 * Hosts one member's record as three swipeable pages (card, position changes and wage changes)
 * under a tab strip, titled with the member name from the launching intent. initViews looks up the
 * pager and tabs, initListener wires the back button, and initData builds the pages from the
 * member_id extra. initData must run after initViews because it uses both of those views.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.memberselect.PagerTab;
import cn.com.pelrovio.projectk.act.memberselect.TabFragmentPagerAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 人事档案
 */
public class PersonelMainFragAct extends FragmentActivity {
	private ViewPager mViewPager;

	private PagerTab mPagerTab;
	
	AQuery mAq;
	
	private ArrayList<Fragment> mSubFragments = new ArrayList<Fragment>();
	
	private List<String> mTitles = new ArrayList<String>();

	private void initData() {
		// Pages and mTitles are matched by index, so a page added here needs its title added at
		// the same position below.
		mSubFragments.add(new PersonelCardFrag(getIntent().getStringExtra("member_id")));
		mSubFragments.add(new PersonelPositionChangeFrag(getIntent().getStringExtra("member_id")));
		mSubFragments.add(new PersonelWageChangeFrag(getIntent().getStringExtra("member_id")));
		mTitles.add("人事卡片");
		mTitles.add("岗位变动");
		mTitles.add("工资变动");
		mViewPager.setAdapter(new TabFragmentPagerAdapter(getSupportFragmentManager(), mSubFragments, mTitles));
		// Setting the limit to the page count keeps every page alive once created, so swiping back
		// does not rebuild a page's view and rerun its request.
		mViewPager.setOffscreenPageLimit(mSubFragments.size());
		mPagerTab.setViewPager(mViewPager);
	}

	private void initListener() {
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}

	private void initViews() {
		((TextView)findViewById(R.id.title_text)).setText(getIntent().getStringExtra("member_name"));
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mPagerTab = (PagerTab) findViewById(R.id.tabs);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.memberselect);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(this);
		initViews();
		initListener();
		initData();
	}

}
