/*
 * First screen of multi-image picking. onCreate stores the limit in the static maxCanSelectNum,
 * loadFolders groups media-store images by parent folder, and the list shows one row per folder. A
 * tapped row's FileTraversal goes to ImgsActivity for a result. On RESULT_OK this screen forwards
 * the returned Intent and finishes; on cancel the folder list stays open.
 */
package cn.com.pelrovio.projectk.pubv.imgselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 多选图片的第一步：列出手机里有图片的文件夹，点一个进入 ImgsActivity 选图，
 * 选好的路径（extra "data"，ArrayList<String>）原样返回给打开者。
 * 最多可选张数由 extra "MAX_SELECTNUM_STRING" 传入，存在 maxCanSelectNum 供 ImgsAdapter 使用。
 */
public class ImgSelectorActivity extends Activity {

	/** 没传最多张数时的默认值 */
	private static final int DEFAULT_MAX_SELECT = 9;
	/**
	 * Static, so it keeps whatever the most recent onCreate wrote until the next launch overwrites
	 * it.
	 */
	public static int maxCanSelectNum = DEFAULT_MAX_SELECT;
	/**
	 * Request code checked in onActivityResult to recognise the ImgsActivity result.
	 */
	private static final int REQUEST_IMGS = 1;

	/**
	 * Filled once by loadFolders. The adapter and the click listener both index into it by the
	 * same position.
	 */
	private List<FileTraversal> mFolders = new ArrayList<FileTraversal>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.images_selector_folders);
		maxCanSelectNum = getIntent().getIntExtra("MAX_SELECTNUM_STRING", DEFAULT_MAX_SELECT);
		// Loaded synchronously before the adapter is set, so the list is complete on first draw. A
		// large gallery makes onCreate take longer.
		loadFolders();
		ListView listView = (ListView) findViewById(R.id.imgselector_folder_list);
		// Shown when no folder was found, e.g. with no images or a null cursor.
		listView.setEmptyView(findViewById(R.id.imgselector_folder_empty));
		listView.setAdapter(new FolderAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ImgSelectorActivity.this, ImgsActivity.class);
				// The folder travels as a Parcelable extra, so its whole path list is written into
				// the Intent.
				intent.putExtra("data", mFolders.get(position));
				startActivityForResult(intent, REQUEST_IMGS);
			}
		});
	}

	/**
	 * 按所在文件夹把媒体库里的图片分组，新拍的在前
	 */
	private void loadFolders() {
		// LinkedHashMap keeps first-seen order. With the DATE_MODIFIED DESC sort, the folder
		// holding the newest image comes first, and paths inside each folder stay newest first.
		LinkedHashMap<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path == null) {
					continue;
				}
				File parent = new File(path).getParentFile();
				// The absolute parent path is the key, so two folders with the same name in
				// different places stay separate. A path without a parent falls into the "" group.
				String key = parent == null ? "" : parent.getAbsolutePath();
				FileTraversal folder = folders.get(key);
				if (folder == null) {
					folder = new FileTraversal();
					folder.filename = parent == null ? "" : parent.getName();
					folders.put(key, folder);
				}
				folder.filecontent.add(path);
			}
			cursor.close();
		}
		mFolders.addAll(folders.values());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from ImgsActivity closes this screen. Any other result leaves the user
		// on the folder list.
		if (requestCode == REQUEST_IMGS && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Has the public void (View) signature that a layout onClick attribute needs. It finishes
	 * without setting a result, so the caller sees RESULT_CANCELED.
	 */
	public void tobreak(View v) {
		finish();
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFolders.size();
		}

		@Override
		public Object getItem(int position) {
			return mFolders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImgSelectorActivity.this).inflate(
						R.layout.images_selector_folder_item, parent, false);
			}
			FileTraversal folder = mFolders.get(position);
			// A fresh AQuery per row binds to the possibly recycled view, so reused rows get their
			// text and thumbnail replaced.
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.imgselector_folder_name).text(folder.filename);
			aq.id(R.id.imgselector_folder_count).text(folder.filecontent.size() + "张");
			// get(0) cannot fail, since loadFolders creates a folder only when adding its first
			// path. That first path is the folder's newest image, shown with a target width of
			// 100.
			aq.id(R.id.imgselector_folder_img).image(new File(folder.filecontent.get(0)), 100);
			return convertView;
		}
	}
}
