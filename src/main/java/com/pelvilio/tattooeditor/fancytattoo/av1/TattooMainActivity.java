/*
 * Start screen that gets a photo from the camera or the gallery, crops it, and opens the editor
 * with it. A tap creates an ImageChooserManager with request code 294 for the camera or 291 for
 * the gallery and shows a progress dialog. The chosen file comes back through onActivityResult to
 * the manager, which calls onImageChosen. That opens the cropper, and the crop result is decoded
 * by Glide into the static selectedBitmap before TattooEditorActivity starts. chooserType and
 * chooserPath are kept in the saved instance state so a recreated activity can rebuild the manager
 * before it submits a result.
 */
package com.pelvilio.tattooeditor.fancytattoo.av1;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdSize;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.quickcode.adsconfig.AdsConfig;
import com.quickcode.analyticsconfig.MyApplication;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

public class TattooMainActivity extends Activity implements
		View.OnClickListener, ImageChooserListener {
	Button cameraButton, galleryButton, moreButton,workButton;
	/**
	 * Static so the Glide callback and onActivityResult can dismiss it; every result path that
	 * ends the flow dismisses it.
	 */
	public static ProgressDialog progressDialog;
	private LinearLayout clickImageLayout;
	private LinearLayout fromGalleryLayout;
	private LinearLayout myWorkLayout;
	private LinearLayout moreAppsLayout;
	/**
	 * Written by loadBitmap and read by TattooEditorActivity.onCreate; it must be set before the
	 * editor starts.
	 */
	public static Bitmap selectedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().trackEvent(this.getClass().toString(), "Click Event", "OnCreate Method");
		AdsConfig.getInstance(this).setAdmobBannerAds(AdSize.SMART_BANNER, R.id.linearads, Gravity.BOTTOM);
		// On API 23 and up, this prompts for storage and camera access as soon as the start screen
		// opens.
		checkPermissions();
		clickImageLayout = findViewById(R.id.btnClickImage);
		fromGalleryLayout = findViewById(R.id.btnFromGallery);
		myWorkLayout = findViewById(R.id.btnMyWork);
		moreAppsLayout = findViewById(R.id.btnMoreApps);
		clickImageLayout.setOnClickListener(this);
		fromGalleryLayout.setOnClickListener(this);
		myWorkLayout.setOnClickListener(this);
		moreAppsLayout.setOnClickListener(this);
		moreButton = findViewById(R.id.btnMore);
		cameraButton = findViewById(R.id.btnCamera);
		galleryButton = findViewById(R.id.btnGallery);
		workButton = findViewById(R.id.btnWork);
		moreButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		workButton.setOnClickListener(this);
	}

	public void showProgress() {
		progressDialog = ProgressDialog.show(this, "Please wait ...",
				"Loading Image ..", true);
		// Cancelable, so back dismisses it if no result ever arrives.
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("ABC_DATA", "Chooser Type: " + chooserType);
		// Results for the two chooser request codes go to the manager, which calls onImageChosen
		// on success.
		if (resultCode == RESULT_OK
				&& (requestCode == 291 || requestCode == 294)) {
			// After process recreation the manager field is null; resumeChooser rebuilds it from
			// the saved chooserType and chooserPath.
			if (pickerChooser == null) {
				resumeChooser();
			}
			pickerChooser.submit(requestCode, data);
		} else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			CropImage.ActivityResult result = CropImage.getActivityResult(data);
			if (resultCode == RESULT_OK) {
				// The cropper returns a file Uri, and its path is what Glide loads.
				loadBitmap(result.getUri().getPath(), new BitmapLoadListener() {

					@Override
					public void onImageLoaded() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// Runs from Glide's callback after selectedBitmap has been set, so the
						// editor finds the bitmap ready.
						startActivity(new Intent(getApplicationContext(),
								TattooEditorActivity.class).putExtra("Image",
								originalPath));
					}
				});
			} else if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} else {
			// Cancelled or unrelated results still end here so the progress dialog does not stay
			// up. After process recreation the static dialog is gone.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnClickImage:
		case R.id.btnCamera:
			openCamera();
			// The dialog is shown after the chooser is launched and stays up until
			// onActivityResult or the Glide callback dismisses it.
			showProgress();
			break;
		case R.id.btnFromGallery:
		case R.id.btnGallery:
			openGallery();
			showProgress();
			break;
		case R.id.btnMoreApps:
		case R.id.btnMore:
			MyApplication.getInstance().trackEvent(this.getClass().toString(), "Click Event", "More Apps");
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(getString(R.string.moreapps_url))));

			break;
		case R.id.btnMyWork:
		case R.id.btnWork:
			MyApplication.getInstance().trackEvent(this.getClass().toString(), "Click Event", "My Work");
			File imageFolder = new File(Environment
					.getExternalStorageDirectory().toString(),
					getString(R.string.app_folder));
			// Ensures the folder exists before ViewFilesActivity lists it.
			if (!imageFolder.exists()) {
				imageFolder.mkdir();
			}
			startActivity(new Intent(getApplicationContext(),
					ViewFilesActivity.class));
			break;
		default:
			break;
		}

	}

	/**
	 * Returns true when both permissions are already granted or the API level is below 23.
	 * Otherwise it requests both with request code 1 and returns false, and the user's answer
	 * arrives later.
	 */
	public boolean checkPermissions() {
		boolean res = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
					checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ) {
				Log.v("A", "Permission is granted");
				res = true;
			} else {

				Log.v("A", "Permission is revoked");
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
			}
		} else { //permission is automatically granted on sdk<23 upon installation
			Log.v("A", "Permission is granted");
			res = true;
		}

		return res;
	}

	// /////////////////////////////////////////Chooser Code///////////////////////

	interface BitmapLoadListener {
		void onImageLoaded();
	}

	/**
	 * Either 291 (gallery) or 294 (camera), whichever was launched last; resumeChooser needs it to
	 * rebuild the matching manager.
	 */
	private int chooserType;
	private ImageChooserManager pickerChooser;
	/**
	 * The value returned by choose(), passed to reinitialize so a rebuilt manager can find the
	 * pending capture.
	 */
	private String chooserPath;
	private boolean resultReceived = false;
	private String originalPath;

	/**
	 * Glide decodes the file asynchronously and calls onResourceReady. The result is stored in
	 * selectedBitmap through Bitmap.createBitmap before the listener runs.
	 */
	private void loadBitmap(String path, final BitmapLoadListener listener) {
		Glide.with(this)
				.load(path).asBitmap()
				.into(new SimpleTarget<Bitmap>() {

					@Override
					public void onResourceReady(Bitmap resource,
							GlideAnimation<? super Bitmap> glideAnimation) {
						selectedBitmap=Bitmap.createBitmap(resource);
						listener.onImageLoaded();
					}
				});
	}

	private void openCamera() {
		// 294 is the camera request code that onActivityResult checks.
		this.chooserType = 294;
		pickerChooser = new ImageChooserManager(this, 294,
				true);
		pickerChooser.setImageChooserListener(this);
		try {
			chooserPath = pickerChooser.choose();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openGallery() {
		// 291 is the gallery request code that onActivityResult checks.
		this.chooserType = 291;
		pickerChooser =
				new ImageChooserManager(this, 291,
						true);
		Bundle args = new Bundle();
		args.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
		pickerChooser.setExtras(args);
		pickerChooser.setImageChooserListener(this);
		pickerChooser.clearOldFiles();
		try {
			chooserPath = pickerChooser.choose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onImagesChosen(ChosenImages images) {

	}

	@Override
	public void onImageChosen(ChosenImage image) {
		CropImage
				.activity(Uri.parse("file://" + image.getFilePathOriginal()))
				.setGuidelines(CropImageView.Guidelines.ON)
				.start(this);
	}

	private void resumeChooser() {
		pickerChooser = new ImageChooserManager(
				this, chooserType, true);
		pickerChooser.setImageChooserListener(this);
		pickerChooser.reinitialize(chooserPath);
	}

	@Override
	public void onError(String error) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.i("ABC_DATA", "OnError: " + error);
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read in onRestoreInstanceState.
		outState.putBoolean("activity_result_over", resultReceived);
		outState.putInt("chooser_type", chooserType);
		outState.putString("orig", originalPath);
		outState.putString("chooser_path", chooserPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Each key pair is restored only if present, so a bundle from another state leaves the
		// fields at their defaults.
		if (savedInstanceState.containsKey("chooser_type")) {
			chooserType = savedInstanceState.getInt("chooser_type");
			chooserPath = savedInstanceState.getString("chooser_path");
		}
		if (savedInstanceState.containsKey("activity_result_over")) {
			resultReceived = savedInstanceState
					.getBoolean("activity_result_over");
			originalPath = savedInstanceState.getString("orig");
		}
		if (resultReceived) {
			populateData();
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void populateData() {
		// Only logs; a restored result triggers nothing else.
		Log.i("ABC_DATA", "Populating Data");
	}

}
