/*
 * Composes and publishes a new micro-chat post: text with an emoji panel, @-mentions of members,
 * departments or groups, an optional location, and either up to nine images or one audio or video
 * file, since the two kinds exclude each other. The confirm button drives the flow: each image is
 * uploaded on its own thread through UploadService, and once every pending upload's onStop has
 * run, publish() posts the form with the returned paths; a media file is uploaded once and its
 * onStop calls publish(). mUploadFiles backs the grid adapter and normally ends with one empty
 * entry that acts as the add button. LayoutBlocker is set while uploads run and released on
 * failure, and the back key is refused while it is set.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.approvalprocess.ListenerBlocker;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.http.UploadRequest;
import cn.com.pelrovio.projectk.http.UploadService;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.pubv.face.FaceView;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ImageUtils;
import cn.com.pelrovio.projectk.util.SelectImageUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Micro_newChat extends BaseActivity implements View.OnClickListener, BDLocationListener
{
	private final String TAG = "zj";
	/**
	 * When true, debug() writes messages to the log under TAG.
	 */
	private final boolean DEBUG = true;
	private ImageView mImageView, mImgLocation, mImgProgress;
	private ProgressBar mProgressBar;
	private TextView mTxtLocation, mTxtProgress;
	FaceView faceView;
	private View mLocationWrapper;
	private BaseApplication mApplication;
	private String mAddress;
	private double mLatitude, mLongitude;
	private EditText mEditText;
	private TextView mWordLimit;
	private AQuery mAQuery;
	private ListenerBlocker LayoutBlocker;

	private GridView mUploadGrid;
	private HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();
	/**
	 * Backing list of the image grid. An entry with no bitmap is the add slot. List indices double
	 * as the view tags of each cell's progress views.
	 */
	private List<UploadFile> mUploadFiles = new ArrayList<UploadFile>();
	/**
	 * Cap on grid entries, counting the add slot while it exists; the image picker is also opened
	 * with a limit of 9.
	 */
	private static final int MAX_UPLOAD_SIZE = 9;
	/**
	 * Request codes for startActivityForResult; onActivityResult also handles the literal codes 2
	 * (a camera image) and 8080 (a list of picked image paths).
	 */
	public static final int REQUEST_CODE_MEMBER_LIST = 9;
	public static final int REQUEST_CODE_AUDIO = 16;
	public static final int REQUEST_CODE_VEDIO = 17;

	ListItemDialog listDialog;
	/**
	 * File path of the chosen audio or video, null or empty when none is attached; its last path
	 * segment becomes the shown file name and video_title.
	 */
	private String mediaPaht;
	/**
	 * Non-null while a media file is attached; uploadMedia's onStop fills its uploadedPath, which
	 * publish() sends as video_src.
	 */
	UploadFile mediaUploadedfile = null;

	/**
	 * Asks before switching attachment kind: i == 0 discards the media and opens the image grid, i
	 * == 1 empties the grid back to a single add slot and opens the audio/video chooser. Cancel
	 * only closes the dialog; any other i shows a dialog with only the cancel button.
	 */
	private void ISclearSelectMediaData(final int i)
	{
		M_Dialog dialog = new M_Dialog(getActivity());
		if (i == 0)
		{
			dialog.setTitle("提示");
			dialog.setMessage("你已选择了音视频,不能同时操作图片,放弃上传音视频？");
			dialog.setOK("确定", new M_Dialog.M_DialogClick()
			{

				@Override
				public void click(Dialog dialog, View v)
				{
					dialog.dismiss();
					// Clearing mediaPaht and mediaUploadedfile is what lets the camera and confirm
					// buttons treat the post as image-only again.
					mediaPaht = "";
					mediaUploadedfile = null;
					mImageView.setVisibility(View.GONE);
					mAQuery.id(R.id.micro_chat_new_image_1).visibility(View.GONE);
					mAQuery.id(R.id.micro_chat_new_filename).text("");
					showPhotoSelect();
				}
			});
		}
		else if (i == 1)
		{
			dialog.setMessage("你已选择了图片,不能同时操作音视频,放弃上传图片？");
			dialog.setOK("确定", new M_Dialog.M_DialogClick()
			{

				@Override
				public void click(Dialog dialog, View v)
				{
					dialog.dismiss();
					mUploadFiles.clear();
					// The new empty entry restores the add slot, so the grid keeps one cell to
					// tap.
					mUploadFiles.add(new UploadFile());
					mGridviewAdapter.notifyDataSetChanged();
					mUploadGrid.setVisibility(View.GONE);
					findViewById(R.id.face_layout).setVisibility(View.GONE);
					showMediaSelect();

				}
			});
		}

		dialog.setCancel("取消", new M_Dialog.M_DialogClick()
		{

			@Override
			public void click(Dialog dialog, View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Recounts the whole text on every change and stores the allowance left in remainingWordNum,
	 * which the confirm button checks before publishing.
	 */
	private TextWatcher textWatcher = new TextWatcher()
	{
		private int wordNum;
		private int limit = 1000;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Chinese characters count twice; the limit is expressed in half-units
			wordNum = 0;
			for (int i = 0; i < s.length(); i++)
			{
				if (Basic_Util.isChinese(s.charAt(i)))
					wordNum += 2;
				else
					wordNum += 1;
			}
			// Example: three Chinese characters and one Latin letter give wordNum 7, showNum 3 by
			// integer division, so 500 - 3 = 497 remain; one Latin letter alone counts as 0.
			int showNum = wordNum / 2;
			remainingWordNum = limit / 2 - showNum;
			mWordLimit.setText("" + remainingWordNum);
			// A negative allowance turns the counter red; the confirm button then refuses to
			// publish.
			if (remainingWordNum < 0)
				mWordLimit.setTextColor(Color.RED);
			else
				mWordLimit.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};
	/**
	 * Renders mUploadFiles in the grid. The tags "txt_" + position and "img_" + position are set
	 * on every bind, because recycled cells change position, so uploadPhoto can find the right
	 * cell with findViewWithTag.
	 */
	private BaseAdapter mGridviewAdapter = new BaseAdapter()
	{

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(Micro_newChat.this.getActivity()).inflate(R.layout.upload_image, null);
			}
			ImageView image = ((ImageView) convertView.findViewById(R.id.img));
			ImageView delImg = (ImageView) convertView.findViewById(R.id.img_del);
			TextView txtProgress = (TextView) convertView.findViewById(R.id.txt_progress);
			ImageView imgProgress = (ImageView) convertView.findViewById(R.id.img_progress);
			txtProgress.setTag("txt_" + position);
			imgProgress.setTag("img_" + position);
			UploadFile item = getItem(position);
			// Progress is shown through the background drawable's level, 0 to 10000; entries whose
			// upload finished show the full level.
			if (!item.isUploadComplete)
			{
				txtProgress.setText("");
				imgProgress.getBackground().setLevel(0);
			}
			else
			{
				txtProgress.setText("完成");
				imgProgress.setVisibility(View.VISIBLE);
				imgProgress.getBackground().setLevel(10000);
			}
			// Entries holding an image path show their thumbnail and a delete marker; the add slot
			// shows the add icon.
			if (item.imgPath != null && !item.equals(""))
			{
				image.setImageBitmap(item.bitmap);
				delImg.setVisibility(View.VISIBLE);
			}
			else
			{
				image.setImageResource(R.drawable.bottona_tianjia);
				delImg.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public UploadFile getItem(int position)
		{
			return mUploadFiles.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getCount()
		{
			return mUploadFiles.size();
		}
	};

	/**
	 * Puts a picked image into the entry with no bitmap, then appends a new add slot while the
	 * list is below MAX_UPLOAD_SIZE. A path already in the list returns without change. Example:
	 * [A, empty] plus B gives [A, B, empty]; with nine entries whose last is empty, B fills it and
	 * no slot is added.
	 */
	private void addUploadFile(String imgPath, Bitmap bitmap)
	{
		for (UploadFile f : mUploadFiles)
		{
			if (f.imgPath != null && f.imgPath.equals(imgPath))
				return;
			if (f.bitmap == null)
			{
				f.imgPath = imgPath;
				f.bitmap = bitmap;
			}
		}
		if (mUploadFiles.size() < MAX_UPLOAD_SIZE)
			mUploadFiles.add(new UploadFile());
		mGridviewAdapter.notifyDataSetChanged();

	}

	/**
	 * Removes the tapped entry and re-adds an add slot only if every remaining entry has a bitmap.
	 * Example: nine images, one deleted, gives eight images plus a new add slot; eight images plus
	 * a slot, one deleted, gives seven plus the existing slot.
	 */
	private void delUploadFile(int position)
	{
		mUploadFiles.remove(position);
		boolean isFull = true;
		for (UploadFile f : mUploadFiles)
			if (f.bitmap == null)
				isFull = false;
		if (isFull)
			mUploadFiles.add(new UploadFile());
		mGridviewAdapter.notifyDataSetChanged();
	}

	/**
	 * Scales the image to a square as wide as the grid cell dimension for display; uploads still
	 * read the original file at imgPath.
	 */
	private Bitmap getThumbBitmap(String imgPath)
	{
		return ImageUtils.loadImgThumbnail(imgPath, (int) (getResources().getDimension(R.dimen.upload_new_report_image_width)),
				(int) (getResources().getDimension(R.dimen.upload_new_report_image_width)));
	}

	/**
	 * Binds all click handlers. It must run after initView, because it uses mEditText, mUploadGrid
	 * and the views it looks up.
	 */
	private void iniListener()
	{
		// setBlock is called when uploads start and cancelBlock when they fail; onKeyDown refuses
		// the back key while getIsBlock is true.
		LayoutBlocker = (ListenerBlocker) findViewById(R.id.layout_gen_01);
		mAQuery.id(R.id.biaoqing_image).clicked(this);
		mAQuery.id(R.id.micro_chat_new_camer).clicked(this);
		mAQuery.id(R.id.micro_chat_new_location).clicked(this);
		mAQuery.id(R.id.micro_chat_new_photo).clicked(this);
		mAQuery.id(R.id.micro_chat_new_at).clicked(this);
		mAQuery.id(R.id.micro_chat_new_media).clicked(this);
		mAQuery.id(R.id.micro_chat_new_image_wrapper).clicked(this);
		mAQuery.id(mEditText).clicked(this);
		mEditText.addTextChangedListener(textWatcher);
		// Confirm button. Checks run in order: nothing to send, text over the limit, several
		// images, a media file, otherwise publish at once. One image (list size 2) takes the last
		// branch, because publish() attaches it directly as filedata.
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A list size of 1 means only the add slot is present.
				if (mEditText.getText().toString().equals("") && mUploadFiles.size() == 1 && mediaUploadedfile == null)
				{
					Toast.makeText(getActivity(), "你还没有输入任何内容", Toast.LENGTH_SHORT).show();
					return;
				}
				else if (remainingWordNum < 0)
				{
					Toast.makeText(getActivity(), "输入字数超出限制", Toast.LENGTH_SHORT).show();
					return;
				}
				else if (mUploadFiles.size() > 2)
				{
					// Shows the grid so each cell's upload progress is visible, and hides
					// face_layout.
					LayoutBlocker.setBlock();
					faceView.setVisiable(View.VISIBLE, mEditText);
					mUploadGrid.setVisibility(View.VISIBLE);
					findViewById(R.id.face_layout).setVisibility(View.GONE);
					// The count of real images: the trailing slot is skipped when it is the empty
					// add slot.
					int temp = mUploadFiles.get(mUploadFiles.size() - 1).imgPath != null ? mUploadFiles.size() : mUploadFiles.size() - 1;
					boolean isUploading = false;
					// Only entries without an uploadedPath are sent, so a second confirm after a
					// partial failure skips images already on the server.
					for (int i = 0; i < temp; i++)
						if (mUploadFiles.get(i).uploadedPath == null || mUploadFiles.get(i).uploadedPath.equals(""))
						{
							uploadPhoto(mUploadFiles.get(i).imgPath, i);
							isUploading = true;
						}
					// All images were uploaded before a failed publish: publish again.
					if (!isUploading)
						publish();
				}
				else if (mediaUploadedfile != null)
				{
					// Its onStop calls publish() once the server returns a path.
					LayoutBlocker.setBlock();
					uploadMedia(mediaPaht);

				}
				else
				{
					publish();
				}
			}
		});
		// Tapping the add slot opens the picker for up to 9 images; tapping an image removes it at
		// once, with no confirmation.
		mUploadGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				String imgPath = mUploadFiles.get(position).imgPath;
				if (imgPath == null || imgPath.equals(""))
				{
					SelectImageUtils.showSelectImageDialog(getActivity(), true, 9);
				}
				else
				{
					delUploadFile(position);
				}
			}
		});

	}

	/**
	 * Only caches the application; the location button starts its mLocationClient on demand.
	 */
	private void initLocation()
	{
		mApplication = (BaseApplication) getApplication();
	}

	/**
	 * Seeds the grid with its first add slot before attaching the adapter, and puts the emoji
	 * panel into face_layout; a picked emoji's text is appended at the end of the text, not at the
	 * cursor.
	 */
	private void initView()
	{
		mUploadGrid = (GridView) findViewById(R.id.upload_gridview);
		mUploadFiles.add(new UploadFile());
		mUploadGrid.setAdapter(mGridviewAdapter);
		mImgProgress = (ImageView) findViewById(R.id.micro_chat_new_img_progress);
		mTxtProgress = (TextView) findViewById(R.id.micro_chat_new_txt_progress);
		mEditText = mAQuery.id(R.id.micro_chat_new_edit).getEditText();
		mWordLimit = mAQuery.id(R.id.txt_word_limit).getTextView();
		mImageView = mAQuery.id(R.id.micro_chat_new_image).getImageView();
		mImgLocation = mAQuery.id(R.id.micro_chat_new_location_img).getImageView();
		mLocationWrapper = mAQuery.id(R.id.micro_chat_new_location_wrapper).getView();
		mProgressBar = mAQuery.id(R.id.progress).getProgressBar();
		mTxtLocation = mAQuery.id(R.id.micro_chat_new_txt_location).getTextView();

		faceView = new FaceView(this, new FaceView.FaceSelectLinster()
		{
			@Override
			public void onSelectItem(String string)
			{
				mEditText.getEditableText().append(string);
			}
		});
		LinearLayout rl = (LinearLayout) mAQuery.id(R.id.face_layout).getView();
		rl.addView(faceView.getContentView());
	}

	/**
	 * Written by textWatcher; it stays 0 until the first text change, so an untouched text passes
	 * the limit check.
	 */
	private int remainingWordNum;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, so BaseActivity's onCreate runs with the
		// content view already in place.
		setContentView(R.layout.micro_chat_new_layout);
		super.onCreate(savedInstanceState);
		setTitle(R.string.new_micro_chat);
		// mAQuery must exist before initView, which reads the views through it; initView must
		// precede iniListener.
		mAQuery = new AQuery(this);
		initView();
		iniListener();
		initLocation();

	}

	public void debug(String msg)
	{
		if (DEBUG)
			Log.i(TAG, msg);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Builds the form and posts it with AQuery. Empty text is replaced by a fixed prefix.
	 * Attachments follow mUploadFiles size: 2 sends the one image as a file, more than 2 sends
	 * uploaded paths as JSON in imagetmp, otherwise an attached media file sends its uploaded
	 * path. Code 0 sets Micro_chatAct.IS_HAS_NEWCHART and finishes; other codes or HTTP failures
	 * release LayoutBlocker and show a message.
	 */
	private void publish()
	{
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", Login_util.getInstance().getToken(getActivity()));
		param.put("source", "3");
		param.put("version", "21");
		String content = mEditText.getText().toString();
		if (content.equals(""))
			content = "分享内容：";
		param.put("content", content);
		param.put("permission", 0);
		// Each selected entry is sent only if its @name is still in the text, so mentions the user
		// deleted are dropped. Ids are comma-joined with a trailing comma, e.g. members 12 and 34
		// give "12,34,".
		if (mSelectMembers != null && mSelectMembers.size() != 0)
		{
			StringBuilder group_id = new StringBuilder();
			StringBuilder member_id = new StringBuilder();
			StringBuilder department_id = new StringBuilder();
			for (SortModel model : mSelectMembers)
			{
				if (model.getType() == 0)
				{
					if (content.contains("@" + model.getMember_name()))
					{
						member_id.append(model.getMember_id());
						member_id.append(",");
					}
				}
				else if (model.getType() == 1)
				{
					if (content.contains("@" + model.getDepartment_name()))
					{
						department_id.append(model.getDepartment_id());
						department_id.append(",");
					}
				}
				else if (model.getType() == 2)
				{
					if (content.contains("@" + model.getGroup_name()))
					{
						group_id.append(model.getGroup_id());
						group_id.append(",");
					}
				}
			}
			param.put("userlist", member_id.toString());
			param.put("department_id", department_id.toString());
			param.put("group_id", group_id.toString());
		}
		// Location is sent only when the location icon is in its on state (tag
		// icon_location_p_xml) and a fix has set mAddress.
		if (mImgLocation.getTag() != null && (Integer) (mImgLocation.getTag()) == R.drawable.icon_location_p_xml && mAddress != null)
		{
			param.put("address", mAddress);
			param.put("present_latitude", mLatitude);
			param.put("present_longitude", mLongitude);
		}

		if (mUploadFiles.size() == 2)
		{
			param.put("filedata", new File(mUploadFiles.get(0).imgPath));
		}
		else if (mUploadFiles.size() > 2)
		{
			// k counts only entries with an uploadedPath, so the array stays dense when some
			// uploads failed and the user chose to continue.
			JSONArray jsonArray = new JSONArray();
			int k = 0;
			for (UploadFile j : mUploadFiles)
			{
				if (j.uploadedPath != null && !j.uploadedPath.equals(""))
				{
					JSONObject jobj = new JSONObject();
					try
					{
						jobj.put("file_path", j.uploadedPath);
						jsonArray.put(k, jobj);
						k++;
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
			}
			param.put("imagetmp", jsonArray.toString());
		}
		else if (mediaUploadedfile != null)
		{
			// video_type is 1 for both audio and video attachments, and video_description repeats
			// the text.
			param.put("video_type", 1);
			param.put("video_src", (mediaUploadedfile.uploadedPath));
			param.put("video_title", mediaPaht.substring(mediaPaht.lastIndexOf("/") + 1));
			param.put("video_description", content);
		}

		showProgreessDialog(null);
		mAQuery.ajax(HttpAddress.MICRO_NEWCHAT_PUBLISH, param, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String result, AjaxStatus status)
			{
				dismissProgressDialog();
				debug("MICRO_NEWCHAT_PUBLISH   result = " + result);
				if (status.getCode() == 200 && result != null)
				{
					// Removes any byte order mark characters before parsing.
					String reJo = result.replace("\uFEFF", "");
					try
					{
						JSONObject jObject = new JSONObject(reJo);
						if (jObject.getInt("code") == 0)
						{
							Micro_chatAct.IS_HAS_NEWCHART = true;
							Micro_newChat.this.finish();
						}
						else
						{
							LayoutBlocker.cancelBlock();
							ShowServiceMessage.Show(getActivity(), jObject.getString("code"));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					LayoutBlocker.cancelBlock();
					Toast.makeText(Micro_newChat.this.getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Dispatches the toolbar buttons; makeButtonLoseEfficacy is applied to the clicked view before
	 * the switch.
	 */
	@Override
	public void onClick(View v)
	{
		Basic_Util.getInstance().makeButtonLoseEfficacy(v);
		switch (v.getId())
		{
			// Tapping the media preview offers delete or cancel, and does nothing when no preview
			// is set. Delete clears the same state as switching to images and shows the emoji
			// button again.
			case R.id.micro_chat_new_image_wrapper:
				if (mImageView.getDrawable() == null)
					return;
				String[] str = new String[] { "删除", "取消" };
				listDialog = new ListItemDialog(Micro_newChat.this);
				listDialog.setNoTitle();
				listDialog.setItems(str, new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						if (position == 0)
						{
							mediaPaht = "";
							mediaUploadedfile = null;
							mImageView.setVisibility(View.GONE);
							mAQuery.id(R.id.micro_chat_new_image_1).visibility(View.GONE);
							mAQuery.id(R.id.micro_chat_new_filename).text("");
							mAQuery.id(R.id.micro_chat_new_txt_progress).text("");
							mAQuery.id(R.id.biaoqing_image).visibility(View.VISIBLE);
						}
						listDialog.dismiss();
					}
				});
				listDialog.show();
				break;
			// Toggles the emoji panel by face_layout's visibility and swaps the icon; the image
			// grid is hidden either way.
			case R.id.biaoqing_image:
				if (findViewById(R.id.face_layout).getVisibility() == View.GONE)
				{
					((ImageView) v).setImageResource(R.drawable.pic_face_p);
					faceView.setVisiable(View.VISIBLE, mEditText);
				}
				else
				{
					((ImageView) v).setImageResource(R.drawable.pic_face);
					faceView.setVisiable(View.GONE, mEditText);
				}
				mUploadGrid.setVisibility(View.GONE);
				break;

			// Opens the image grid directly unless a media file is attached, in which case it
			// first asks to drop it.
			case R.id.micro_chat_new_camer:
				if (mediaPaht == null || mediaPaht.equals(""))
				{
					showPhotoSelect();
				}
				else ISclearSelectMediaData(0);

				break;
			case R.id.micro_chat_new_media:
				// More than one entry means at least one image is in the grid.
				if (mUploadFiles.size() > 1)
				{
					ISclearSelectMediaData(1);
				}
				else
				{
					mUploadGrid.setVisibility(View.GONE);
					findViewById(R.id.face_layout).setVisibility(View.GONE);
					showMediaSelect();
				}
				break;
			case R.id.micro_chat_new_at:
				// Multiple choice; the result returns under REQUEST_CODE_MEMBER_LIST and is merged
				// into mSelectMembers.
				Intent intent = new Intent(this, ActMemberSelect.class);
				intent.putExtra(ActMemberSelect.MULTI_CHOICE_KEY, true);
				startActivityForResult(intent, REQUEST_CODE_MEMBER_LIST);
				break;
			case R.id.micro_chat_new_edit:
				// Tapping the text field hides the emoji panel and the image grid.
				mAQuery.id(R.id.biaoqing_image).image(R.drawable.pic_face);
				faceView.setVisiable(View.GONE, mEditText);
				mUploadGrid.setVisibility(View.GONE);
				break;
			case R.id.micro_chat_new_location:
				// The icon's tag holds its drawable id and acts as the on/off state; no tag counts
				// as off. Turning it on requests a fix only when no address has arrived yet; later
				// toggles reuse mAddress.
				Integer tag = (Integer) mImgLocation.getTag();
				int tagId = tag == null ? 0 : tag.intValue();
				switch (tagId)
				{
					case R.drawable.icon_location_p_xml:
						mImgLocation.setImageResource(R.drawable.icon_location_xml);
						mImgLocation.setTag(R.drawable.icon_location_xml);
						mLocationWrapper.setVisibility(View.GONE);
						break;
					default:
						mLocationWrapper.setVisibility(View.VISIBLE);
						mImgLocation.setImageResource(R.drawable.icon_location_p_xml);
						mImgLocation.setTag(R.drawable.icon_location_p_xml);
						if (mAddress == null)
						{
							mApplication.mLocationClient.registerLocationListener(this);
							mApplication.mLocationClient.start();
							// requestLocation is called only once the client reports it has
							// started.
							if (mApplication.mLocationClient.isStarted())
								mApplication.mLocationClient.requestLocation();
							mLocationWrapper.setBackgroundResource(R.drawable.compose_group_button_background);
							mProgressBar.setVisibility(View.VISIBLE);
						}
						break;
				}
				break;

		}
	}

	/**
	 * Position 0 opens the audio chooser, 1 the video chooser.
	 */
	private void showMediaSelect()
	{
		listDialog = new ListItemDialog(Micro_newChat.this);
		listDialog.setNoTitle();
		String[] str = new String[] { "音频", "视频" };
		listDialog.setItems(str, new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (position == 0)
				{
					startActionAudio();
				}
				else if (position == 1)
				{
					startActionVedio();
				}
				listDialog.dismiss();

			}
		});
		listDialog.show();
	}

	/**
	 * Toggles the image grid; opening it also hides face_layout.
	 */
	private void showPhotoSelect()
	{
		if (mUploadGrid.getVisibility() == View.VISIBLE)
			mUploadGrid.setVisibility(View.GONE);
		else
		{
			faceView.setVisiable(View.VISIBLE, mEditText);
			mUploadGrid.setVisibility(View.VISIBLE);
			findViewById(R.id.face_layout).setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled pick leaves all state unchanged.
		if (resultCode == Activity.RESULT_OK )
		{
			switch (requestCode)
			{
				case 2:
					String isCameraSuccess = SelectImageUtils.getCameraImagePath(getActivity(), data, DisplayUtil.getScreenWidth(getActivity()));
					// A null path means no image came back, and nothing is added.
					if (isCameraSuccess != null)
					{
						addUploadFile(isCameraSuccess, getThumbBitmap(isCameraSuccess));
					}
					break;
				case REQUEST_CODE_MEMBER_LIST:
					debug("REQUEST_CODE_MEMBER_LIST");
					if (data != null)
					{
						// Entries already in mSelectMembers with the same type and id are flagged
						// with setUserful(false) and not added again. Every picked entry, new or
						// not, is still inserted as an @ mention at the cursor, with a suffix on
						// department and group names. Example: re-picking a selected member
						// inserts the name again but leaves the set unchanged.
						HashSet<SortModel> temp = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
						if (temp == null || temp.size() == 0)
							return;
						for (SortModel s : mSelectMembers)
						{
							for (SortModel b : temp)
							{
								if (s.getType() == b.getType())
								{
									if (s.getType() == 0)
									{
										if (s.getMember_id().equals(b.getMember_id()))
											b.setUserful(false);
									}
									else if (s.getType() == 1)
									{
										if (s.getDepartment_id().equals(b.getDepartment_id()))
											b.setUserful(false);
									}
									else if (s.getType() == 2)
									{
										if (s.getGroup_id().equals(b.getGroup_id()))
											b.setUserful(false);
									}
								}
							}
						}
						for (SortModel b : temp)
							if (b.isUserful())
								mSelectMembers.add(b);

						for (SortModel s : temp)
						{
							if (s.getType() == 0)
								mEditText.getText().insert(mEditText.getSelectionStart(), "@" + s.getMember_name() + " ");
							else if (s.getType() == 1)
								mEditText.getText().insert(mEditText.getSelectionStart(), "@" + s.getDepartment_name() + "(部门) ");
							else if (s.getType() == 2)
								mEditText.getText().insert(mEditText.getSelectionStart(), "@" + s.getGroup_name() + "(群组) ");
						}
					}
					break;
				case 8080:
					// Each path is added in order; addUploadFile skips duplicates, and once no
					// empty slot is left further paths are not stored.
					ArrayList<String> imgPaths = data.getStringArrayListExtra("data");
					for (String s : imgPaths)
					{
						addUploadFile(s, getThumbBitmap(s));
					}
					break;
				case REQUEST_CODE_VEDIO:
					// The chosen content Uri is queried through the content resolver; a missing
					// DATA column or null value shows a toast and attaches nothing.
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					Cursor cursor = cr.query(uri, null, null, null, null);
					cursor.moveToFirst();
					int column = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
					if (column < 0 || cursor.getString(column) == null)
					{
						Toast.makeText(getActivity(), "无效文件地址", Toast.LENGTH_SHORT).show();
						break;
					}
					mAQuery.id(mImageView).visibility(View.VISIBLE);
					// The row's _data column (without it nothing is attached) is taken as the file
					// path. It is used for the thumbnail, the file name, the size and the later upload.
					mediaPaht = cursor.getString(column);
					mAQuery.id(R.id.micro_chat_new_image_1).visibility(View.VISIBLE);
					mAQuery.id(mImageView).image(ImageUtils.createAlbumThumbnail(mediaPaht));
					mAQuery.id(R.id.micro_chat_new_filename).text(mediaPaht.substring(mediaPaht.lastIndexOf("/") + 1));

					// Size shows in whole megabytes above 1 MiB, whole kilobytes above 1 KiB, and
					// is not written at all for 1024 bytes or less. Example: 3,500,000 bytes gives
					// 3417 KiB, shown as "3M".
					long size = new File(mediaPaht).length();

					if (size > (1024 * 1024))
					{
						mTxtProgress.setText(size / 1024 / 1024 + "M");
					}
					else if (size > 1024)
					{
						mTxtProgress.setText(size / 1024 + "kb");
					}
					mediaUploadedfile = new UploadFile();
					mAQuery.id(R.id.biaoqing_image).visibility(View.GONE);
					// With media attached the emoji button is hidden, and parseFases removes emoji
					// codes already typed.
					mAQuery.id(mEditText).text(parseFases(mEditText.getText().toString()));
					break;
				// Same steps as video, except the DATA column comes from the audio table and the
				// secondary preview image_1 stays hidden.
				case REQUEST_CODE_AUDIO:
					Uri uri1 = data.getData();
					ContentResolver cr1 = this.getContentResolver();
					Cursor cursor1 = cr1.query(uri1, null, null, null, null);
					cursor1.moveToFirst();
					int column1 = cursor1.getColumnIndex(MediaStore.Audio.Media.DATA);
					if (column1 < 0 || cursor1.getString(column1) == null)
					{
						Toast.makeText(getActivity(), "无效文件地址", Toast.LENGTH_SHORT).show();
						break;
					}
					mAQuery.id(mImageView).visibility(View.VISIBLE);
					mediaPaht = cursor1.getString(column1);

					mAQuery.id(R.id.micro_chat_new_image_1).visibility(View.GONE);
					mAQuery.id(mImageView).image(ImageUtils.createAlbumThumbnail(mediaPaht));
					mAQuery.id(R.id.micro_chat_new_filename).text(mediaPaht.substring(mediaPaht.lastIndexOf("/") + 1));

					long size1 = new File(mediaPaht).length();

					if (size1 > (1024 * 1024))
					{
						mTxtProgress.setText(size1 / 1024 / 1024 + "M");
					}
					else if (size1 > 1024)
					{
						mTxtProgress.setText(size1 / 1024 + "kb");
					}
					mediaUploadedfile = new UploadFile();
					mAQuery.id(R.id.biaoqing_image).visibility(View.GONE);
					mAQuery.id(mEditText).text(parseFases(mEditText.getText().toString()));
					break;
			}
		}
	}

	/**
	 * Removes every run starting with "/" up to and including the next space. Example: "hi /smile
	 * ok" becomes "hi ok"; a "/" code with no space after it is kept.
	 */
	private String parseFases(String string)
	{
		String reg = "/([^ ]+?) ";
		Pattern patt = Pattern.compile(reg);
		Matcher matcher = patt.matcher(string);

		while (matcher.find())
		{
			string = string.replace(matcher.group(), "");
		}
		return string;
	}

	@Override
	public void onDestroy()
	{
		// Unregisters this listener from the shared application location client.
		if (mApplication.mLocationClient != null)
			mApplication.mLocationClient.unRegisterLocationListener(this);
		super.onDestroy();
	}

	/**
	 * Accepts only network-based fixes; other types are ignored and the client keeps running. A
	 * fix stores coordinates and address, updates the label and stops the client.
	 */
	@Override
	public void onReceiveLocation(BDLocation location)
	{
		if (null != location && location.getLocType() == BDLocation.TypeNetWorkLocation)
		{
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			mAddress = location.getAddrStr();
			mLocationWrapper.setBackgroundResource(R.drawable.compose_locatebutton_background_succeeded);
			mProgressBar.setVisibility(View.GONE);
			mTxtLocation.setText(mAddress);
			if (mApplication.mLocationClient.isStarted())
				mApplication.mLocationClient.stop();
		}
	}

	@Override
	public void onReceivePoi(BDLocation location)
	{
	}

	/**
	 * Back is swallowed while uploads block the layout, then used to close the emoji panel if
	 * open; otherwise it passes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (LayoutBlocker.getIsBlock())
			{
				Toast.makeText(getActivity(), "正在上传文件，暂不能返回", Toast.LENGTH_SHORT).show();
				return true;
			}
			if (findViewById(R.id.face_layout).getVisibility() == View.VISIBLE)
			{
				mAQuery.id(R.id.biaoqing_image).image(R.drawable.pic_face);
				mAQuery.id(R.id.face_layout).visibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One grid entry: imgPath is the local file (null for the add slot), bitmap its thumbnail,
	 * uploadedPath the server path, isUploadComplete set when an attempt ends, success or not. For
	 * media only uploadedPath is used.
	 */
	class UploadFile
	{
		boolean isUploadComplete = false;
		String imgPath;
		String uploadedPath;
		Bitmap bitmap;
	}

	/**
	 * Uploads one image on a new thread. onStop marks the entry finished, records file_path on
	 * success, then scans all real entries: nothing happens while any is unfinished; when all are
	 * finished with paths it publishes; if some failed it releases the block and asks whether to
	 * publish without them.
	 */
	private void uploadPhoto(String imgPath, final int position)
	{
		final UploadRequest request = new UploadRequest(HttpAddress.MICRO_PHOTOUPLOAD, new UploadRequest.UploadProgressUpdate()
		{
			// The progress views are looked up once, when the callback is built, by the tags the
			// adapter set for this position.
			TextView txtProgress = (TextView) mUploadGrid.findViewWithTag("txt_" + position);
			ImageView imgProgress = (ImageView) mUploadGrid.findViewWithTag("img_" + position);

			@Override
			public void onStop(int statusCode, String result)
			{
				mUploadFiles.get(position).isUploadComplete = true;
				if (statusCode == 200)
				{
					try
					{
						String reJo = result.replace("\uFEFF", "");
						JSONObject jObject = new JSONObject(reJo);
						if (jObject.getInt("code") == 0)
						{
							txtProgress.setText("完成");
							JSONObject json = jObject.getJSONObject("data");
							mUploadFiles.get(position).uploadedPath = json.getString("file_path");

						}
						else
						{
							txtProgress.setText("上传失败");
							ShowServiceMessage.Show(getActivity(), jObject.getString("code"));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					txtProgress.setText("上传失败");
				}
				// Same real-image count as the confirm button. Example: three images with the
				// second failed; after the third finishes, isHasUploaded is true and isAllUploaded
				// false, so the dialog shows.
				int endTemp = (mUploadFiles.get(mUploadFiles.size() - 1).imgPath != null) ? mUploadFiles.size() : mUploadFiles.size() - 1;
				// only act once every pending upload has finished
				boolean isHasUploaded = false;
				boolean isAllUploaded = true;
				for (int i = 0; i < endTemp; i++)
				{
					final UploadFile file = mUploadFiles.get(i);
					if (file.isUploadComplete)
					{
						isHasUploaded = true;
						// A finished entry without an uploadedPath counts as failed.
						isAllUploaded = file.uploadedPath == null || file.uploadedPath.equals("") ? false : isAllUploaded;
					}
					else
					{
						isHasUploaded = false;
						break;
					}
				}

				if (isHasUploaded && !isAllUploaded)
				{
					LayoutBlocker.cancelBlock();
					M_Dialog dialog = new M_Dialog(getActivity());
					dialog.setMessage("您有图片尚未上传成功,是否继续提交数据或暂停提交处理图片！");
					dialog.setOK("继续", new M_Dialog.M_DialogClick()
					{

						@Override
						public void click(Dialog dialog, View v)
						{
							dialog.dismiss();
							// Publishes with only the images that got a server path.
							publish();
						}
					});
					dialog.setCancel("暂停", new M_Dialog.M_DialogClick()
					{

						@Override
						public void click(Dialog dialog, View v)
						{
							// Resets the progress display of each entry without a server path;
							// cells not found by tag are skipped. The next confirm resends those
							// entries.
							for (int i = 0; i < mUploadFiles.size(); i++)
							{
								final UploadFile file = mUploadFiles.get(i);
								if (file.uploadedPath != null && !file.uploadedPath.equals(""))
								{
									continue;
								}
								TextView txtProgress = (TextView) mUploadGrid.findViewWithTag("txt_" + i);
								ImageView imgProgress = (ImageView) mUploadGrid.findViewWithTag("img_" + i);
								if (txtProgress == null || imgProgress == null)
								{
									continue;
								}
								imgProgress.getBackground().setLevel(0);
								txtProgress.setText("");
							}
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				else if (isHasUploaded && isAllUploaded)
				{
					publish();
				}

			}

			@Override
			public void onStart()
			{

			}

			@Override
			public void onProgress(int percent, long count, long speed)
			{
				// percent 0 to 100 maps to drawable level 0 to 10000.
				imgProgress.getBackground().setLevel(percent * 100);
				txtProgress.setText(percent + "%");
			}
		});
		request.addParameter("token", Login_util.getInstance().getToken(getActivity()));
		request.addParameter("version", "21");
		request.addParameter("source", "3");
		// The file goes under the field name "Filedata", unlike uploadMedia's "filedata".
		request.addFileToUpload("Filedata", imgPath);
		new Thread()
		{
			public void run()
			{
				try
				{
					UploadService.getInstant().startUpload(request);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Any video type through ACTION_GET_CONTENT; the result arrives as REQUEST_CODE_VEDIO.
	 */
	private void startActionVedio()
	{
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(intent, REQUEST_CODE_VEDIO);
	}

	private void startActionAudio()
	{
		Intent intent = new Intent();
		intent.setType("audio/x-mpeg");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUEST_CODE_AUDIO);
	}

	/**
	 * Uploads the attached audio or video on a new thread, with progress in mImgProgress and
	 * mTxtProgress. Code 0 stores the returned path in mediaUploadedfile and runs publish(); any
	 * other outcome releases the block so the user can confirm again.
	 */
	private void uploadMedia(String imgPath)
	{
		final UploadRequest request = new UploadRequest(HttpAddress.MICRO_MEDIAUPLOAD, new UploadRequest.UploadProgressUpdate()
		{

			@Override
			public void onStop(int statusCode, String result)
			{
				if (statusCode == 200)
				{
					try
					{
						String reJo = result.replace("\uFEFF", "");
						JSONObject jObject = new JSONObject(reJo);
						if (jObject.getInt("code") == 0)
						{
							mTxtProgress.setText("完成");
							mediaUploadedfile.uploadedPath = jObject.getString("path");
							publish();
						}
						else
						{
							LayoutBlocker.cancelBlock();
							mTxtProgress.setText("上传失败");
							ShowServiceMessage.Show(getActivity(), jObject.getString("code"));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					LayoutBlocker.cancelBlock();
					mTxtProgress.setText("上传失败");
					Toast.makeText(getActivity(), "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart()
			{

			}

			@Override
			public void onProgress(int percent, long count, long speed)
			{
				mImgProgress.getBackground().setLevel(percent * 100);
				mTxtProgress.setText(percent + "%");
			}
		});
		// is_audio is decided by the file ending alone: "1" for mp3 or MP3, otherwise "0".
		if (imgPath.endsWith("mp3") || imgPath.endsWith("MP3"))
		{
			request.addParameter("is_audio", "1");
		}
		else request.addParameter("is_audio", "0");
		request.addParameter("token", Login_util.getInstance().getToken(getActivity()));
		request.addParameter("source", "3");
		request.addFileToUpload("filedata", imgPath);

		// The progress drawable is set and shown before the thread starts, so onProgress has a
		// background to set levels on.
		mImgProgress.setBackgroundResource(R.drawable.weiliao_mediaupload_bg);
		mImgProgress.setVisibility(View.VISIBLE);

		new Thread()
		{
			public void run()
			{
				try
				{
					UploadService.getInstant().startUpload(request);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			};
		}.start();
	}
}
