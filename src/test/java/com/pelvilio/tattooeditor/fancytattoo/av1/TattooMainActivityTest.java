/*
 * Runs TattooMainActivity under Robolectric from launch to the editor. Each picture test starts
 * main with permissions granted, clicks a button and answers the started Intent by hand.
 * cropAndOpenEditor then runs the real CropImageActivity on the crop Intent, passes its result
 * back, and polls with idleUntil until main starts the editor, whose shown bitmap must match the
 * picture written at the start. writePng and idleUntil are shared with ViewFilesActivityTest, and
 * the camera test registers MediaStoreProvider before main starts.
 */
package com.pelvilio.tattooeditor.fancytattoo.av1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TattooMainActivityTest {

	/**
	 * Writes a single-colour PNG of the given size. PNG is lossless, so quality 100 has no effect
	 * and the pixels read back exactly; the file is returned for chaining.
	 */
	static File writePng(File file, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Runs the main looper, with short sleeps for background work, until the value is there. */
	static <T> T idleUntil(Supplier<T> value) throws InterruptedException {
		// Reads once first, so a value that is already there returns without idling.
		T result = value.get();
		// Every 20 ms the looper runs and the value is read again, for at most 10 s; on timeout
		// null comes back and the caller's next step fails.
		for (long end = System.currentTimeMillis() + 10000; result == null && System.currentTimeMillis() < end; result = value.get()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return result;
	}

	/**
	 * Stands in for Android's media store, which scans the file of a camera Intent's file Uri and
	 * answers with a Uri for it; here that is the file's own Uri.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; the other operations answer with
			// nothing.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The main screen once the user has granted storage and camera. */
	static ActivityController<TattooMainActivity> startMain() {
		// Granted before the activity is built, so it starts with both permissions held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		return Robolectric.buildActivity(TattooMainActivity.class).setup();
	}

	/** Lets the crop screen answer, then checks that the editor opens showing the picture. */
	private static void cropAndOpenEditor(TattooMainActivity main, int width, int height, int color) throws Exception {
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		// The crop must be the next Intent started for a result, and it must carry CropImage's
		// request code.
		assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
		// Cleared so that the next started activity read below is the editor, not the crop.
		shadowOf(main).clearNextStartedActivities();
		// The real crop screen runs on the crop Intent, and its result is passed back unchanged.
		ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get());
		shadowOf(main).receiveResult(crop.intent, cropper.getResultCode(), cropper.getResultIntent());

		// The editor starts only after background work, so the looper is idled until it appears.
		Intent editor = idleUntil(() -> shadowOf(main).getNextStartedActivity());
		assertEquals(TattooEditorActivity.class.getName(), editor.getComponent().getClassName());
		// The progress dialog is static and may be null; either way it must no longer be showing.
		assertFalse(TattooMainActivity.progressDialog != null && TattooMainActivity.progressDialog.isShowing());
		Activity opened = Robolectric.buildActivity(TattooEditorActivity.class, editor).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) opened.findViewById(R.id.imgView)).getDrawable()).getBitmap();
		assertEquals(width, shown.getWidth());
		assertEquals(height, shown.getHeight());
		// Size and centre pixel check that the chosen picture keeps its size and colour through
		// the crop into the editor.
		assertEquals(color, shown.getPixel(width / 2, height / 2));
	}

	@Test
	public void launcherOpensMainScreenAndAsksForPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch Intent is read from the manifest, so the test checks which activity it names
		// and builds that activity from it.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		assertTrue(activity instanceof TattooMainActivity);
		assertEquals("Camera", ((Button) activity.findViewById(R.id.btnCamera)).getText().toString());
		// Both permissions must be among those asked for; others may be asked for too.
		assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
				.containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
		// The first log lines under these tags come from main's start; only a fragment of each is
		// checked.
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("OnCreate Method"));
		assertTrue(ShadowLog.getLogsForTag("AdsConfig").get(0).msg.contains("banner"));
	}

	@Test
	public void cameraPhotoReachesEditorEvenAfterActivityWasRecreated() throws Exception {
		// Registered under the media store's authority, so calls made through the content resolver
		// reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ActivityController<TattooMainActivity> controller = startMain();
		controller.get().findViewById(R.id.btnCamera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
		// 294 is the camera type of the image chooser replacement.
		assertEquals(294, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writing the PNG to the EXTRA_OUTPUT file plays the camera's part.
		writePng(new File(output.getPath()), 40, 30, Color.RED);

		// The camera app often takes the memory: the screen is rebuilt before its result arrives.
		TattooMainActivity main = controller.recreate().get();
		// Often the whole process goes too, and the static progress dialog with it.
		TattooMainActivity.progressDialog = null;
		// No data comes back, as is usual with EXTRA_OUTPUT. The picture can only be found through
		// the output path, which must outlast the rebuild for the editor check to pass.
		main.onActivityResult(294, Activity.RESULT_OK, null);
		cropAndOpenEditor(main, 40, 30, Color.RED);
	}

	@Test
	public void galleryPictureIsCopiedAndReachesEditor() throws Exception {
		TattooMainActivity main = startMain().get();
		main.findViewById(R.id.btnFromGallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// 291 is the chooser's picker type.
		assertEquals(291, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// EXTRA_ALLOW_MULTIPLE is expected to be set, though only one picture is handed on.
		assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

		File photo = writePng(new File(main.getCacheDir(), "picked.png"), 30, 20, Color.BLUE);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The crop's input must be a copy made by the chooser, not the picked file; peek leaves
		// the Intent in place for cropAndOpenEditor.
		assertNotEquals(photo.getPath(), shadowOf(main).peekNextStartedActivityForResult().intent.getData().getPath());
		cropAndOpenEditor(main, 30, 20, Color.BLUE);
	}

	@Test
	public void unreadablePickShowsErrorToastAndCancelledPickClosesDialog() throws Exception {
		TattooMainActivity main = startMain().get();
		// btnGallery starts the same picker as btnFromGallery.
		main.findViewById(R.id.btnGallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		File text = new File(main.getCacheDir(), "note.txt");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("not a picture".getBytes());
		}
		// A text file fails the chooser's image check, so onError's reason shows as a toast and no
		// crop starts.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No image could be read from the result", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		main.findViewById(R.id.btnGallery).performClick();
		pick = shadowOf(main).getNextStartedActivityForResult();
		// A cancelled pick must close the dialog that the click opened.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertFalse(TattooMainActivity.progressDialog.isShowing());
	}

	@Test
	public void moreAppsOpensStoreUrl() {
		TattooMainActivity main = startMain().get();
		main.findViewById(R.id.btnMore).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The page opened is the app's moreapps_url string.
		assertEquals(Uri.parse(main.getString(R.string.moreapps_url)), view.getData());
	}

	@Test
	public void myWorkCreatesAppFolderAndOpensFiles() {
		TattooMainActivity main = startMain().get();
		main.findViewById(R.id.btnMyWork).performClick();
		// The click itself creates the folder named by app_folder.
		assertTrue(new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_folder)).isDirectory());
		assertEquals(ViewFilesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
