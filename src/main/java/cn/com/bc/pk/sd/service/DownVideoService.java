/*
 * Fetches a course attachment in the background. The worker thread first posts the attachment id
 * to the course-play endpoint and reads the server file path and expected size from the JSON
 * reply. It then downloads that file into the audio download folder and broadcasts a success flag
 * when the size matches. Both requests use blocking sync calls with uiCallback(false), so the
 * download runs inside the first callback on the same worker thread. The localPath field carries
 * the target path from the outer callback into the inner one.
 */
package cn.com.bc.pk.sd.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import cn.com.bc.pk.sd.bean.VideoCourse;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ScardFold_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DownVideoService extends IntentService {

	private AQuery mAQuery;
	private String mCourse_id;
	private String attachment_id;

	public DownVideoService() {
		super("DownVideoService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The starting intent must carry "courseID" and "attachment_id" extras, and courseID must
		// parse as an int for the success path to finish.
		mCourse_id = intent.getExtras().getString("courseID");
		attachment_id = intent.getExtras().getString("attachment_id");
		System.out.println(" DownVideoService..onHandleIntent :"+mCourse_id);
		mAQuery = new AQuery(getApplicationContext());
		HashMap<String, Object> params = new HashMap<String, Object>() {
			{
				put("token", HttpAddress.TOKEN);
				put("source", HttpAddress.SOURSE);
				put("attachment_id", attachment_id);
			}
		};
		
		mAQuery.sync(new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (status.getCode() == 200) {
					try {
						JSONObject jsonObj = null ;
						try {
							jsonObj = new JSONObject(object); 
						} catch (JSONException e) {
							 // If the body does not parse, the first character is dropped and
							 // parsing is tried once more; a second failure goes to the outer
							 // catch, which only logs it.
							 jsonObj = new JSONObject(object.substring(1)); 
							 e.printStackTrace();
						}
						int code = jsonObj.getInt("code");
						if (code == 0) {
							JSONObject dataObj = jsonObj.getJSONObject("data");
							dataObj.getString("learning_path");
							String config = dataObj.getString("learning_config");
							if (config != null)
								System.out.println("config:"+config.toString());
							JSONObject subData = dataObj.getJSONObject("data");
							if (subData != null) {
								System.out.println("subData:"+subData);
								// 附件下载
								final int size = subData.getInt("size");
								final String path = subData.getString("path");

								// The local name is the text after the last slash of the server
								// path, e.g. "files/a/v1.mp4" gives "v1.mp4".
								localPath = ScardFold_Util.getSdcard_path(ScardFold_Util.downFile_audio) + path.substring(path.lastIndexOf("/") + 1, path.length());
								System.out.println("localTemp:"+localPath);
								File f = new File(ScardFold_Util.getSdcard_path(ScardFold_Util.downFile_audio), path.substring(path.lastIndexOf("/") + 1, path.length()));
								mAQuery.sync(new AjaxCallback<File>() {
									@Override
									public void callback(String url, File file, AjaxStatus status) {
										if (file != null) {
											System.out.println("mFileSize s= " + file.length());
                                            // Size is compared in whole kilobytes with truncation,
                                            // e.g. 5,000,000 bytes gives 4882, so the server's
                                            // size must be 4882 for the broadcast to fire.
                                            int fileSize = new Long(file.length()/1024).intValue();
                                            System.out.println("mFileSize e= " + fileSize);
											if (size == fileSize) {
												VideoCourse vCourse = new VideoCourse();
												vCourse.setCourseId(Integer.parseInt(mCourse_id));
												vCourse.setPath(localPath);
												
												Intent intent = new Intent();
												// Sent only when the sizes match; a mismatch or a
												// failed download sends nothing, so receivers never
												// get a failure broadcast.
												intent.setAction("cn.com.bc.pk.sd.service.DownVideoReceiver");
												intent.putExtra("flag", true);
												sendBroadcast(intent);
											}
										}else {
											System.out.println("Failed"+status);
										}
									}
								}.url(HttpAddress.GL_ADDRESS+path).type(File.class).targetFile(f));
							}
						}
					} catch (JSONException e) {
						Log.e("=============", e.toString());
						e.printStackTrace();
					}
				}
			}
		}.url(HttpAddress.COURSE_PLAY).type(String.class).params(params).uiCallback(false));
	}

	private String localPath;

}
