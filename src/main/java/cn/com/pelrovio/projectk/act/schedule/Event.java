/*
 * Row of the local event table, read by EventLoader and drawn by the day view. Times are kept
 * twice, as epoch millis and as Julian day plus minute of day, and getNewEvent fills both forms.
 */
package cn.com.pelrovio.projectk.act.schedule;

import com.lidroid.xutils.db.annotation.Table;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本地日程（event.db 的 event 表）。startTime/endTime 为当天的分钟数，startDay/endDay 为儒略日。
 */
@Table(name = "event")
public class Event implements Serializable {

	public int id;
	public String title;
	public int color;
	public long startMillis;
	public long endMillis;
	public long alarm_millis;
	public int startTime;
	public int endTime;
	public int startDay;
	public int endDay;
	public boolean allDay;
	public boolean editable;
	public String yyyymm;
	public String share_member_ids;
	public int meeting_room_id;

	/**
	 * 通过序列化复制出一个完全独立的对象
	 */
	public Event deepClone() throws IOException, ClassNotFoundException {
		// Writes the object to an in-memory byte stream and reads it back, so the copy shares no
		// references with this one; every field is a primitive or a String.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(this);
		oos.close();
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
		return (Event) ois.readObject();
	}
}
