package cn.com.pelrovio.projectk.act.kaoqin;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Check-in settings built from JSON by Gson, which maps keys to these field names, so renaming a
 * field breaks parsing.
 */
public class Address implements Serializable{
	private int checkin_distance;
	private int need_take_photo;
	private ArrayList<Place> place_list;
	/**
	 * A non-static inner class, so each Place refers to its enclosing Address; serializing a Place
	 * also serializes that Address.
	 */
	public class Place implements Serializable{
		/**
		 * Default for a Place built with new, kept until setmDistance replaces it.
		 */
		private float distance = 10000.0F;
		/**
		 * @return the distance
		 */
		public float getDistance() {
			return distance;
		}
		/**
		 * @param distance the distance to set
		 */
		public void setmDistance(float distance) {
			this.distance = distance;
		}
		private String address;
		private String checkin_place_id;
		private String company_id;
		private String last_edit_date;
		private String last_edit_time;
		private double latitude;
		private double longitude;
		private String title;
		private boolean isSelected;
		/**
		 * Pinyin of the address, filled in by the place picker for its sort and search.
		 */
		private String firstSpell;
		private String fullSpell;
		private String sortLetters;
		public String getFirstSpell() {
			return firstSpell;
		}
		public void setFirstSpell(String firstSpell) {
			this.firstSpell = firstSpell;
		}
		public String getFullSpell() {
			return fullSpell;
		}
		public void setFullSpell(String fullSpell) {
			this.fullSpell = fullSpell;
		}
		public String getSortLetters() {
			return sortLetters;
		}
		public void setSortLetters(String sortLetters) {
			this.sortLetters = sortLetters;
		}
		/**
		 * @return the address
		 */
		public String getAddress() {
			return address;
		}
		/**
		 * @return the checkin_place_id
		 */
		public String getCheckin_place_id() {
			return checkin_place_id;
		}
		/**
		 * @return the company_id
		 */
		public String getCompany_id() {
			return company_id;
		}
		/**
		 * @return the last_edit_date
		 */
		public String getLast_edit_date() {
			return last_edit_date;
		}
		/**
		 * @return the last_edit_time
		 */
		public String getLast_edit_time() {
			return last_edit_time;
		}
		/**
		 * @return the latitude
		 */
		public double getLatitude() {
			return latitude;
		}
		/**
		 * @return the longitude
		 */
		public double getLongitude() {
			return longitude;
		}
		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}
		/**
		 * @param address the address to set
		 */
		public void setAddress(String address) {
			this.address = address;
		}
		/**
		 * @param checkin_place_id the checkin_place_id to set
		 */
		public void setCheckin_place_id(String checkin_place_id) {
			this.checkin_place_id = checkin_place_id;
		}
		/**
		 * @param company_id the company_id to set
		 */
		public void setCompany_id(String company_id) {
			this.company_id = company_id;
		}
		/**
		 * @param last_edit_date the last_edit_date to set
		 */
		public void setLast_edit_date(String last_edit_date) {
			this.last_edit_date = last_edit_date;
		}
		/**
		 * @param last_edit_time the last_edit_time to set
		 */
		public void setLast_edit_time(String last_edit_time) {
			this.last_edit_time = last_edit_time;
		}
		/**
		 * @param latitude the latitude to set
		 */
		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}
		/**
		 * @param longitude the longitude to set
		 */
		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}
		/**
		 * @param title the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}
		/**
		 * @return the isSelected
		 */
		public boolean isSelected() {
			return isSelected;
		}
		/**
		 * @param isSelected the isSelected to set
		 */
		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
		
	}
	/**
	 * Starts with an empty list, so getPlace_list is not null for objects built here or parsed
	 * from JSON without a place_list key.
	 */
	public Address(){
		place_list = new ArrayList<Address.Place>();
	}
	/**
	 * @return the checkin_distance
	 */
	public int getCheckin_distance() {
		return checkin_distance;
	}
	/**
	 * @return the need_take_photo
	 */
	public int getNeed_take_photo() {
		return need_take_photo;
	}
	/**
	 * @return the place_list
	 */
	public ArrayList<Place> getPlace_list() {
		// Returns the live list; changes made by callers change this Address.
		return place_list;
	}
	/**
	 * @param checkin_distance the checkin_distance to set
	 */
	public void setCheckin_distance(int checkin_distance) {
		this.checkin_distance = checkin_distance;
	}
	/**
	 * @param need_take_photo the need_take_photo to set
	 */
	public void setNeed_take_photo(int need_take_photo) {
		this.need_take_photo = need_take_photo;
	}
	/**
	 * @param place_list the place_list to set
	 */
	public void setPlace_list(ArrayList<Place> place_list) {
		this.place_list = place_list;
	}
	public static Address json2Obj(String json)
	  {
	    Gson gson = new Gson();
	    // Returns null when json is null, and throws JsonSyntaxException on malformed input.
	    return gson.fromJson(json, Address.class);
	  }
}
