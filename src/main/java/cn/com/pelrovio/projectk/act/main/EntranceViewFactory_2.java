/*
 * Builds a paged grid of function entrances, eight per page, inside a ViewPager with a row of
 * page-indicator dots, and launches the chosen function's activity by class name.
 * getApplicationView must be called before NotifyDataChange, because NotifyDataChange fills
 * applicationView. NotifyDataChange gets the adapter, whose creation rebuilds views, and then
 * makes one dot for each page. currentPage is written by the page listener and read by onClick,
 * where it turns a cell slot into an index in fuctionlist.
 */
package cn.com.pelrovio.projectk.act.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.Main_Function;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import java.util.ArrayList;
import java.util.List;

public class EntranceViewFactory_2 implements View.OnClickListener
{

    /**
     * Index i is shown on page i / 8 in cell i % 8 + 1.
     */
    private List<Main_Function> fuctionlist;
    private Activity            act;
    /**
     * One inflated page per group of up to eight functions; rebuilt by initViews and read by both
     * the pager adapter and the dot row.
     */
    private List<View>          views = new ArrayList<View>();
    private LinearLayout        applicationView;
    /**
     * Set to 0 when the pager is rebuilt and to the selected page afterwards; onClick adds
     * currentPage * 8 to the cell slot.
     */
    private int                 currentPage = 0;
    private Resources           res;
    /**
     * Intent extra key that the daily-weekly launch failure path checks before showing its toast.
     */
    public static final String  NO_START2ACTIVITY = "isTheSetNoStart";

    public EntranceViewFactory_2(Activity context, List<Main_Function> list)
    {
        act = context;
        fuctionlist = list;
        res = act.getResources();
    }

    /**
     * The page count is the ceiling of size / 8: 19 functions give 2 full pages plus 1, so 3
     * pages, and 16 give exactly 2. An empty list gives no pages.
     */
    private List<View> initViews()
    {
        views.clear();
        int viewpageCount = 0;
        if (fuctionlist.size() % 8 == 0)
        {
            viewpageCount = fuctionlist.size() / 8;
        }
        else
        {
            viewpageCount = fuctionlist.size() / 8 + 1;
        }

        String pkgName = act.getPackageName();

        for (int index = 0; index < viewpageCount; index++)
        {
            View view = act.getLayoutInflater().inflate(R.layout.main_centralay, null);
            // Every page fills eight cells except the last, which fills size % 8 cells, or eight
            // when that is 0. For 19 functions the last page fills 3.
            int maxindex = 8;
            if (index == viewpageCount - 1)
            {
                maxindex = fuctionlist.size() % 8;
                if (maxindex == 0)
                {
                    maxindex = 8;
                }
            }
            // Cells are numbered from 1, and their ids are resolved by name with getIdentifier.
            // The function index is index * 8 + j - 1, so page 2, cell 3 maps to 18. Cells past
            // maxindex are not touched here.
            for (int j = 1; j < maxindex + 1; j++)
            {
                ImageView img = (ImageView) view.findViewById(res.getIdentifier("main_centraimg_" + j, "id", pkgName));
                TextView txt = (TextView) view.findViewById(res.getIdentifier("main_centratxt_" + j, "id", pkgName));
                TextView msg = (TextView) view.findViewById(res.getIdentifier("main_centratmsg_" + j, "id", pkgName));

                Main_Function function = fuctionlist.get(index * 8 + j - 1);

                img.setImageResource(function.getF_imageId());
                ((View) img.getParent()).setVisibility(View.VISIBLE);
                ((View) img.getParent()).setOnClickListener(this);
                txt.setText(function.getF_name());

                // The badge shows only when the count string is present and not "0"; otherwise it
                // is removed from the layout.
                if (function.getF_msnNum() != null && !function.getF_msnNum().equals("0"))
                {
                    msg.setText(function.getF_msnNum());
                    msg.setVisibility(View.VISIBLE);

                }
                else
                {
                    msg.setVisibility(View.GONE);
                }
            }
            views.add(view);
        }

        return views;
    }

    /**
     * Rebuilds the whole entrance area from the current list. It clears applicationView and then
     * adds a pager whose height is 180 times the factor GlobalVar.getPx returns, the dot row, and
     * a divider. currentPage is reset to 0 because the new pager opens on its first page.
     */
    public void NotifyDataChange()
    {

        applicationView.removeAllViews();

        final float density = GlobalVar.getPx(act);

        applicationView.setOrientation(LinearLayout.VERTICAL);
        applicationView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams parems = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (180 * density));

        ViewPager viewpage = new ViewPager(act);
        viewpage.setAdapter(getViewPagerAdapter());
        setCurrentPage(0);
        viewpage.setBackgroundColor(act.getResources().getColor(R.color.light_gray));

        final LinearLayout mPagecontrol = new LinearLayout(act);
        mPagecontrol.setBackgroundColor(act.getResources().getColor(R.color.light_gray));
        mPagecontrol.setPadding(0, 0, 0, 5);
        mPagecontrol.setGravity(Gravity.CENTER);
        mPagecontrol.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams pgparems = new LinearLayout.LayoutParams((int) (14 * density), (int) (14 * density));
        pgparems.leftMargin = (int) (10 * density);
        pgparems.rightMargin = (int) (10 * density);

        // One dot per page. The first dot starts with the "_p" drawable, and the others use
        // "pagecontrol" plus a 1-based number, resolved by name. getIdentifier returns 0 when no
        // drawable with that name exists.
        for (int i = 0; i < views.size(); i++)
        {

            ImageView img = new ImageView(act);
            if (i == 0)
            {
                img.setImageResource(R.drawable.pagecontrol1_p);
            }
            else
            {
                img.setImageResource(act.getResources()
                        .getIdentifier("pagecontrol" + (i + 1), "drawable", act.getPackageName()));
            }

            mPagecontrol.addView(img, pgparems);
        }

        applicationView.addView(viewpage, parems);
        applicationView.addView(mPagecontrol);

        ImageView bottomline = new ImageView(act);
        LinearLayout.LayoutParams bottomlineparem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomlineparem.topMargin = (int) (6 * density);

        bottomline.setBackgroundResource(R.drawable.listview_divider);
        LinearLayout ll = new LinearLayout(act);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(act.getResources().getColor(R.color.light_gray));
        ll.addView(bottomline, bottomlineparem);
        applicationView.addView(ll);

        viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Keeps currentPage in step for onClick, then gives the selected dot the "_p"
                // drawable and every other dot the plain one.
                setCurrentPage(position);
                for (int i = 0; i < mPagecontrol.getChildCount(); i++)
                {
                    ImageView img = (ImageView) mPagecontrol.getChildAt(i);
                    if (i == position)
                    {
                        img.setImageResource(act.getResources().getIdentifier("pagecontrol" + (i + 1) + "_p",
                                "drawable", act.getPackageName()));
                    }
                    else
                    {
                        img.setImageResource(act.getResources().getIdentifier("pagecontrol" + (i + 1), "drawable",
                                act.getPackageName()));
                    }
                }
            }
        });

    }

    /**
     * Creates a new container on every call and keeps it in the field, so NotifyDataChange fills
     * only the most recently returned container.
     */
    public LinearLayout getApplicationView()
    {
        applicationView = new LinearLayout(act);
        return applicationView;
    }

    /**
     * 创建 ViewPager 的适配器
     */

    public PagerAdapter getViewPagerAdapter()
    {
        // Creating the adapter rebuilds views as a side effect; the adapter then reads that field
        // live for its count and pages.
        initViews();

        return new PagerAdapter()
        {

            @Override
            public int getCount()
            {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object)
            {
                // POSITION_NONE makes the pager treat every page as changed after a data change,
                // so it instantiates the pages again.
                return POSITION_NONE;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                container.removeView((View) object);

            }

            @Override
            public Object instantiateItem(View container, int position)
            {
                ((ViewPager) container).addView(views.get(position));
                // Pages are prebuilt and reused, so the same View object goes back into the pager
                // each time it is instantiated, and destroyItem just removes it.
                return views.get(position);

            }

        };
    }

    @Override
    public void onClick(View view)
    {
        // Maps the cell id to a 0-based slot, and p stays 0 for any other id. For example, cell 3
        // on page 1 gives 2 + 8 = 10 in fuctionlist.
        int p = 0;
        switch (view.getId())
        {
        case R.id.main_centralay_1:
            p = 0;
            break;
        case R.id.main_centralay_2:
            p = 1;
            break;
        case R.id.main_centralay_3:
            p = 2;
            break;
        case R.id.main_centralay_4:
            p = 3;
            break;
        case R.id.main_centralay_5:
            p = 4;
            break;
        case R.id.main_centralay_6:
            p = 5;
            break;
        case R.id.main_centralay_7:
            p = 6;
            break;
        case R.id.main_centralay_8:
            p = 7;
            break;
        default:
            break;
        }

        Main_Function mf = fuctionlist.get(p + currentPage * 8);

        // The leg-work entrance is refused with a toast when IS_OUTWROK is 0.
        if (mf.getF_invokeTo().equals("cn.com.pelrovio.projectk.act.legwork.LegWorkActivity"))
        {
            if (GlobalVar.UserInfo.IS_OUTWROK == 0)
            {
                Toast.makeText(act, "非外勤人员,不能使用该功能", Toast.LENGTH_LONG).show();
                return;
            }

        }
        else if (mf.getF_invokeTo().equals("cn.com.pelrovio.projectk.act.dailyweekly.DayWeeklyAct"))
        {
            // When junior is 1, the daily-weekly activity is started with subId 21 and the method
            // returns. Otherwise it falls through to the generic launch below.
            if (GlobalVar.UserInfo.junior == 1)
            {
                Intent intent = null;
                try
                {
                    intent = new Intent(act, Class.forName(mf.getF_invokeTo()));
                    intent.putExtra("subId", 21);

                    act.startActivity(intent);
                }
                catch (Exception e)
                {
                    // If Class.forName fails, intent is still null and the toast shows; the toast
                    // is skipped only for an intent carrying NO_START2ACTIVITY set to true.
                    if (intent == null || !intent.getBooleanExtra(NO_START2ACTIVITY, false))
                    {
                        Toast.makeText(act, "尚未安装此插件", Toast.LENGTH_SHORT).show();
                    }
                    e.printStackTrace();
                }
                return;
            }
        }

        // Generic launch: the class is looked up by its stored name, and any exception, such as a
        // missing class or activity, ends in the toast.
        try
        {
            Intent intent = new Intent(act, Class.forName(mf.getF_invokeTo()));
            act.startActivity(intent);
        }
        catch (Exception e)
        {
            Toast.makeText(act, "尚未安装此插件", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    public void setCurrentPage(int currentPage)
    {
        this.currentPage = currentPage;
    }

}
