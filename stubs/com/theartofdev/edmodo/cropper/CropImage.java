// Plain stand-in for the image cropping library: its screen (CropImageActivity) hands back the
// picture it was given, whole, as the crop result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
	public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

	private CropImage() {
	}

	public static ActivityBuilder activity(Uri uri) {
		return new ActivityBuilder(uri);
	}

	/** The crop result in the Intent that came back, or null when there is none. */
	public static ActivityResult getActivityResult(Intent data) {
		// The library reads a parcelable result extra here, not the Intent's data URI.
		return data == null ? null : new ActivityResult(data.getData());
	}

	public static final class ActivityBuilder {
		private final Uri uri;

		private ActivityBuilder(Uri uri) {
			this.uri = uri;
		}

		/**
		 * Ignored here; the library keeps the setting for its crop screen.
		 */
		public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
			return this;
		}

		public void start(Activity activity) {
			activity.startActivityForResult(new Intent(activity, CropImageActivity.class).setData(uri),
					CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	public static final class ActivityResult {
		private final Uri uri;

		ActivityResult(Uri uri) {
			this.uri = uri;
		}

		public Uri getUri() {
			return uri;
		}
	}
}
