/*
 * Shows a document URL in a WebView and, when the intent's file_read extra is 1, hands the PDF to
 * an external viewer app instead. The local copy lives under file_Location, named by Basic_Util's
 * MD5_Encryption of the URL's last path segment. If that copy already exists it is opened at once;
 * otherwise the WebView's download listener fetches it with AQuery into that same file and then
 * opens it. The file field is set in onCreate before the listener can fire, and the download
 * callback reads it again. Whenever starting the viewer throws, Popup_dialog offers to leave or to
 * fetch a reader app.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.io.File;

public class ShowPDF extends BaseActivity {

	private WebView webView;
	private String PDFUrl;
	public static final String google_url = "https://docs.google.com/viewer";
	public static final String type = "application/pdf";
	/**
	 * Read from the "file_read" extra; only the value 1 turns on the local copy and external
	 * viewer path, and any other value just shows the page.
	 */
	private int file_read=0;
	public static final String file_Location = Environment
			.getExternalStorageDirectory()
			+ "/" + "projectK" + "/" + "file" + "/";
	File file;
	private AQuery aq;

	/**
	 * Both buttons finish this activity, so after the dialog the user always leaves the screen;
	 * the second button first fires a view intent on a fixed download page for a PDF reader.
	 */
	private void Popup_dialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.prompt));
		dialog.setMessage(getString(R.string.donotopenfile));
		dialog.setButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						ShowPDF.this.finish();
					}
				});
		dialog.setButton2(getString(R.string.gotodownload), new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent2 = new Intent(
								Intent.ACTION_VIEW, Uri
										.parse("http://www.downloads.example/downloads/pak/app/pdfreader.apk"));
						startActivity(intent2);
						ShowPDF.this.finish();

					}
				});
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.showpdf);
		super.onCreate(savedInstanceState);
		webView=(ProgressWebView)findViewById(R.id.webview);
		aq=new AQuery(this);
		Intent intent = getIntent();
		if (intent != null) {
			PDFUrl = intent.getExtras().getString("url");
			file_read=intent.getExtras().getInt("file_read");
		}
		TextView titletxt=(TextView)findViewById(R.id.title_text);
		titletxt.setTextSize(16);
		this.setTitle(R.string.document_detail);
		
	   	webView.getSettings().setJavaScriptEnabled(true);
	    webView.loadUrl(PDFUrl);
	    
	    if(file_read==1){
	    	// Takes the text after the last slash, e.g. ".../docs/guide.pdf" gives "guide.pdf";
	    	// with no slash lastIndexOf returns -1, so the whole URL is used.
	    	String file_name=PDFUrl.substring(PDFUrl.lastIndexOf("/")+1);
	    	File dir= new File(file_Location);
			if(!dir.exists()){
				dir.mkdir();
			}
			file=new File(dir,Basic_Util.getInstance().MD5_Encryption(file_name));
		    if (file.isFile()) {
	            try {
	                // ACTION_VIEW with the application/pdf type lets the system pick an installed
	                // PDF app; if none exists startActivity throws ActivityNotFoundException, and
	                // the catch shows Popup_dialog instead of finishing.
	                Intent intent1 = new Intent(Intent.ACTION_VIEW);
	                Uri uri = Uri.fromFile(file);
	                intent1.addCategory(intent1.CATEGORY_DEFAULT);
	                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent1.setDataAndType(uri, type);
	                startActivity(intent1);
	                ShowPDF.this.finish();
	            } catch (Exception e) {
	                String info = Log.getStackTraceString(e);
	                Popup_dialog();
	            }
	        }
	    	else{
	    		webView.setDownloadListener(new DownloadListener() {
	    			@Override
	    			public void onDownloadStart(String url, String userAgent,
	    					String contentDisposition, String mimetype,
	    					long contentLength) {
	    				if (url != null	&& url.startsWith("http://")) {
	    					ProgressBar_util.startProgressDialog(getActivity(),"加载中");
	    					aq.download(url, file, new AjaxCallback<File>() {

	    								@Override
	    								public void callback(String url,
	    										File object,
	    										AjaxStatus status) {
	    									ProgressBar_util.stopProgressDialog();
	    									// The file is opened only for status 200 with a
	    									// non-null result; on any other outcome the progress
	    									// dialog closes and the user stays on the page with no
	    									// message.
	    									if (status.getCode() == 200&& object != null) {
	    		    				    	   try {
	    		    				                Intent intent = new Intent(
	    		    				                        Intent.ACTION_VIEW);
	    		    				                Uri uri = Uri.fromFile(file);
	    		    				                intent.addCategory(intent.CATEGORY_DEFAULT);
	    		    				                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		    				                intent.setDataAndType(uri, type);
	    		    				                startActivity(intent);
	    		    				                ShowPDF.this.finish();
	    		    				            } catch (Exception e) {
	    		    				                String info = Log.getStackTraceString(e);
	    		    				                Popup_dialog();
	    		    				            }
	    									}
	    								}

	    							});
	    				}
	    			}
	    		});
	    	}
	    }
	}
	
	/**
	 * Loads a URL into the given WebView with JavaScript on; the toast appears only if loadUrl
	 * throws ActivityNotFoundException.
	 */
	public void openPDF(WebView webview, String pdfLatestUrl) {
		try {
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl(pdfLatestUrl);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No PDF Viewer Installed", Toast.LENGTH_LONG)
					.show();
			e.getMessage();
		}

	}
}
