package cn.com.pelrovio.projectk.act.legwork;

/**
 * 请求失败的类型
 */
public enum HttpRequestError {
	/**
	 * 网络请求失败
	 */
	onFailure,
	/**
	 * 服务器返回的code不为0
	 */
	onCodeError,
	/**
	 * 返回的状态码不是200
	 */
	on200ErrorCode
}
