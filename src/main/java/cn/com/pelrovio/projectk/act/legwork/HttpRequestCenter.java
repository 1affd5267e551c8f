/*
 * Turns the JsonEntity results of HttpUtilsHelper into typed results for a caller's
 * HttpRequestCallBackCommon. Both request methods POST through the shared helper and wrap the
 * caller's callback in an adapter. The adapter forwards onStart, fires onLoadFinish before the
 * success or failure call, and treats a reply as success only when its code is "0". loadListData
 * also takes one key out of the data object and converts it with Gson into the TypeToken's type,
 * while upLoad passes the JsonEntity on unchanged.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;

public class HttpRequestCenter {
	private HttpUtilsHelper mHttpHelper;
	private static HttpRequestCenter mHttpRequestCenter;
	private HttpRequestCenter(){
		mHttpHelper = HttpUtilsHelper.getInstance();
	}
	/**
	 * Creates the one shared instance lazily. The lock is taken only while the field is still
	 * null, and the second null check stops two threads that both passed the first check from each
	 * creating an instance.
	 */
	public static HttpRequestCenter getInstance(){
		if (mHttpRequestCenter == null){
			synchronized (HttpRequestCenter.class){
				if (mHttpRequestCenter == null){
					mHttpRequestCenter = new HttpRequestCenter();
				}
			}
		}
		return mHttpRequestCenter;
	}

	private <T> T json2List(String result, TypeToken<T> typeToken){
		Gson gson = new Gson();
		return gson.fromJson(result, typeToken.getType());
	}

	private <T> T json2Obj(String result, Class<T> clazz){
		Gson gson = new Gson();
		return gson.fromJson(result,clazz);
	}

	/**
	 *
	 * @param rootElement json中的跟键，jsonStr="{"message":[...]}" rootElement= "message"。如rootElement=null则直接解析
	 */
	public <T> void loadListData(Context context,HttpUtils httpUtils,String url,RequestParams params,final TypeToken<T> typeToken,
			final HttpRequestCallBackCommon<T> requestCallBackCommon,final String rootElement){
		mHttpHelper.post(httpUtils, url, params, new HttpRequestCallBackCommon<JsonEntity>() {
			@Override
			public void onFailure(HttpRequestError httpRequestError, String errorMessage) {
				// The incoming error type is replaced by HttpRequestError.onFailure, so a non-200
				// status from the helper also reaches the caller as onFailure.
				requestCallBackCommon.onLoadFinish();
				requestCallBackCommon.onFailure(HttpRequestError.onFailure,errorMessage);
			}

			@Override
			public void onStart() {
				requestCallBackCommon.onStart();
			}

			@Override
			public void onSuccess(JsonEntity jsonEntity) {
				T result = null;
				boolean codeOk = false;
				try {
					// Runs before parsing, so the caller gets onLoadFinish even when parsing then
					// fails.
					requestCallBackCommon.onLoadFinish();
					if ("0".equals(jsonEntity.getCode())){
						String jsonStr;
						// With rootElement "message" and data {"message":[...]}, jsonStr becomes
						// the array text. A null or empty rootElement hands the whole data object
						// to Gson.
						if (rootElement != null && !rootElement.equals("")){
							jsonStr = jsonEntity.getData().getString(rootElement);
						}else {
							jsonStr = jsonEntity.getData().toString();
						}
						result = json2List(jsonStr, typeToken);
						codeOk = true;
					}
				}catch (NullPointerException e){
					e.printStackTrace();
					requestCallBackCommon.onFailure(HttpRequestError.onFailure, e.getMessage());
					return;
				}catch (JSONException e){
					e.printStackTrace();
					requestCallBackCommon.onFailure(HttpRequestError.onFailure, e.getMessage());
					return;
				}
				if (codeOk){
					requestCallBackCommon.onSuccess(result);
				}else {
					// The server's code becomes the error message, e.g. "1".
					requestCallBackCommon.onFailure(HttpRequestError.onCodeError, jsonEntity.getCode());
				}
			}
		});
	}

	public void upLoad(Context context,HttpUtils httpUtils,String url,RequestParams params,final HttpRequestCallBackCommon<JsonEntity> callBack){
		mHttpHelper.post(httpUtils, url, params, new HttpRequestCallBackCommon<JsonEntity>() {
			@Override
			public void onFailure(HttpRequestError httpRequestError, String errorMessage) {
				callBack.onLoadFinish();
				callBack.onFailure(HttpRequestError.onFailure,errorMessage);
			}

			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onSuccess(JsonEntity jsonEntity) {
				callBack.onLoadFinish();
				if ("0".equals(jsonEntity.getCode())){
					callBack.onSuccess(jsonEntity);
				}else {
					callBack.onFailure(HttpRequestError.onCodeError, jsonEntity.getCode());
				}
			}
		});
	}

}
