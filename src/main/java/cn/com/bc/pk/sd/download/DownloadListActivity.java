/*
 * Shows the download manager's records and keeps them current by polling. onResume posts mRefresh,
 * which reloads the whole list from DownloadManager and posts itself again every second until
 * onPause removes it. Each row shows the title, a percent, the state and sizes in kb, a pause or
 * resume button chosen by whether the record is loading, and a delete button; both buttons call
 * the manager and refresh at once. Tapping a finished row opens CourseDetail with the course id as
 * a string under "course".
 */
package cn.com.bc.pk.sd.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.act.course.CourseDetail;
import cn.com.bc.pk.sd.bean.VideoCourse;

import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 课件下载列表：进度、暂停/继续、删除；点下载完成的一项打开该课程。
 */
public class DownloadListActivity extends BaseActivity {

	private DownloadManager mDownloadManager;
	/**
	 * Replaced, not edited, on each refresh; the adapter reads this field, so notifyDataSetChanged
	 * picks up the new list.
	 */
	private List<VideoCourse> mList = new ArrayList<VideoCourse>();
	private DownloadAdapter mAdapter;
	private final Handler mHandler = new Handler();
	/**
	 * Posts itself again after each run, so polling stops only when onPause removes it.
	 */
	private final Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			refresh();
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.download_list);
		super.onCreate(savedInstanceState);
		setTitle("课件下载");
		mDownloadManager = DownloadService.getDownloadManager(this);
		ListView listView = (ListView) findViewById(R.id.download_listview);
		listView.setEmptyView(findViewById(R.id.nodata));
		mAdapter = new DownloadAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoCourse course = mAdapter.getItem(position);
				// Only finished downloads respond to a tap; other rows ignore it.
				if (HttpHandler.State.SUCCESS.name().equals(course.getState())) {
					Intent intent = new Intent(getActivity(), CourseDetail.class);
					intent.putExtra("course", course.getCourseId() + "");
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.post(mRefresh);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the callback stops the one-second polling while the screen is not in front.
		mHandler.removeCallbacks(mRefresh);
	}

	private void refresh() {
		mList = mDownloadManager.getDownloadList();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Any state other than these three, null included, shows as paused.
	 */
	private String stateText(VideoCourse course) {
		String state = course.getState();
		if (HttpHandler.State.SUCCESS.name().equals(state)) {
			return "下载完成";
		} else if (HttpHandler.State.LOADING.name().equals(state)) {
			return "下载中";
		} else if (HttpHandler.State.FAILURE.name().equals(state)) {
			return "下载失败";
		}
		return "已暂停";
	}

	class DownloadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public VideoCourse getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.download_list_item, null);
			}
			final VideoCourse course = getItem(position);
			TextView title = (TextView) convertView.findViewById(R.id.download_item_title);
			TextView state = (TextView) convertView.findViewById(R.id.download_item_state);
			ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.download_item_progress);
			ImageView btn = (ImageView) convertView.findViewById(R.id.download_item_btn);
			View delete = convertView.findViewById(R.id.download_item_delete);

			title.setText(course.getTitle());
			// For 512000 of 2048000 bytes this gives 51200000/2048000 = 25; the product is a long,
			// and a zero length gives 0 instead of dividing by zero.
			int percent = course.getFileLength() > 0 ? (int) (course.getProgress() * 100 / course.getFileLength()) : 0;
			progress.setProgress(percent);
			// Integer division truncates, so 1500 bytes shows as 1kb.
			state.setText(stateText(course) + "  " + course.getProgress() / 1024 + "kb / "
					+ course.getFileLength() / 1024 + "kb");
			// Captured when the row is bound, so a click acts on the state shown then; the
			// one-second refresh binds the row again.
			final boolean loading = HttpHandler.State.LOADING.name().equals(course.getState());
			if (HttpHandler.State.SUCCESS.name().equals(course.getState())) {
				btn.setVisibility(View.GONE);
			} else {
				btn.setVisibility(View.VISIBLE);
				btn.setImageResource(loading ? R.drawable.download_pause : R.drawable.download_start);
			}
			// Listeners are set on every bind because rows are recycled, so a reused row never
			// acts on the previous course.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loading) {
						mDownloadManager.stopDownload(course);
					} else {
						mDownloadManager.resumeDownload(course);
					}
					// Refreshes at once, so the button changes without waiting for the next tick.
					refresh();
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A false return shows a toast; the list refreshes either way.
					if (!mDownloadManager.deleteDownVideoCourse(course.getCourseId())) {
						Toast.makeText(getActivity(), "课件删除失败,请稍后再试.", Toast.LENGTH_LONG).show();
					}
					refresh();
				}
			});
			return convertView;
		}
	}
}
