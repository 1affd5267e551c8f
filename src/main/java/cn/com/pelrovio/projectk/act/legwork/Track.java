/*
 * Carries one track entry's time and address text as Gson fills them; TrackFragment's list rows
 * show both.
 */
package cn.com.pelrovio.projectk.act.legwork;

/**
 * Gson model of one point of a member's track (the "member_track" array). The field names are the
 * server's keys.
 */
public class Track {
	private String add_date;
	private String address;

	public String getAdd_date() {
		return add_date;
	}

	public String getAddress() {
		return address;
	}
}
