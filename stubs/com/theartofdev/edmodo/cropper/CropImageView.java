// Plain stand-in for the image cropping library's view: only the guideline setting the app names.
package com.theartofdev.edmodo.cropper;

/**
 * Not a View, unlike the library's CropImageView.
 */
public class CropImageView {
	public enum Guidelines {
		ON
	}
}
