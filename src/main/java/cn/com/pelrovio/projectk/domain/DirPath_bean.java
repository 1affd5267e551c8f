/*
 * Holds one directory path entry and turns a JSON array of such entries into a list through Gson's
 * reflective field mapping.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

//"path_dir\":\"56BDE981-099A-0A24-146A-3112FB228987\",\"path_id\":950153172,\"path_name\":\"ᛒҜ„ҡʹˎ\"},{\"path_dir\":\"3CABB784-D404-A52F-18BD-4DD441E16D1B\",\"path_id\":650167831,\"path_name\":\"ᛢяړˎ\"}]
/**
 *@Desc 文件路径bean
 */
public class DirPath_bean {
    private String path_dir;
    private long path_id;
    private String path_name;

    /**
     * The TypeToken asks for a List, and Gson builds an ArrayList for that interface, which is
     * what lets the result be returned as an ArrayList; a null argument yields null and malformed
     * JSON throws a JsonSyntaxException.
     */
    public static ArrayList<DirPath_bean> str2List(String jsonStr) {
        return new Gson().fromJson(jsonStr, new TypeToken<List<DirPath_bean>>() {
        }.getType());
    }

    public String getPath_dir() {
        return path_dir;
    }

    public long getPath_id() {
        return path_id;
    }

    public String getPath_name() {
        return path_name;
    }

    public void setPath_dir(String path_dir) {
        this.path_dir = path_dir;
    }

    public void setPath_id(long path_id) {
        this.path_id = path_id;
    }

    public void setPath_name(String path_name) {
        this.path_name = path_name;
    }

}
