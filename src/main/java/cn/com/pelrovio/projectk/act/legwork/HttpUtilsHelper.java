/*
 * Sends a request through a caller-supplied xUtils HttpUtils and turns the string response into a
 * JsonEntity for a HttpRequestCallBackCommon. get and post only choose the method, and request
 * does the rest. Transport failures, non-200 statuses and unparseable bodies all arrive as
 * onFailure, and only a 200 reply whose body parses reaches onSuccess. onLoadFinish is never
 * called here.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;

/**
 * Description: HTTP 请求帮助类
 */
public class HttpUtilsHelper {

	private static HttpUtilsHelper httpUtilsHelper;
	private HttpUtilsHelper(){};

	/**
	 * One lazily created instance, using the same double-checked locking as HttpRequestCenter.
	 */
	public static HttpUtilsHelper getInstance(){
		if (httpUtilsHelper == null){
			synchronized (HttpUtilsHelper.class){
				if (httpUtilsHelper == null){
					httpUtilsHelper = new HttpUtilsHelper();
				}
			}
		}
		return httpUtilsHelper;
	}

	private void request(String url,HttpUtils http, HttpRequest.HttpMethod method,RequestParams params,final HttpRequestCallBackCommon<JsonEntity> callBack){
		http.send(method, url,params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				// Only xUtils' message string is passed on; the HttpException itself is dropped.
				callBack.onFailure(HttpRequestError.onFailure, s);
			}

			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.statusCode != 200){
					callBack.onFailure(HttpRequestError.on200ErrorCode,"statusCode is't 200");
				}else {
                    try {
                        Log.i("zj","result=" + responseInfo.result);
                        // Throws JSONException when the body is not a JSON object, which is
                        // reported as onFailure with the parser's message.
                        JsonEntity jsonEntity = JsonEntity.json2Obj(responseInfo.result);
                        callBack.onSuccess(jsonEntity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onFailure(HttpRequestError.onFailure, e.getMessage());
                    }

                }
			}
		});
	}


	public void get(HttpUtils httpUtils,String url,RequestParams params,HttpRequestCallBackCommon<JsonEntity> requestCallBackCommon){
		request(url,httpUtils, HttpRequest.HttpMethod.GET,params,requestCallBackCommon);
	}

	public void post(HttpUtils httpUtils,String url, RequestParams params,HttpRequestCallBackCommon<JsonEntity> requestCallBackCommon){
		request(url,httpUtils, HttpRequest.HttpMethod.POST,params,requestCallBackCommon);
	}

}
