/*
 * Holds the two parts of a server reply that the request classes read: the code string and the
 * data object.
 */
package cn.com.pelrovio.projectk.act.legwork;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 统一的返回值封装
 */
public class JsonEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private String code;
	private JSONObject data;

	public JsonEntity(){}
	public JsonEntity(String code,JSONObject data){
		this.code = code;
		this.data = data;
	}

	public static JsonEntity json2Obj(String str) throws JSONException{
		JSONObject jsonObject = new JSONObject(str);
		// A missing code defaults to "0", which callers treat as success. A numeric code is
		// coerced, so {"code":0} gives "0". A missing or non-object data gives null.
		return new JsonEntity(jsonObject.optString("code","0"), jsonObject.optJSONObject("data"));
	}

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public JSONObject getData() {
		return data;
	}
	public void setData(JSONObject data) {
		this.data = data;
	}
}
