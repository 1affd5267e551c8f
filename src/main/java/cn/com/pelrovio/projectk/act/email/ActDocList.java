/*
 * Lets the user browse external storage and pick one file, whose path is returned to the caller as
 * the "data" extra with RESULT_OK. rootPath holds the directory being shown: tapping a folder
 * appends its name, and the on-screen back button or the Back key strip the last segment until the
 * storage root is reached. Every change goes through getFileDir, which rebuilds listdatas in place
 * and refreshes the one adapter sharing that list. An optional "filterString" extra limits which
 * files are listed, by extension.
 */
package cn.com.pelrovio.projectk.act.email;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActDocList extends BaseActivity {
	TextView mTvwFileTree;
	ListView mLvwDocList;
	ImageView mIvwIcon;
	/**
	 * Shared with ActDocList_Adapter by reference, so it is cleared and refilled, never replaced.
	 */
	private List<Document_bean> listdatas = new ArrayList<Document_bean>();
	ActDocList_Adapter addapter;
	/**
	 * Despite the name, this is the current directory and changes as the user navigates.
	 */
	private String rootPath=Environment.getExternalStorageDirectory().getAbsolutePath();
	String filterString;
	/**
	 * Lists one directory: .android_secure and folders starting with "." are skipped, but hidden
	 * files are not; a missing, unreadable or empty directory yields an empty list.
	 */
	private void getFileDir(String filePath) {
		mTvwFileTree.setText(filePath);
		listdatas.clear();
		File f = new File(filePath);
		File[] files = f.listFiles();
		if(files!=null&&files.length != 0 ) {
		for (int i = 0; i < files.length; i++) {
			File _file = files[i];
			String name = _file.getName();
			if(_file.getName().equals(".android_secure"))
			continue;
			if(_file.isDirectory()&&!name.startsWith(".")){
				Document_bean document_bean = new Document_bean();
				document_bean.setTheFile(false);
				document_bean.setFileName(_file.getName());
				document_bean.setFilePath(_file.getPath());
				listdatas.add(document_bean);
			}else if (_file.isFile()) {
				// The extension is the text after the last dot, e.g. "notes.tar.gz" gives "gz"; a
				// name with no dot gives the whole name.
				String fileType_temp = name.substring(name.lastIndexOf(".")+1);
				if(filterString==null||filterString.equals("")){
					Document_bean document_bean = new Document_bean();
					document_bean.setTheFile(true);
					document_bean.setFileType(fileType_temp);
					document_bean.setFileName(_file.getName());
					document_bean.setFilePath(_file.getPath());
					listdatas.add(document_bean);
				}else{
					// A plain substring test: with the filter "docx,pdf", a "doc" file passes too,
					// since "doc" is inside "docx".
					if(filterString.contains(fileType_temp)){
						Document_bean document_bean = new Document_bean();
						document_bean.setTheFile(true);
						document_bean.setFileType(fileType_temp);
						document_bean.setFileName(_file.getName());
						document_bean.setFilePath(_file.getPath());
						listdatas.add(document_bean);
					}
				}
			}
		}
		if (addapter == null) {
			addapter = new ActDocList_Adapter(this, listdatas);
			mLvwDocList.setAdapter(addapter);
		} else {
			addapter.notifyDataSetChanged();
		}
		}else{
			listdatas.clear();
			if (addapter == null) {
				addapter = new ActDocList_Adapter(getActivity(), listdatas);
				mLvwDocList.setAdapter(addapter);
			} else {
				addapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.public_doclist);
		super.onCreate(savedInstanceState);
		setTitle("选择文件");
		if(rootPath==null||rootPath.equals(""))
			finish();
		Intent intent = getIntent();
		filterString = intent.getStringExtra("filterString");
		
		mTvwFileTree = (TextView) findViewById(R.id.act_doclist_tree);
		mLvwDocList = (ListView) findViewById(R.id.act_doclist_list);
		getFileDir(rootPath);
		mLvwDocList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Document_bean document_bean = listdatas.get(position);
					if (!document_bean.isTheFile()) {
						// Built from the folder name; for entries listed from rootPath this equals
						// the bean's file path.
						rootPath = rootPath + "/"+ document_bean.getFileName();
						getFileDir(rootPath);
					} else {
						Intent i = new Intent();
						i.putExtra("data", document_bean.getFilePath());
						setResult(RESULT_OK, i);
						finish();
					}
				}
			});
	}

	public void widget_Linstener(View view) {
		switch (view.getId()) {
		case R.id.act_doclist_back:
			// Moves up one level, e.g. "<root>/Download/a" becomes "<root>/Download"; at the
			// storage root itself nothing happens.
			if (!rootPath.endsWith(Environment.getExternalStorageDirectory()
					.getAbsolutePath())) {
				rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
				getFileDir(rootPath);
			}
			break;
		}
	}

	/**
	 * Back moves up one directory and consumes the key; only at the storage root is the key passed
	 * to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isback = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (rootPath.endsWith(Environment.getExternalStorageDirectory()
					.getAbsolutePath())) {
				isback = super.onKeyDown(keyCode, event);
				return isback;
			}
			rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
			getFileDir(rootPath);

			break;

		default:
			isback = super.onKeyDown(keyCode, event);
			break;
		}
		return isback;
	}

	/**
	 * One row of the list: isTheFile separates files from folders, and fileType is set only for
	 * files, so it stays null for folders.
	 */
	public class Document_bean {
		private boolean isTheFile;
		private String fileName;
		private String filePath;
		private String fileType;

		public String getFileName() {
			return fileName;
		}

		public String getFilePath() {
			return filePath;
		}

		public String getFileType() {
			return fileType;
		}

		public boolean isTheFile() {
			return isTheFile;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public void setFileType(String fileType) {
			this.fileType = fileType;
		}

		public void setTheFile(boolean isTheFile) {
			this.isTheFile = isTheFile;
		}

	}
}
