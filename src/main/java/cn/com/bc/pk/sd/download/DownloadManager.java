/*
 * Keeps one download record per course id, loaded from the local database at construction and
 * mirrored in downloadList, and runs transfers through HttpUtils with one live HttpHandler per
 * course in handlers. addNewDownload and resumeDownload both end in startDownload, whose wrapper
 * callback stores progress and moves the record to SUCCESS, FAILURE or CANCELLED through
 * updateState, which saves it and tells the single ReceiveCallback. A course counts as running
 * exactly while its id is a key in handlers.
 */
package cn.com.bc.pk.sd.download;

import android.content.Context;

import cn.com.bc.pk.sd.bean.VideoCourse;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课件离线下载：每门课程（按课程 id）一条下载记录，记录存在本地库里；
 * 下载由 HttpUtils 进行，状态变化（在主线程）通知 ReceiveCallback。
 */
public class DownloadManager {

	public interface ReceiveCallback {
		public void onReceiveCallback(HttpHandler.State state);
	}

	private final DbUtils db;
	private final HttpUtils mHttpUtils = new HttpUtils();
	/**
	 * In-memory copy of every record; updateState checks membership here, so a record must be
	 * added before startDownload and removed on delete.
	 */
	private List<VideoCourse> downloadList;
	/**
	 * A key here means a transfer is under way; resumeDownload refuses to start a second one while
	 * it is present.
	 */
	private final Map<Integer, HttpHandler<File>> handlers = new HashMap<Integer, HttpHandler<File>>();
	private ReceiveCallback receiveCallback;

	DownloadManager(Context appContext) {
		db = DbUtils.create(appContext);
		try {
			downloadList = db.findAll(VideoCourse.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A failed read leaves the field null; this check also covers a null result from findAll,
		// so the manager always starts with a list.
		if (downloadList == null) {
			downloadList = new ArrayList<VideoCourse>();
		}
		// 上次退出时仍在下载的记录记为暂停，可在下载列表里继续
		for (VideoCourse course : downloadList) {
			// Any state other than SUCCESS or FAILURE, including null, becomes CANCELLED; only the
			// loaded objects change here, and each row keeps its stored state until the record is
			// next saved.
			if (!HttpHandler.State.SUCCESS.name().equals(course.getState())
					&& !HttpHandler.State.FAILURE.name().equals(course.getState())) {
				course.setState(HttpHandler.State.CANCELLED.name());
			}
		}
	}

	public void setOnReceiveCallback(ReceiveCallback callback) {
		receiveCallback = callback;
	}

	public List<VideoCourse> getDownloadList() {
		// A copy of the list, so callers can iterate or sort it; the VideoCourse objects are
		// shared, so later state changes show through.
		return new ArrayList<VideoCourse>(downloadList);
	}

	private VideoCourse findByCourseId(int courseId) {
		for (VideoCourse course : downloadList) {
			if (course.getCourseId() == courseId) {
				return course;
			}
		}
		return null;
	}

	/**
	 * 该课程的下载状态，没有下载记录时为 null
	 */
	public HttpHandler.State getVideoStateById(int courseId) {
		VideoCourse course = findByCourseId(courseId);
		if (course == null || course.getState() == null) {
			return null;
		}
		// valueOf throws IllegalArgumentException for a string that is not a State constant name;
		// this class only ever stores State.name() values.
		return HttpHandler.State.valueOf(course.getState());
	}

	/**
	 * 已下载完成的课件的本地路径，未下载完成时为 null
	 */
	public String getVideoLocalPath(int courseId) {
		VideoCourse course = findByCourseId(courseId);
		// A SUCCESS record whose file has since been removed from disk also yields null.
		if (course != null && HttpHandler.State.SUCCESS.name().equals(course.getState())
				&& new File(course.getPath()).exists()) {
			return course.getPath();
		}
		return null;
	}

	/**
	 * 新建一门课程的下载并开始下载；callback（可为 null）另外收到这次下载的各个回调。
	 */
	public void addNewDownload(String url, int courseId, String title, String target,
			boolean autoResume, boolean autoRename, RequestCallBack<File> callback) throws DbException {
		// Reuses the record for the same course id, so repeated calls never create duplicates; a
		// running transfer for it is cancelled first.
		VideoCourse course = findByCourseId(courseId);
		if (course == null) {
			course = new VideoCourse();
			course.setCourseId(courseId);
			downloadList.add(course);
		} else {
			stopDownload(course);
		}
		course.setUrl(url);
		course.setTitle(title);
		course.setPath(target);
		course.setProgress(0);
		course.setFileLength(0);
		course.setState(HttpHandler.State.LOADING.name());
		// A DbException here reaches the caller and startDownload is not reached.
		db.saveOrUpdate(course);
		startDownload(course, autoResume, autoRename, callback);
	}

	/**
	 * 暂停下载
	 */
	public void stopDownload(VideoCourse course) {
		// The key is removed before cancel so that onCancelled sees the course as no longer
		// running and marks it CANCELLED.
		HttpHandler<File> handler = handlers.remove(course.getCourseId());
		if (handler != null) {
			handler.cancel();
		}
	}

	/**
	 * 继续（或重新）下载
	 */
	public void resumeDownload(VideoCourse course) {
		if (handlers.containsKey(course.getCourseId())) {
			return;
		}
		updateState(course, HttpHandler.State.LOADING);
		// Resumes with autoResume true, autoRename false and no per-call callback, so only
		// ReceiveCallback hears the outcome.
		startDownload(course, true, false, null);
	}

	/**
	 * 删除课程的下载记录和已下载的文件
	 */
	public boolean deleteDownVideoCourse(int courseId) {
		VideoCourse course = findByCourseId(courseId);
		if (course == null) {
			return true;
		}
		stopDownload(course);
		try {
			// If this delete fails, false is returned with the transfer already stopped and the
			// record still in downloadList.
			db.delete(VideoCourse.class, WhereBuilder.b("courseId", "=", courseId));
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
		// Once out of the list, updateState ignores late callbacks for this course, so the
		// cancelled transfer cannot write the row back.
		downloadList.remove(course);
		if (course.getPath() != null) {
			new File(course.getPath()).delete();
		}
		if (receiveCallback != null) {
			// A null state tells the listener the list changed without reporting a state of its
			// own.
			receiveCallback.onReceiveCallback(null);
		}
		return true;
	}

	private void startDownload(final VideoCourse course, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callback) {
		HttpHandler<File> handler = mHttpUtils.download(course.getUrl(), course.getPath(), autoResume, autoRename,
				new RequestCallBack<File>() {
					@Override
					public void onStart() {
						if (callback != null) {
							callback.onStart();
						}
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// Size and progress are stored on the object only; they reach the database
						// with the next updateState.
						course.setFileLength(total);
						course.setProgress(current);
						if (callback != null) {
							callback.onLoading(total, current, isUploading);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// Removed before updateState so the course no longer counts as running
						// when the listener reacts to SUCCESS.
						handlers.remove(course.getCourseId());
						if (responseInfo.result != null) {
							course.setPath(responseInfo.result.getAbsolutePath());
						}
						updateState(course, HttpHandler.State.SUCCESS);
						if (callback != null) {
							callback.onSuccess(responseInfo);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						handlers.remove(course.getCourseId());
						updateState(course, HttpHandler.State.FAILURE);
						if (callback != null) {
							callback.onFailure(error, msg);
						}
					}

					@Override
					public void onCancelled() {
						// If addNewDownload has already put a new handler for the same course,
						// this late cancel of the old transfer leaves the new LOADING state alone.
						if (!handlers.containsKey(course.getCourseId())) {
							updateState(course, HttpHandler.State.CANCELLED);
						}
						if (callback != null) {
							callback.onCancelled();
						}
					}
				});
		handlers.put(course.getCourseId(), handler);
	}

	private void updateState(VideoCourse course, HttpHandler.State state) {
		// 已删除的记录不再写回
		if (!downloadList.contains(course)) {
			return;
		}
		course.setState(state.name());
		// A failed save is only logged; the in-memory state and the listener call still go ahead.
		try {
			db.saveOrUpdate(course);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (receiveCallback != null) {
			receiveCallback.onReceiveCallback(state);
		}
	}
}
