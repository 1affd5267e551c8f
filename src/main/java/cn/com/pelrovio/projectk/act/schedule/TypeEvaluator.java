/*
 * Maps an animation fraction to a value between two endpoints.
 */
package cn.com.pelrovio.projectk.act.schedule;

/**
 * 动画取值计算：按进度 fraction (0..1) 算出 startValue 与 endValue 之间的值。
 */
public interface TypeEvaluator {

	Object evaluate(float fraction, Object startValue, Object endValue);
}
