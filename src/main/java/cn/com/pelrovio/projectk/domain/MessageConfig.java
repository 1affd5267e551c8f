/*
 * Carries six connection and channel settings, read from JSON by json2Obj and passed between
 * Android components as a Parcelable. The Parcel constructor reads the six strings in exactly the
 * order writeToParcel writes them, so both lists must change together whenever a field is added or
 * moved.
 */
package cn.com.pelrovio.projectk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 消息配置
 */
public class MessageConfig implements Parcelable {
	private String host;
	private String port;
	private String message_id;
	private String message_channel;
	private String pm_id;
	private String pm_channel;

	/**
	 * Gson fills the private fields by name. A null or empty input yields null rather than an
	 * object, and malformed JSON throws JsonSyntaxException.
	 */
	public static MessageConfig json2Obj(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json,new TypeToken<MessageConfig>() {}.getType());
	}

	/**
	 * Private, so instances rebuilt from a parcel come only through CREATOR.
	 */
	private MessageConfig(Parcel in) {
		host = in.readString();
		port = in.readString();
		message_id = in.readString();
		message_channel = in.readString();
		pm_id = in.readString();
		pm_channel = in.readString();
	}

	@Override
	public int describeContents() {
		// Zero declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(host);
		dest.writeString(port);
		dest.writeString(message_id);
		dest.writeString(message_channel);
		dest.writeString(pm_id);
		dest.writeString(pm_channel);
	}
	
	/**
	 * Android looks up this exact public static field name when it recreates the object from a
	 * parcel; newArray lets it build typed arrays of parcels.
	 */
	public static final Parcelable.Creator<MessageConfig> CREATOR = new Parcelable.Creator<MessageConfig>() {
        public MessageConfig createFromParcel(Parcel in) {
            return new MessageConfig(in);
        }

        public MessageConfig[] newArray(int size) {
            return new MessageConfig[size];
        }
    };

	public String getHost() {
		return host;
	}

	public String getMessage_channel() {
		return message_channel;
	}

	public String getMessage_id() {
		return message_id;
	}

	public String getPm_channel() {
		return pm_channel;
	}

	public String getPm_id() {
		return pm_id;
	}

	public String getPort() {
		return port;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setMessage_channel(String message_channel) {
		this.message_channel = message_channel;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public void setPm_channel(String pm_channel) {
		this.pm_channel = pm_channel;
	}

	public void setPm_id(String pm_id) {
		this.pm_id = pm_id;
	}

	public void setPort(String port) {
		this.port = port;
	}

}
