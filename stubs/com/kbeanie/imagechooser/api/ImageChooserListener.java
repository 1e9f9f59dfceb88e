// Part of the small working replacement for the image chooser library (see ImageChooserManager).
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
	void onImageChosen(ChosenImage image);

	void onError(String reason);

	void onImagesChosen(ChosenImages images);
}
