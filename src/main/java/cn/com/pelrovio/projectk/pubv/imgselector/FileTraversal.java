/*
 * A Parcelable pair of folder name and image paths, so a whole folder can travel as one Intent
 * extra. writeToParcel and createFromParcel must use the same order: name first, then the string
 * list.
 */
package cn.com.pelrovio.projectk.pubv.imgselector;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个图片文件夹：文件夹名和其中图片的路径，经 Intent 从文件夹列表传给 ImgsActivity
 */
public class FileTraversal implements Parcelable {

	public String filename;
	/**
	 * Created here because createFromParcel fills it with readStringList, which writes into an
	 * existing list instead of returning a new one.
	 */
	public List<String> filecontent = new ArrayList<String>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filename);
		dest.writeStringList(filecontent);
	}

	public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator<FileTraversal>() {
		@Override
		public FileTraversal createFromParcel(Parcel source) {
			FileTraversal ft = new FileTraversal();
			ft.filename = source.readString();
			source.readStringList(ft.filecontent);
			return ft;
		}

		@Override
		public FileTraversal[] newArray(int size) {
			return new FileTraversal[size];
		}
	};
}
