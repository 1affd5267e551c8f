/*
 * Data holder for one asset and the member who uses it, filled by Gson from a JSON array whose
 * keys match the field names.
 */
package cn.com.pelrovio.projectk.act.assets;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MyUnderlingAssets {
	private int use_member_id;
	private String member_name;	
	private String assets_number;
	private String brand;
	private String type;
	private String subtype;
	
	/**
	 * Gson returns null for null or empty input; the anonymous TypeToken keeps
	 * List<MyUnderlingAssets> at runtime, so each element becomes this class rather than a map.
	 */
	public  static List<MyUnderlingAssets> json2List(String json){
		Gson gson = new Gson();
		Type type = new TypeToken<List<MyUnderlingAssets>>(){}.getType();
		return gson.fromJson(json, type);
	}
	
	public String getAssets_number() {
		return assets_number;
	}
	public String getBrand() {
		return brand;
	}
	public String getMember_name() {
		return member_name;
	}
	public String getSubtype() {
		return subtype;
	}
	public String getType() {
		return type;
	}
	public int getUse_member_id() {
		return use_member_id;
	}
	public void setAssets_number(String assets_number) {
		this.assets_number = assets_number;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUse_member_id(int use_member_id) {
		this.use_member_id = use_member_id;
	}
	
}
