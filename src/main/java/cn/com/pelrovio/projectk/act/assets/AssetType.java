/*
 * Describes an asset category with its subtypes, and turns a JSON array into a list of categories
 * with Gson. json2List passes an anonymous TypeToken subclass so Gson learns the List's element
 * type, which erasure would otherwise hide. The nested AssetSubType holds each subtype's name and
 * id.
 */
package cn.com.pelrovio.projectk.act.assets;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AssetType {
	private String ext;
	private String name;
	/**
	 * Starts empty so getSubtypes returns a list before any setter runs.
	 */
	private List<AssetSubType> subtypes = new ArrayList<AssetType.AssetSubType>();
	private int type_id;

	public static List<AssetType> json2List(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, new TypeToken<List<AssetType>>() {
		}.getType());
	}

	public String getExt() {
		return ext;
	}

	public String getName() {
		return name;
	}

	public List<AssetSubType> getSubtypes() {
		return subtypes;
	}

	public int getType_id() {
		return type_id;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSubtypes(List<AssetSubType> subtypes) {
		this.subtypes = subtypes;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public class AssetSubType {
		private String name;
		private int subtype_id;

		public String getName() {
			return name;
		}

		public int getSubtype_id() {
			return subtype_id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setSubtype_id(int subtype_id) {
			this.subtype_id = subtype_id;
		}
	}
}
