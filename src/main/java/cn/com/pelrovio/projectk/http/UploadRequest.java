/*
 * Holds one upload: the target URL, form fields, files and the callback. The package-private
 * getters give UploadService read access; it writes the parameters first and then the files in the
 * order they were added.
 */
package cn.com.pelrovio.projectk.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次文件上传：地址、表单参数、要传的文件（表单字段名和本地路径）和进度回调。
 * 由 UploadService.startUpload 以 multipart/form-data POST 发出。
 */
public class UploadRequest {

	private final String url;
	private final UploadProgressUpdate progressUpdate;
	/**
	 * LinkedHashMap keeps fields in the order added; adding a name again replaces its value but
	 * keeps its first position.
	 */
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();
	/**
	 * Each entry is {field name, path}; a list lets several files share one field name.
	 */
	private final List<String[]> files = new ArrayList<String[]>();

	public UploadRequest(String url, UploadProgressUpdate progressUpdate) {
		this.url = url;
		this.progressUpdate = progressUpdate;
	}

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	/**
	 * @param paramName 表单里文件的字段名，如 "Filedata"
	 * @param path      本地文件路径
	 */
	public void addFileToUpload(String paramName, String path) {
		files.add(new String[] { paramName, path });
	}

	String getUrl() {
		return url;
	}

	Map<String, String> getParameters() {
		return parameters;
	}

	List<String[]> getFiles() {
		return files;
	}

	UploadProgressUpdate getProgressUpdate() {
		return progressUpdate;
	}

	/**
	 * 上传进度的回调，都在主线程调用
	 */
	public interface UploadProgressUpdate {
		/**
		 * Posted before any network work starts.
		 */
		void onStart();

		/**
		 * @param percent    已发送的百分比 0-100
		 * @param transfered 已发送的字节数
		 * @param total      要发送的总字节数
		 */
		void onProgress(int percent, long transfered, long total);

		/**
		 * @param statusCode  HTTP 状态码，连接失败时为 0
		 * @param responseMsg 服务器返回的内容，失败时为 null
		 */
		void onStop(int statusCode, String responseMsg);
	}
}
