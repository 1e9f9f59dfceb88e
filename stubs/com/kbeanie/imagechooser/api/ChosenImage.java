// Part of the small working replacement for the image chooser library: one chosen picture, as a
// file of the chooser's own.
package com.kbeanie.imagechooser.api;

public class ChosenImage {
	private final String filePathOriginal;

	public ChosenImage(String filePathOriginal) {
		this.filePathOriginal = filePathOriginal;
	}

	public String getFilePathOriginal() {
		return filePathOriginal;
	}
}
