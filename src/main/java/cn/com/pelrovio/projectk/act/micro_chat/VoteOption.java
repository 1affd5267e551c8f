/*
 * Holds one vote option as parsed from a JSON array by str2List, plus a selection flag kept for
 * the UI.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票选项
 */
public class VoteOption {
	/**
	 * 选项描述
	 */
	String text;
	/**
	 * 选项id
	 */
	String vote_option_id;
	/**
	 * 图片地址
	 */
	String image;
	/**
	 * 缩略图
	 */
	String image_small;
	/**
	 * 原图
	 */
	String image_large;
	/**
	 * 投票人数
	 */
	int vote_num;
	/**
	 * 投票率
	 */
	double percentage;

	/**
	 * Selection state; it is never read from JSON, so parsed options start unchecked.
	 */
	boolean isCheck;

	/**
	 * Parses JSON array text into options in array order; an empty array gives an empty list. Each
	 * element must carry all seven keys with convertible values. Otherwise a JSONException ends
	 * the whole parse and no partial list is returned.
	 */
	public static List<VoteOption> str2List(String jsonstr) throws JSONException{
		List<VoteOption> voteList = new ArrayList<VoteOption>();
		JSONArray je = new JSONArray(jsonstr);
		for (int i = 0; i < je.length(); i++) {
			JSONObject jo = je.getJSONObject(i);
			VoteOption vo = new VoteOption();
			vo.text=jo.getString("text");
			vo.vote_option_id=jo.getString("vote_option_id");
			vo.image=jo.getString("image");
			vo.image_small=jo.getString("image_small");
			vo.image_large=jo.getString("image_large");
			// org.json's getInt and getDouble also accept numbers sent as strings.
			vo.vote_num=jo.getInt("vote_num");
			vo.percentage=jo.getDouble("percentage");
			voteList.add(vo);
		}
		return voteList;
	}
	
	public String getImage() {
		return image;
	}

	public String getImage_large() {
		return image_large;
	}

	public String getImage_small() {
		return image_small;
	}

	public double getPercentage() {
		return percentage;
	}

	public String getText() {
		return text;
	}

	public int getVote_num() {
		return vote_num;
	}

	public String getVote_option_id() {
		return vote_option_id;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setImage_large(String image_large) {
		this.image_large = image_large;
	}

	public void setImage_small(String image_small) {
		this.image_small = image_small;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setVote_num(int vote_num) {
		this.vote_num = vote_num;
	}

	public void setVote_option_id(String vote_option_id) {
		this.vote_option_id = vote_option_id;
	}
}
