/*
 * Runs a one-to-one private message conversation with the member whose id arrives in the launching
 * intent. It loads history from the server in pages of ten, and sends text or a single picture.
 * onCreate reads the extras, builds the views, fetches the newest page and registers a push
 * receiver that appends incoming letters from the same sender. dataslist is the one list shared by
 * the adapter, the fetch callback, the send path and the receiver. Sending takes two steps:
 * appendData2List adds a local entry kept in mCurrentSendLetter, then SendMessage posts it and its
 * callback sets that entry's send status.
 */
package cn.com.pelrovio.projectk.act.person;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Member_id_info;
import cn.com.pelrovio.projectk.domain.PmNotification;
import cn.com.pelrovio.projectk.domain.Privateletterbean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.face.FaceView;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.service.PmPushReceiver;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ImageUtils;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ScardFold_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.face.Expressions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonMessageAct extends FragmentActivity
{
	Context context;
	FaceView faceView;
	private final String TAG = "zj";
	/** 从相册选取照片的返回码 */
	private final int SELECT_PIC = 1000;
	/**
	 * Created and registered only when the extras carry Member_id, which is why onDestroy checks
	 * it for null before unregistering.
	 */
	private PmPushReceiver mReceiver;
	View headview;
	PM_Adapter adapter;
	AQuery aq;
	ListView privateletter_list;
	/**
	 * Conversation entries shown by the adapter; a first-page fetch replaces this reference with a
	 * freshly parsed list, while later pages and new sends add to the existing one.
	 */
	ArrayList<Privateletterbean> dataslist = new ArrayList<Privateletterbean>();
	/**
	 * Partner's member id from the "Member_id" extra; it filters pushes and selects the
	 * conversation for history requests.
	 */
	private String mSenderId;
	/**
	 * Path of the picked or captured picture; while it is set and the text box is disabled, the
	 * next send click uploads it. The send callback or the dialog's cancel choice clears it.
	 */
	String imagePath;
	TextView title;
	/**
	 * Entry most recently appended or chosen for resend; SendMessage copies it into a final local
	 * at call time, so each callback updates its own entry even if another send starts.
	 */
	private Privateletterbean mCurrentSendLetter;
	private EditText mEditText;
	/**
	 * Avatar given to letters built from push notifications, since those notifications carry no
	 * avatar of their own.
	 */
	private String mSenderAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.person_message);
		super.onCreate(savedInstanceState);

		// get senderID
		Bundle bundle = this.getIntent().getExtras();
		// Without extras or Member_id the method returns before any view, request or receiver is
		// set up.
		if (bundle == null)
			return;
		if (!bundle.containsKey("Member_id"))
			return;
		mSenderAvatar = bundle.getString("sender_avatar");
		mSenderId = bundle.getString("Member_id");

		// Clears private-message notifications through NotificationUtil as soon as a conversation
		// is opened.
		setPushMessageReaded();

		context = this;
		aq = new AQuery(this);
		initwight();
		// Empty max_id and min_id make getDialogueList fetch the newest page and replace the whole
		// list.
		getDialogueList("", "", null, mSenderId); // 初始化信息内容
		registerPushReiceiver();
		initListener();
		// Registers with ActivityManager; onDestroy removes it again.
		ActivityManager.getInstant().saveActivity(this);
	}

	private void initListener() {
	}

	/**
	 * Adds a local entry from the logged-in user to the end of the list before the server confirms
	 * it, so the message shows at once with status 1.
	 */
	private void appendData2List(String content, String thumbUrl) {
		// The loading wrapper is hidden because a visible entry now exists even if the first fetch
		// is still pending.
		aq.id(R.id.person_message_progressbar_wrapper).getView().setVisibility(View.GONE);
		mCurrentSendLetter = new Privateletterbean();
		if (content != null && !content.equals("")) {
			mCurrentSendLetter.setContent(parseFases(content));
		}
		if (thumbUrl != null) {
			mCurrentSendLetter.setThumb_img_url(thumbUrl);
		}
		Member_id_info member_id_info = new Member_id_info();
		// Integer.parseInt throws NumberFormatException if the stored member_id is not numeric.
		member_id_info.setMember_id(Integer.parseInt(GlobalVar.UserInfo.member_id));
		member_id_info.setAvatar(GlobalVar.UserInfo.avatar);
		mCurrentSendLetter.setSender_member_id_info(member_id_info);

		mCurrentSendLetter.setSend_time(System.currentTimeMillis());
		mCurrentSendLetter.setSend_date(DateTools.getCurrentDateTime());
		mCurrentSendLetter.setSend_status(1); // 正在发送中

		// 设置时间标签的显示
		if (dataslist.size() == 0) {
			mCurrentSendLetter.setIsshow(true);
		} else if (mCurrentSendLetter.getSend_time()
				- dataslist.get(dataslist.size() - 1).getSend_time() > 30 * 60 * 1000) {
			mCurrentSendLetter.setIsshow(true);
		}
		dataslist.add(mCurrentSendLetter);
		// 通知list更新
		if (adapter == null) {
			adapter = new PM_Adapter(PersonMessageAct.this, dataslist, mResendCallBack);
			privateletter_list.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		// With the header view at position 0, position dataslist.size() is the last letter, so
		// this scrolls to the newest entry.
		privateletter_list.setSelection(dataslist.size());
	}

	/**
	 * Turns typed face tokens into short codes: each match of "/" followed by non-space characters
	 * up to the first space is checked with contains against both name arrays. The last matching
	 * index wins, and any match in expressionImgNames2 overrides one in expressionImgNames1. The
	 * token, slash and trailing space included, is replaced everywhere by "a" or "b" plus the
	 * index. Example: "hi /x ok", where the token contains entry 3 of the first array, becomes "hi
	 * a3ok".
	 */
	private String parseFases(String text) {
		Pattern pattern = Pattern.compile("/([^ ]+?) ");
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			String temp = matcher.group();
			int i;
			// 10000 marks "no match"; unless an image array is longer than that, the length check
			// below fails and the token is left as typed.
			i = 10000;
			for (int j = 0; j < Expressions.expressionImgNames1.length; j++) {
				if (temp.contains(Expressions.expressionImgNames1[j])) {
					i = j;
				}
			}

			int k;
			k = 0;
			for (int j = 0; j < Expressions.expressionImgNames2.length; j++) {
				if (temp.contains(Expressions.expressionImgNames2[j])) {
					i = j;
					k = 1;
				}
			}

			if (k == 1) {
				if (Expressions.expressionImgs2.length > i) {
					text = text.replace(temp, "b" + i);
				}
			} else if (k == 0) {
				if (Expressions.expressionImgs1.length > i) {
					text = text.replace(temp, "a" + i);
				}
			}

		}

		return text;

	}

	private void registerPushReiceiver() {
		mReceiver = new PmPushReceiver();
		// Only letters whose from_member_id equals mSenderId are added; the callback builds the
		// entry from the notification's fields.
		mReceiver.setReceiveCallBack(new PmPushReceiver.ReceiveCallBack() {

			@Override
			public void onReceiveCallBack(PmNotification notification) {
				debug("PersonMessageAct onreceiveCallBack");
				if (notification != null) {
					if (!notification.getFrom_member_id().equals(mSenderId)) {
						debug("不是发给我的");
						return;
					} else {
						debug("是我的");
						Privateletterbean privateletter = new Privateletterbean();
						Member_id_info member_id_info = new Member_id_info();
						member_id_info.setAvatar(mSenderAvatar);
						member_id_info.setMember_id(Integer.parseInt(notification
								.getFrom_member_id()));
						privateletter.setSender_member_id_info(member_id_info);

						// Text content takes precedence; the file list string is used as the
						// thumbnail URL only when the content is empty.
						if (notification.getContent() != null
								&& !notification.getContent().equals("")) {
							debug("pmNotification.getContent() != null");
							privateletter.setContent(notification.getContent());
						} else if (notification.getFile_list() != null
								&& !notification.getFile_list().equals("")) {
							debug("pmNotification.getFile_list() != null = "
									+ notification.getFile_list());

							privateletter.setThumb_img_url(notification.getFile_list());
						}

						privateletter.setSend_date(notification.getSend_date());
						privateletter
								.setSender_member_id(notification.getFrom_member_id());
						// Appended at the end, after the newest entry, and the list is scrolled to
						// it.
						dataslist.add(privateletter);

						adapter.notifyDataSetChanged();
						privateletter_list.setSelection(dataslist.size());
					}
				}

			}
		});
		// Receives broadcasts whose action is this fixed string; onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter("cn.com.pelrovio.projectk.service.PmPushReceiver");
		this.registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Posts the read mark for a relation id; the response is ignored.
	 */
	private void setMessageReaded(String relation_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("relation_id", relation_id);
		aq.ajax(HttpAddress.MESSAGE_SET_READED, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {

			}
		});

	}

	/**
	 * Both the gallery and camera choices use SELECT_PIC, so onActivityResult handles both and
	 * tells them apart by whether the result carries a data Uri. Either choice is refused with a
	 * toast when ScardFold_Util reports no card path.
	 */
	private void setPhoto() {
		final CharSequence[] items = { "本地相册", "拍照", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// item 为所选项的下标：0 本地相册，1 拍照，其余为取消
						if (item == 0) {
							if (ScardFold_Util.getSdcard_path("") == null) {
								Toast.makeText(getBaseContext(), R.string.toas_public_sdcard_null,
										Toast.LENGTH_SHORT).show();
							} else {
								// 从相册选取照片
								dialog.dismiss();
								Intent intent_local = new Intent(Intent.ACTION_PICK, null);
								intent_local
										.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
								startActivityForResult(intent_local, SELECT_PIC);
							}
						} else if (item == 1) {
							if (ScardFold_Util.getSdcard_path("") == null) {
								Toast.makeText(getBaseContext(), R.string.toas_public_sdcard_null,
										Toast.LENGTH_SHORT).show();
							} else {
								dialog.dismiss();
								Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
								startActivityForResult(intent, SELECT_PIC);
							}
						} else {
							// Cancel leaves picture mode: it forgets the path, re-enables typing
							// and restores the button icon.
							imagePath = null;
							aq.id(R.id.person_msn_content).enabled(true);
							aq.id(R.id.person_msn_image_media).image(
									R.drawable.type_select_btn_selector);
							dialog.dismiss();
						}
					}
				}).create();
		dlg.show();
	}

	private void setPushMessageReaded() {
		if (mSenderId != null) {
			NotificationUtil.getInstance(this).clearPMNotification();
		}
	}

	/**
	 * 发送私信：file 不为空时发送图片，否则发送文字 content
	 * */
	public void SendMessage(String content, File file) {
		// Captured now because mCurrentSendLetter may point at another entry by the time the
		// callback runs.
		final Privateletterbean sendLetter = mCurrentSendLetter;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		// The recipient is read from the launching intent's extra rather than from mSenderId.
		params.put("to_member_id", this.getIntent().getStringExtra("Member_id"));
		if (file != null) {
			// 图片过宽时先压缩
			Bitmap bitmap = ImageUtils.getBitmapByFile(file);
			int[] bitmapSize = { bitmap.getWidth(), bitmap.getHeight() };
			// Pictures wider than 440 pixels are scaled through ImageUtils into pic_thumb.jpg in
			// the imagecake folder, overwritten on each send; if that throws IOException the
			// original file is uploaded instead.
			if (bitmapSize[0] > 440) {
				int[] createThumbSize = ImageUtils.scaleImageSize(bitmapSize, 440);
				File thumbFile = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake),
						"pic_thumb.jpg");
				try {
					ImageUtils.createImageThumbnail(this, file.getPath(),
							thumbFile.getPath(), createThumbSize[0], 90);
					file = thumbFile;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// AQuery sends a request whose params include a File as a multipart upload; a fixed
			// caption string goes with every picture.
			params.put("imgFile", file);
			params.put("content", "#分享图片#");
			debug("send Message 上传图片");
		} else {
			debug("send Message 上传文字");
			params.put("content", content);
		}

		aq.ajax(HttpAddress.SEND_LETTER, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Runs on every outcome, so picture mode ends whether or not the upload succeeded.
				imagePath = null;
				aq.id(R.id.person_msn_image_media).image(R.drawable.type_select_btn_selector);
				// A null body means the request returned no content; the entry is marked failed so
				// the adapter can offer a resend.
				if (object == null) {
					Toast.makeText(getApplicationContext(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT)
							.show();
					sendLetter.setSend_status(-1); // 发送失败
				} else {
					Log.i(TAG, "send Letter = " + object);
					try {
						JSONObject jGson;
						try {
							jGson = new JSONObject(object);
						} catch (JSONException e) {
							// If the retry also fails, the outer catch marks the letter failed.
							jGson = new JSONObject(object.substring(1));// 跳过首字符后重试
						}

						// A nonzero code is passed to ShowServiceMessage for display and counts as
						// a failure.
						if (jGson.getInt("code") != 0) {
							ShowServiceMessage.Show(context, jGson.getString("code"));
							sendLetter.setSend_status(-1); // 发送失败
						} else {
							sendLetter.setSend_status(0); // 发送成功
							headview.findViewById(R.id.person_message_list_progress).setVisibility(
									View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sendLetter.setSend_status(-1); // 发送失败
					}
				}
				// Redraws so the entry's new send status is shown.
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 获取当前对话框的信息列表
	 * **/
	public void getDialogueList(final String max_id, final String min_id, String relation_id,
			String to_member_id) {
		// Selects the mode from the ids: both empty replaces the list with the newest page, only
		// max_id appends a page at the end, only min_id inserts older letters at the top. Each
		// page is reversed before use.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		if (relation_id != null && !relation_id.equals("")) {
			params.put("relation_id", relation_id);
		} else {
			params.put("to_member_id", to_member_id);
		}
		// Page size of ten letters per request.
		params.put("n", "10");
		params.put("max_id", max_id);
		params.put("min_id", min_id);

		aq.ajax(HttpAddress.CHAT, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// The loading indicators are reset and sending is enabled before the result is
				// checked, so they stop even on failure.
				aq.id(R.id.person_message_progressbar_wrapper).getView().setVisibility(View.GONE);
				TextView listheader_text = (TextView) headview
						.findViewById(R.id.person_message_listheader);
				listheader_text.setText(R.string.person_message_history);
				headview.findViewById(R.id.person_message_list_progress).setVisibility(View.GONE);
				aq.id(R.id.person_msn_send).getView().setEnabled(true);
				if (object == null) {
					Toast.makeText(getApplicationContext(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT)
							.show();
				} else {
					debug("getChatList = " + object);
					try {
						JSONObject jGson;
						try {
							jGson = new JSONObject(object);
						} catch (JSONException e) {
							jGson = new JSONObject(object.substring(1));// 跳过首字符后重试
						}
						if (jGson.getInt("code") != 0) {
							ShowServiceMessage.Show(context, jGson.getString("code"));
							// On a server error code the list, adapter and labels are left
							// untouched.
							return;
						} else {
							Gson gson = new Gson();
							if (max_id.equals("") && min_id.equals("")) {
								dataslist = gson.fromJson(jGson.getString("data"),
										new TypeToken<List<Privateletterbean>>() {
										}.getType());
								// The history header is added only once, on the first successful
								// page.
								if (privateletter_list.getHeaderViewsCount() == 0) {
									privateletter_list.addHeaderView(headview);
								}

								Collections.reverse(dataslist);
							} else if ((!max_id.equals("") && min_id.equals(""))) { // 追加到列表末尾
								if (dataslist != null) {
									List<Privateletterbean> temp = gson.fromJson(
											jGson.getString("data"),
											new TypeToken<List<Privateletterbean>>() {
											}.getType());
									if (temp.size() > 0) {

										Collections.reverse(temp);
										dataslist.addAll(temp);
									}
								}
							} else if (max_id.equals("") && !min_id.equals("") && dataslist != null) {
								List<Privateletterbean> temp = gson.fromJson(
										jGson.getString("data"),
										new TypeToken<List<Privateletterbean>>() {
										}.getType());
								if (temp.size() > 0) {
									Collections.reverse(temp);
									dataslist.addAll(0, temp);
									// Keeps the view at the top, where the older letters were
									// inserted.
									privateletter_list.setSelection(0);
								} else {
									Toast.makeText(getBaseContext(),
											R.string.person_message_no_history, Toast.LENGTH_SHORT).show();
									// An empty older page means no more history, so the header
									// that loads it is removed.
									privateletter_list.removeHeaderView(headview);
								}
							}
							// 设置时间显示
							long lastTime = 0;
							for (Privateletterbean privateletter : dataslist) {
								if ((privateletter.getSend_time() - lastTime) > 30 * 60 * 1000) {
									lastTime = privateletter.getSend_time();
									privateletter.setIsshow(true);
								}
							}

							if (adapter == null) {
								aq.id(R.id.person_msn_send).getView().setEnabled(true);
								adapter = new PM_Adapter(PersonMessageAct.this, dataslist,
										mResendCallBack);
								privateletter_list.setAdapter(adapter);
							}

							if (dataslist != null && dataslist.size() != 0) {
								// The first entry's relation id, when present, is used to mark the
								// conversation read on the server.
								Privateletterbean lastPrivieletter = dataslist.get(0);

								if (lastPrivieletter.getRelation_id() != null) {
									setMessageReaded(lastPrivieletter.getRelation_id());
								}

								privateletter_list.setSelection(dataslist.size());
							}
							adapter.notifyDataSetChanged();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	public void initwight() {
		mEditText = (EditText) findViewById(R.id.person_msn_content);
		// Title comes from the "menber_name" extra, spelled as the key is sent.
		aq.id(R.id.title_text).text(this.getIntent().getStringExtra("menber_name"));
		privateletter_list = (ListView) findViewById(R.id.privateletter_list);
		// Inflated here but attached to the list only after the first page arrives.
		headview = getLayoutInflater().inflate(R.layout.person_message_listheader, null);
		// 点击列表头部加载历史信息
		headview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				headview.findViewById(R.id.person_message_list_progress).setVisibility(
						View.VISIBLE);
				TextView listheader_text = (TextView) headview
						.findViewById(R.id.person_message_listheader);
				listheader_text.setText(R.string.mylistview_loading);
				if (dataslist.size() != 0) {
					// Uses the top entry's id as min_id, which fetches the page before it and
					// inserts it above.
					getDialogueList("", dataslist.get(0).getPrivate_message_id(), null, mSenderId);
				} else {
					headview.setVisibility(View.GONE);
					Toast.makeText(PersonMessageAct.this, "暂无历史记录", Toast.LENGTH_LONG).show();
				}
			}
		});

		// A face chosen in FaceView is appended as text to the input box, to be turned into codes
		// later by parseFases.
		faceView = new FaceView(this, new FaceView.FaceSelectLinster() {

			@Override
			public void onSelectItem(String face) {
				aq.id(R.id.person_msn_content).getEditable().append(face);
			}
		});
		((LinearLayout) aq.id(R.id.face_layout).getView()).addView(faceView.getContentView());
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left: // 返回
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			finish();
			break;
		case R.id.title_right: // 显示个人信息

			// The profile opens only once an adapter exists, that is after a fetch or a send has
			// created one.
			if (adapter == null) {
				return;
			}
			Intent intent = new Intent(PersonMessageAct.this, PersonInfoAct.class); // 跳转到个人信息
			intent.putExtra("isME", false);
			intent.putExtra("UserID", "" + mSenderId);

			context.startActivity(intent);
			break;
		case R.id.person_msn_send: // 发送
			// When offline it opens the SMS composer for the "phone" extra, then still carries on
			// with the send below.
			if (!Basic_Util.isNetworkConnected(this)) {
				Uri uri = Uri.parse("smsto:" + this.getIntent().getStringExtra("phone"));
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", "");
				startActivity(it);
			}
			String msn = aq.id(R.id.person_msn_content).getEditText().getText().toString();

			// A disabled text box marks picture mode, set by onActivityResult: the picture is sent
			// if a path exists, typing is re-enabled and any typed text is skipped.
			if (!aq.id(R.id.person_msn_content).getEditText().isEnabled()) {
				if (imagePath != null && !imagePath.equals("")) {

					appendData2List(null, imagePath);
					SendMessage("", new File(imagePath));
				}
				aq.id(R.id.person_msn_content).enabled(true);

				return;

			}

			// Empty text sends nothing.
			if (msn == null || msn.equals("")) {

			} else {
				appendData2List(msn, null);
				SendMessage(msn, null);
				aq.id(R.id.person_msn_content).getEditText().getEditableText().clear();
			}
			break;
		case R.id.person_msn_content: // 点击编辑框
			// Tapping the input box hides the face panel and resets its toggle icon.
			aq.id(R.id.person_msn_face).image(R.drawable.chatting_biaoqing_btn_selector);
			faceView.setVisiable(View.GONE, aq.id(R.id.person_msn_content).getView());
			break;
		case R.id.person_msn_face: // 切换表情
			// Toggles the face panel and switches the button icon to match its new state.
			if (!(findViewById(R.id.face_layout).getVisibility() == View.GONE)) {
				((ImageView) v).setImageResource(R.drawable.chatting_biaoqing_btn_selector);
				faceView.setVisiable(View.GONE, aq.id(R.id.person_msn_content).getView());
			} else {
				((ImageView) v).setImageResource(R.drawable.chatting_biaoqing_btn_reverse_selector);
				faceView.setVisiable(View.VISIBLE, aq.id(R.id.person_msn_content).getView());
			}
			break;
		case R.id.person_msn_image_media: // 发送取消图片
			setPhoto();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		if (resultCode == RESULT_OK && requestCode == SELECT_PIC) {
			// The gallery returns a content Uri, which is resolved to a file path through the
			// MediaStore DATA column.
			Uri selectedImage = imageReturnIntent.getData();

			if (selectedImage != null) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null,
						null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				imagePath = cursor.getString(columnIndex);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Downsample by a factor
				options.inSampleSize = 5;
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

				aq.id(R.id.person_msn_image_media).getImageView().setImageBitmap(bitmap);
			} else {
				// The camera result carries a small bitmap in the "data" extra; it is saved as
				// JPEG at quality 90 to pic_cake.jpg, overwriting the previous one, so it can be
				// uploaded as a file.
				Bitmap bitmap = (Bitmap) imageReturnIntent.getExtras().get("data");
				aq.id(R.id.person_msn_image_media).getImageView().setImageBitmap(bitmap);

				File path = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake));
				File file = new File(path, "pic_cake.jpg");
				try {
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.flush();
					fos.close();
					imagePath = file.getPath();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Disabling the text box switches the send button to picture mode.
			aq.id(R.id.person_msn_content).enabled(false);

		}
	}

	void debug(String msg) {
		if (msg != null) {
			Log.i(TAG, msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered only if onCreate got far enough to register it.
		if (mReceiver != null) {
			this.unregisterReceiver(mReceiver);
		}
		ActivityManager.getInstant().removeActivity(this);
	}

	/**
	 * 发送失败，点击重新发送的回调函数
	 * */
	PM_Adapter.ResendCallBack mResendCallBack = new PM_Adapter.ResendCallBack() {

		@Override
		public void resend(int position) {
			// Making the failed entry current lets appendData2List be skipped while SendMessage's
			// callback still updates this entry.
			mCurrentSendLetter = (Privateletterbean) adapter.getItem(position);
			// 先把view中的状态改为发送中
			mCurrentSendLetter.setSend_status(1);
			adapter.notifyDataSetChanged();
			// Entries without a thumbnail are resent as text; otherwise the thumbnail string is
			// used as a local file path, which for pictures appended locally is the stored
			// imagePath.
			if (mCurrentSendLetter.getThumb_img_url() == null
					|| mCurrentSendLetter.getThumb_img_url().equals("")) {
				SendMessage(mCurrentSendLetter.getContent(), null);

			} else {
				SendMessage(null, new File(mCurrentSendLetter.getThumb_img_url()));

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open face panel and consumes the key; otherwise the default handling
		// runs.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (findViewById(R.id.face_layout).getVisibility() == View.VISIBLE)) {
			this.aq.id(R.id.person_msn_face).image(R.drawable.pic_face);
			this.aq.id(R.id.face_layout).visibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
