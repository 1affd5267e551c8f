/*
 * Static animation helpers for expandable list rows: height animations drive a view's layout
 * height frame by frame, plus a rotation for an indicator. Collapse and expand both restore
 * WRAP_CONTENT when they finish so the view sizes itself normally afterwards.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;

/**
 * 数值动画的辅助方法。
 */
public class ValueAnimator {

	/**
	 * 列表项中可展开区域的展开/收起动画。
	 */
	public static class ExpandCollapsHelper {

		private static final int DURATION = 200;

		/**
		 * 高度从当前值收到 0，结束后隐藏
		 */
		public static void collapsAnimate(final View view) {
			int height = view.getHeight();
			android.animation.ValueAnimator animator = createHeightAnimator(view, height, 0);
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Hiding first and then resetting the height means the collapsed view takes no
					// space yet sizes to its content when shown again.
					view.setVisibility(View.GONE);
					view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
			});
			animator.start();
		}

		/**
		 * 显示并把高度从 0 展开到内容高度，展开后让列表滚动到能看见展开的区域
		 */
		public static void expandAnimate(final View view, final AbsListView listView) {
			view.setVisibility(View.VISIBLE);
			// Measuring with the parent's width as limit and unbounded height gives the full
			// content height before the view has been laid out visible.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(),
					View.MeasureSpec.AT_MOST);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(widthSpec, heightSpec);
			final int height = view.getMeasuredHeight();
			android.animation.ValueAnimator animator = createHeightAnimator(view, 0, height);
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					int[] location = new int[2];
					view.getLocationInWindow(location);
					int[] listLocation = new int[2];
					listView.getLocationInWindow(listLocation);
					// Pixels of the expanded view below the list's bottom edge; e.g. view top 900,
					// height 200, list top 100 and height 900 gives 1100 - 1000 = 100, scrolled
					// over 200 ms.
					int overflow = location[1] + height - (listLocation[1] + listView.getHeight());
					if (overflow > 0) {
						listView.smoothScrollBy(overflow, DURATION);
					}
				}
			});
			animator.start();
		}

		/**
		 * 绕自身中心旋转，停在结束角度
		 */
		public static RotateAnimation createRotateAnimition(int fromDegrees, int toDegrees) {
			RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(DURATION);
			// Keeps the end angle after the animation ends instead of snapping back.
			rotate.setFillAfter(true);
			return rotate;
		}

		private static android.animation.ValueAnimator createHeightAnimator(final View view, int from, int to) {
			android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofInt(from, to);
			animator.setDuration(DURATION);
			animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(android.animation.ValueAnimator animation) {
					view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
					// Changing LayoutParams alone does not re-lay out the view, so each frame
					// requests layout.
					view.requestLayout();
				}
			});
			return animator;
		}
	}
}
