package cn.com.pelrovio.projectk.act.legwork;

/**
 * Only onSuccess has to be overridden. The other hooks are empty by default, so a subclass
 * overrides just the stages it needs.
 */
public abstract class HttpRequestCallBackCommon<T>{

	/**
	 * 请求开始时 调用
	 */
	public void onStart(){}

	/**
	 * 请求完成时 调用
	 */
	public void onLoadFinish(){}

	/**
	 * 请求成功时 调用
	 * @param t 成功时的返回值
	 */
	public abstract void onSuccess(T t);
	
	/**
	 * 请求失败时 调用
	 * @param httpRequestError 错误类型
	 * @param errorMessage 错误信息描述
	 */
	public void onFailure(HttpRequestError httpRequestError, String errorMessage){}

	/**
	 * 下载文件时调用
	 * @param total 下载文件的总大小
	 * @param current 下载文件当前已下载大小
	 * @param isUploading 是否为上传
	 */
	public void onLoading(long total,long current,boolean isUploading){}
}
