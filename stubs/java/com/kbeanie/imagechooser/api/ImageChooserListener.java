// Stand-in for com.kbeanie.imagechooser.api.ImageChooserListener (no registry serves it): told, off the main thread, of the chosen picture.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

	void onImageChosen(ChosenImage image);

	void onError(String reason);
}
