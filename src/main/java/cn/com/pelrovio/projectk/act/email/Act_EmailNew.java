/*
 * Composes a mail message in an Android activity and submits it to the server either as a send or
 * as a draft save. A message can be new, addressed to one member passed in the intent, a reply or
 * forward of a WeiyouDetial passed in the intent, or a draft reloaded from the server; the last
 * two paths both end in getFatherData, which fills the subject, body and recipient sets.
 * receiveMembers and copytoMembers are filled by getFatherData and by the member picker results,
 * and addedFiles by the camera, gallery and document picker results. sendEmail reads all three
 * collections to build one request map. The back key and the title's left button can each offer a
 * draft save, which calls sendEmail with type 1.
 */
package cn.com.pelrovio.projectk.act.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.WeiyouDetial;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ScardFold_Util;
import cn.com.pelrovio.projectk.util.SelectImageUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_EmailNew extends BaseActivity {
	private WebView webV;
	private AQuery aq;
	/**
	 * Message being replied to, forwarded or edited as a draft; null for a fresh message. Its
	 * replyType decides whether sendEmail gets the id as forward_id (2) or parent_id (others).
	 */
	private WeiyouDetial emailDetialBean;
	/** 收件人 */
	private HashSet<SortModel> receiveMembers = new HashSet<SortModel>();
	/** 抄送人 */
	private HashSet<SortModel> copytoMembers = new HashSet<SortModel>();
	/** 附件集合 */
	private List<AddedFile> addedFiles = new ArrayList<Act_EmailNew.AddedFile>();
	/** 附件grid */
	private GridView mGv_files;
	/** 选择人员,0表示选择的是收件人，1表示选择的抄送人 */
	private int addPeopleType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.email_new);
		super.onCreate(savedInstanceState);
		setTitle(R.string.wei_email_new);
		aq = new AQuery(this);
		initWidget();
		// isNewEmailToPerson has side effects: when it returns true it has already added the
		// passed member as recipient and hidden both add buttons, and no message data is loaded.
		if(!isNewEmailToPerson()){
			// EmailType 2 loads a draft by id from the server; the response handler then calls
			// getFatherData itself, so it is not called here in that branch.
			if (getIntent().getIntExtra("EmailType", 0) == 2) {
				getEmailDetialData();
			} else {
				getFatherData();
			}
		}
	}

	/**
	 * Reads addedFiles directly, so any change to that list must be followed by
	 * notifyAddadFileDatas to refresh the grid.
	 */
	private AddedFileAdapter adapter;

	/***
	 * 初始化控件
	 */
	private void initWidget() {
		webV = (WebView) findViewById(R.id.email_new_zhuanfacontent);

		mGv_files = (GridView) findViewById(R.id.email_detial_content_added);
		adapter = new AddedFileAdapter();
		mGv_files.setAdapter(adapter);
		// Tapping an attachment tile deletes that attachment; there is no confirmation step.
		mGv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
				final AddedFile clickedFile = addedFiles.get(position);
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.main_bottom_item_delete);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The item is removed only when the delete animation ends, so the tile
						// stays visible while it plays. The item captured at click time is
						// removed by identity; if it is already gone, nothing is removed.
						addedFiles.remove(clickedFile);
						notifyAddadFileDatas();
					}

				});
				itemView.startAnimation(animation);
				// Redraws the grid so the started animation becomes visible right away.
				mGv_files.invalidate();
			}
		});
		// Left title button: hides the soft keyboard first, then either offers a draft save or
		// closes the screen.
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(aq.id(R.id.email_detial_content).getView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// A prompt appears only with at least one recipient plus a cc, a subject or body
				// text; otherwise the screen closes at once. The back key uses a stricter test
				// that needs both subject and body.
				if (receiveMembers.size() != 0
						&& (copytoMembers.size() != 0 || !aq.id(R.id.report_new_title).getText().toString().equals("") || !aq
								.id(R.id.email_detial_content).getText().toString().equals(""))) {
					M_Dialog dialog = new M_Dialog(getActivity());
					dialog.setTitle(getString(R.string.prompt));
					// The wording matches sendEmail, which uploads attachments only when type is
					// not 1, so a saved draft drops them.
					dialog.setMessage(addedFiles.size() > 0 ? "草稿箱将不会保存附件内容，是否要保存到草稿箱？" : "是否要保存到草稿箱？");
					dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
						@Override
						public void click(Dialog dialog, View view) {
							dialog.dismiss();
							// A forward (replyType 2) passes the message id as forward_id; every other
							// replyType passes it as parent_id. The last argument 1 marks the draft as
							// a save rather than a send.
							if (emailDetialBean == null) {
								sendEmail("", "", 1);
							} else if (emailDetialBean.getReplyType() == 2) {
								sendEmail(emailDetialBean.getMicromail_id(), "", 1);
							} else {
								sendEmail("", emailDetialBean.getMicromail_id(), 1);
							}
						}
					});
					dialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {
						@Override
						public void click(Dialog dialog, View view) {
							dialog.dismiss();
							finish();
						}
					});
					dialog.show();
				} else {
					finish();
				}
			}
		});
		// The WebView only displays the forwarded message's HTML, with scripts turned off and
		// pages read as UTF-8.
		webV.getSettings().setDefaultTextEncodingName("UTF-8");
		webV.getSettings().setJavaScriptEnabled(false);
		webV.setWebChromeClient(new WebChromeClient());
		// The confirm button sends (type 0), choosing forward_id or parent_id the same way the
		// draft save does.
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emailDetialBean == null) {
					sendEmail("", "", 0);
				} else if (emailDetialBean.getReplyType() == 2) {
					sendEmail(emailDetialBean.getMicromail_id(), "", 0);
				} else {
					sendEmail("", emailDetialBean.getMicromail_id(), 0);
				}
			}
		});
	}

	/**
	 * Dispatches by view id for the two add-recipient buttons and the add-attachment button. Both
	 * pickers use request code 9, so addPeopleType is set first to tell onActivityResult which set
	 * the chosen members go into.
	 */
	public void click(View v) {
		Intent intent;
		switch (v.getId()) {
		// 收件人加号
		case R.id.report_new_send_add:
			addPeopleType = 0;
			intent = new Intent(this, ActMemberSelect.class);
			intent.putExtra(ActMemberSelect.MULTI_CHOICE_KEY, true);
			intent.putExtra(ActMemberSelect.CHOSE_EXTERNAL_KEY, true);
			startActivityForResult(intent, 9);
			break;
		// 抄送人加号
		case R.id.report_new_copyto_add:
			addPeopleType = 1;
			intent = new Intent(this, ActMemberSelect.class);
			intent.putExtra(ActMemberSelect.MULTI_CHOICE_KEY, true);
			intent.putExtra(ActMemberSelect.CHOSE_EXTERNAL_KEY, true);
			startActivityForResult(intent, 9);
			break;
		// 添加附件
		case R.id.email_detial_add:
			addFileDilaog();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored. The AddedFile built here is only added for
		// request codes 2, 4 and DOCUMENT.
		if (resultCode == Activity.RESULT_OK) {
			AddedFile file = new AddedFile();
			if (requestCode == 9) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					// The picker returns its choice as a serialized HashSet under "selectMembers";
					// null or empty results change nothing.
					HashSet<SortModel> tempHashMember = (HashSet<SortModel>) bundle.getSerializable("selectMembers");
					if (tempHashMember != null && tempHashMember.size() != 0) {
						TextView send;
						HashSet<SortModel> memberHashSet = null;
						if (addPeopleType == 0) {// 收件人
							memberHashSet = receiveMembers;
							send = (TextView) findViewById(R.id.report_new_sender);
						} else {
							memberHashSet = copytoMembers;
							send = (TextView) findViewById(R.id.report_new_copyto);
						}
						// Marks each newly picked entry that matches one already in the target
						// set, so it is not added twice. Matching is by type, then by member_id
						// for types 0 and 3, department_id for 1 and group_id for 2. Example: the
						// set holds member "12" of type 0 and the picker returns members "12" and
						// "15"; "12" is flagged not useful and only "15" is added.
						for (SortModel model : memberHashSet) {
							for (SortModel tempModel : tempHashMember) {
								if (model.getType() == tempModel.getType()) {
									// 人
									if (model.getType() == 0 || model.getType() == 3) {
										if (model.getMember_id().equals(tempModel.getMember_id())) {
											tempModel.setUserful(false);
										}
									} else if (model.getType() == 1) {
										if (model.getDepartment_id().equals(tempModel.getDepartment_id())) {
											tempModel.setUserful(false);
										}
									} else if (model.getType() == 2) {
										if (model.getGroup_id().equals(tempModel.getGroup_id())) {
											tempModel.setUserful(false);
										}
									}
								}
							}
						}
						for (SortModel model : tempHashMember) {
							if (model.isUserful())
								memberHashSet.add(model);
						}
						// Redraws the whole set into the TextView, not only the new entries.
						RichText_Namelist.PaseNameList(send, memberHashSet, true);
					}
				}
			} else if (2 == requestCode) {
				// Request codes 2 and 4 carry an image path from SelectImageUtils, scaled to the
				// screen width. The shown name is the part after the last separator, so
				// /sdcard/DCIM/a.jpg gives a.jpg.
				String path = SelectImageUtils.getCameraImagePath(getActivity(), data,
						DisplayUtil.getScreenWidth(getActivity()));
				file.setFileType(0);
				file.setFileURL(path);
				file.setFileName(path.substring(path.lastIndexOf(File.separator) + 1));
				addedFiles.add(file);
				notifyAddadFileDatas();
			} else if (4 == requestCode) {
				String path = SelectImageUtils.getPhotoImagePath(getActivity(), data,
						DisplayUtil.getScreenWidth(getActivity()));
				file.setFileType(0);
				file.setFileURL(path);
				file.setFileName(path.substring(path.lastIndexOf(File.separator) + 1));
				addedFiles.add(file);
				notifyAddadFileDatas();
			} else if (DOCUMENT == requestCode) {
				// The document list returns the chosen path under "data"; a null or empty path
				// adds nothing.
				String path = data.getStringExtra("data");
				if (null != path && !"".equals(path)) {

					File f = new File(path);
					// 4194304 is 4 × 1024 × 1024 bytes; a file of that size or larger is refused
					// with a toast and not added.
					if (f.length() >= 4194304) {
						Toast.makeText(getActivity(), "所传文件不能超过4M", Toast.LENGTH_SHORT).show();
					} else {
						file.setFileType(1);
						file.setFileURL(path);
						file.setFileName(path.substring(path.lastIndexOf(File.separator) + 1));
						addedFiles.add(file);
						notifyAddadFileDatas();
					}
				}
			}
		}
	}

	/**
	 * Request code for ActDocList, used only by the third item in addFileDilaog.
	 */
	private static final int DOCUMENT = 1005;

	/****
	 * 添加附件对话框
	 */
	private void addFileDilaog() {
		// Item order maps to which: 0 camera, 1 gallery, 2 document list.
		CharSequence[] items = { "拍照","选择照片", "文件选择"};
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					SelectImageUtils.selectImageFromCamera(getActivity());
				} else if (which ==1) {
					SelectImageUtils.selectImageFromPhoto(getActivity());
				} 
				else if (which == 2) {
					// The document list opens only when getSdcard_path returns a non-null path;
					// otherwise a toast is shown.
					String pathString = ScardFold_Util.getSdcard_path("");
					if (pathString == null) {
						Toast.makeText(getActivity(), R.string.toas_public_sdcard_null, Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), ActDocList.class);
						startActivityForResult(intent, DOCUMENT);
					}
				}
			}
		}).create().show();
	}

	private class AddedFileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return addedFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return addedFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.email_detial_addfile_item, null);
			}
			// Tiles are square-ish: each tile is a third of the grid parent's width after
			// subtracting 3 × 25 scaled pixels. With a parent width of 1080 and getPx returning 3,
			// the height is (1080 − 225) / 3 = 285.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) ((((View) mGv_files.getParent()).getMeasuredWidth() - GlobalVar.getPx(getActivity()) * 3 * 25) / 3));
			view.setLayoutParams(params);
			AQuery aq = new AQuery(view);
			// Type 0 loads the path itself as the image; type 1 picks an icon by extension.
			if (addedFiles.get(position).getFileType() == 0) {
				aq.id(R.id.email_detial_addfile_item_img).image(addedFiles.get(position).getFileURL());
			} else if (addedFiles.get(position).getFileType() == 1) {
				// The extension is the text after the last dot and is compared case-sensitively,
				// so "report.DOCX" gives "DOCX" and gets the generic icon. A path with no dot
				// gives lastIndexOf −1, so the whole path is the "extension" and also falls to the
				// generic icon.
				String type = addedFiles
						.get(position)
						.getFileURL()
						.substring(
								addedFiles.get(position).getFileURL().lastIndexOf(".") + 1,
								addedFiles.get(position).getFileURL().length());
				if (type.equals("doc") || type.equals("docx")) {
					aq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_word);
				} else if (type.equals("txt")) {

					aq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_tex);
				} else if (type.equals("pptx") || type.equals("ppt")) {
					aq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_ppt);
				} else if (type.equals("xlsx") || type.equals("xls")) {
					aq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_excel);
				} else if (type.equals("pdf")) {
					aq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_pdf);
				} else if (type.equals("jpg") || type.equals("jpeg") || type.equals("png") || type.equals("bmp")) {
					// Image files picked as documents are shown as their own picture, like type 0
					// entries.
					aq.id(R.id.email_detial_addfile_item_img).image(addedFiles.get(position).getFileURL());
				} else if (type.equals("wav") || type.equals("mp3") || type.equals("wma") || type.equals("amr")) {
					aq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_audio);
				} else if (type.equals("avi") || type.equals("3gp") || type.equals("mp4") || type.equals("mpg")
						|| type.equals("mpeg") || type.equals("rm") || type.equals("rmvb") || type.equals("wmv")
						|| type.equals("dat") || type.equals("ts") || type.equals("asx")) {
					aq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_vedio);
				} else if (type.equals("rar") || type.equals("zip")) {
					aq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_rar);
				} else {
					aq.id(R.id.email_detial_addfile_item_img).image(R.drawable.icon_file);
				}
			}
			aq.id(R.id.email_detial_addfile_item_txt).text(addedFiles.get(position).getFileName());
			return view;
		}

	}

	/**
	 * One attachment. fileURL holds the local path that is uploaded; items are removed by
	 * identity.
	 */
	private class AddedFile {
		/** 0代表图片，1代表文件 */
		int fileType;
		String fileURL;
		String fileName;

		public String getFileName() {
			return fileName;
		}

		public int getFileType() {
			return fileType;
		}

		public String getFileURL() {
			return fileURL;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public void setFileType(int fileType) {
			this.fileType = fileType;
		}

		public void setFileURL(String fileURL) {
			this.fileURL = fileURL;
		}

	}

	/**
	 * Sizes the grid to fit all rows, because its height is set by hand rather than by its
	 * content. Each row is a tile height plus 20 scaled pixels, and the row count is the file
	 * count divided by 3, rounded up. With a tile of 285, getPx of 3 and 4 files: (285 + 60) × 2 =
	 * 690. With no files the grid is hidden.
	 */
	private void notifyAddadFileDatas() {

		if (addedFiles.size() > 0) {
			mGv_files.setVisibility(View.VISIBLE);
			float mGridHeight = 0;
			mGridHeight = (int) ((((View) mGv_files.getParent()).getMeasuredWidth() - GlobalVar.getPx(getActivity()) * 3 * 25) / 3);
			mGridHeight += GlobalVar.getPx(getActivity()) * 20;
			// Rounds up: 3 files give 1 row, 4 give 2.
			mGridHeight *= addedFiles.size() % 3 == 0 ? addedFiles.size() / 3 : addedFiles.size() / 3 + 1;
			mGv_files.getLayoutParams().height = (int) mGridHeight;
			mGv_files.requestLayout();
			adapter.notifyDataSetChanged();
		} else {
			mGv_files.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the form from emailDetialBean. For EmailType 2 the bean was already set by
	 * getEmailDetialData; otherwise it is read from the intent and may be null, in which case the
	 * form stays empty.
	 */
	private void getFatherData() {

		if (getIntent().getIntExtra("EmailType", 0) != 2) {
			emailDetialBean = (WeiyouDetial) getIntent().getSerializableExtra("emailDetialBean");
		}
		if (emailDetialBean != null) {

			// replyType 0 answers the sender only. replyType 1 copies all to, cc, department and
			// group lists. replyType 2 fills no recipients here and shows the forward block below.
			if (emailDetialBean.getReplyType() == 0) {
				SortModel model = new SortModel();
				model.setMember_id(emailDetialBean.getMember_id() + "");
				model.setMember_name(emailDetialBean.getSend_name());
				receiveMembers.add(model);
			}

			if (emailDetialBean.getSend_to_members() != null&& emailDetialBean.getReplyType() == 1) {
				for (WeiyouDetial.SubMenber sub : emailDetialBean.getSend_to_members()) {
					SortModel model = new SortModel();
					model.setMember_id(sub.getId());
					model.setMember_name(sub.getName());
					// The current user is left out of the copied to-list so a reply-all does not
					// go back to the user.
					if(!sub.getId().equals(GlobalVar.UserInfo.member_id)){
						receiveMembers.add(model);
					}
				}
				// For a reloaded draft (weiyouType 2) the sender is the user, so the sender is not
				// added as a recipient.
				if(emailDetialBean.getWeiyouType()!=2){
					SortModel model = new SortModel();
					model.setMember_id(emailDetialBean.getMember_id() + "");
					model.setMember_name(emailDetialBean.getSend_name());
					receiveMembers.add(model);
				}
			}// 部门
			if (emailDetialBean.getSend_departments() != null&& emailDetialBean.getReplyType() == 1) {
				for (WeiyouDetial.SubMenber sub : emailDetialBean.getSend_departments()) {
					SortModel model = new SortModel();
					model.setDepartment_id(sub.getId());
					try{
						// Strips a trailing "(...)" suffix, e.g. "Sales(12)" becomes "Sales". With
						// no "(" lastIndexOf gives −1, substring throws
						// StringIndexOutOfBoundsException, and the catch keeps the whole name.
						model.setDepartment_name(sub.getName().substring(0,sub.getName().lastIndexOf("(")));
					}catch(StringIndexOutOfBoundsException e){
						model.setDepartment_name(sub.getName());
					}
					model.setType(1);
					receiveMembers.add(model);
				}
			}
			// 群组
			if (emailDetialBean.getSend_groups() != null&& emailDetialBean.getReplyType() == 1) {
				for (WeiyouDetial.SubMenber sub : emailDetialBean.getSend_groups()) {
					SortModel model = new SortModel();
					model.setGroup_id(sub.getId());
					try{
						model.setGroup_name(sub.getName().substring(0,sub.getName().lastIndexOf("(")));
					}catch(StringIndexOutOfBoundsException e){
						model.setGroup_name(sub.getName());
					}
					model.setType(2);
					receiveMembers.add(model);
				}
			}
			if(receiveMembers.size()>0){
				RichText_Namelist.PaseNameList(aq.id(R.id.report_new_sender).getTextView(), receiveMembers, true);
			}
			
			if (emailDetialBean.getCc_members() != null&& emailDetialBean.getReplyType() == 1) {
				for (WeiyouDetial.SubMenber sub : emailDetialBean.getCc_members()) {
					SortModel model = new SortModel();
					model.setMember_id(sub.getId());
					model.setMember_name(sub.getName());
					// The current user is also dropped from the copied cc list.
					if(!sub.getId().equals(GlobalVar.UserInfo.member_id)){
						copytoMembers.add(model);
					}
				}
			}
			if (emailDetialBean.getCc_departments() != null&& emailDetialBean.getReplyType() == 1) {
				for (WeiyouDetial.SubMenber sub : emailDetialBean.getCc_departments()) {
					SortModel model = new SortModel();
					model.setDepartment_id(sub.getId());
					try{
					model.setDepartment_name(sub.getName().substring(0,sub.getName().lastIndexOf("(")));
					}catch(StringIndexOutOfBoundsException e){
						model.setDepartment_name(sub.getName());
					}
					model.setType(1);
					copytoMembers.add(model);
				}
			}
			if (emailDetialBean.getCc_groups() != null&& emailDetialBean.getReplyType() == 1) {
				for (WeiyouDetial.SubMenber sub : emailDetialBean.getCc_groups()) {
					SortModel model = new SortModel();
					model.setGroup_id(sub.getId());
					try{
					model.setGroup_name(sub.getName().substring(0,sub.getName().lastIndexOf("(")));
					}catch(StringIndexOutOfBoundsException e){
						model.setGroup_name(sub.getName());
					}
					model.setType(2);
					copytoMembers.add(model);
				}
			}
			if(copytoMembers.size()>0){
				RichText_Namelist.PaseNameList(aq.id(R.id.report_new_copyto).getTextView(), copytoMembers, true);
			}
			// A draft's body goes back into the editable field with HTML tags stripped.
			if (emailDetialBean.getWeiyouType() == 2) {
				aq.id(R.id.email_detial_content).text(Basic_Util.htmlRemoveTag(emailDetialBean.getContent()));
			}

		}
		// Forward: the subject gets an "FW:" prefix, and the original headers, attachment count
		// and HTML body are shown read-only. The body text field stays empty for new text.
		if (emailDetialBean != null&& emailDetialBean.getReplyType() == 2) {
			aq.id(R.id.report_new_title).text("FW:" + emailDetialBean.getSubject());
			aq.id(R.id.email_new_zhuanfacontent_lay).visibility(View.VISIBLE);
			aq.id(R.id.email_new_zhuanfacontent_from).text(emailDetialBean.getSend_name());
			aq.id(R.id.email_new_zhuanfacontent_date).text(emailDetialBean.getCreate_datetime());
			aq.id(R.id.email_new_zhuanfacontent_to).text(emailDetialBean.getSends());
			aq.id(R.id.email_new_zhuanfacontent_cc).text(emailDetialBean.getCcs());
			aq.id(R.id.email_new_zhuanfacontent_subject).text(emailDetialBean.getSubject());
			if (emailDetialBean.getFiles().size() > 0) {
				aq.id(R.id.email_new_zhuanfacontent_addfilelay).visibility(View.VISIBLE);
				aq.id(R.id.email_new_zhuanfacontent_addfiletext).text("附件数:" + emailDetialBean.getFiles().size());
			}
			// The original HTML is loaded with an empty base URL and UTF-8 encoding.
			webV.loadDataWithBaseURL("", emailDetialBean.getContent(), "text/html", "UTF-8", "");
		} else if(emailDetialBean != null&&(emailDetialBean.getReplyType() == 1||emailDetialBean.getReplyType() == 0)){
			// Replies keep the original subject without any prefix.
			aq.id(R.id.report_new_title).text(emailDetialBean.getSubject());
		}
	}

	/**
	 * 获取邮件模板
	 * 
	 * @param modifyType
	 *            0-表示发送，1-表示保存草稿
	 * @return
	 */
	private String getHtmlContent(int modifyType) {
		// Only called for forwards, so emailDetialBean is set. The typed text is followed by two
		// line breaks. For a send, a separator, a header block with From, Date, To, Cc and
		// Subject, and the original HTML are appended. For a draft (modifyType 1) only the typed
		// text is returned, although the header is still built.
		String htmlContent = aq.id(R.id.email_detial_content).getEditText().getText().toString() + "</br></br>";
		String toSIds = emailDetialBean.getSends();
		String ccIds = emailDetialBean.getCcs();
		String subject = emailDetialBean.getSubject();

		String header = "<div style=\"color:#000000;font-family:Verdana;font-style:normal;font-weight:normal;text-align:start;font-size:12px;background-color:#EFEFEF;padding:8px;\">"
				+ "<div id=\"menu_sender\">"
				+ "<b>From:<span class=\"Apple-converted-space\">&nbsp;</span></b> "
				+ emailDetialBean.getSend_name()
				+ ";"
				+ "</div>"
				+ "<div>"
				+ "<b>Date:<span class=\"Apple-converted-space\">&nbsp;</span></b>&nbsp;"
				+ emailDetialBean.getCreate_datetime()
				+ "</div>"
				+ "<div>"
				+ "<b>To:<span class=\"Apple-converted-space\">&nbsp;</span></b> "
				+ toSIds
				+ "</div>"
				+ "<div>"
				+ "<b>Cc:<span class=\"Apple-converted-space\"> </span></b> "
				+ ccIds
				+ "</div>"
				+ "<div>"
				+ "<b>Subject:<span class=\"Apple-converted-space\">&nbsp;</span></b>&nbsp;"
				+ subject
				+ "</div>"
				+ "</div>";

		String content = emailDetialBean.getContent();
		if (modifyType != 1) {
			// 发送时附带原邮件
			htmlContent += "<div style=\"color:#000000;font-style:normal;font-weight:normal;text-align:start;background-color:#FFFFFF;font-size:12px;font-family:'Arial Narrow';padding:2px 0px;\">"
					+ "<!-- Original -->------------------&nbsp;Original&nbsp;------------------"
					+ "</div>"
					+ header + content;
		}
		return htmlContent;
	}

	/****
	 * 获取邮件详情内容
	 */
	private void getEmailDetialData() {
		// Request body for the detail call: login token, source "3", the draft id from the intent
		// and tab 2.
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("token", Login_util.getInstance().getToken(getActivity()));
		map.put("source", "3");
		map.put("micromail_id", getIntent().getStringExtra("emailID"));
		map.put("tab", 2);

		ProgressBar_util.startProgressDialog(getActivity());

		aq.ajax(HttpAddress.WEIYOU_DETIAL, map, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				// A failed request closes the screen, since no draft can be shown.
				if (status.getCode() != 200) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Log.e("=====WEIYOU_DETIAL=======", json);
					// Strips U+FEFF byte-order marks, which JSONObject would reject as unexpected
					// characters.
					String jsonBom = json.replace("\uFEFF", "");
					try {
						JSONObject root = new JSONObject(jsonBom);
						if (root.getInt("code") == 0) {
							Gson gson = new Gson();
							emailDetialBean = gson.fromJson(root.getString("data"), WeiyouDetial.class);
							// Forces replyType 1 and weiyouType 2 so that getFatherData copies
							// every recipient list and the body, and sendEmail later passes
							// draft_id.
							emailDetialBean.setReplyType(1);
							emailDetialBean.setWeiyouType(2);
							getFatherData();
						} else {
							aq.id(R.id.pub_progress).visibility(View.GONE);
							ShowServiceMessage.Show(getActivity(), root.getInt("code") + "");
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						finish();
					}
				}
			}
		});
	}

	/**
	 * type 0 sends and type 1 saves a draft. Returns early with a toast when there is no
	 * recipient, before any dialog or request.
	 */
	private void sendEmail(String forward_id, String parent_id, final int type) {
		if (receiveMembers.size() == 0) {
			Toast.makeText(getActivity(), "收件人不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String htmlString = aq.id(R.id.email_detial_content).getEditText().getText().toString();
		// For a forward the content is rebuilt with the quoted original; otherwise it is the raw
		// field text.
		if (emailDetialBean != null && emailDetialBean.getReplyType() == 2) {
			htmlString = getHtmlContent(type);

		}
		final String content = htmlString;
		String title = aq.id(R.id.report_new_title).getEditText().getText().toString();

		StringBuffer sendtoNames = new StringBuffer();
		StringBuffer sendtoIds = new StringBuffer();

		StringBuffer ccNames = new StringBuffer();
		StringBuffer ccIds = new StringBuffer();
		StringBuffer sendDepartIds = new StringBuffer();
		StringBuffer sendGroupIds = new StringBuffer();
		StringBuffer sendOutIds = new StringBuffer();

		StringBuffer ccDepartIds = new StringBuffer();
		StringBuffer ccGroupIds = new StringBuffer();
		StringBuffer ccOutIds = new StringBuffer();

		// Splits the recipients by type into parallel lists: 0 members (name and id), 1
		// departments and 2 groups (name with a suffix, id in their own list), 3 outside ids with
		// no name. Entries of any other type are not sent.
		for (SortModel model : receiveMembers) {
			if (model.getType() == 0) {
				sendtoNames.append(model.getMember_name() + ";");
				sendtoIds.append(model.getMember_id() + ",");
			} else if (model.getType() == 1) {
				sendtoNames.append(model.getDepartment_name() + "(部门);");
				sendDepartIds.append(model.getDepartment_id() + ",");
			} else if (model.getType() == 2) {
				sendtoNames.append(model.getGroup_name() + "(群组);");
				sendGroupIds.append(model.getGroup_id() + ",");
			} else if (model.getType() == 3) {
				sendOutIds.append(model.getMember_id() + ",");
			}
		}
		for (SortModel model : copytoMembers) {
			if (model.getType() == 0) {
				ccNames.append(model.getMember_name() + ";");
				ccIds.append(model.getMember_id() + ",");
			} else if (model.getType() == 1) {
				ccNames.append(model.getDepartment_name() + "(部门);");
				ccDepartIds.append(model.getDepartment_id() + ",");
			} else if (model.getType() == 2) {
				ccNames.append(model.getGroup_name() + "(群组);");
				ccGroupIds.append(model.getGroup_id() + ",");
			} else if (model.getType() == 3) {
				ccOutIds.append(model.getMember_id() + ",");
			}
		}

		ProgressBar_util.startProgressDialog(getActivity());

		StringBuilder sb = new StringBuilder();
		// Turns every CR or LF into "<br/>", one per character, so "a\r\nb" becomes
		// "a<br/><br/>b". For forwards this also affects newlines in the quoted original HTML.
		char[] contentString = content.toCharArray();
		for (int i = 0; i < contentString.length; i++) {
			if (contentString[i] == '\n' || contentString[i] == '\r') {
				sb.append("<br/>");
			} else {
				sb.append(contentString[i]);
			}
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Login_util.getInstance().getToken(this));
		map.put("source", "3");
		map.put("version", "21");
		map.put("content", sb.toString());
		map.put("subject", title);

		// Drops the trailing separator: "Ann;Bob;" becomes "Ann;Bob". An empty buffer gives "".
		// The id lists below follow the same rule with commas.
		map.put("send_to", sendtoNames.length() > 0 ? sendtoNames.deleteCharAt(sendtoNames.length() - 1).toString()
				: "");
		map.put("cc", ccNames.length() > 0 ? ccNames.deleteCharAt(ccNames.length() - 1).toString() : "");
		map.put("forward_id", forward_id);
		map.put("parent_id", parent_id);
		map.put("send_to_ids", sendtoIds.length() > 0 ? sendtoIds.deleteCharAt(sendtoIds.length() - 1).toString() : "");
		map.put("cc_ids", ccIds.length() > 0 ? ccIds.deleteCharAt(ccIds.length() - 1).toString() : "");
		map.put("send_department_ids", sendDepartIds.length() > 0 ? sendDepartIds.deleteCharAt(sendDepartIds.length() - 1).toString(): "");
		map.put("cc_department_ids",ccDepartIds.length() > 0 ? ccDepartIds.deleteCharAt(ccDepartIds.length() - 1).toString(): "");
		map.put("send_group_ids", sendGroupIds.length() > 0 ? sendGroupIds.deleteCharAt(sendGroupIds.length()- 1).toString() : "");
		map.put("cc_group_ids", ccGroupIds.length() > 0 ? ccGroupIds.deleteCharAt(ccGroupIds.length() - 1).toString(): "");
		map.put("send_outside_ids", sendOutIds.length() > 0 ? sendOutIds.deleteCharAt(sendOutIds.length() - 1).toString(): "");
		map.put("cc_outside_ids",ccOutIds.length() > 0 ? ccOutIds.deleteCharAt(ccOutIds.length() - 1).toString() : "");

		// Editing a reloaded draft passes its id, so the server can act on that draft instead of a
		// new one.
		if (emailDetialBean != null && emailDetialBean.getWeiyouType() == 2) {
			map.put("draft_id", emailDetialBean.getMicromail_id());// 草稿箱id
		}
		// Attachments are uploaded only on send. Each file goes as filedata_i with its name in
		// filedata_name_i, for i from 0 to file_num − 1.
		if (addedFiles.size() > 0 && type != 1) {
			map.put("file_num", addedFiles.size());
			for (int i = 0; i < addedFiles.size(); i++) {
				File file = new File(addedFiles.get(i).getFileURL());
				map.put("filedata_" + i, file);
				map.put("filedata_name_" + i, file.getName());
			}
			map.put("imagedata", "");
		} else {
			map.put("file_num", "0");
			map.put("filedata", "");
			map.put("imagedata", "");
		}

		// A forward passes the original attachment ids, comma-joined, in file_ids; with no files
		// the value is "".
		if (emailDetialBean != null && emailDetialBean.getReplyType() == 2) {
			StringBuffer ids = new StringBuffer();
			if (emailDetialBean.getFiles() != null) {
				for (WeiyouDetial.SubMenber s : emailDetialBean.getFiles()) {
					ids.append(s.getId() + ",");
				}
			}
			map.put("file_ids", ids.length() > 0 ? ids.deleteCharAt(ids.length() - 1).toString() : "");
		}

		// type 0 posts to the send endpoint; any other value posts to the save-draft endpoint.
		String urlString = type == 0 ? HttpAddress.WEIYOU_SEND : HttpAddress.WEIYOU_SAVEDRAFT;
		aq.ajax(urlString, map, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				if (status.getCode() != 200) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					Log.e("======WEIYOU_SEND======", json);
					JSONObject root;
					try {
						// If the first parse fails, parsing is retried once with the first
						// character dropped. Code 0 closes the screen; other codes are shown and
						// the screen stays open so the user can retry.
						try {
							root = new JSONObject(json);
						} catch (JSONException e) {
							root = new JSONObject(json.substring(1));
						}
						if (root.getInt("code") == 0) {
							Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							ShowServiceMessage.Show(getActivity(), root.getInt("code") + "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * A non-zero memberId extra starts a message to that one member. Both add buttons are hidden
	 * so the recipient cannot be changed. memberType becomes the model's type, so sendEmail puts
	 * it in the matching list, for example outside ids for type 3.
	 */
	private boolean isNewEmailToPerson(){
		Intent intent = getIntent();
		int memberId = intent.getIntExtra("memberId",0);
		if(memberId == 0){
			return false;
		}else{			
			aq.id(R.id.report_new_copyto_add).visibility(View.GONE);
			aq.id(R.id.report_new_send_add).visibility(View.GONE);
			int member_type = intent.getIntExtra("memberType", 0);
			SortModel model = new SortModel();
			model.setMember_name(intent.getStringExtra("memberName"));
			model.setType(member_type);
			model.setMember_id(memberId + "");
			receiveMembers.add(model);
			RichText_Namelist.PaseNameList((TextView)findViewById(R.id.report_new_sender),receiveMembers, true);
			return true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back offers a draft only when recipients, subject and body are all non-empty;
			// returning true then consumes the key so the dialog decides. In every other case the
			// default back handling runs.
			if (receiveMembers.size() != 0
					&& !aq.id(R.id.report_new_title).getText().toString().equals("") && !aq
							.id(R.id.email_detial_content).getText().toString().equals("")) {
				M_Dialog dialog = new M_Dialog(getActivity());
				dialog.setTitle(getString(R.string.prompt));
				dialog.setMessage(addedFiles.size() > 0 ? "草稿箱将不会保存附件内容，是否要保存到草稿箱？" : "是否要保存到草稿箱？");
				dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
					@Override
					public void click(Dialog dialog, View view) {
						dialog.dismiss();
						if (emailDetialBean == null) {
							sendEmail("", "", 1);
						} else if (emailDetialBean.getReplyType() == 2) {
							sendEmail(emailDetialBean.getMicromail_id(), "", 1);
						} else {
							sendEmail("", emailDetialBean.getMicromail_id(), 1);
						}
					}
				});
				dialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {
					@Override
					public void click(Dialog dialog, View view) {
						dialog.dismiss();
						finish();
					}
				});
				dialog.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
