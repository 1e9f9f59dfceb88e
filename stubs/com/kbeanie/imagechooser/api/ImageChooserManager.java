// Small working replacement for the image chooser library, with the members the app calls.
// Type 291 opens the picker for images, type 294 the camera with a file of the chooser's as its
// output; submit turns the result into a readable picture file in the chooser's folder and hands
// it to the listener, or calls onError.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
	private static final int CHOOSE_IMAGE = 291;

	private final Activity activity;
	private final int type;
	private ImageChooserListener listener;
	private Bundle extras;
	private String filePath;

	/**
	 * shouldCreateThumbnails is ignored and no thumbnails are made; the library writes thumbnail
	 * files when the flag is true.
	 */
	public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
		this.activity = activity;
		this.type = type;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	/** Starts the picker or the camera; for the camera it returns the path of the output file. */
	public String choose() {
		Intent intent;
		if (type == CHOOSE_IMAGE) {
			intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
			filePath = null;
		} else {
			filePath = newFile().getAbsolutePath();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
		}
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivityForResult(intent, type);
		return filePath;
	}

	/** Takes back the camera's output path after the activity was rebuilt. */
	public void reinitialize(String path) {
		filePath = path;
	}

	/**
	 * requestCode is ignored, and the listener is called at once on the calling thread, whereas
	 * the library processes the result on a background thread.
	 */
	public void submit(int requestCode, Intent data) {
		File file;
		if (type == CHOOSE_IMAGE) {
			Uri uri = data == null ? null : data.getData();
			file = uri == null ? null : copy(uri);
		} else {
			file = filePath == null ? null : new File(filePath);
		}
		if (file == null || !isImage(file)) {
			listener.onError("No image could be read from the result");
			return;
		}
		listener.onImageChosen(new ChosenImage(file.getAbsolutePath()));
	}

	/** Deletes the files that this chooser made earlier. */
	public void clearOldFiles() {
		File[] files = folder().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private File copy(Uri uri) {
		File file = newFile();
		try (InputStream in = activity.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return file;
		} catch (IOException | RuntimeException e) {
			file.delete();
			return null;
		}
	}

	private static boolean isImage(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return options.outWidth > 0;
	}

	private File folder() {
		File folder = new File(activity.getExternalCacheDir(), "imagechooser");
		folder.mkdirs();
		return folder;
	}

	private File newFile() {
		return new File(folder(), "IMG_" + System.currentTimeMillis() + ".jpg");
	}
}
