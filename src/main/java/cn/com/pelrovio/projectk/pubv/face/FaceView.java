/*
 * Shows a paged emoji picker: the inflated layout holds a ViewPager of grids, a row of page dots
 * and two buttons that switch between the two image sets from Expressions. initViewPager splits
 * the current set into grids of 23 images plus a trailing delete cell, keeps them in gridViews for
 * mPagerAdapter, and rebuilds the dots. A tap on an image passes its name from the parallel name
 * array to the FaceSelectLinster, and a tap on the delete cell sends a backspace key to the
 * focused view. PagerChangeListener moves the highlighted dot as pages change, and setVisiable
 * shows or hides the picker's parent while toggling the soft keyboard the other way.
 */
package cn.com.pelrovio.projectk.pubv.face;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import cn.pelrovio.mobileoffice.act.R;

import com.example.androidwidgetlibrary.face.Expressions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceView
{
    View mainView;
    Activity act;
    FaceSelectLinster listener;
    ViewPager mViewPager;
    LinearLayout mipagerControl;
    Button defaul,jingdian;
    /**
     * Images per page; each page gets one extra delete cell after them, so a full grid has 24
     * cells.
     */
    private final  int onePageFacesNum = 23;
    /**
     * One grid per page; initViewPager rebuilds it and mPagerAdapter serves it by page index.
     */
    ArrayList<GridView> gridViews = new ArrayList<GridView>();
    /**
     * Parallel arrays: the name at an index belongs to the image at the same index, and both are
     * always replaced together.
     */
    String[] expressionImgNames;
    int[] expressionImgs;

    PagerAdapter mPagerAdapter = new PagerAdapter()
    {
	@Override
	public int getCount()
	{
	    return gridViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
	    return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
	    container.removeView((View) object);
	}

	// Adds the page's grid and returns that grid as the page key, which isViewFromObject matches
	// by identity.
	@Override
	public Object instantiateItem(View container, int position)
	{
	    ((ViewPager) container).addView(gridViews.get(position));
	    return gridViews.get(position);
	}

	/**
	 * 添加这个方法后才可以显示正确的界面
	 */
	public int getItemPosition(Object object)
	{
	    // Reporting every page as gone makes the pager drop and re-create its pages when the data
	    // changes, so grids built for a newly chosen set replace the old ones.
	    return POSITION_NONE;
	}

    };

    public FaceView(Activity act, FaceSelectLinster listener)
    {
	this.act = act;
	this.listener = listener;
	// Inflated without a parent; the caller places it through getContentView.
	mainView = this.act.getLayoutInflater().inflate(R.layout.pub_faceview, null);
	initView();
    }

    private void initView()
    {
	mViewPager = (ViewPager) mainView.findViewById(R.id.faceview_viewpager);
	mipagerControl = (LinearLayout) mainView.findViewById(R.id.faceview_pagecontrol);
	defaul = (Button) mainView.findViewById(R.id.faceview_default);
	jingdian = (Button) mainView.findViewById(R.id.faceview_jingdian);
	
        // The first set is shown at start, matching the default button.
        expressionImgs = Expressions.expressionImgs1;
        expressionImgNames = Expressions.expressionImgNames1;
	
	defaul.setOnClickListener(new View.OnClickListener()
	{
	    
	    @Override
	    public void onClick(View v)
	    {
		 // The arrays must be swapped before initViewPager, which reads them; the chosen button
		 // then gets the highlight colour.
		 expressionImgs = Expressions.expressionImgs1;
	         expressionImgNames = Expressions.expressionImgNames1;
	         initViewPager();
	         defaul.setBackgroundColor(act.getResources().getColor(R.color.deep_gray));
	         jingdian.setBackgroundColor(act.getResources().getColor(R.color.black_deep));
	    }
	});
	
	jingdian.setOnClickListener(new View.OnClickListener()
	{
	    
	    @Override
	    public void onClick(View v)
	    {
		 expressionImgs = Expressions.expressionImgs2;
	         expressionImgNames = Expressions.expressionImgNames2;
	         initViewPager();
	         defaul.setBackgroundColor(act.getResources().getColor(R.color.black_deep));
	         jingdian.setBackgroundColor(act.getResources().getColor(R.color.deep_gray));
	    }
	});
	
	initViewPager();
    }
    
    
    
    
    /**
     * Adds one dot per page and marks the first, because a freshly built pager shows page 0;
     * clearing first stops dots from piling up on each rebuild.
     */
    private void initViewNavigation(int pageCount)
    {
	mipagerControl.removeAllViews();
	for(int i = 0; i < pageCount; i++)
	{
	    ImageView image = new ImageView(act);
	    if(i == 0)
	    {
		image.setImageResource(R.drawable.point_green_p);
	    }
	    else
	    {
		image.setImageResource(R.drawable.point_green);
	    }
	    image.setPadding(10, 0, 10, 0);
	    mipagerControl.addView(image);
	}
    }
    
    
    private void initViewPager()
    {
	
	// Cleared so that switching sets replaces the pages instead of appending to them.
	gridViews.clear();
	
	int i,page,pageCount;
	
	// Rounds the page count up: 50 images give 50 / 23 = 2 with remainder 4, so 3 pages; 46 images
	// give exactly 2; an empty set gives 0 pages.
	if (expressionImgs.length % onePageFacesNum == 0)
	{
	    pageCount = expressionImgs.length / onePageFacesNum;
	}
	else
	{
	    pageCount = ((expressionImgs.length / onePageFacesNum) + 1);
	}
	
	LayoutInflater inflater = LayoutInflater.from(act);
	initViewNavigation(pageCount);
	
	for(page = 0; page < pageCount; page++)
	{
	    List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	    // Every page before the last is full: with 50 images, pages 0 and 1 give 2 - page > 0 and
	    // take 23, and page 2 gives 0 and takes 50 - 46 = 4.
	    int num = expressionImgs.length / onePageFacesNum - page;
	    if(num > 0)
	    {
		num = onePageFacesNum;
	    }
	    else
	    {
		num = expressionImgs.length - page * onePageFacesNum;
	    }
	    for(i = 0; i < num; i++)
	    {
		Map<String, Object> listItem = new HashMap<String, Object>();
		// The image index is page * 23 + i, e.g. page 2, i 3 is image 49.
		listItem.put("image", expressionImgs[page * onePageFacesNum + i]);
		listItems.add(listItem);
	    
	    }
	    // Each page ends with the delete cell, so its position is always count - 1, and the click
	    // handler relies on this.
	    Map<String, Object> map = new HashMap<String, Object>();
	    map.put("image", R.drawable.del_btn_nor);
	    listItems.add(map);
	    
	    SimpleAdapter simpleAdapter = new SimpleAdapter(act, listItems, R.layout.singleexpression,
	            new String[] { "image" }, new int[] { R.id.image });


            GridView gridView = (GridView) inflater.inflate(R.layout.gridview, null);
            gridView.setAdapter(simpleAdapter);
            
            // Captured per page so the listener maps positions into its own page.
            final int currentPage = page;
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {

	        @SuppressWarnings("rawtypes")
            @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
	    		// The last position is the delete cell. It sends a DEL key-down to the focused
	    		// view, which acts as a backspace; with no view focused it does nothing.
	    		if(position == parent.getCount()-1){
	    			if(act.getCurrentFocus() != null){
	    				act.getCurrentFocus().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	    			}
	    		}else{
	    			// Image cells come before the delete cell, so position is below the page's
	    			// image count and page * 23 + position stays inside the name array.
	    			listener.onSelectItem(expressionImgNames[currentPage * onePageFacesNum + position]);
	    		}
	        }
            	
	    });

            gridViews.add(gridView);
            // Attaching the adapter again on each pass makes the pager read gridViews anew; the
            // last pass sees every page.
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setOnPageChangeListener(new PagerChangeListener());
	}

    }



    public static interface FaceSelectLinster
    {
	void onSelectItem(String path);
    }

    public View getContentView()
    {
	return mainView;
    }

    /**
     * The keyboard is the opposite of the picker: GONE shows the keyboard for view, and any other
     * value hides it using view's window token, so view must be non-null.
     */
    public void setVisiable(int visiable, View view)
    {
	
	if(mainView.getParent() != null)
	{
	    ((View)mainView.getParent()).setVisibility(visiable);
	}
	
	InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE); 
	if(visiable == View.GONE)
	{
		imm.showSoftInput(view, 0);
	}
	else
	{
		imm.hideSoftInputFromWindow(view.getWindowToken(),  
                InputMethodManager.HIDE_NOT_ALWAYS);
	}
    }
    
    /**
     * Keeps the dots matched to the current page; it assumes one dot per page, as
     * initViewNavigation builds them.
     */
    class PagerChangeListener implements ViewPager.OnPageChangeListener
    {

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
	    for(int i = 0; i < mipagerControl.getChildCount(); i++)
	    {
		ImageView image = (ImageView) mipagerControl.getChildAt(i);
		if(i == position)
		{
		    image.setImageResource(R.drawable.point_green_p);
		}
		else
		{
		    image.setImageResource(R.drawable.point_green);
		}
	    }
	}

    }

}
