/*
 * json2Obj parses straight into this subclass, so the inherited settings and
 * outwork_need_take_photo are filled in one pass; a missing key leaves the int at 0.
 */
package cn.com.pelrovio.projectk.act.clocking;

import com.google.gson.Gson;

/**
 * Check-in settings of this module: the advanced module's Address (range, photo rule and the
 * place list, whose Place is the same inner class) plus the photo rule for outwork check-in.
 */
public class Address extends cn.com.pelrovio.projectk.act.kaoqin.Address {
	private int outwork_need_take_photo;

	public int getOutwork_need_take_photo() {
		return outwork_need_take_photo;
	}

	public static Address json2Obj(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, Address.class);
	}
}
