/*
 * Holds the text, image, reminder details and background flag for one menu entry, with getters and
 * setters over public fields.
 */
package cn.com.pelrovio.projectk.domain;

import android.graphics.drawable.Drawable;

/**
 * 侧边栏界面渲染的Bean，展示图片或文字
 */
public class SlideMenuBean {

	/**
	 * Every field is public, so callers can skip the accessors; both routes read and write the
	 * same value.
	 */
	public boolean ishasMessage;// 是否存在提醒信息
	public String message; // 提醒的信息
	public String content;// 界面显示的内容
	public String messageType;// 消息类型
	public String messageAppID;// 应用ID
	/**
	 * Stores the Drawable reference as given; nothing here loads, copies or clears it.
	 */
	public Drawable drawable;// 界面显示的图片
	/**
	 * Defaults to false; its accessors keep the field's own spelling, isIsbackgroud and
	 * setIsbackgroud.
	 */
	public boolean isbackgroud;

	
	
	public boolean isIsbackgroud() {
		return isbackgroud;
	}

	public void setIsbackgroud(boolean isbackgroud) {
		this.isbackgroud = isbackgroud;
	}

	public boolean isIshasMessage() {
		return ishasMessage;
	}

	public void setIshasMessage(boolean ishasMessage) {
		this.ishasMessage = ishasMessage;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageAppID() {
		return messageAppID;
	}

	public void setMessageAppID(String messageAppID) {
		this.messageAppID = messageAppID;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

}
