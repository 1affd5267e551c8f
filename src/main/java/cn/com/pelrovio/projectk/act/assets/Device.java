/*
 * Plain data holder for one asset as delivered in JSON, with a Gson helper that turns a JSON array
 * into a list of these objects.
 */
package cn.com.pelrovio.projectk.act.assets;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Field names match the JSON keys exactly because Gson maps keys to fields by name here, so
 * renaming a field stops that key from being read.
 */
public class Device {
	private int use_member_id;
	private int company_id;
	private long create_time;
	private String assets_number;
	private String brand;
	private String use_date;
	private String buy_date;
	/**
	 * Prices, dates and residual values stay as the strings the JSON carries; this class applies
	 * no conversion to them.
	 */
	private String buy_price;
	private String custodian;
	private String residual; 
	private String residual_rate;
	private String type;
	private String subtype;
	private String ext;
	private String config;
	private String config_ext;
	private String config_ext_amount;
	
	private int type_id;
	private int subtype_id;	
	private int goods_id;
	private int status;
	/**
	 * in_flow drives the status label in MyDeviceAdapter: 0 means in use, while 2, 3 and 4 mean a
	 * return, transfer or scrap request is pending.
	 */
	private int in_flow;
	
	/**
	 * Holds the key string goods_list; json2List does not read it and takes the array text
	 * directly.
	 */
	public static final String ROOT_ELEMENT = "goods_list";
	
	/**
	 * Parses a JSON array into Devices; Gson returns null for null or empty input and throws
	 * JsonSyntaxException on malformed JSON.
	 */
	public static List<Device> json2List(String json){
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson builds a
		// Device for each element rather than a map.
		Type type = new TypeToken<List<Device>>(){}.getType();
		return gson.fromJson(json, type);
	}

	public String getAssets_number() {
		return assets_number;
	}

	public String getBrand() {
		return brand;
	}

	public String getBuy_date() {
		return buy_date;
	}

	public String getBuy_price() {
		return buy_price;
	}

	public int getCompany_id() {
		return company_id;
	}

	public String getConfig() {
		return config;
	}

	public String getConfig_ext() {
		return config_ext;
	}

	public String getConfig_ext_amount() {
		return config_ext_amount;
	}

	public long getCreate_time() {
		return create_time;
	}

	public String getCustodian() {
		return custodian;
	}

	public String getExt() {
		return ext;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public int getIn_flow() {
		return in_flow;
	}

	public String getResidual() {
		return residual;
	}

	public String getResidual_rate() {
		return residual_rate;
	}

	public int getStatus() {
		return status;
	}
	public String getSubtype() {
		return subtype;
	}

	public int getSubtype_id() {
		return subtype_id;
	}

	public String getType() {
		return type;
	}
	
	public int getType_id() {
		return type_id;
	}

	public String getUse_date() {
		return use_date;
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

	public void setBuy_date(String buy_date) {
		this.buy_date = buy_date;
	}

	public void setBuy_price(String buy_price) {
		this.buy_price = buy_price;
	}

	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public void setConfig_ext(String config_ext) {
		this.config_ext = config_ext;
	}

	public void setConfig_ext_amount(String config_ext_amount) {
		this.config_ext_amount = config_ext_amount;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public void setCustodian(String custodian) {
		this.custodian = custodian;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public void setIn_flow(int in_flow) {
		this.in_flow = in_flow;
	}

	public void setResidual(String residual) {
		this.residual = residual;
	}

	public void setResidual_rate(String residual_rate) {
		this.residual_rate = residual_rate;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public void setSubtype_id(int subtype_id) {
		this.subtype_id = subtype_id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public void setUse_date(String use_date) {
		this.use_date = use_date;
	}

	public void setUse_member_id(int use_member_id) {
		this.use_member_id = use_member_id;
	}
	
}
