/*
 * Read-only holder for one marker embedded in chat text; type decides how identifier is read.
 */
package cn.com.pelrovio.projectk.domain;

/**
 * 微聊内容里嵌的 {...} 标记：type 4 为表情（identifier 为表情图地址），
 * type 2 为 @ 的人（identifier 为其 member_id），text 为显示的文字。
 */
public class Chat_bean {

	private int type;
	private String identifier;
	private String text;

	public int getType() {
		return type;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getText() {
		return text;
	}
}
