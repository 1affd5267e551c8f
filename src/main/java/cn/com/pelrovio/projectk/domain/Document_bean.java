/*
 * Serializable record for one document or folder entry, built from a JSON array by str2List and
 * then held in memory, where childsBeans lets an entry carry nested entries of the same type.
 * Apart from the parsing helper every member is a plain accessor, so fields such as is_folder or
 * is_share hold whatever the source sent, unchecked.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Document_bean implements Serializable {
    private long auth_member_id;
    /**
     * Filled only by the setter, or by Gson when the JSON has a childsBeans key; otherwise it
     * stays null, so callers walking the nesting must check for null before iterating. Because the
     * object is Serializable, the list assigned here must also be serializable for Java
     * serialization to succeed; the ArrayList that Gson creates is.
     */
    private List<Document_bean> childsBeans;
    private int comment_totle;
    private String create_time;
    private long department_id;
    private String dir_path;
    /**
     * Gson builds this class through its implicit no-argument constructor, so the initializer runs
     * first: when a JSON entry has no download_auth key the value stays 1000 instead of 0, and
     * only a key present in the input overwrites it.
     */
    private int download_auth = 1000;
    private long documents_id;
    private String documents_name;
    private String file_ext;
    private int file_read;
    /**
     * Kept as a long, so sizes above 2147483647 bytes do not overflow when parsed.
     */
    private long file_size;
    private String file_type;
    private long group_id;
    private int is_auth;
    private int is_favorite;
    /**
     * Flags like this one are ints taken straight from the source, so a caller testing them
     * compares against the numbers the source uses; nothing here turns them into booleans.
     */
    private int is_folder;
    private int is_share;
    private long last_update_member_id;
    private String last_update_member_name;
    private String last_update_time;
    private long member_id;
    private String member_name;
    /**
     * Starts false and changes only through setOnfold, or through Gson if the input happens to
     * carry an isOnfold key.
     */
    private boolean isOnfold = false;

    /**
     * Gson creates an ArrayList when asked for a List type, which is why the result fits the
     * ArrayList return; a null input returns null and a malformed string throws
     * JsonSyntaxException.
     */
    public static ArrayList<Document_bean> str2List(String jsonStr) {
        return new Gson().fromJson(jsonStr,
                new TypeToken<List<Document_bean>>() {
                }.getType());
    }

    public long getAuth_member_id() {
        return auth_member_id;
    }

    public List<Document_bean> getChildsBeans() {
        return childsBeans;
    }

    public int getComment_totle() {
        return comment_totle;
    }

    public String getCreate_time() {
        return create_time;
    }

    public long getDepartment_id() {
        return department_id;
    }

    public String getDir_path() {
        return dir_path;
    }

    public long getDocuments_id() {
        return documents_id;
    }

    public String getDocuments_name() {
        return documents_name;
    }

    public int getDownload_auth() {
        return download_auth;
    }

    public String getFile_ext() {
        return file_ext;
    }

    public int getFile_read() {
        return file_read;
    }

    public long getFile_size() {
        return file_size;
    }

    public String getFile_type() {
        return file_type;
    }

    public long getGroup_id() {
        return group_id;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public int getIs_favorite() {
        return is_favorite;
    }

    public int getIs_folder() {
        return is_folder;
    }

    public int getIs_share() {
        return is_share;
    }

    public long getLast_update_member_id() {
        return last_update_member_id;
    }

    public String getLast_update_member_name() {
        return last_update_member_name;
    }

    public String getLast_update_time() {
        return last_update_time;
    }

    public long getMember_id() {
        return member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public boolean isOnfold() {
        return isOnfold;
    }

    public void setAuth_member_id(long auth_member_id) {
        this.auth_member_id = auth_member_id;
    }

    public void setChildsBeans(List<Document_bean> childsBeans) {
        this.childsBeans = childsBeans;
    }

    public void setComment_totle(int comment_totle) {
        this.comment_totle = comment_totle;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDepartment_id(long department_id) {
        this.department_id = department_id;
    }

    public void setDir_path(String dir_path) {
        this.dir_path = dir_path;
    }

    public void setDocuments_id(long documents_id) {
        this.documents_id = documents_id;
    }

    public void setDocuments_name(String documents_name) {
        this.documents_name = documents_name;
    }

    public void setDownload_auth(int download_auth) {
        this.download_auth = download_auth;
    }

    public void setFile_ext(String file_ext) {
        this.file_ext = file_ext;
    }

    public void setFile_read(int file_read) {
        this.file_read = file_read;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public void setIs_favorite(int is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void setIs_folder(int is_folder) {
        this.is_folder = is_folder;
    }

    public void setIs_share(int is_share) {
        this.is_share = is_share;
    }

    public void setLast_update_member_id(long last_update_member_id) {
        this.last_update_member_id = last_update_member_id;
    }

    public void setLast_update_member_name(String last_update_member_name) {
        this.last_update_member_name = last_update_member_name;
    }

    public void setLast_update_time(String last_update_time) {
        this.last_update_time = last_update_time;
    }

    public void setMember_id(long member_id) {
        this.member_id = member_id;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public void setOnfold(boolean isOnfold) {
        this.isOnfold = isOnfold;
    }
}
