/*
 * Whichever of flow_list and audit_list the reply lacks stays null after Gson parses it, so
 * callers must check both.
 */
package cn.com.pelrovio.projectk.act.assets;

import java.util.ArrayList;

/**
 * Gson model of an asset record reply: {"code":..,"data":{"flow_list":[..]}} or
 * {"code":..,"data":{"audit_list":[..]}}.
 */
public class AssetRecordWrapper {
	private String code;
	private Data data;

	public String getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		public ArrayList<AssetRecord> flow_list;
		public ArrayList<AssetRecord> audit_list;
	}
}
