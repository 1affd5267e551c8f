/*
 * Shows a list of attachment paths as a ListView and opens a download screen when a row is tapped.
 * The constructor builds the view at once, so getMainView can be called right after construction.
 * The inner adapter and the click handler read the same list. setLayoutParmars sizes a caller's
 * params to fit that list's length.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.act.email.ActFileDownLoad;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;

import java.util.List;

public class V_AddedFiles {
	 Activity act;
	 List<String> files;
	 ListView M_ListView;
	 
	 public V_AddedFiles(Activity act,List<String> files) {
		this.act = act;
		this.files = files;
		
		initWidget();
	 }
	 
	 private void initWidget(){
		 AddedFileAdapter addFileAdapter = new AddedFileAdapter();
		 M_ListView = new ListView(act);
		 // With the divider drawable removed, the height leaves a blank gap between rows. The
		 // factor is multiplied before truncation, so 2.75 gives (int) 8.25 = 8.
		 M_ListView.setDivider(null);
		 M_ListView.setDividerHeight((int) (GlobalVar.getPx(act)*3));
		 M_ListView.setAdapter(addFileAdapter);
		 M_ListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes files directly because the adapter has no header rows and uses
				// position as its id.
				showFujianDialog(files.get(position));
				
			}
		});
	 }
	 
	  private void showFujianDialog(String download_url) {
		  String urlString ="";
			if (download_url.startsWith("http://")) {
				urlString = download_url;
			}else {
				urlString = HttpAddress.GL_ADDRESS+ download_url;
			}
	      Intent intent = new Intent();
			intent.setClass(act, ActFileDownLoad.class);
			intent.putExtra("DownLoadUrl", urlString);
					// lastIndexOf returns -1 when there is no slash, so the start index becomes 0
					// and the whole string is used as the name.
					intent.putExtra("FileName", urlString.subSequence(urlString.lastIndexOf("/") + 1, urlString.length()));
					act.startActivity(intent);
				}
	 public View getMainView(){
		 return M_ListView;
	     }
	 /**
	  * Mutates and returns the caller's object, giving it a fixed 53 units of height per file.
	  * With a factor of 2 and 3 files the height is 318, and an empty list gives 0.
	  */
	 public LinearLayout.LayoutParams setLayoutParmars(LinearLayout.LayoutParams params){
		 params.height = (int) (GlobalVar.getPx(act)*53*files.size());
		 return params;
		 
	 }
	 
	 private class AddedFileAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return files.size();
		}

		@Override
		public Object getItem(int pos) {
			return files.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			
			if (v==null) {
				// A row is inflated only when no recycled view is passed in. Recycled rows held
				// other positions, so the text and icon below are rewritten on every call.
				v = LayoutInflater.from(act).inflate(R.layout.email_detial_item, null);
				
			}
			String fileName = "";
			String file = files.get(position);
			// Same last-slash rule as the download name: "up/2/a.pdf" shows as "a.pdf".
			fileName = (String) file.subSequence(file.lastIndexOf("/") + 1, file.length());
			AQuery aq = new AQuery(v);
			aq.id(R.id.email_detial_added_txt).text(fileName);
			// The suffix tests are case-sensitive and the first match wins, so "a.PDF" falls
			// through to icon_file.
			if (fileName.endsWith("xlsx") || fileName.endsWith("xls")) {
				aq.id(R.id.email_detial_added_img).image(R.drawable.icon_excel);
			} else if (fileName.endsWith("txt")) {
				aq.id(R.id.email_detial_added_img).image(R.drawable.icon_txt);
			} else if (fileName.endsWith("docx") || fileName.endsWith("doc")) {
				aq.id(R.id.email_detial_added_img).image(R.drawable.icon_word);
			} else if (fileName.endsWith("pptx") || fileName.endsWith("ppt")) {
				aq.id(R.id.email_detial_added_img).image(R.drawable.icon_ppt);
			} else if (fileName.endsWith("pdf")) {
				aq.id(R.id.email_detial_added_img).image(R.drawable.icon_pdf);
			} else if (fileName.endsWith("jpg") || fileName.endsWith("jpeg") || fileName.endsWith("png") || fileName.endsWith("bmp")) {
				aq.id(R.id.email_detial_added_img).image(R.drawable.icon_pic);
			} else if (fileName.endsWith("wav") || fileName.endsWith("mp3") || fileName.endsWith("wma") || fileName.endsWith("amr")) {
				aq.id(R.id.email_detial_added_img).image(R.drawable.icon_audio);
			} else if (fileName.endsWith("avi") || fileName.endsWith("3gp") || fileName.endsWith("mp4") || fileName.endsWith("mpg") || fileName.endsWith("mpeg") || fileName.endsWith("rm")
					|| fileName.endsWith("rmvb") || fileName.endsWith("wmv") || fileName.endsWith("dat") || fileName.endsWith("ts") || fileName.endsWith("asx")) {
				aq.id(R.id.email_detial_added_img).image(R.drawable.icon_vedio);
			} else if (fileName.endsWith("rar") || fileName.endsWith("zip")) {
				aq.id(R.id.email_detial_added_img).image(R.drawable.icon_rar);
			} else {
				aq.id(R.id.email_detial_added_img).image(R.drawable.icon_file);
			}
			
			
			return v;
		}
		 
	 }

}
