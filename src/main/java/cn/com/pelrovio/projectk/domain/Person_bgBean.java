/*
 * Pairs a type string with a list of image entries, each holding an image path and a thumbnail
 * path. ImagePath is a non-static inner class, so serializing one also serializes its enclosing
 * Person_bgBean.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;
import java.util.List;

public class Person_bgBean implements Serializable {
	String type;
	public List<ImagePath> getList() {
		return list;
	}
	public String getType() {
		return type;
	}
	public void setList(List<ImagePath> list) {
		this.list = list;
	}
	public void setType(String type) {
		this.type = type;
	}
	List<ImagePath> list;
	public class ImagePath implements Serializable{
		String img_uri;
		String thumb;
		public String getImg_uri() {
			return img_uri;
		}
		public String getThumb() {
			return thumb;
		}
		public void setImg_uri(String img_uri) {
			this.img_uri = img_uri;
		}
		public void setThumb(String thumb) {
			this.thumb = thumb;
		}
		
	}
}
