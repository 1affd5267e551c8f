/*
 * Study home screen with two tabs: a pull-to-refresh course list and an essence Q&A fragment.
 * onCreate copies the login token into the static HttpAddress.TOKEN, wires up the tabs and the
 * list, starts a refresh and fetches the course types. The refresh listener calls getCourses,
 * whose callback merges the returned page into mCourses and notifies CourseAdapter. Picking a type
 * in the dialog sets mTypeId and triggers the refresh again, so the next request carries type_id.
 */
package cn.com.bc.pk.sd.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.act.answer.EssenceQuestion;
import cn.com.bc.pk.sd.act.course.Course;
import cn.com.bc.pk.sd.act.course.CourseDetail;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.init.Login_util;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习模块首页：课程列表（可按类型筛选，点一门课进入课程详情）和精华问答两页。
 */
public class ActMain extends BaseActivity implements View.OnClickListener {

	/**
	 * Page size sent as per_page. A pull-up asks for offset + per_page, so after pages 0 and 10
	 * have loaded the next request uses 20.
	 */
	final int per_page = 10;
	/**
	 * Offset of the last page that loaded. The getCourses callback writes it, not the caller, so a
	 * failed load-more leaves it as it was and the next pull-up asks for the same page again.
	 */
	private int offset = 0;
	/** 选中的课程类型，null 为全部 */
	private String mTypeId = null;
	/**
	 * Each entry is {type_id, typename} from COURSE_TYPE. Entry i appears as item i + 1 in the
	 * type dialog.
	 */
	private List<String[]> mTypes = new ArrayList<String[]>();
	private List<Course> mCourses = new ArrayList<Course>();

	private PullToRefreshListView mListView;
	private CourseAdapter mAdapter;
	private TextView mTabCourse, mTabEssence, mTxtType;
	private View mCoursePanel;
	private EssenceQuestion mEssenceQuestion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.study_home);
		super.onCreate(savedInstanceState);
		// 模块的请求都带登录所得的 token
		HttpAddress.TOKEN = Login_util.getInstance().getToken(this);
		setTitle("学习");
		mTabCourse = (TextView) findViewById(R.id.study_tab_course);
		mTabEssence = (TextView) findViewById(R.id.study_tab_essence);
		mTxtType = (TextView) findViewById(R.id.study_course_type);
		mCoursePanel = findViewById(R.id.study_course_panel);
		mTabCourse.setOnClickListener(this);
		mTabEssence.setOnClickListener(this);
		mTxtType.setOnClickListener(this);

		mListView = (PullToRefreshListView) findViewById(R.id.study_course_listview);
		mAdapter = new CourseAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				// A pull-down restarts from the first page; the callback clears mCourses when the
				// offset of the returned page is 0.
				offset = 0;
				getCourses(offset);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				getCourses(offset + per_page);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null item at the tapped position opens nothing; otherwise only the course_id
				// is passed to CourseDetail.
				Course course = (Course) parent.getItemAtPosition(position);
				if (course != null) {
					Intent intent = new Intent(getActivity(), CourseDetail.class);
					intent.putExtra("course", course.getCourse_id());
					startActivity(intent);
				}
			}
		});
		mTabCourse.setSelected(true);
		// setRefreshing runs the pull-down handler, which loads page 0. getCourseTypes runs
		// independently and only fills mTypes for the type dialog.
		mListView.setRefreshing();
		getCourseTypes();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.study_tab_course:
			showTab(true);
			break;
		case R.id.study_tab_essence:
			showTab(false);
			break;
		case R.id.study_course_type:
			chooseType();
			break;
		}
	}

	/**
	 * Sets the tab highlight and the course panel's visibility, then adds, shows or hides the
	 * EssenceQuestion fragment. The fragment is created lazily on the first switch to the essence
	 * tab. Switching to courses before that returns early and never commits the empty transaction.
	 */
	private void showTab(boolean course) {
		mTabCourse.setSelected(course);
		mTabEssence.setSelected(!course);
		mCoursePanel.setVisibility(course ? View.VISIBLE : View.GONE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mEssenceQuestion == null) {
			if (course) {
				return;
			}
			mEssenceQuestion = new EssenceQuestion();
			ft.add(R.id.study_essence_container, mEssenceQuestion);
		} else if (course) {
			ft.hide(mEssenceQuestion);
		} else {
			ft.show(mEssenceQuestion);
		}
		ft.commit();
	}

	private void chooseType() {
		// Index 0 is the all-types entry, so the array is one longer than mTypes. With two types
		// it holds 3 names, and picking item 2 maps to mTypes.get(1).
		final String[] names = new String[mTypes.size() + 1];
		names[0] = "全部类型";
		for (int i = 0; i < mTypes.size(); i++) {
			names[i + 1] = mTypes.get(i)[1];
		}
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 clears the filter, and a null mTypeId means no type_id is sent.
				// setRefreshing then reloads from offset 0 with the new filter.
				mTypeId = which == 0 ? null : mTypes.get(which - 1)[0];
				mTxtType.setText(names[which]);
				mListView.setRefreshing();
			}
		}).show();
	}

	/** 课程类型 */
	private void getCourseTypes() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		mAQuery.ajax(HttpAddress.COURSE_TYPE, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// A failed request leaves mTypes unchanged. If no earlier load succeeded, the
				// dialog offers only the all-types entry.
				if (object == null) {
					return;
				}
				try {
					JSONObject json = new JSONObject(object);
					// A non-zero code is passed to ShowServiceMessage as a string, and the types
					// are left untouched.
					if (json.getInt("code") != 0) {
						ShowServiceMessage.Show(getActivity(), json.getString("code"));
						return;
					}
					JSONArray data = json.getJSONArray("data");
					// Cleared only after the data array was read, so a reply without data keeps
					// the old types.
					mTypes.clear();
					for (int i = 0; i < data.length(); i++) {
						JSONObject type = data.getJSONObject(i);
						mTypes.add(new String[] { type.getString("type_id"), type.getString("typename") });
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 课程列表 */
	private void getCourses(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		params.put("source", HttpAddress.SOURSE);
		if (mTypeId != null) {
			params.put("type_id", mTypeId);
		}
		params.put("offset", offset);
		params.put("per_page", per_page);
		mAQuery.ajax(HttpAddress.COURSES, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Runs first on every outcome, so the pull indicator always stops and both pull
				// directions stay enabled even on an error.
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				mListView.onRefreshComplete();
				if (object == null) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
					return;
				}
				debug("result = " + object);
				try {
					JSONObject json = new JSONObject(object);
					if (json.getInt("code") != 0) {
						ShowServiceMessage.Show(getActivity(), json.getString("code"));
						return;
					}
					List<Course> page = Course.json2List(json.getString("data"));
					// The offset is committed only once a valid page has been parsed. Offset 0
					// means a fresh load, so earlier rows are dropped before the new ones are
					// appended.
					ActMain.this.offset = offset;
					if (ActMain.this.offset == 0) {
						mCourses.clear();
					}
					// A null page, such as when data is JSON null, appends nothing but still
					// notifies the adapter. After an offset-0 load this shows an empty list.
					if (page != null) {
						mCourses.addAll(page);
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		});
	}

	class CourseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCourses.size();
		}

		@Override
		public Course getItem(int position) {
			return mCourses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and every field below is bound again each time so that a reused
			// view never shows the previous course.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.course_list_item, null);
			}
			Course course = getItem(position);
			((TextView) convertView.findViewById(R.id.course_item_title)).setText(course.getTitle());
			((TextView) convertView.findViewById(R.id.course_item_speaker)).setText("讲师：" + course.getSpeaker());
			((TextView) convertView.findViewById(R.id.course_item_typename)).setText("类型:" + course.getTypename());
			((TextView) convertView.findViewById(R.id.course_item_commendnum)).setText("喜欢(" + course.getCommendnum() + ")");
			// Images are cached in memory and on file, and the default cover is shown if loading
			// fails.
			ImageOptions options = new ImageOptions();
			options.memCache = true;
			options.fileCache = true;
			options.fallback = R.drawable.course_default_cover;
			ImageView cover = (ImageView) convertView.findViewById(R.id.course_item_cover);
			// A relative cover path is prefixed with GL_ADDRESS. A null or empty cover sets the
			// default image directly, which also replaces any image left on a recycled row.
			if (course.getCover() != null && !"".equals(course.getCover())) {
				mAQuery.id(cover).image(HttpAddress.GL_ADDRESS + course.getCover(), options);
			} else {
				cover.setImageResource(R.drawable.course_default_cover);
			}
			return convertView;
		}
	}
}
