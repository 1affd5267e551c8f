/*
 * Serializable holder for one function entry's identifiers, image and name values, invoke target,
 * download URL and package name, with plain accessors and no logic.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

public class Main_Function implements Serializable {

    /**
     * These fields carry no access modifier, so any class in this package can read or write them
     * directly and bypass the setters.
     */
    String downloadUrl;
    String f_id;
    /**
     * Held as an int next to the string f_image_tag; the two are independent, and nothing here
     * keeps them in step.
     */
    int f_imageId;
    String f_image_tag;
    String f_invokeTo;
    String f_msnNum;
    /**
     * Held as an int next to the string f_name_str; the two are independent, so setting one leaves
     * the other unchanged.
     */
    int f_name;
    String f_name_str;
    String f_name_tag;
    String packgeName;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getF_id() {
        return f_id;
    }

    public int getF_imageId() {
        return f_imageId;
    }

    public String getF_image_tag() {
        return f_image_tag;
    }

    public String getF_invokeTo() {
        return f_invokeTo;
    }

    public String getF_msnNum() {
        return f_msnNum;
    }

    public int getF_name() {
        return f_name;
    }

    public String getF_name_str() {
        return f_name_str;
    }

    public String getF_name_tag() {
        return f_name_tag;
    }

    public String getPackgeName() {
        return packgeName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public void setF_imageId(int f_imageId) {
        this.f_imageId = f_imageId;
    }

    public void setF_image_tag(String f_image_tag) {
        this.f_image_tag = f_image_tag;
    }

    public void setF_invokeTo(String f_invokeTo) {
        this.f_invokeTo = f_invokeTo;
    }

    public void setF_msnNum(String f_msnNum) {
        this.f_msnNum = f_msnNum;
    }

    public void setF_name(int f_name) {
        this.f_name = f_name;
    }

    public void setF_name_str(String f_name_str) {
        this.f_name_str = f_name_str;
    }

    public void setF_name_tag(String f_name_tag) {
        this.f_name_tag = f_name_tag;
    }

    public void setPackgeName(String packgeName) {
        this.packgeName = packgeName;
    }

}
