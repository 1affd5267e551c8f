/*
 * Shows one remote file on a screen and downloads it on a background thread into the download
 * folder from ScardFold_Util, resuming from a byte offset saved per URL in shared preferences.
 * onCreate reads the name and URL from the intent, sets up the widgets, then starts downLoadDoc on
 * a new thread. The start/pause icon flips isDownPause, which stops the read loop and saves the
 * offset; a second tap starts a fresh thread that resumes from that offset. When the stored value
 * equals hasDowned, the file counts as complete and is not fetched again. After completion,
 * tapping the file icon opens it in a viewer chosen by the URL's ending.
 */
package cn.com.pelrovio.projectk.act.email;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ScardFold_Util;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.dialog.M_Dialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 文件下载，可以断点续传
 */
public class ActFileDownLoad extends BaseActivity{
	private AQuery aQuery;
	/**
	 * Marker stored in place of a byte offset once a file is complete. downLoadDoc compares the
	 * stored value with it to skip the request, and the pause icon ignores taps while downedIndex
	 * holds it.
	 */
	private final long hasDowned = 10000000000l; //用于标记这个文件已经下载完成
	/**
	 * Name of the preferences file. Its keys are download URLs, and each value is the byte offset
	 * reached or the hasDowned marker.
	 */
	private final String SH_downloadCake = "fileDownloadRecode";
	
	/**
	 * downedIndex counts the bytes written so far, or holds the marker. fileSize is the expected
	 * total, or Long.MAX_VALUE while the server gives no length. Both are written on the download
	 * thread and read by runnables on the UI thread.
	 */
	private long downedIndex,fileSize;//当前下载的存储量
	private ProgressBar seekbar;//文件下载进度条
	private ImageView startOrPause;
	private String downLoadUrl = "";
	/**
	 * The download loop reads isDownPause after each chunk to know when to stop. isDownLoaded
	 * decides whether a tap on the file icon opens the file.
	 */
	private boolean isDownPause = false,isDownLoaded = false;
	/**
	 * Set by setFileShow for spreadsheet, text, word, presentation and pdf endings. It picks a
	 * dialog instead of a toast when no viewer is found.
	 */
	private boolean isDoc = false;
	private File download_file;//已下载下来的文件存储地址
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.public_filedownload);
		super.onCreate(savedInstanceState);
		// Without extras, no widgets are set up and no download starts.
		if(getIntent().getExtras() != null){
			String fileName = getIntent().getStringExtra("FileName");
			downLoadUrl = getIntent().getStringExtra("DownLoadUrl");
			if( fileName == null || fileName.equals("")){
				// Falls back to the last path segment, e.g. ".../files/report.pdf" gives
				// "report.pdf". downLoadDoc names the file on disk the same way.
				fileName = downLoadUrl.substring(downLoadUrl.lastIndexOf("/")+1);
			}
			setTitle(fileName);
			
			aQuery = new AQuery(this);
			aQuery.id(R.id.downloaded_txt).text(fileName);
			aQuery.id(R.id.downloaded_img).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isDownLoaded){
						startSeeingFile();
					}
					
				}
			});
			// Must run before the thread starts, because downLoadDoc uses seekbar and aQuery.
			initWidget();
			Thread th = new Thread(){
				@Override
				public void run() {
					downLoadDoc();
				}
		};
		th.start();
	}
}

	/**
	 * Runs on a worker thread: it reads the saved offset, requests the rest of the file, appends
	 * it and saves progress. It returns false only when no stream is given, and true otherwise,
	 * even after an exception. Being synchronized, the runs started by onCreate and by a resume
	 * tap never overlap.
	 */
	private synchronized boolean  downLoadDoc(){
		int  readSize = 0;
		String fileName = downLoadUrl.substring(downLoadUrl.lastIndexOf("/")+1);
		
		SharedPreferences pre = getSharedPreferences(SH_downloadCake, MODE_PRIVATE);
		// The default of 0 means this URL was never started.
		downedIndex = pre.getLong(downLoadUrl, 0l);
		if(downedIndex == hasDowned){//文件已经缓存过了
			seekbar.setProgress(100);
			download_file = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.downFile),fileName);
			// If the marker says complete but the file is gone, the offset goes back to 0 and a
			// full download follows.
			if(!download_file.exists()){
				downedIndex  = 0;
			}else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Sizes over 1024 bytes show in whole kilobytes, e.g. 5000 bytes shows
						// "4kb / 4kb".
						if(download_file.length()>1024){
							aQuery.id(R.id.downloaded_txt_size).text(download_file.length()/1024+"kb / "+download_file.length()/1024+"kb   下载完成");
						}else{
							aQuery.id(R.id.downloaded_txt_size).text(download_file.length()+"byte / "+download_file.length()+"byte   下载完成");
						}
						isDownLoaded = true;
						Toast.makeText(getActivity(), "点击图标打开应用", Toast.LENGTH_SHORT).show();
					}
				});
				return true;
			}
		}
		
		HttpURLConnection conUrl = null;
		FileOutputStream randomFile = null;
		FileInputStream fileIn = null;
		InputStream inStream = null;  

        try
        {
        	// Encodes the whole URL, then restores "/", ":", "?", "=", "&" and "%" so the scheme, path
        	// and query separators and existing escapes stay intact while other characters are escaped.
        	 URL url= new URL(URLEncoder.encode(downLoadUrl,"utf-8").replace("%2F", "/").replace("%3A", ":").replace("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("%25", "%"));  //当前下载的地址
	            conUrl =(HttpURLConnection) url.openConnection();
	            conUrl.setRequestProperty("User-Agent", "NetFox");
	            download_file = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.downFile),fileName);
				if(!download_file.exists()){
					download_file.createNewFile();
				}
				// Opens in append mode when resuming (offset above 0); otherwise the file is
				// truncated and written from the start.
				randomFile = new FileOutputStream(download_file,downedIndex > 0);
				fileIn = new FileInputStream(download_file);
	            // Asks the server to resume at the saved offset. When resuming, the file is opened in
	            // append mode above, so new bytes land right after the ones already on disk.
	            conUrl.setRequestProperty("RANGE", "bytes="+downedIndex+"-");   
	            inStream = conUrl.getInputStream(); 
	            // When resuming, any reply but 206 Partial Content means the server is sending the
	            // whole file. The partial file is then emptied and the count restarts at 0, so
	            // bytes are not appended twice.
	            if(downedIndex > 0 && conUrl.getResponseCode() != HttpURLConnection.HTTP_PARTIAL){
	            	randomFile.getChannel().truncate(0);
	            	downedIndex = 0;
	            }
	            long contentLength = conUrl.getContentLength();
	            // In a 206 reply, the length counts only the remaining bytes, so the total is
	            // length plus offset: an offset of 4000 and a length of 6000 give 10000. An
	            // unknown length (-1) uses Long.MAX_VALUE, so progress stays short of complete
	            // until the stream ends.
	            fileSize = contentLength < 0 ? Long.MAX_VALUE : contentLength + downedIndex; 
	            if(inStream != null){
					byte[] buffer = new byte[1024];
					while (readSize != -1) {
						readSize = inStream.read(buffer);
						// Pause is checked after the read, so the chunk just read is neither
						// written nor counted. The saved offset therefore matches the bytes on
						// disk.
						if(isDownPause)
							break;
						if(readSize>0 ){
							randomFile.write(buffer, 0, readSize);
							downedIndex += readSize;
							// Posted once per chunk. The runnable reads the shared fields when it
							// runs, so it may show a later count than the chunk that posted it.
							runOnUiThread(new Runnable() {	
								public void run() {
									// Integer percentage, e.g. 2500 of 10000 gives 25.
									seekbar.setProgress((int)(downedIndex*100/fileSize));
									if(fileSize > 1024){
										int  totalSizeU = (int)(fileSize/1024L), downedIndexU = (int)(downedIndex/1024L);
										aQuery.id(R.id.downloaded_txt_size).text(downedIndexU+"kb / "+totalSizeU+"kb");	
										// With integer division, the value exceeds 99 only once
										// downedIndex reaches fileSize, so the completion text
										// appears only at the full size.
										if(downedIndex*100/fileSize>99){
											seekbar.setProgress(100);
											aQuery.id(R.id.downloaded_txt_size).text(totalSizeU+"kb / "+totalSizeU+"kb  下载完成");
										}
									}else{
										int  totalSizeU = (int)fileSize, downedIndexU = (int)downedIndex;
										aQuery.id(R.id.downloaded_txt_size).text(downedIndexU+"byte / "+totalSizeU+"byte");
										if(downedIndex*100/fileSize>99){
											seekbar.setProgress(100);
											aQuery.id(R.id.downloaded_txt_size).text(totalSizeU+"byte / "+totalSizeU+"byte  下载完成");
										}
									}
								}
							});
						}
					}
					// When the length is unknown, the end of the stream fixes the total at the
					// bytes received, so the completion check below can pass.
					if(readSize == -1 && contentLength < 0) fileSize = downedIndex;
					//记录本次下载的进度
					SharedPreferences.Editor editor = pre.edit();
					// A complete download stores the marker; otherwise the offset reached is
					// stored so the next run resumes there.
					if(downedIndex >= fileSize){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(), "点击图标打开应用", Toast.LENGTH_SHORT).show();
							}
						});
						editor.putLong(downLoadUrl, hasDowned);
					}else{
						editor.putLong(downLoadUrl, downedIndex);
					}
					editor.commit();
				}else{
					return false;
				}
        }catch (Exception e)
        {
            // On any failure, a toast is shown and the activity closes. The finally block still
            // saves progress.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				Toast.makeText(getActivity(), "无效文件地址", Toast.LENGTH_SHORT).show();
    			}
    		});
    		finish();
            
        }finally{
        	SharedPreferences.Editor editor = pre.edit();
            // The finally block saves again and also sets isDownLoaded. The fileSize check keeps a
            // failure before any size was set (fileSize still 0, downedIndex 0) from marking the
            // URL complete.
            if(downedIndex >= fileSize && fileSize != 0){
            	isDownLoaded = true;
            	editor.putLong(downLoadUrl, hasDowned);
            }else{
            	editor.putLong(downLoadUrl, downedIndex);
            }
        	
        	editor.commit();
        	try {
        		randomFile.close();
    			if(inStream != null) inStream.close();
    			fileIn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}  
        }
        return true;
	}

	
	/**
	 * Binds the progress bar and the start/pause icon, then picks the file icon.
	 */
	private void initWidget() {
		seekbar = (ProgressBar)findViewById(R.id.seekbar);
		startOrPause = ((ImageView)findViewById(R.id.downloaded_start));
		startOrPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while downedIndex holds the marker, which is set only when
				// preferences already recorded completion.
				if(downedIndex != hasDowned){//文件未完成
					// Pausing sets the flag the read loop checks. Resuming clears it and starts a
					// new thread, which reads the saved offset from preferences again.
					isDownPause = !isDownPause;
					if(isDownPause){//暂停下载
						startOrPause.setImageResource(R.drawable.download_start);
					}else{//接着下载
						Thread th = new Thread(){
							@Override
							public void run() {
								downLoadDoc();
							}
						};
						th.start();
						startOrPause.setImageResource(R.drawable.download_pause);
					}
				}
			}
		});
		setFileShow();
	}

	/**
	 * Picks the icon from the URL's ending, and the first match wins. It matches the raw end of
	 * the string, not a parsed extension. isDoc is set only for the spreadsheet, text, word,
	 * presentation and pdf branches.
	 */
	private void setFileShow() {
		if(downLoadUrl.endsWith("xlsx")||downLoadUrl.endsWith("xls")){//excel
        	aQuery.id(R.id.downloaded_img).image(R.drawable.icon_excel);
        	isDoc = true;
        }else if (downLoadUrl.endsWith("txt")) {//txt
        	aQuery.id(R.id.downloaded_img).image(R.drawable.icon_txt);
        	isDoc = true;
        }else if (downLoadUrl.endsWith("docx")||downLoadUrl.endsWith("doc")) {//doc
        	aQuery.id(R.id.downloaded_img).image(R.drawable.icon_word);
        	isDoc = true;
        }else if (downLoadUrl.endsWith("txt")) {//txt
        	aQuery.id(R.id.downloaded_img).image(R.drawable.icon_txt);
        	isDoc = true;
        }else if (downLoadUrl.endsWith("pptx")||downLoadUrl.endsWith("ppt")) {//ppt
        	aQuery.id(R.id.downloaded_img).image(R.drawable.icon_ppt);
        	isDoc = true;
        }else if (downLoadUrl.endsWith("pdf")) {//pdf
        	aQuery.id(R.id.downloaded_img).image(R.drawable.icon_pdf);
        	isDoc = true;
        }else if (downLoadUrl.endsWith("jpg")||downLoadUrl.endsWith("jpeg")||downLoadUrl.endsWith("png")||downLoadUrl.endsWith("bmp")) {//pic
        	aQuery.id(R.id.downloaded_img).image(R.drawable.icon_pic);
        }else if (downLoadUrl.endsWith("wav")||downLoadUrl.endsWith("mp3")||downLoadUrl.endsWith("wma")||downLoadUrl.endsWith("amr")) {//audio
        	aQuery.id(R.id.downloaded_img).image(R.drawable.icon_audio);
        }else if (downLoadUrl.endsWith("avi")||downLoadUrl.endsWith("3gp")||downLoadUrl.endsWith("mp4")||downLoadUrl.endsWith("mpg")||downLoadUrl.endsWith("mpeg")||
        		downLoadUrl.endsWith("rm")||downLoadUrl.endsWith("rmvb")||downLoadUrl.endsWith("wmv")||downLoadUrl.endsWith("dat")||downLoadUrl.endsWith("ts")||downLoadUrl.endsWith("asx")) {//vedio
        	aQuery.id(R.id.downloaded_img).image(R.drawable.icon_vedio);
        }else if (downLoadUrl.endsWith("rar")||downLoadUrl.endsWith("zip")) {//zip
        	aQuery.id(R.id.downloaded_img).image(R.drawable.icon_rar);
        }else{
        	aQuery.id(R.id.downloaded_img).image(R.drawable.icon_file);
        }
	}
	/**
	 * Builds an ACTION_VIEW intent with the file's Uri and a MIME type chosen from the URL's
	 * ending. "doc" and "docx" never collide, since endsWith("doc") is false for "docx". An ending
	 * that matches no branch leaves the intent without data.
	 */
	private void startSeeingFile(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (downLoadUrl.endsWith("txt")) {//txt
        	intent.setDataAndType(Uri.fromFile(download_file), "text/plain");
        }else if (downLoadUrl.endsWith("doc")) {//doc
        	intent.setDataAndType(Uri.fromFile(download_file), "application/msword");
        }else if (downLoadUrl.endsWith("docx")) {//docx
        	intent.setDataAndType(Uri.fromFile(download_file), "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        }else if (downLoadUrl.endsWith("pptx")) {//pptx
        	intent.setDataAndType(Uri.fromFile(download_file), "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        }else if (downLoadUrl.endsWith("ppt")) {//ppt
        	intent.setDataAndType(Uri.fromFile(download_file), "application/vnd.ms-powerpoint");
        }else if (downLoadUrl.endsWith("xls")) {//xls
        	intent.setDataAndType(Uri.fromFile(download_file), "application/vnd.ms-excel");
        }else if (downLoadUrl.endsWith("xlsx")) {//xlsx
        	intent.setDataAndType(Uri.fromFile(download_file), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        }else if (downLoadUrl.endsWith("pdf")) {//pdf
        	intent.setDataAndType(Uri.fromFile(download_file), "application/pdf");
        }else if (downLoadUrl.endsWith("jpg")||downLoadUrl.endsWith("jpeg")||downLoadUrl.endsWith("png")||downLoadUrl.endsWith("bmp")) {//pic
        	intent.setDataAndType(Uri.fromFile(download_file), "image/*");
        }else if (downLoadUrl.endsWith("wav")||downLoadUrl.endsWith("mp3")||downLoadUrl.endsWith("wma")||downLoadUrl.endsWith("amr")) {//音频
        	intent.setDataAndType(Uri.fromFile(download_file), "audio/*");
        }else if (downLoadUrl.endsWith("avi")||downLoadUrl.endsWith("3gp")||downLoadUrl.endsWith("mp4")||downLoadUrl.endsWith("mpg")||downLoadUrl.endsWith("mpeg")||
        		downLoadUrl.endsWith("rm")||downLoadUrl.endsWith("rmvb")||downLoadUrl.endsWith("wmv")||downLoadUrl.endsWith("dat")||downLoadUrl.endsWith("ts")||downLoadUrl.endsWith("asx")) {//视屏
        	intent.setDataAndType(Uri.fromFile(download_file), "video/*");
        }else if (downLoadUrl.endsWith("rar")||downLoadUrl.endsWith("zip")) {//zip
        	intent.setDataAndType(Uri.fromFile(download_file), "application/*");
        }
		// If no app handles the intent and startActivity throws, document types get a dialog whose
		// OK button opens a download link in the browser; other types get a toast.
		try{
			startActivity(intent);
		}catch (Exception e) {
			if(isDoc){
				M_Dialog m_dialog = new M_Dialog(getActivity());
				m_dialog.setTitle("提示");
				m_dialog.setMessage("当前没有可打开文档的应用，是否下载金山WPS");
				m_dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
					
					@Override
					public void click(Dialog dialog, View view) {
						Uri uri = Uri.parse("http://www.company.example/downloads/pak/soft/wps.apk");
		    			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);						
					}
				});
				m_dialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {
					
					@Override
					public void click(Dialog dialog, View view) {
						dialog.dismiss();						
					}
				});
				m_dialog.show();
			}else{
				Toast.makeText(getActivity(), "没有能够打开此文件的应用！请下载相关应用", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press sets the pause flag, so a running download loop stops and saves its
		// offset, e.g. when Back leaves the screen.
		isDownPause = true;
		return super.onKeyDown(keyCode, event);
	}
}
