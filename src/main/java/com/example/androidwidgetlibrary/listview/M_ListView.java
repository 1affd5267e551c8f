/*
 * A ListView with a pull-down header for refreshing and a pull-up footer for loading more, driven
 * by a small touch state machine. onScroll records the first visible item and whether the last
 * item is in view. onTouchEvent uses those values to choose the header or the footer (state_load),
 * moves the shared state through DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING, and
 * stretches the chosen view's padding with the drag. On release in RELEASE_To_REFRESH,
 * onRefreshComplete runs the matching listener's exucte on a worker thread, then sets state back
 * to DONE and redraws that view. The two changeXViewByState methods only turn the current state
 * into visibility, text and arrow animation, so state must be assigned before they are called.
 */
package com.example.androidwidgetlibrary.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.androidwidgetlibrary.R;

import java.util.Date;

/**
 * 类似qq下拉刷新，上拉加载的ListView
 */
public class M_ListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Integer divisor from finger travel to padding change: a 90 px drag moves the padding by 30
     * px, and a 2 px drag moves it by 0.
     */
    private static final int RATIO = 3;// 界面上偏移距离与实际的padding的距离的比例
    private static final int RELEASE_To_REFRESH = 0;
    private static final int PULL_To_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;
    private static final int LOADING = 4;
    /**
     * One state value serves both header and footer; state_load tells which of the two it
     * currently describes.
     */
    private int state = DONE;
    /**
     * True once touchScreen_Y holds the start point of the current gesture; ACTION_UP clears it so
     * the next gesture records a new one.
     */
    private boolean isRecored;
    private LayoutInflater inflater;
    private LinearLayout headView;
    private LinearLayout footerView;
    private TextView tipsTextview;
    private TextView tipsTextview_foot;
    private TextView lastUpdatedTextView;
    private ImageView arrowImageView;
    private ImageView arrowImageView_foot;
    private ProgressBar progressBar;
    private ProgressBar progressBar_foot;
    private int touchScreen_Y;                    //单击点时候的Y坐标
    private int firstItemIndex;                //此屏幕第一个可见的item的编号
    /**
     * Largest visible-item count seen so far; inited_max_itemMum is the total item count taken at
     * the moment this maximum was last reached or matched.
     */
    private int inited_diplayItemNum = 0;
    private int inited_max_itemMum = 0;
    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;
    /**
     * Set when the header moves from PULL_To_REFRESH to RELEASE_To_REFRESH, so the next return to
     * PULL_To_REFRESH plays the reverse arrow animation once; isBack_foot does the same for the
     * footer.
     */
    private boolean isBack;
    private boolean isBack_foot;
    //    由用户设计的
    private boolean isRefreshable = true;
    private boolean isLoadMoreabale = false;
    /**
     * Recomputed on every onScroll; together with firstItemIndex == 0 it decides whether a touch
     * may start a pull gesture.
     */
    private boolean isSeeTheFinalItem = false;
    private onheaderreshListener headerlistener;
    private onfooterreshListener footerlistener;
    private String str_isFreshing = "正在刷新...";
    private String str_isFreshed = "刷新完成";
    private String str_isPreFresh = "释放  刷新";
    private String str_lasttime = "上次更新：";
    private String str_isLoadingmore = "正在加载...";
    private String str_isPreLoadmore = "释放  加载更多";
    /**
     * Natural heights measured in init; the drag thresholds compare the scaled drag distance
     * against these.
     */
    private int headContentHeight;
    private int footContentHeight;
    /**
     * Zero until the first pull begins, meaning neither view; set to state_load_head or
     * state_load_foot when a drag leaves DONE or by setFirstLoading, and kept until the next pull
     * picks again.
     */
    private int state_load;
    private static final int state_load_head = 1;
    private static final int state_load_foot = 2;

    public M_ListView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Reads each text from XML attributes and falls back to the built-in text when an attribute is
     * absent; here load-more defaults to true, while the one-argument constructor keeps the field
     * default of false.
     */
    public M_ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.mlistview);
        str_isFreshing = t.getString(R.styleable.mlistview_mlv_refreshingText);
        str_isFreshing = str_isFreshing == null ? "正在刷新..." : str_isFreshing;
        str_isFreshed = t.getString(R.styleable.mlistview_mlv_refreshedText);
        str_isFreshed = str_isFreshed == null ? "刷新完成" : str_isFreshed;
        str_isPreFresh = t.getString(R.styleable.mlistview_mlv_pullToRefreshText);
        str_isPreFresh = str_isPreFresh == null ? "释放  刷新" : str_isPreFresh;
        str_lasttime = t.getString(R.styleable.mlistview_mlv_lastUpdatedText);
        str_lasttime = str_lasttime == null ? "上次更新：" : str_lasttime;
        str_isLoadingmore = t.getString(R.styleable.mlistview_mlv_loadingMoreText);
        str_isLoadingmore = str_isLoadingmore == null ? "正在加载..." : str_isLoadingmore;
        str_isPreLoadmore = t.getString(R.styleable.mlistview_mlv_pullToLoadMoreText);
        str_isPreLoadmore = str_isPreLoadmore == null ? "释放  加载更多" : str_isPreLoadmore;
        isLoadMoreabale = t.getBoolean(R.styleable.mlistview_mlv_loadMoreable, true);
        isRefreshable = t.getBoolean(R.styleable.mlistview_mlv_refreshable, true);
        // init runs after the strings are read so the initial header and footer tips show the
        // custom texts.
        init(context);
    }

    /**
     * Footer twin of changeHeaderViewByState, using the footer widgets and the load-more texts,
     * with no last-updated line.
     */
    private void changeFootViewByState() {
        switch (state) {
            case RELEASE_To_REFRESH:
                arrowImageView_foot.setVisibility(View.VISIBLE);
                progressBar_foot.setVisibility(View.GONE);
                tipsTextview_foot.setVisibility(View.VISIBLE);

                arrowImageView_foot.clearAnimation();
                arrowImageView_foot.startAnimation(animation);

                tipsTextview_foot.setText(str_isPreLoadmore);
                break;
            case PULL_To_REFRESH:
                progressBar_foot.setVisibility(View.GONE);
                tipsTextview_foot.setVisibility(View.VISIBLE);

                arrowImageView_foot.clearAnimation();
                arrowImageView_foot.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (isBack_foot) {
                    isBack_foot = false;
                    arrowImageView_foot.clearAnimation();
                    arrowImageView_foot.startAnimation(reverseAnimation);
                }
                break;
            case REFRESHING:
                // Zero padding shows the whole footer while loading runs.
                footerView.setPadding(0, 0, 0, 0);
                progressBar_foot.setVisibility(View.VISIBLE);
                arrowImageView_foot.clearAnimation();
                arrowImageView_foot.setVisibility(View.GONE);
                tipsTextview_foot.setText(str_isLoadingmore);
                break;
            case DONE:
                // Negative top padding pushes the footer content out of view again.
                footerView.setPadding(0, -1 * headContentHeight, 0, 0);
                progressBar_foot.setVisibility(View.GONE);
                arrowImageView_foot.clearAnimation();
                arrowImageView_foot.setImageResource(R.drawable.m_listview_arrow);
                tipsTextview_foot.setText(str_isPreLoadmore);
                break;
            default:
                break;
        }
    }

    /**
     * 根据当前的状态来进行界面的更新
     */
    private void changeHeaderViewByState() {
        // PULL_To_REFRESH only animates the arrow back when isBack says the previous state was
        // RELEASE_To_REFRESH; otherwise the arrow just stays visible.
        switch (state) {
            case RELEASE_To_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextview.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);

                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(animation);

                tipsTextview.setText(str_isPreFresh);
                break;
            case PULL_To_REFRESH:
                progressBar.setVisibility(View.GONE);
                tipsTextview.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);

                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // 是由RELEASE_To_REFRESH状态转变来的
                if (isBack) {
                    isBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(reverseAnimation);
                }
                break;
            case REFRESHING:
                // Zero padding pins the header fully open while refreshing.
                headView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextview.setText(str_isFreshing);
                lastUpdatedTextView.setVisibility(View.GONE);
                break;
            case DONE:
                // Top padding of minus the measured height hides the header again.
                headView.setPadding(0, -1 * headContentHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.m_listview_arrow);
                tipsTextview.setText(str_isFreshed);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Builds header and footer, measures their natural heights, collapses each with a negative
     * bottom padding, adds them as non-selectable list views, and prepares the two arrow
     * rotations.
     */
    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        headView = (LinearLayout) inflater.inflate(R.layout.m_listview_head, null);
        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
        tipsTextview.setText(str_isPreFresh);
        lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
        lastUpdatedTextView.setText("");
        // The views are not laid out yet, so an UNSPECIFIED measure is needed before
        // getMeasuredHeight returns a usable height.
        headView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        headContentHeight = headView.getMeasuredHeight();
        headView.setPadding(0, 0, 0, -1 * headContentHeight);
        headView.invalidate();
        addHeaderView(headView, null, false);
        footerView = (LinearLayout) inflater.inflate(R.layout.m_listview_footer, null);
        // The footer layout reuses the header's view ids, so the same lookups find its arrow,
        // progress bar and tip text.
        arrowImageView_foot = (ImageView) footerView.findViewById(R.id.head_arrowImageView);
        progressBar_foot = (ProgressBar) footerView.findViewById(R.id.head_progressBar);
        tipsTextview_foot = (TextView) footerView.findViewById(R.id.head_tipsTextView);
        tipsTextview_foot.setText(str_isPreLoadmore);
        footerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        footContentHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, 0, 0, -1 * footContentHeight);
        footerView.invalidate();
        addFooterView(footerView, null, false);
        // Registers itself so onScroll keeps firstItemIndex and isSeeTheFinalItem current for
        // onTouchEvent.
        setOnScrollListener(this);
        // Flips the arrow by -180 degrees about its centre in 250 ms; setFillAfter keeps it
        // flipped, and reverseAnimation turns it back in 200 ms.
        animation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);
        reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
    }

    // 在后台执行监听器的加载任务，完成后恢复头部或尾部界面
    private void onRefreshComplete() {
        // exucte runs in doInBackground on a worker thread, and onPostExecute runs afterwards on
        // the UI thread, so listeners must not touch views inside exucte.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                // With no listener set nothing is loaded, but onPostExecute still resets the state
                // and the view.
                if (state_load == state_load_head) {
                    if (headerlistener != null) {
                        headerlistener.exucte();
                    }
                } else if (state_load == state_load_foot) {
                    if (footerlistener != null) {
                        footerlistener.exucte();
                    }
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                Log.e("===========22222=====", "sssssssssss");
                // State is reset before the view update because the change methods read it.
                state = DONE;
                if (state_load == state_load_head) {
                    lastUpdatedTextView.setText(str_lasttime + new Date().toLocaleString());
                    changeHeaderViewByState();
                } else if (state_load == state_load_foot) {
                    changeFootViewByState();
                }
            }
        }.execute();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // An IndexOutOfBoundsException thrown while drawing children is logged and that frame's
        // drawing is dropped instead of crashing.
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            Log.e("=============!!!!!!!!!=================", e.toString());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount,
                         int totalItemCount) {
        // Example: the first call has 8 visible of 30, so both are stored; a later call with 7
        // visible keeps them. At first item 22, 8 + 22 = 30 >= 30, so the final item counts as
        // seen.
        if (inited_diplayItemNum <= visibleItemCount) {
            inited_diplayItemNum = visibleItemCount;
            inited_max_itemMum = totalItemCount;
        }
        if (inited_diplayItemNum + firstVisiableItem >= inited_max_itemMum) {
            isSeeTheFinalItem = true;
        } else {
            isSeeTheFinalItem = false;
        }
        firstItemIndex = firstVisiableItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A start point is only taken when the list is at its top or shows its last item.
                if ((firstItemIndex == 0 || isSeeTheFinalItem) && !isRecored) {
                    isRecored = true;
                    touchScreen_Y = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The two ifs run in order: a PULL_To_REFRESH release becomes DONE and collapses
                // the view, so the second if skips it; only RELEASE_To_REFRESH starts loading.
                if (state != REFRESHING && state != LOADING) {
                    if (state_load == state_load_head) {
                        if (state == PULL_To_REFRESH) {
                            state = DONE;
                            changeHeaderViewByState();
                        }
                        if (state == RELEASE_To_REFRESH) {
                            state = REFRESHING;
                            changeHeaderViewByState();
                            onRefreshComplete();
                        }
                    } else if (state_load == state_load_foot) {
                        if (state == PULL_To_REFRESH) {
                            state = DONE;
                            changeFootViewByState();
                        }
                        if (state == RELEASE_To_REFRESH) {
                            state = REFRESHING;
                            changeFootViewByState();
                            onRefreshComplete();
                        }
                    }
                }
                // Per-gesture flags are cleared on every release, whatever the state.
                isRecored = false;
                isBack = false;
                isBack_foot = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int tempY = (int) event.getY();
                // A gesture that began mid-list gets its start point here once scrolling reaches
                // the top or the end.
                if (!isRecored && (firstItemIndex == 0 || isSeeTheFinalItem)) {
                    isRecored = true;
                    touchScreen_Y = tempY;
                }
                if (state != REFRESHING && isRecored && state != LOADING) {
                    // 可以松手刷新的状态
                    if (state == RELEASE_To_REFRESH) {
                        if (state_load == state_load_head) {
                            // Moves within 20 px of the start (50 px for the footer) return at
                            // once, leaving state and padding untouched.
                            if (Math.abs(touchScreen_Y - tempY) <= 20)
                                return super.onTouchEvent(event);
                            // Keeps the list at its top while the header is being pulled.
                            setSelection(0);
                            // Example with headContentHeight 60: a 150 px drag gives 50 < 60, back
                            // to PULL_To_REFRESH; dragging back above the start point gives DONE.
                            if (((tempY - touchScreen_Y) / RATIO < headContentHeight)
                                    && (tempY - touchScreen_Y) > 0) {
                                state = PULL_To_REFRESH;
                                changeHeaderViewByState();
                            } else if (tempY - touchScreen_Y <= 0) {
                                state = DONE;
                                changeHeaderViewByState();
                            }
                        } else if (state_load == state_load_foot) {
                            if (Math.abs(touchScreen_Y - tempY) <= 50)
                                return super.onTouchEvent(event);
                            // Keeps the list at its end while the footer is being pulled.
                            setSelection(inited_max_itemMum);
                            if (((touchScreen_Y - tempY) / RATIO < footContentHeight)
                                    && (touchScreen_Y - tempY) > 0) {
                                state = PULL_To_REFRESH;
                                changeFootViewByState();
                            } else if (touchScreen_Y - tempY <= 0) {
                                state = DONE;
                                changeFootViewByState();
                            }
                        }
                    }
                    // 拉动距离尚未达到刷新条件的状态
                    if (state == PULL_To_REFRESH) {
                        if (state_load == state_load_head) {
                            if (Math.abs(touchScreen_Y - tempY) <= 20)
                                return super.onTouchEvent(event);
                            setSelection(0);
                            // Example with headContentHeight 60: a 180 px drag gives 60 >= 60, so
                            // the header turns to RELEASE_To_REFRESH.
                            if ((tempY - touchScreen_Y) / RATIO >= headContentHeight) {
                                state = RELEASE_To_REFRESH;
                                isBack = true;
                                changeHeaderViewByState();
                            } else if (tempY - touchScreen_Y <= 0) {
                                state = DONE;
                                changeHeaderViewByState();
                            }
                        } else if (state_load == state_load_foot) {
                            if (Math.abs(touchScreen_Y - tempY) <= 50)
                                return super.onTouchEvent(event);
                            setSelection(inited_max_itemMum);
                            // Same threshold for the footer, measured upward: a 180 px upward drag
                            // with footContentHeight 60 reaches it.
                            if ((touchScreen_Y - tempY) / RATIO >= footContentHeight) {
                                state = RELEASE_To_REFRESH;
                                isBack_foot = true;
                                changeFootViewByState();
                            } else if (touchScreen_Y - tempY <= 0) {
                                state = DONE;
                                changeFootViewByState();
                            }
                        }
                    }
                    // 完成刷新或者未刷新，判断是下拉刷新还是上拉加载
                    if (state == DONE) {
                        // Downward drag at the first item picks the header if refreshing is
                        // enabled; upward drag with the last item visible picks the footer if
                        // loading more is enabled.
                        if (tempY - touchScreen_Y > 0 && firstItemIndex == 0 && isRefreshable) {
                            state_load = state_load_head;
                            state = PULL_To_REFRESH;
                            changeHeaderViewByState();
                        } else if ((touchScreen_Y - tempY > 0) && isSeeTheFinalItem && isLoadMoreabale) {
                            state_load = state_load_foot;
                            state = PULL_To_REFRESH;
                            changeFootViewByState();
                        }
                    }
                    // 开始初始化刷新时需要的界面
                    if (state == PULL_To_REFRESH) {
                        if (state_load == state_load_head) {
                            // Example with height 60 and a 90 px drag: -60 + 30 = -30, so half of
                            // the header shows.
                            headView.setPadding(0, -1 * headContentHeight
                                    + (tempY - touchScreen_Y) / RATIO, 0, 0);
                        } else if (state_load == state_load_foot) {
                            footerView.setPadding(0, -1 * footContentHeight
                                    + (touchScreen_Y - tempY) / RATIO, 0, 0);
                        }
                    }
                    // 可以刷新或松手的状态
                    if (state == RELEASE_To_REFRESH) {
                        if (state_load == state_load_head) {
                            // Same formula as in PULL_To_REFRESH, so the view keeps growing past
                            // full height as the drag continues.
                            headView.setPadding(0, (tempY - touchScreen_Y) / RATIO
                                    - headContentHeight, 0, 0);
                        } else if (state_load == state_load_foot) {
                            footerView.setPadding(0, (touchScreen_Y - tempY) / RATIO
                                    - footContentHeight, 0, 0);
                        }
                    }
                }
                break;
        }
        // Every event also reaches the ListView so normal scrolling goes on during a pull.
        return super.onTouchEvent(event);
    }

    /**
     * Starts a header refresh without a gesture: shows the refreshing header and runs the header
     * listener through onRefreshComplete.
     */
    public void setFirstLoading() {
        state_load = state_load_head;
        state = REFRESHING;
        changeHeaderViewByState();
        onRefreshComplete();
    }

    /**
     * Read only when a drag starts from DONE, so changing it does not stop a pull already in
     * progress.
     */
    public void setLoadMoreAble(boolean bool) {
        isLoadMoreabale = bool;
    }

    /**
     * Read only when a drag starts from DONE, like the load-more flag.
     */
    public void setRefreshAble(boolean bool) {
        isRefreshable = bool;
    }

    public void setonFooterFreshListener(onfooterreshListener listener) {
        footerlistener = listener;
    }

    public void setonHeaderFreshListener(onheaderreshListener listener) {
        headerlistener = listener;
    }

    /**
     * Its exucte is called on the worker thread of onRefreshComplete, never on the UI thread.
     */
    public interface onheaderreshListener {
        /** 头部加载数据的方法 */
        void exucte();
    }

    /**
     * Same contract as the header listener, called after a footer pull is released.
     */
    public interface onfooterreshListener {
        /** 尾部加载数据的方法 */
        void exucte();
    }
}
