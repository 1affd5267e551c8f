/*
 * Turns the picker's Document_bean list into rows of a name plus an icon, choosing the icon from
 * the file extension. Folders always get the folder icon; known document, audio, video and archive
 * types get their own drawables; unknown types get a generic file icon; and images get a thumbnail
 * loaded by AQuery from the file's path. The list is the picker's own, so the adapter sees its
 * updates once notifyDataSetChanged is called.
 */
package cn.com.pelrovio.projectk.act.email;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.util.List;

public class ActDocList_Adapter extends BaseAdapter {

	private Context context;
	private List<ActDocList.Document_bean> listdatas;
	AQuery aq;
	/**
	 * The context must be an Activity, since getView casts it to get a layout inflater.
	 */
	public ActDocList_Adapter(Context context,
			List<ActDocList.Document_bean> listdatas) {
		this.context=context;
		this.listdatas=listdatas;
		foldIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_folder);
		aq=new AQuery(context);
	}

	@Override
	public int getCount() {
		return listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private Bitmap foldIcon;
	/**
	 * Reassigned on every getView call; it only holds the holder of the row being bound.
	 */
	private Holder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.pub_doclist_item, null);
			holder = new Holder();
			holder.fileName = (TextView) convertView.findViewById(R.id.adp_doclist_name);
			holder.fileIcon = (ImageView) convertView.findViewById(R.id.adp_doclist_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ActDocList.Document_bean document_bean = listdatas.get(position);
		holder.fileName.setText(document_bean.getFileName());
		String fileType=listdatas.get(position).getFileType();
		boolean isFile=listdatas.get(position).isTheFile();

		// Each test checks isFile first, so folders, whose fileType is null, never reach equals.
		// Matching is case-sensitive: "REPORT.PDF" has the type "PDF" and gets the generic file
		// icon.
		if (isFile&&fileType.equals("txt")) {
			holder.fileIcon.setImageResource(R.drawable.icon_txt);
		} else if (isFile&&(fileType.equals("doc")||fileType.equals("docx"))) {
			holder.fileIcon.setImageResource(R.drawable.icon_word);
		} else if (isFile&&(fileType.equals("pptx")||fileType.equals("ppt"))) {
			holder.fileIcon.setImageResource(R.drawable.icon_ppt);
		} else if (isFile&&(fileType.equals("xlsx")||fileType.equals("xls"))) {
			holder.fileIcon.setImageResource(R.drawable.icon_excel);
		} else if (isFile&&fileType.equals("pdf")) {
			holder.fileIcon.setImageResource(R.drawable.icon_pdf);
		} else if (isFile&&(fileType.equals("jpg")||fileType.equals("jpeg")||fileType.equals("png")||fileType.equals("bmp"))) {
			// Image files are loaded from their local path as 50-pixel-wide thumbnails held only
			// in the memory cache; defalt_bg is shown while loading and if loading fails.
			Bitmap failDrawable =BitmapFactory.decodeResource(context.getResources(), R.drawable.defalt_bg);
	        ImageOptions options = new ImageOptions();
	        options.memCache = true;
	        options.fileCache = false;
	        options.targetWidth = 50;
	        options.preset = failDrawable;
	        options.fallback=R.drawable.defalt_bg;
	        aq.id(holder.fileIcon).image(document_bean.getFilePath(), options);
		} else if (isFile&&(fileType.equals("wav")||fileType.equals("mp3")||fileType.equals("wma")||fileType.equals("amr"))) {
			holder.fileIcon.setImageResource(R.drawable.icon_audio);
		} else if (isFile&&(fileType.equals("avi")||fileType.equals("3gp")||fileType.equals("mp4")||fileType.equals("mpg")||
				fileType.equals("mpeg")||fileType.equals("rm")||fileType.equals("rmvb")||fileType.equals("wmv")||fileType.equals("dat")||
				fileType.equals("ts")||fileType.equals("asx"))) {
			holder.fileIcon.setImageResource(R.drawable.icon_vedio);
		} else if (isFile&&(fileType.equals("rar")||fileType.equals("zip"))) {
			holder.fileIcon.setImageResource(R.drawable.icon_rar);
		} else if (isFile) {
			holder.fileIcon.setImageResource(R.drawable.icon_file);
		} else if (!isFile) {
			holder.fileIcon.setImageResource(R.drawable.icon_folder);
		} 
		return convertView;
	}

	class Holder {
		TextView fileName;
		ImageView fileIcon;
	}
}
