/*
 * Shows one discussion question with its paged answers. onCreate reads question_id from the intent
 * and builds a list whose header holds the question and whose footer loads more;
 * GetDiscussionDetail then fetches a page over HTTP. On the first page the success callback fills
 * the shared Discussion and the header. Each page's parsed Answer rows are appended to listDatas,
 * and DiscussionDetailCommentAdapter is refreshed. The offset field is shared by the footer click,
 * the failure callback and onActivityResult, and status gates both the header fill and the write
 * button until a first page has parsed.
 */
package cn.com.bc.pk.sd.act.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.bean.Answer;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.micro_chat.CustomTagHandler;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.face.MyTextViewEx;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionDetail extends BaseActivity {
	private long question_id = 0;
	private BitmapDisplayConfig displayConfig;
	private BitmapUtils mBitmapUtils;

	AQuery aQuery;

	ImageView icon_head, icon_comment;
	TextView name_head, time_head, priseed_head;
	MyTextViewEx title_head;
	View footView;
	Discussion discussion = new Discussion();
	/**
	 * Page size sent as per_page, and also the step by which offset moves for each further page.
	 */
	final int ITEM_NUMBER = 10;
	ListView listview;
	List<Answer> listDatas = new ArrayList<Answer>();
	ProgressBar progress, progress_foot;
	TextView text_foot;
	DiscussionDetailCommentAdapter commentAdapter;
	/**
	 * Becomes true once a response with code 0 has parsed; until then the write button does
	 * nothing and init_value leaves the header empty.
	 */
	boolean status = false;
	/**
	 * Passed to startActivityForResult when the write button opens DiscussionNew; onActivityResult
	 * checks only the result code, not this value.
	 */
	public final int requestCode = 10001;
	/**
	 * Offset of the page most recently requested; set back to 0 to reload from the start.
	 */
	public int offset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.discussion_details);
		super.onCreate(savedInstanceState);
		// Without extras question_id stays 0, and GetDiscussionDetail sends nothing for 0, so the
		// loading spinner stays visible.
		if (this.getIntent().getExtras() != null) {
			question_id = this.getIntent().getExtras().getLong("question_id");
		}
		aQuery = new AQuery(this);
		init();
		GetDiscussionDetail(question_id, offset, ITEM_NUMBER);

	}

	public void init() {
		setTitle(getString(R.string.discussion_detail_title));
		// The write button opens DiscussionNew to reply to this question, passing course_id as a
		// string and the question id as parent_id; its result comes back to onActivityResult.
		setRightButtonListener(R.drawable.icon_xie_xml,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (status) {
							Intent intent = new Intent();
							intent.setClass(DiscussionDetail.this,
									DiscussionNew.class);
							intent.putExtra("course_id", discussion
									.getCourse_id() + "");
							intent.putExtra("parent_id",
									discussion.getQuestion_id());
							startActivityForResult(intent, requestCode);

						}
					}

				});

		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.VISIBLE);
		// The same fallback drawable is used whenever the header avatar fails to load.
		displayConfig = new BitmapDisplayConfig();
		displayConfig.setLoadFailedDrawable(getResources().getDrawable(
				R.drawable.user_default_avator));
		mBitmapUtils = new BitmapUtils(this);
		listview = (ListView) findViewById(R.id.listview);
		initListViewTitle();
	}

	public void initListViewTitle() {
		// The adapter is given listDatas itself, so the callback's adds and clears show up after
		// notifyDataSetChanged.
		commentAdapter = new DiscussionDetailCommentAdapter(listDatas, this,
				handler);
		View discussion_title = this.getLayoutInflater().inflate(
				R.layout.discussion_details_title, null);
		title_head = (MyTextViewEx) discussion_title.findViewById(R.id.title);
		name_head = (TextView) discussion_title.findViewById(R.id.membername);
		time_head = (TextView) discussion_title
				.findViewById(R.id.time_source);
		priseed_head = (TextView) discussion_title.findViewById(R.id.image_01);
		icon_head = (ImageView) discussion_title.findViewById(R.id.membericon);
		icon_comment = (ImageView) discussion_title
				.findViewById(R.id.image_02);
		listview.addHeaderView(discussion_title);

		footView = this.getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		progress_foot = (ProgressBar) footView
				.findViewById(R.id.list_footer_progress);
		text_foot = (TextView) footView.findViewById(R.id.list_footer_txt);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress_foot.setVisibility(View.VISIBLE);
				text_foot.setText("正在加载...");
				// Each click asks for the next page: offsets 0, 10, 20.
				offset = offset + ITEM_NUMBER;
				GetDiscussionDetail(question_id, offset, ITEM_NUMBER);
			}
		});
		// Header and footer are both added before setAdapter, which older Android versions require
		// for list headers and footers.
		listview.addFooterView(footView);
		listview.setAdapter(commentAdapter);
	}

	/**
	 * Copies the parsed question into the header views, and only once status is true, so calling
	 * it before a successful load has no effect.
	 */
	public void init_value() {

		if (status) {
			icon_comment.setVisibility(View.VISIBLE);
			// Worked example: content "<KK1KK>" becomes "<KK1</KK>" after the first replace and
			// then "<KK>1</KK>", a tag Html.fromHtml passes to CustomTagHandler; only the text of
			// the resulting Spanned, without its spans, reaches insertGif.
			Spanned sp = Html.fromHtml(discussion
					.getContent()
					.replace("KK>", "</KK>").replace("<KK", "<KK>"), null,
					new CustomTagHandler());
			title_head.insertGif(sp.toString());
			name_head.setText(discussion.getMember_name());
			time_head.setText(discussion.getCreatetime()+" 来自"+discussion.getSource());
			// The mfav value is shown in parentheses, e.g. 5 gives "(5)".
			priseed_head.setText("("+discussion.getMfav()+")");
			// Only a non-null, non-empty avatar path is loaded, appended to GL_ADDRESS; otherwise
			// the default icon is set directly.
			if (discussion.getAvatar() != null
					&& (!"".equals(discussion.getAvatar()))) {
				mBitmapUtils.display(icon_head, HttpAddress.GL_ADDRESS
						+ discussion.getAvatar(), displayConfig);
			} else {
				icon_head
						.setImageResource(R.drawable.public_user_icon_defalt2);
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back returns RESULT_CANCELED to the screen that started this one and ends it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	/**
	 * Sends nothing when question_id is 0. Otherwise it requests one page with the login token,
	 * question id, offset and page size, and handles the answer in the callback. The callback
	 * reads the offset field, not this parameter, to decide whether this is the first page.
	 */
	private void GetDiscussionDetail(long question_id, int offset, int page_size) {
		if (question_id != 0) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("token", Login_util.getInstance()
					.getToken(getActivity()));
			params.addQueryStringParameter("question_id", question_id + "");
			params.addQueryStringParameter("offset", offset + "");
			params.addQueryStringParameter("per_page", page_size + "");
			// Sets a 3000 ms cache expiry for this request, so a repeat within that time can be
			// served from the HTTP cache.
			mHttpUtils.configCurrentHttpCacheExpiry(3000);
			mHttpUtils.send(HttpRequest.HttpMethod.GET, HttpAddress.DISCUSSION_DETAIL,
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							// Undoes the footer's offset step so the next tap asks for the same
							// page again; e.g. a failed request at 20 moves offset back to 10, and
							// the next tap asks for 20 again.
							if (DiscussionDetail.this.offset > 0) {
								DiscussionDetail.this.offset = DiscussionDetail.this.offset - ITEM_NUMBER;
							}
							progress_foot.setVisibility(View.GONE);
							text_foot.setText("点击加载更多");
							Toast.makeText(getActivity(), R.string.error_connect,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							debug("result = " + responseInfo.result);
							debug("cache = " + responseInfo.resultFormCache);
							debug("reasonPhrase = "
									+ responseInfo.reasonPhrase);

							// A cached result counts as success even without status 200; anything
							// else shows the error toast and removes the footer.
							if (responseInfo != null
									&& (responseInfo.statusCode == 200 || responseInfo.resultFormCache)) {
								if (responseInfo.result == null) {
									Toast.makeText(getActivity(),
											R.string.error_connect,
											Toast.LENGTH_SHORT).show();
									listview.removeFooterView(footView);
								} else {

									try {
										JSONObject jsonObject = new JSONObject(
												responseInfo.result);
										// Any code other than 0 is handed to ShowServiceMessage as
										// a string for display.
										if (jsonObject.getInt("code") == 0) {
											JSONObject json_data = jsonObject
													.getJSONObject("data");
											// Only the first page refreshes the header and clears
											// listDatas, so a reload from offset 0 replaces the
											// rows instead of duplicating them.
											if(DiscussionDetail.this.offset==0){
											discussion
													.setAnswernum(json_data
															.getLong("answernum"));
											discussion.setAvatar(json_data
													.getString("avatar"));
											discussion
													.setComment_member_id(json_data
															.getLong("comment_member_id"));
											discussion
													.setCompany_id(json_data
															.getLong("company_id"));
											discussion.setContent(json_data
													.getString("content"));
											discussion.setCourse_id(json_data
													.getLong("course_id"));
											discussion
													.setCreatetime(json_data
															.getString("createtime"));
											discussion.setMember_id(json_data
													.getLong("member_id"));
											discussion
													.setMember_name(json_data
															.getString("member_name"));
											discussion.setMfav(json_data
													.getInt("mfav"));
											discussion
													.setParent_id(json_data
															.getLong("parent_id"));
											discussion
													.setQuestion_id(json_data
															.getLong("question_id"));
											discussion.setSource(json_data
													.getString("source"));
											discussion.setStatus(json_data
													.getInt("status"));
											discussion
													.setUpdatetime(json_data
															.getString("updatetime"));
											DiscussionDetail.this.status = true;
											init_value();
											listDatas.clear();
											}
											status = true;
											JSONArray json_answer = json_data
													.getJSONArray("answer");
											// An empty answer array removes the footer, which ends
											// paging; onActivityResult adds it back before
											// reloading.
											if (json_answer.length() <= 0) {
												listview.removeFooterView(footView);

											} else {
												progress_foot
														.setVisibility(View.GONE);
												text_foot
														.setText("点击加载更多");
											}
											for (int x = 0; x < json_answer
													.length(); x++) {

												listDatas
														.add(getAnswer(json_answer
																.getJSONObject(x)));
											}

											commentAdapter.notifyDataSetChanged();

										} else {
											ShowServiceMessage.Show(
													getActivity(),
													jsonObject.getString("code"));
										}
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Reached after a parse error as well, so the main spinner
									// hides even when nothing new was shown.
									progress.setVisibility(View.GONE);

								}

							} else {
								Toast.makeText(getActivity(),
										R.string.error_connect,
										Toast.LENGTH_SHORT).show();
								listview.removeFooterView(footView);
							}

						}
					});
		}
	}

	/**
	 * Copies each answer field from one JSON object into a new Answer. If a key is missing or has
	 * the wrong type, the JSONException is only printed, and the Answer is returned with the
	 * fields read so far set and the rest left at their defaults.
	 */
	public Answer getAnswer(JSONObject jsonobject) {

		Answer answer = new Answer();
		try {
			answer.setQuestion_id(jsonobject.getLong("question_id"));
			answer.setCompany_id(jsonobject.getLong("company_id"));
			answer.setMember_id(jsonobject.getLong("member_id"));
			answer.setCourse_id(jsonobject.getLong("course_id"));
			answer.setContent(jsonobject.getString("content"));
			answer.setParent_id(jsonobject.getLong("parent_id"));
			answer.setComment_member_id(jsonobject
					.getLong("comment_member_id"));
			answer.setAnswernum(jsonobject.getInt("answernum"));
			answer.setStatus(jsonobject.getInt("status"));
			answer.setSource(jsonobject.getString("source"));
			answer.setMfav(jsonobject.getLong("mfav"));
			answer.setCreatetime(jsonobject.getString("createtime"));
			answer.setUpdatetime(jsonobject.getLong("updatetime"));
			answer.setAvatar(jsonobject.getString("avatar"));
			answer.setMember_name(jsonobject.getString("member_name"));
			answer.setNickname(jsonobject.getString("nickname"));
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return answer;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 10002 from the started activity restarts paging at offset 0, shows the
		// spinner, re-adds the footer only if it was removed, and reloads the first page.
		if (resultCode == 10002) {
			progress.setVisibility(View.VISIBLE);
			offset = 0;
			if (listview.getFooterViewsCount() == 0) {
				listview.addFooterView(footView);
			}
			GetDiscussionDetail(question_id,offset,ITEM_NUMBER);
		}

	}

	/**
	 * Takes msg.what as a row position in commentAdapter and opens DiscussionNew with that
	 * answer's question id as parent_id. It uses startActivity, not startActivityForResult, so no
	 * reload follows.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			intent.setClass(DiscussionDetail.this, DiscussionNew.class);
			intent.putExtra("course_id", discussion.getCourse_id() + "");
			intent.putExtra("parent_id", commentAdapter.getItem(msg.what)
					.getQuestion_id());
			startActivity(intent);

		}

	};

}
