/*
 * Process-wide registry of open activities behind a lazily created singleton. Every method is
 * synchronized on the instance, so lifecycle calls and the bulk finish methods never interleave.
 * Activities must register in onCreate and unregister in onDestroy, or the list keeps references
 * to destroyed screens.
 */
package cn.com.pelrovio.projectk.service;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记下打开着的界面（onCreate 时 saveActivity，onDestroy 时 removeActivity），
 * 以便退出登录、注册完成时一次关掉。
 */
public class ActivityManager {

	private static ActivityManager instance;
	/**
	 * Kept in insertion order. saveActivity skips duplicates, so each activity appears once.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityManager getInstant() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public synchronized void saveActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关掉所有记下的界面
	 */
	public synchronized void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared at once instead of waiting for each onDestroy. The later removeActivity calls
		// then find nothing to remove.
		activities.clear();
	}

	/**
	 * 关掉除 keep 之外的所有界面
	 */
	public synchronized void finishAll(Activity keep) {
		// Loops over a copy because matching entries are removed from activities inside the loop.
		// Iterating the live list would throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity != keep) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
				activities.remove(activity);
			}
		}
	}

	/**
	 * 该类打开着的界面，没有时为 null
	 */
	public synchronized Activity getActivity(Class<?> cls) {
		for (Activity activity : activities) {
			// The class must match exactly, so a subclass of cls does not count. The first one
			// registered is returned.
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * 关掉该类已打开的界面（同一界面只留新开的一个）
	 */
	public synchronized void finishActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass().equals(cls)) {
				// Every instance of exactly this class is finished and dropped from the list right
				// away, without the isFinishing check used in finishAll.
				activity.finish();
				activities.remove(activity);
			}
		}
	}
}
