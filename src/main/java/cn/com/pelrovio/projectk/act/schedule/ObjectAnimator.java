/*
 * Thin wrapper that hands every call to one framework ObjectAnimator built by ofFloat; setDuration
 * returns this so it can be chained before start.
 */
package cn.com.pelrovio.projectk.act.schedule;

/**
 * 属性动画：按属性名（如 "rotation"）在给定的值之间改变目标对象的属性，由系统属性动画执行。
 */
public class ObjectAnimator {

	private final android.animation.ObjectAnimator mAnimator;

	private ObjectAnimator(android.animation.ObjectAnimator animator) {
		mAnimator = animator;
	}

	public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
		// With a single value the framework animator starts from the property's current value.
		return new ObjectAnimator(android.animation.ObjectAnimator.ofFloat(target, propertyName, values));
	}

	public ObjectAnimator setDuration(long duration) {
		mAnimator.setDuration(duration);
		return this;
	}

	public void start() {
		mAnimator.start();
	}

	/**
	 * 从当前位置反向播放到起点
	 */
	public void reverse() {
		mAnimator.reverse();
	}
}
