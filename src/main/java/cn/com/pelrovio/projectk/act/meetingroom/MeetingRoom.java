/*
 * Models one meeting room, mapped by Gson from server JSON through field names that match the
 * keys, with its picture files held as ImageFile entries. json2List parses a JSON array into
 * rooms. The three @Transient fields carry sort and spelling data set through setters for
 * alphabetical ordering, and the list adapter reads the first character of sortLetters to build
 * its index. Rooms are Serializable so a whole list can be handed to another activity as an Intent
 * extra, which MeetingRoomDetailActivity2 reads back under "rooms".
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class MeetingRoom implements Serializable {
    private int meeting_room_id;
    private String room_name;
    private String room_area;
    private int room_max_member;
    private String room_address;
    private String room_tel;
    private String room_content;
    private String room_device;
    /**
     * Starts empty so getRoom_file is not null for a room built with new; setRoom_file replaces
     * the reference without copying.
     */
    private List<ImageFile> room_file = Lists.newArrayList();
    /**
     * This is the xUtils database annotation, not the Java transient modifier: it only keeps the
     * field out of database columns, so Java serialization and Gson still include it.
     */
    @Transient
    private String sortLetters;
    @Transient
    private String firstSpell;
    @Transient
    private String fullSpell;

    /**
     * TypeToken captures the generic list type so Gson builds MeetingRoom elements instead of
     * generic maps.
     */
    public static List<MeetingRoom> json2List(String json) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<List<MeetingRoom>>() {
        }.getType();
        return gson.fromJson(json, collectionType);
    }

    public String getFirstSpell() {
        return firstSpell;
    }

    public String getFullSpell() {
        return fullSpell;
    }

    public int getMeeting_room_id() {
        return meeting_room_id;
    }

    public String getRoom_address() {
        return room_address;
    }

    public String getRoom_area() {
        return room_area;
    }

    public String getRoom_content() {
        return room_content;
    }

    public String getRoom_device() {
        return room_device;
    }

    public List<ImageFile> getRoom_file() {
        return room_file;
    }

    public int getRoom_max_member() {
        return room_max_member;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getRoom_tel() {
        return room_tel;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setFirstSpell(String firstSpell) {
        this.firstSpell = firstSpell;
    }

    public void setFullSpell(String fullSpell) {
        this.fullSpell = fullSpell;
    }

    public void setMeeting_room_id(int meeting_room_id) {
        this.meeting_room_id = meeting_room_id;
    }

    public void setRoom_address(String room_address) {
        this.room_address = room_address;
    }

    public void setRoom_area(String room_area) {
        this.room_area = room_area;
    }

    public void setRoom_content(String room_content) {
        this.room_content = room_content;
    }

    public void setRoom_device(String room_device) {
        this.room_device = room_device;
    }

    public void setRoom_file(List<ImageFile> room_file) {
        this.room_file = room_file;
    }

    public void setRoom_max_member(int room_max_member) {
        this.room_max_member = room_max_member;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public void setRoom_tel(String room_tel) {
        this.room_tel = room_tel;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * Package-private, so only code in this package can read the file entries; it must be
     * Serializable because room_file is serialized along with its room.
     */
    static class ImageFile implements Serializable {
        private String file_name;
        private String file_path;
        private String file_path_thumb;

        public String getFile_name() {
            return file_name;
        }

        public String getFile_path() {
            return file_path;
        }

        public String getFile_path_thumb() {
            return file_path_thumb;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public void setFile_path(String file_path) {
            this.file_path = file_path;
        }

        public void setFile_path_thumb(String file_path_thumb) {
            this.file_path_thumb = file_path_thumb;
        }
    }

}
