/*
 * Shows one course's details and the actions tied to it: choosing the course, liking or unliking
 * it, downloading its video, and opening its video or PPT viewer. onCreate injects the views, then
 * initVariable reads the course id and sets the download button state, and initData starts the
 * detail request. A successful response fills mCourse and calls initTypeGrid, which fills the
 * header and builds the five grid entries that the click switch indexes by position. mCourse,
 * mCourse_id and mDownloadManager are shared by the click handlers and their network callbacks,
 * and each callback updates the views directly.
 */
package cn.com.bc.pk.sd.act.course;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.act.vedio.ActStudyMain;
import cn.com.bc.pk.sd.act.vedio.ActStudyMain_PPT;
import cn.com.bc.pk.sd.bean.CourseDetailAction;
import cn.com.bc.pk.sd.download.DownloadListActivity;
import cn.com.bc.pk.sd.download.DownloadManager;
import cn.com.bc.pk.sd.download.DownloadService;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.micro_chat.VideoViewActivity;
import cn.com.pelrovio.projectk.util.GridViewUtility;
import cn.com.pelrovio.projectk.util.ScardFold_Util;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetail extends BaseActivity {

	@ViewInject(value = R.id.title_text)
	TextView mTxtTitle;

	@ViewInject(value = R.id.title_image_l)
	ImageView mImgBack;

	@ViewInject(value = R.id.course_detail_title)
	TextView mTxtCourseTitle;

	@ViewInject(value = R.id.course_detail_content)
	TextView mTxtContent;

	@ViewInject(value = R.id.course_detail_speaker)
	TextView mTxtSpeaker;

	@ViewInject(value = R.id.course_detail_typename)
	TextView mTxtTypeName;

	@ViewInject(value = R.id.course_detail_join_num)
	TextView mTxtJoinNum;

	@ViewInject(value = R.id.course_detail_gridview)
	GridView gridview;

	/**
	 * Filled only by initTypeGrid, in the order colleagues, discussion, materials, feedback, exam;
	 * the grid click switch maps positions 0 to 4 to exactly this order.
	 */
	List<CourseDetailAction> listGrid = new ArrayList<CourseDetailAction>();

	@ViewInject(value = R.id.course_detail_progress_wrapper)
	View mProgressWrapper;

	@ViewInject(value = R.id.course_detail_userhead)
	ImageView mImgUserhead;

	@ViewInject(value = R.id.course_detail_layoutbottom)
	FrameLayout mFrameLayout;

	@ViewInject(value = R.id.course_detail_layout)
	LinearLayout mLayoutBottom;

	@ViewInject(value = R.id.course_detail_choose)
	View mChooseWrapper;

	@ViewInject(value = R.id.course_detail_startlearn)
	View mStartWrappper;

	@ViewInject(value = R.id.course_detail_like_wrapper)
	View mLikeWrapper;

	@ViewInject(value = R.id.course_detail_txt_like)
	TextView mTxtLike;
	
	@ViewInject(value = R.id.nodata)
	View mNoData;

	/**
	 * Course id as a string, taken from the "course" intent extra and later replaced in startLearn
	 * by the loaded course's own id. It is passed to Integer.parseInt in several places, so it has
	 * to be a decimal integer string.
	 */
	private String mCourse_id;

	/**
	 * Stays null until the detail request in loadData succeeds.
	 */
	private Course mCourse;

	private BitmapDisplayConfig displayConfig;

	/**
	 * Set by initTypeGrid from the course flags and forwarded as the isFeedBack and isExam extras
	 * to the video and PPT viewers.
	 */
	private boolean feedBackable = false, examineable = false;
	@ViewInject(value = R.id.course_detail_down)
	TextView mVideoDown;
	/**
	 * Obtained in initDownButton during initVariable, so it is set before any click handler uses
	 * it.
	 */
	private DownloadManager mDownloadManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_detail);
		// inject must follow setContentView so the @ViewInject fields and @OnClick methods bind to
		// the inflated layout. initVariable must run before initData, because initData hands
		// mGridAdapter, created in initVariable, to the grid.
		ViewUtils.inject(this);
		initVariable();
		initData();
		initListener();
	}
	
	private void initDownButton()
	{
		// Makes the download button reflect the stored download state for this course, both now
		// and whenever the manager reports a change.
		mDownloadManager = DownloadService.getDownloadManager(getActivity());
		mDownloadManager.setOnReceiveCallback(new DownloadManager.ReceiveCallback() {
			
			@Override
			public void onReceiveCallback(HttpHandler.State state) {
				// Maps a download state to the button background: null means not downloaded,
				// SUCCESS means downloaded, and LOADING means downloading. Any other state leaves
				// the background unchanged.
				if(state == null)
				{
					mAQuery.id(R.id.course_detail_down).getView().setBackgroundResource(R.drawable.course_video_down);
				}
				else if(state == HttpHandler.State.SUCCESS)
				{
					mAQuery.id(R.id.course_detail_down).getView().setBackgroundResource(R.drawable.course_video_downed);
				}else if(state == HttpHandler.State.LOADING)
				{
					mAQuery.id(R.id.course_detail_down).getView().setBackgroundResource(R.drawable.course_video_downing);
				}
			}
		});
		// The course id is also the download key: it is the same integer passed to addNewDownload
		// and later queried by getVideoStateById and getVideoLocalPath. An id of 0 skips the
		// lookup and keeps the layout's own background.
		int i_id = Integer.parseInt(mCourse_id);
		if(i_id != 0){
		HttpHandler.State state = mDownloadManager.getVideoStateById(i_id);
		if(state == null)
			{
			mAQuery.id(R.id.course_detail_down).getView().setBackgroundResource(R.drawable.course_video_down);	
			}
		else if(state == HttpHandler.State.SUCCESS)
			{
			mAQuery.id(R.id.course_detail_down).getView().setBackgroundResource(R.drawable.course_video_downed);		
			}else if(state == HttpHandler.State.LOADING)
			{
			mAQuery.id(R.id.course_detail_down).getView().setBackgroundResource(R.drawable.course_video_downing);
			}
		}
	}

	private void initListener() {
		// back button
		mImgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		gridview = (GridView) findViewById(R.id.course_detail_gridview);
		// The positions follow the listGrid order. Colleagues, discussion and materials pass the
		// loaded course's id. Feedback and exam open only when the matching flag equals 1, and
		// they pass the intent's mCourse_id string instead.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				debug("position = " + position);
				Intent intent = new Intent();
				switch (position) {
				case 0:
					intent.setClass(CourseDetail.this, ColleaguesAct.class);
					intent.putExtra("course_id", mCourse.getCourse_id());
					startActivity(intent);
					break;
				case 1:
					intent.setClass(CourseDetail.this, DiscussionAct.class);
					intent.putExtra("course_id", mCourse.getCourse_id());
					startActivity(intent);
					break;
				case 2:
					intent.setClass(CourseDetail.this, InfomationAct.class);
					intent.putExtra("course_id", mCourse.getCourse_id());
					startActivity(intent);
					break;
				case 3:
					if (mCourse.getIs_feedback() == 1) {
						intent.setClass(CourseDetail.this, FeedbackAct.class);
						intent.putExtra("course_id", mCourse_id);
						intent.putExtra("feedback_id", mCourse.getFeedback_id());
						startActivity(intent);
					}
					break;
				case 4:
					if (mCourse.getIs_exam() == 1) {
						intent.setClass(CourseDetail.this, ExamAct.class);
						intent.putExtra("exam_id", mCourse.getExam_id());
						intent.putExtra("course_id", mCourse_id);
						startActivity(intent);
					}
					break;
				}
			}
		});
	}

	private void initData() {
		mTxtTitle.setText("课程详情");
		gridview.setAdapter(mGridAdapter);
		loadData();
	}

	GridAdapter mGridAdapter;

	private void initVariable() {
		mGridAdapter = new GridAdapter();
		// The BitmapUtils instance and the display config below are used by initTypeGrid to load
		// the cover image, with the default avatar as the fallback when loading fails.
		mBitmapUtils = new BitmapUtils(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mCourse_id = bundle.getString("course");
		}
		displayConfig = new BitmapDisplayConfig();
		displayConfig.setLoadFailedDrawable(getResources().getDrawable(
				R.drawable.user_default_avator));

		// 初始化下载按钮
		initDownButton();
	}

	private void loadData() {
		// Requests the course detail with the token and the course id.
		Map<String, Object> params = new HashMap<String, Object>() {
			{
				put("token", HttpAddress.TOKEN);
				put("course_id", mCourse_id);
			}
		};
		mAQuery.ajax(HttpAddress.COURSES_DETAIL, params, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String object,
							AjaxStatus status) {
						debug("result = " + object);
						// The progress view is hidden on every outcome, before the status is
						// checked.
						mProgressWrapper.setVisibility(View.GONE);
						// Success needs HTTP 200, a non-null result and a JSON "code" of 0. A
						// non-zero code is shown through ShowServiceMessage. Parse errors and
						// non-200 replies show the no-data view and a connection-error toast.
						if (status.getCode() == 200 && this.result != null) {
							JSONObject result;
							try {
								result = new JSONObject(object);
								if (result.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											result.getString("code"));
								} else {
									// The "data" string is parsed into a Course, and a malformed
									// payload lands in the JsonSyntaxException handler below.
									// initTypeGrid then reads the new mCourse.
									mCourse = Course.json2Obj(result
											.getString("data"));
									initTypeGrid();
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								showNoData();
								Toast.makeText(getActivity(),
										R.string.error_connect,
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
								showNoData();
								Toast.makeText(getActivity(),
										R.string.error_connect,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							showNoData();
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * 下载课程视频
	 */
	public void downCourseVideo() {
		// Does nothing until the course is loaded and has an attachment id. It asks the play
		// endpoint for the attachment's file, queues the file with the download manager, then
		// opens the download list.
		if (mCourse != null && mCourse.getAttachment_id() != null) {
			HashMap<String, Object> params = new HashMap<String, Object>() {
				{
					put("token", HttpAddress.TOKEN);
					put("source", HttpAddress.SOURSE);
					put("attachment_id", mCourse.getAttachment_id());

				}
			};
			mAQuery.ajax(HttpAddress.COURSE_PLAY, params, String.class,
					new AjaxCallback<String>() {

						@Override
						public void callback(String url, String result,
								AjaxStatus status) {
							if (status.getCode() == 200) {
								JSONObject obj;
								try {
									// If the body does not parse as JSON, it is parsed again
									// without its first character. If that second parse also
									// fails, the JSONException reaches the outer handler and
									// nothing is downloaded.
									try {
										obj = new JSONObject(result);
									} catch (JSONException e) {
										obj = new JSONObject(
												result.substring(1));
										e.printStackTrace();
									}
									if (obj.getInt("code") == 0) {
										JSONObject jObject = obj
												.getJSONObject("data");
										// These two reads discard their values, but they throw if
										// the keys are missing, which aborts the download through
										// the JSONException handler.
										jObject.getString("learning_path");
										jObject.getString("learning_config");
										JSONObject subData = jObject
												.getJSONObject("data");
										if (subData != null) {
											String path = subData
													.getString("path");
											String title = subData
													.getString("title");
											// The download URL is the server address plus the
											// relative path.
											String downUrl = HttpAddress.GL_ADDRESS
													+ path;
											// The target is the audio download folder followed by
											// the last segment of the path. For example, a path of
											// "/upload/a/b.mp4" gives that folder plus "b.mp4".
											String target = ScardFold_Util
													.getSdcard_path(ScardFold_Util.downFile_audio)
													+ path.substring(
															path.lastIndexOf("/") + 1,
															path.length());
											if (mDownloadManager == null) {
												mDownloadManager = DownloadService
														.getDownloadManager(getActivity());
											}
											// The course id is the download key, so later state
											// and local-path lookups by the same id find this
											// entry.
											mDownloadManager
													.addNewDownload(
															downUrl,
															Integer.parseInt(mCourse_id),
															title,
															target,
															true,
															false, null);
											Intent intent = new Intent(
													getActivity(),
													DownloadListActivity.class);
											getActivity().startActivity(intent);
										}

									}

								} catch (JSONException e) {
									Log.e("=============", e.toString());
									e.printStackTrace();
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}

	}

	/**
	 * Removes the downloaded video for this course through the manager. On success the button goes
	 * back to the not-downloaded icon; on failure a long toast is shown.
	 */
	private void deleteVideoById(int course_id)
	{
		if (mDownloadManager.deleteDownVideoCourse(course_id)) {
			mAQuery.id(R.id.course_detail_down).getView().setBackgroundResource(R.drawable.course_video_down);
		}
		else {
			Toast.makeText(getActivity(), "课件删除失败,请稍后再试.", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Any known download state, including finished or in progress, just opens the download list.
	 * With no state, a dialog asks the user to confirm before downCourseVideo is called. An id of
	 * 0 does nothing.
	 */
	@OnClick(R.id.course_detail_down)
	public void tipDialog(View v)
	{
		
		int i_id = Integer.parseInt(mCourse_id);
		if(i_id != 0){
			HttpHandler.State state = mDownloadManager.getVideoStateById(i_id);
			if(state != null)
			{
				Intent intent = new Intent(getActivity(),
						DownloadListActivity.class);
				getActivity().startActivity(intent);
			}
			else {
				// Declared final so both button listeners can dismiss this same dialog.
				final M_Dialog dialg = new M_Dialog(getActivity());
				dialg.setTitle("温馨提示");
				dialg.setMessage("课件下载成功后可离线观看哦,是否下载？");
				dialg.setOK("立即下载", new M_Dialog.M_DialogClick() {

					@Override
					public void click(Dialog dialog, View v) {
						// 下载课程
						downCourseVideo();
						dialg.dismiss();
					}
				});
				
				dialg.setCancel("以后再说", new M_Dialog.M_DialogClick() {
					
					@Override
					public void click(Dialog dialog, View v) {
						
						dialg.dismiss();
					}
				});
				dialg.show();
			}
		}
	}
	/**
	 * 选课
	 * 
	 * @param v
	 */
	@OnClick(R.id.course_detail_choose)
	public void chooseCourse(View v) {
		ProgressBar_util.startProgressDialog(this, "选课中");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		params.put("course_id", mCourse_id);
		mAQuery.ajax(HttpAddress.COURSE_CHOOSE, params, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String object,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						if (object == null) {
							Toast.makeText(getActivity(), R.string.error_connect,
									Toast.LENGTH_SHORT).show();
						} else {
							debug("result = " + this.result.toString());
							JSONObject result;
							try {
								result = new JSONObject(object);
								if (result.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											result.getString("code"));
								} else {
									// select success
									if ("success".equals(result
											.getString("data"))) {
										Toast.makeText(CourseDetail.this, "选课成功",
												Toast.LENGTH_LONG).show();
										mStartWrappper.setVisibility(View.VISIBLE);
										mChooseWrapper.setVisibility(View.GONE);
									}
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@OnClick(R.id.course_detail_startlearn)
	public void startLearn(View v) {

		// A downloaded copy is preferred. A local path ending in ".zip" opens the PPT viewer with
		// an empty result, and any other non-empty local path opens the video player on that file.
		// With no local copy, play info is fetched from the server.
		if (mCourse != null && mCourse_id != null) {
			// 查询本地路径
			mCourse_id = mCourse.getCourse_id();
			String path = mDownloadManager.getVideoLocalPath(Integer
					.parseInt(mCourse_id));
			if (path != null && !"".equals(path)) {
				if (path.endsWith(".zip")) {

					directToPPtView("");
				} else {
					directToVideoView(path);
				}

			} else {
				showProgreessDialog("");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("token", HttpAddress.TOKEN);
				params.put("source", HttpAddress.SOURSE);
				// Unlike downCourseVideo, the attachment id is sent as an int here, so it must
				// parse as an integer or parseInt throws before the request is sent.
				params.put("attachment_id",
						Integer.parseInt(mCourse.getAttachment_id()));
				mAQuery.ajax(HttpAddress.COURSE_PLAY, params, String.class,
						new AjaxCallback<String>() {

							@Override
							public void callback(String url, String result,
									AjaxStatus status) {
								dismissProgressDialog();
								if (status.getCode() == 200) {
									Log.e("====COURSE_PLAY=======", result);
									JSONObject obj;
									try {
										try {
											obj = new JSONObject(result);
										} catch (JSONException e) {
											// Same fallback as in downCourseVideo: a body that
											// fails to parse is retried without its first
											// character.
											obj = new JSONObject(result
													.substring(1));

											e.printStackTrace();
										}
										if (obj.getInt("code") == 0) {
											JSONObject jObject = obj
													.getJSONObject("data");
											String learning_config = jObject
													.getString("learning_config");
											System.out.println("cf_obj = "
													+ learning_config);
											// On Android, org.json getString returns the text
											// "null" for a JSON null, so the "null" comparison
											// catches that case. A null or empty learning_config
											// means a plain video, and the player gets the server
											// address plus data.path.
											if (learning_config
													.equals("null")
													|| learning_config == null
													|| "".equals(learning_config)) {
												JSONObject subData = jObject
														.getJSONObject("data");
												if (subData != null) {
													String temp = subData
															.getString("path");
													temp = HttpAddress.GL_ADDRESS
															+ temp;
													System.out.println("temp:"
															+ temp);
													directToVideoView(temp);
												}
											} else {
												// 是PPT课件

												if (jObject
														.optJSONObject("data") != null) {
													if (jObject
															.getJSONObject(
																	"data")
															.get("extension")
															.equals("pptx"))
														directToPPt_PPTView(result);
													else
														directToPPtView(result);
												} else {
													directToPPtView(result);
												}
											}

										} else {
											// A non-zero server code shows the message and closes
											// this screen. A non-200 reply below also closes it
											// after the toast.
											ShowServiceMessage.Show(
													getActivity(),
													obj.getString("code"));
											finish();
										}
									} catch (JSONException e) {
										Log.e("=============", e.toString());
										e.printStackTrace();
										dismissProgressDialog();
										Toast.makeText(getActivity(),
												"课件出错无法播放！",
												Toast.LENGTH_SHORT).show();

									}
								} else {
									Toast.makeText(getActivity(), "课件出错无法播放！",
											Toast.LENGTH_SHORT).show();
									finish();
								}

							}
						});
			}
		}

	}

	/**
	 * Sends course_id as a String here, while both PPT viewers receive it as an int, so each
	 * receiving activity has to read it with the matching type.
	 */
	private void directToVideoView(String url) {
		// 是视频播放
		Intent i = new Intent(CourseDetail.this, VideoViewActivity.class);
		i.putExtra("attachment_id",
				Integer.parseInt(mCourse.getAttachment_id()));
		i.putExtra("course_id", mCourse_id);
		i.putExtra("feedback_id", mCourse.getFeedback_id());
		i.putExtra("exam_id", mCourse.getExam_id());
		i.putExtra("isFeedBack", feedBackable);
		i.putExtra("isExam", examineable);
		i.putExtra("VedioUrl", url);
		startActivity(i);
	}

	/**
	 * result is the full play-info response, or an empty string when opened from a downloaded zip.
	 */
	private void directToPPtView(String result) {
		// 是PPT课件
		Intent i = new Intent(CourseDetail.this, ActStudyMain.class);
		i.putExtra("attachment_id",
				Integer.parseInt(mCourse.getAttachment_id()));
		i.putExtra("course_id", Integer.parseInt(mCourse_id));
		i.putExtra("feedback_id", mCourse.getFeedback_id());
		i.putExtra("exam_id", mCourse.getExam_id());
		i.putExtra("isFeedBack", feedBackable);
		i.putExtra("isExam", examineable);
		i.putExtra("result", result);
		startActivity(i);
	}

	private void directToPPt_PPTView(String result) {
		// 是PPT课件
		Intent i = new Intent(CourseDetail.this, ActStudyMain_PPT.class);
		i.putExtra("attachment_id",
				Integer.parseInt(mCourse.getAttachment_id()));
		i.putExtra("course_id", Integer.parseInt(mCourse_id));
		i.putExtra("feedback_id", mCourse.getFeedback_id());
		i.putExtra("exam_id", mCourse.getExam_id());
		i.putExtra("isFeedBack", feedBackable);
		i.putExtra("isExam", examineable);
		i.putExtra("result", result);
		startActivity(i);
	}

	/**
	 * Reads mCourse, so it relies on the detail load having finished. An is_commend of 0 sends a
	 * like; any other value cancels the like.
	 */
	@OnClick(R.id.course_detail_like_wrapper)
	public void likeOnclick(View v) {
		if (mCourse.getIs_commend() == 0) {
			like();
		} else {
			likeCancel();
		}
	}

	/**
	 * 课程喜欢
	 */
	public void like() {
		if (mCourse_id != null) {
			ProgressBar_util.startProgressDialog(this);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", HttpAddress.TOKEN);
			params.put("type", 2);
			params.put("course_id", mCourse_id);

			mAQuery.ajax(HttpAddress.COURSE_COMMEND_DO, params, String.class,
					new AjaxCallback<String>() {

						@Override
						public void callback(String url, String object,
								AjaxStatus status) {
							ProgressBar_util.stopProgressDialog();
							if (object == null) {
								Toast.makeText(getActivity(),
										R.string.error_connect,
										Toast.LENGTH_SHORT).show();
							} else {

								debug("result = " + object.toString());
								JSONObject result;
								try {
									result = new JSONObject(object);
									if (result.getInt("code") != 0) {
										ShowServiceMessage.Show(getActivity(),
												result.getString("code"));
									} else {
										mTxtLike.setText("取消喜欢");
										mCourse.setIs_commend(1);
										mCourse.setCommendnum(mCourse
												.getCommendnum() + 1);
										mTxtJoinNum.setText(mCourse
												.getCommendnum() + "");
									}
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}

	}

	/**
	 * 取消课程喜欢
	 */
	public void likeCancel() {
		if (mCourse_id != null) {
			ProgressBar_util.startProgressDialog(this);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", HttpAddress.TOKEN);
			params.put("type", 2);
			params.put("message_id", mCourse_id);
			mAQuery.ajax(HttpAddress.CANCEL_COMMEND, params, String.class,
					new AjaxCallback<String>() {

						@Override
						public void callback(String url, String object,
								AjaxStatus status) {
							ProgressBar_util.stopProgressDialog();
							if (object == null) {
								Toast.makeText(getActivity(),
										R.string.error_connect,
										Toast.LENGTH_SHORT).show();
							} else {
								debug("result = " + object.toString());
								JSONObject result;
								try {
									result = new JSONObject(object);
									if (result.getInt("code") != 0) {
										ShowServiceMessage.Show(getActivity(),
												result.getString("code"));
									} else {
										mTxtLike.setText("喜欢");
										mCourse.setIs_commend(0);
										mCourse.setCommendnum(mCourse
												.getCommendnum() - 1);
										mTxtJoinNum.setText(mCourse
												.getCommendnum() + "");
									}
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}

	}

	/**
	 * true选课成功不显示选课按钮，false显示
	 * 
	 * @param isSelected
	 */
	private void isChoosedCourse(boolean isSelected) {
		// Keeps exactly one of the start and choose buttons visible.
		if (isSelected) {
			mStartWrappper.setVisibility(View.VISIBLE);
			mChooseWrapper.setVisibility(View.GONE);
		} else {
			mStartWrappper.setVisibility(View.GONE);
			mChooseWrapper.setVisibility(View.VISIBLE);
		}
	}

	private void setLikeState(boolean isLike) {
		if (isLike) {
			mTxtLike.setText("取消喜欢");
		} else {
			mTxtLike.setText("喜欢");
		}
	}

	/**
	 * Fills the header from mCourse, shows the bottom bar, and appends the five grid entries in
	 * the order the click switch expects. Calling it again would append five more entries, because
	 * listGrid is not cleared.
	 */
	public void initTypeGrid() {

		if (mCourse != null) {
			// The cover URL is the server address plus the course's relative cover path.
			mBitmapUtils.display(mImgUserhead,
					HttpAddress.GL_ADDRESS + mCourse.getCover(), displayConfig);

			mTxtCourseTitle.setText(mCourse.getTitle() + "");
			mTxtSpeaker.setText("讲师：" + mCourse.getSpeaker());
			mTxtTypeName.setText("类型:" + mCourse.getTypename());
			mTxtJoinNum.setText(mCourse.getCommendnum() + "");
			mTxtContent.setText(mCourse.getContent() + "");

			mFrameLayout.setVisibility(View.VISIBLE);
			isChoosedCourse(mCourse.getIs_course_select() == 1);
			setLikeState(mCourse.getIs_commend() == 1);
		}

		// 同事们
		CourseDetailAction intentgrid2 = new CourseDetailAction();
		intentgrid2.setResourcesID(R.drawable.people_selecter);
		intentgrid2.setText("同事们");
		listGrid.add(intentgrid2);

		// 讨论
		CourseDetailAction intentgrid3 = new CourseDetailAction();
		intentgrid3.setResourcesID(R.drawable.discuss_selecter);
		intentgrid3.setText("讨论");
		listGrid.add(intentgrid3);

		// 资料
		CourseDetailAction intentgrid4 = new CourseDetailAction();
		intentgrid4.setText("资料");
		intentgrid4.setResourcesID(R.drawable.data_selecter);
		listGrid.add(intentgrid4);

		// 反馈表
		CourseDetailAction intentgrid6 = new CourseDetailAction();
		intentgrid6.setText("反馈表");
		// Feedback is disabled when is_feedback is 0 or feedback_id is "0"; a disabled entry gets
		// the grey icon and setIsClickable(1). For example, is_feedback 1 with feedback_id "0" is
		// disabled, which sends isFeedBack false to the viewers.
		if (mCourse.getIs_feedback() == 0 || "0".equals(mCourse.getFeedback_id())) {
			feedBackable = false;
			intentgrid6
					.setResourcesID(R.drawable.curriculum_detail_feedback_form_icon_p);
			intentgrid6.setIsClickable(1);

		} else {
			feedBackable = true;
			intentgrid6.setResourcesID(R.drawable.feedback_selecter);
		}
		listGrid.add(intentgrid6);
		// 考试
		CourseDetailAction intentgrid5 = new CourseDetailAction();
		intentgrid5.setText("考试");
		// Exam is enabled only when is_exam is 1 and exam_id is not "0". Every other combination
		// gets the grey icon and examineable false.
		if (mCourse.getIs_exam() == 1 && !"0".equals(mCourse.getExam_id())) {
			intentgrid5.setResourcesID(R.drawable.exme_selecter);
			examineable = true;
		} else {
			examineable = false;
			intentgrid5
					.setResourcesID(R.drawable.curriculum_detail_examination_p);
			intentgrid5.setIsClickable(1);
		}
		listGrid.add(intentgrid5);
		// Once the entries exist, the adapter is refreshed and the grid height is recomputed from
		// its children, so the grid shows every row.
		mProgressWrapper.setVisibility(View.GONE);
		mGridAdapter.notifyDataSetChanged();
		GridViewUtility.setGridViewHeightBasedOnChildren(gridview, 3,
				(int) getResources().getDimension(
						R.dimen.gridview_vertical_space));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the title-bar back button: it returns RESULT_CANCELED and finishes, consuming
		// the key. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showNoData() {
		mNoData.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads listGrid directly, so notifyDataSetChanged must follow any change to that list.
	 */
	public class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listGrid.size();
		}

		@Override
		public CourseDetailAction getItem(int position) {
			return listGrid.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when one is given and only inflates a new one when
			// convertView is null.
			if (convertView == null) {
				convertView = LayoutInflater.from(CourseDetail.this).inflate(
						R.layout.gridview_goursedetials, null);
			}
			CourseDetailAction intentgrid = getItem(position);
			TextView text = (TextView) convertView.findViewById(R.id.text_grid);
			text.setText(intentgrid.getText());
			ImageView button = (ImageView) convertView
					.findViewById(R.id.button_grid);
			// The icon is set as the background from the entry's resource id; the isClickable flag
			// is not read here.
			button.setBackgroundDrawable(getResources().getDrawable(
					intentgrid.getResourcesID()));
			return convertView;
		}
	}

}
