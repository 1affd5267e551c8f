/*
 * Parses a notification payload from JSON with org.json and passes it between Android components
 * as a Parcelable. json2Obj copies each key into a field through the setters. The Parcel
 * constructor reads the seven strings in the same order writeToParcel writes them, so the two
 * lists must change together.
 */
package cn.com.pelrovio.projectk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PmNotification implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeString(relation_id);
		dest.writeString(file_list);
		dest.writeString(from_member_id);
		dest.writeString(from_member_name);
		dest.writeString(send_date);
		dest.writeString(to_member_id);
	};
	
	public static final Parcelable.Creator<PmNotification> CREATOR = new Parcelable.Creator<PmNotification>() {
		public PmNotification createFromParcel(Parcel in) {
			return new PmNotification(in);
		}

		public PmNotification[] newArray(int size) {
			return new PmNotification[size];
		}
	};

	private String content;
	private String relation_id;
	private String file_list;
	private String from_member_id;
	private String from_member_name;
	private String send_date;
	private String to_member_id;

	/**
	 * Returns a new object even when json is null, with every field left null. A JSONException,
	 * for example from a missing key, is printed, and the object is returned holding only the
	 * fields set before the failure.
	 */
	public static PmNotification json2Obj(String json) {
		PmNotification notification = new PmNotification();
		try {
			if (json != null) {
				JSONObject jsonObject = new JSONObject(json);
				notification.setContent(jsonObject.getString("content"));
				notification.setRelation_id(jsonObject.getString("relation_id"));
				// An empty string and an empty JSON array both become "". Otherwise only the first
				// array element is kept, as a string; for example, ["a.jpg","b.jpg"] gives
				// "a.jpg". A value that is neither empty nor an array makes getJSONArray throw,
				// which ends up in the catch below.
				if (jsonObject.get("file_list") == null || "".equals(jsonObject.get("file_list").toString())
						|| "[]".equals(jsonObject.get("file_list").toString())) {
					notification.setFile_list("");
				} else {
					notification.setFile_list(jsonObject.getJSONArray("file_list").get(0).toString());
				}
				notification.setFrom_member_id(jsonObject.getString("from_member_id"));
				notification.setFrom_member_name(jsonObject
						.getString("from_member_name"));
				notification.setSend_date(jsonObject.getString("send_date"));
				notification.setTo_member_id(jsonObject
						.getString("to_member_id"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notification;
	}

	/**
	 * Used by json2Obj; every field starts as null.
	 */
	public PmNotification() {
	}
	/**
	 * Reads in the same order writeToParcel writes: content, relation_id, file_list, then sender
	 * id, sender name, send date and receiver id.
	 */
	public PmNotification(Parcel in) {
		content = in.readString();
		relation_id = in.readString();
		file_list = in.readString();
		from_member_id = in.readString();
		from_member_name = in.readString();
		send_date = in.readString();
		to_member_id = in.readString();
	}

	public String getContent() {
		return content;
	}

	public String getFile_list() {
		return file_list;
	}

	public String getFrom_member_id() {
		return from_member_id;
	}

	public String getFrom_member_name() {
		return from_member_name;
	}

	public String getRelation_id() {
		return relation_id;
	}

	public String getSend_date() {
		return send_date;
	}

	public String getTo_member_id() {
		return to_member_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFile_list(String file_list) {
		this.file_list = file_list;
	}

	public void setFrom_member_id(String from_member_id) {
		this.from_member_id = from_member_id;
	}

	public void setFrom_member_name(String from_member_name) {
		this.from_member_name = from_member_name;
	}

	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}

	public void setSend_date(String send_date) {
		this.send_date = send_date;
	}

	public void setTo_member_id(String to_member_id) {
		this.to_member_id = to_member_id;
	}
}
