/*
 * A TextView that shows text with animated emotes and offers to copy its text on long press.
 * insertGif converts the string into image spans through ExpressionUtil, filling a list of
 * drawables. A background thread, started when the view is attached, steps that list every 150 ms
 * while the window has focus and then invalidates the view. Detaching or calling destroy() clears
 * mThread, which ends the loop, and the per-view cache keeps one drawable per resource across
 * calls. Touch handling tints a plain background grey while a press lasts over 400 ms.
 */
package com.example.androidwidgetlibrary.face;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.androidwidgetlibrary.R;
import com.example.androidwidgetlibrary.dialog.M_Dialog;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 自定义TextView类，显示动画表情
 * <p/>
 * <p/>
 * 继承自TextView;
 */

public class MyTextViewEx extends TextView implements Runnable {
    private final int TICK_DELAY = 150;

    private Context context = null;

    /**
     * Volatile because destroy() on the UI thread can null it while the animation thread reads it.
     */
    private volatile Vector<GifDrawalbe> drawables;
    private Hashtable<Integer, GifDrawalbe> cache;


    public MyTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.drawables = new Vector<GifDrawalbe>();
        this.cache = new Hashtable<Integer, GifDrawalbe>();
        // Only this constructor keeps the background and enables long-click copying. Highlight
        // colours are applied only when background is null.
        background=this.getBackground();
        if (isEnabled())
            setLongClickrue();
    }

    public MyTextViewEx(Context context) {
        super(context);
        this.context = context;
        this.drawables = new Vector<GifDrawalbe>();
        this.cache = new Hashtable<Integer, GifDrawalbe>();
    }

    /**
     * This flag is static and shared by all instances. Clearing it stops every loop; destroy()
     * stops only this instance's thread.
     */
    public static volatile boolean mRunning = true;

    private volatile Thread mThread;
    private volatile boolean mDestroyed = false;

    private void startAnimation() {
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts a thread only when none is running, so re-attaching after a detach starts a fresh
        // one, while a destroyed view never restarts.
        if (!mDestroyed && mThread == null)
            startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The running loop compares mThread with itself, so clearing it makes that thread exit
        // after its current tick.
        mThread = null;
        super.onDetachedFromWindow();
    }


    private void sleep() {
        try {
            Thread.sleep(TICK_DELAY);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public void destroy() {
        mDestroyed = true;
        mThread = null;
        drawables.clear();
        drawables = null;
    }

    @Override
    public void run() {
        final Thread self = Thread.currentThread();
        // Both the shared static flag and thread identity must hold, so a thread replaced by a
        // newer one also stops.
        while (mRunning && mThread == self) {
            if (super.hasWindowFocus()) {
                // Copied to a local so that destroy() nulling the field does not affect this pass;
                // locking the Vector keeps its synchronized clear() from running during the loop.
                final Vector<GifDrawalbe> list = drawables;
                if (list != null) {
                    synchronized (list) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).run();
                        }
                    }
                }
                // postInvalidate is used because this runs off the UI thread.
                this.postInvalidate();
            }
            sleep();
        }
    }

    public void insertGif(String html) {
        if (this.drawables.size() > 0)
            this.drawables.clear();
        // A space is appended before parsing, so the displayed text always ends with one.
        setText(ExpressionUtil.getExpressionString(context, html + " ", cache, drawables));

    }


    private Drawable background;
    private long clicktime = 0;

    private void setLongClickrue() {
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (background == null)
                    MyTextViewEx.this.setBackgroundColor(getResources().getColor(R.color.deep_gray));
                exitDialog();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        } else {
            long current = System.currentTimeMillis();
            Log.e("==================", "==============");
            // Example: ACTION_DOWN at 1000 ms sets clicktime; a move event at 1450 ms sees 450 >
            // 400 and paints the grey press colour. A clicktime of 0 means no press is in
            // progress.
            if (current - clicktime > 400 && clicktime != 0) {
                if (background == null)
                    this.setBackgroundColor(getResources().getColor(R.color.deep_gray));
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    clicktime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    // Up and cancel reset clicktime so later events do not repeat the tint.
                    clicktime = 0;
                    if (background == null)
                        this.setBackgroundColor(getResources().getColor(R.color.transparent));
                case MotionEvent.ACTION_CANCEL:
                    clicktime = 0;
                    if (background == null)
                        this.setBackgroundColor(getResources().getColor(R.color.transparent));
                    break;
            }

            return super.onTouchEvent(event);
        }

    }

    public void exitDialog() {
        final M_Dialog dialog = new M_Dialog(this.getContext());
        dialog.setTitle("提示");
        dialog.setMessage("复制文本到剪贴板!");
        dialog.setOK("确定",
                new M_Dialog.M_DialogClick() {
                    @SuppressLint("NewApi")
                    @Override
                    public void click(Dialog dialog, View view) {
                        dialog.dismiss();
                        ClipboardManager cmb = (ClipboardManager) MyTextViewEx.this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // getText() returns the spanned text, so each emote is copied as its code
                        // letters and digits rather than an image.
                        cmb.setText(MyTextViewEx.this.getText().toString());
                    }
                });
        dialog.setCancel("取消",
                new M_Dialog.M_DialogClick() {
                    @Override
                    public void click(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}
