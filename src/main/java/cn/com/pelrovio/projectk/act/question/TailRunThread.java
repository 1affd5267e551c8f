/*
 * Animates a collapsible header to fully closed or fully open after a drag is released. run starts
 * a background thread that steps headView's height and top padding toward 0 or toward
 * cateGoryLay's measured height every 5 ms. Each height is posted as a message's what, and the
 * handler applies it on its own thread and swaps the fold icon at either end. The sign of the
 * release speed and the current height choose the direction.
 */
package cn.com.pelrovio.projectk.act.question;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.com.pelrovio.projectk.act.R;

public class TailRunThread {

    /**
     * Created with no looper argument, so it runs on the looper of the thread that constructs this
     * object.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            headView.getLayoutParams().height = msg.what;
            headView.setPadding(0, msg.what, 0, 0);
            // The fold icon shows at full height and the unfold icon at 0, and heights in between
            // leave the icon as it is.
            if (msg.what == cateGoryLay.getMeasuredHeight()) {
                handlerView.setImageResource(R.drawable.icon_fold);
            } else if (msg.what == 0) {
                handlerView.setImageResource(R.drawable.icon_unfold);
            }

            Log.v("====msg.what====", msg.what + "");
        }
    };
    private View cateGoryLay;
    private View headView;
    /**
     * Signed release speed: a positive value leads toward collapse, and any other value leads
     * toward expansion.
     */
    private float moveSpeed = 0;
    private ImageView handlerView;

    TailRunThread(View cateGoryLay, View headView, ImageView handlerView, float moveSpeed) {
        this.cateGoryLay = cateGoryLay;
        this.moveSpeed = moveSpeed;
        this.headView = headView;
        this.handlerView = handlerView;
    }

    public void run() {
        new RunThread().start();
    }

    private class RunThread extends Thread {
        /**
         * Read when the thread object is built, on the caller's thread, before start.
         */
        int cateGoryHiegt = cateGoryLay.getMeasuredHeight();
        private int freshDelay = 5;
        /**
         * The line between a slow release and a fling. With a 400 px layout the minimum speed is
         * 0.4 and the normal speed is 2.
         */
        private final float minMoveSpeed = (cateGoryHiegt / 1000f);
        private final float nomalMoveSpeed = (cateGoryHiegt / 200f);
        private int derection = 0;// 0 code down ; 1--code up;

        @Override
        public void run() {
            float alreadyMoved = headView.getMeasuredHeight();

            if (moveSpeed > 0) {
                derection = 1;
            } else {
                derection = 0;
            }
            moveSpeed = Math.abs(moveSpeed);

            float codeMoveDelta = (float) 0.0;

            if (moveSpeed > minMoveSpeed) {
                // Each 5 ms tick moves 25 times the speed. A fling uses its own speed, and a slow
                // release uses the normal speed: for 400 px that is 50 px per tick, so a full
                // close takes 8 ticks.
                codeMoveDelta = freshDelay * moveSpeed * 5;
            } else {
                codeMoveDelta = freshDelay * nomalMoveSpeed * 5;
            }

            // Collapses when released slowly below half height or flung with positive speed.
            if ((moveSpeed < minMoveSpeed && alreadyMoved < cateGoryHiegt / 2) || (moveSpeed > minMoveSpeed && derection == 1)) {
                Log.v("====向上moveSpeed===minMoveSpeed=", moveSpeed + "===========" + minMoveSpeed);
                while (alreadyMoved - codeMoveDelta > 0) {
                    try {
                        Thread.sleep(freshDelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    alreadyMoved -= codeMoveDelta;
                    mHandler.sendEmptyMessage((int) alreadyMoved);
                }

                // The loop stops before overshooting, so this final message lands the header
                // exactly on 0.
                mHandler.sendEmptyMessage(0);
            } else if ((moveSpeed < minMoveSpeed && alreadyMoved < cateGoryHiegt && alreadyMoved > cateGoryHiegt / 2) || (moveSpeed > minMoveSpeed && derection == 0)) {
                Log.v("====向下moveSpeed===minMoveSpeed=", moveSpeed + "===========" + minMoveSpeed);
                while (alreadyMoved + codeMoveDelta < cateGoryHiegt) {

                    try {
                        Thread.sleep(freshDelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    alreadyMoved += codeMoveDelta;
                    mHandler.sendEmptyMessage((int) alreadyMoved);

                }
                mHandler.sendEmptyMessage(cateGoryHiegt);

            } else if (alreadyMoved > cateGoryHiegt && ((moveSpeed > minMoveSpeed && derection == 0) || moveSpeed < minMoveSpeed)) {
                Log.v("====超出向上moveSpeed===minMoveSpeed=", moveSpeed + "===========" + minMoveSpeed);
                while (alreadyMoved - codeMoveDelta > cateGoryHiegt) {

                    try {
                        Thread.sleep(freshDelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    alreadyMoved -= codeMoveDelta;
                    mHandler.sendEmptyMessage((int) alreadyMoved);
                }

                mHandler.sendEmptyMessage(cateGoryHiegt);
            }

            super.run();

        }
    }

}
