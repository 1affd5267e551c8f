// Stand-in for com.kbeanie.imagechooser.api.ChosenImage (no registry serves it): the picture ImageChooserManager processed.
package com.kbeanie.imagechooser.api;

/**
 * No original or plain thumbnail path, unlike the library's.
 */
public class ChosenImage {

	private final String fileThumbnailSmall;

	ChosenImage(String fileThumbnailSmall) {
		this.fileThumbnailSmall = fileThumbnailSmall;
	}

	/** The small thumbnail's path (the picture itself when no thumbnails are made). */
	public String getFileThumbnailSmall() {
		return fileThumbnailSmall;
	}
}
