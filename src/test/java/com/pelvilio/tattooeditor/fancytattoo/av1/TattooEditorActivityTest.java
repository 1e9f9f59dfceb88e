/*
 * Drives TattooEditorActivity through its real views under Robolectric with native graphics.
 * openEditor puts a 60×40 blue bitmap in the static TattooMainActivity.selectedBitmap before
 * building the editor, so every test starts from that picture; closeEditor runs the lifecycle down
 * to destroy. Tattoos are added by feeding picker answers to onActivityResult. Gestures are
 * synthetic MotionEvents from touch, sent to the frame that holds the tattoos.
 */
package com.pelvilio.tattooeditor.fancytattoo.av1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TattooEditorActivityTest {
	/**
	 * Kept so closeEditor can pause, stop and destroy the same activity; the share test also calls
	 * both methods by hand.
	 */
	private ActivityController<TattooEditorActivity> controller;
	private TattooEditorActivity editor;
	private FrameLayout frame;

	@Before
	public void openEditor() {
		// Must be set before the editor is built; the wallpaper test finds this blue at the
		// frame's centre.
		TattooMainActivity.selectedBitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		TattooMainActivity.selectedBitmap.eraseColor(Color.BLUE);
		controller = Robolectric.buildActivity(TattooEditorActivity.class).setup();
		editor = controller.get();
		frame = (FrameLayout) editor.findViewById(R.id.myFrame);
	}

	@After
	public void closeEditor() {
		controller.pause().stop().destroy();
	}

	/** Feeds the picker's answer for cell pos back to the editor. */
	private TattooImageView addTattoo(int pos) {
		// Request code 1 is the one the editor uses when it starts the picker, as the first test
		// asserts.
		editor.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("pos", pos));
		// Runs the work posted to the main looper, so the new view is in the frame before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// The newest tattoo is the frame's last child.
		return (TattooImageView) frame.getChildAt(frame.getChildCount() - 1);
	}

	/**
	 * Builds one pointer for each x, y pair, with ids 0, 1 and so on. Times, state, device, source
	 * and flags are zero and both precisions are 1, and the event is dispatched to view as a real
	 * touch would be.
	 */
	private static void touch(View view, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void pickedTattooIsAddedAndFollowsOneFingerThenTwo() {
		editor.findViewById(R.id.lltattoo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		Activity picker = Robolectric.buildActivity(TattooImagesActivity.class, pick.intent).setup().get();
		GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(13, grid.getCount());
		assertEquals(TattooEditorActivity.ids[12], grid.getItemAtPosition(12));
		// Clicks cell 4 with id 4; the picker answers RESULT_OK with pos 4 and finishes.
		grid.performItemClick(null, 4, 4);
		// Hands the picker's own result back as if it had returned to the editor.
		shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// Child 0 is in the frame before any tattoo is added, so the first tattoo is child 1.
		TattooImageView tattoo = (TattooImageView) frame.getChildAt(1);
		assertEquals(TattooEditorActivity.ids[4], shadowOf(tattoo.getDrawable()).getCreatedFromResId());

		float[] values = new float[9];
		touch(frame, MotionEvent.ACTION_DOWN, 10, 10);
		touch(frame, MotionEvent.ACTION_MOVE, 30, 50);
		tattoo.getImageMatrix().getValues(values);
		// One finger moving from (10,10) to (30,50) shifts the picture by (20,40) from its
		// starting matrix.
		assertEquals(20, values[Matrix.MTRANS_X], 1e-3);
		assertEquals(40, values[Matrix.MTRANS_Y], 1e-3);
		// Two fingers around (40, 50) spread from 10 to 20 apart: the picture doubles about that point.
		touch(frame, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 30, 50, 50, 50);
		touch(frame, MotionEvent.ACTION_MOVE, 20, 50, 60, 50);
		tattoo.getImageMatrix().getValues(values);
		assertEquals(2, values[Matrix.MSCALE_X], 1e-3);
		// Scaling by 2 about y 50 maps the translation 40 to 2·40 − 50 = 30; the centre does not
		// move, so the drag adds nothing.
		assertEquals(2 * 40 - 50, values[Matrix.MTRANS_Y], 1e-3);
	}

	@Test
	public void effectPanelNeedsTattooColoursAndFadesNewestAndBackClosesItFirst() {
		View panel = editor.findViewById(R.id.effectLayout);
		editor.findViewById(R.id.btnEffect).performClick();
		// Without any tattoo the effect button only shows a toast and leaves the panel hidden.
		assertEquals("No Select any tattoo", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, panel.getVisibility());

		TattooImageView first = addTattoo(0);
		TattooImageView newest = addTattoo(1);
		editor.findViewById(R.id.lleffect).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Lets the now visible panel lay out, so the bar has a width for the touch positions
		// below.
		shadowOf(Looper.getMainLooper()).idle();
		ColorSeekBar bar = (ColorSeekBar) editor.findViewById(R.id.colorSlider);
		// An x of 2.5/8 of the width falls mid-block in block 2 of an eight-colour bar, and y 5 is
		// on the colour bar.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 2.5f / 8, 5);
		// The chosen colour, still opaque, reaches only the newest tattoo, as an SRC_ATOP filter.
		assertEquals(new PorterDuffColorFilter(0xFFFF9800, PorterDuff.Mode.SRC_ATOP), newest.getColorFilter());
		// A y near the bottom falls on the alpha bar, where x 0 sets alpha 0 and the chosen colour
		// stays.
		touch(bar, MotionEvent.ACTION_DOWN, 0, bar.getHeight() - 5);
		assertEquals(new PorterDuffColorFilter(0x00FF9800, PorterDuff.Mode.SRC_ATOP), newest.getColorFilter());
		assertNull(first.getColorFilter());
		((SeekBar) editor.findViewById(R.id.opacity)).setProgress(51);
		// 0.2 is 51/255, applied as the view's alpha.
		assertEquals(0.2f, newest.getAlpha(), 1e-4);

		// The first back only hides the open panel; the second finishes the editor.
		editor.onBackPressed();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertFalse(editor.isFinishing());
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void undoRemovesNewestTattooAndToastsWhenNoneIsLeft() {
		TattooImageView first = addTattoo(0);
		addTattoo(1);
		editor.findViewById(R.id.btnUndo).performClick();
		// The child that was there before any tattoo remains, together with the first tattoo.
		assertEquals(2, frame.getChildCount());
		assertSame(first, frame.getChildAt(1));
		// A tattoo added after an undo is again the last child, showing the picked resource.
		assertEquals(TattooEditorActivity.ids[2], shadowOf(addTattoo(2).getDrawable()).getCreatedFromResId());
		// btnUndo and llundo both undo: these two clicks remove tattoo 2 and then the first one.
		editor.findViewById(R.id.llundo).performClick();
		editor.findViewById(R.id.llundo).performClick();
		assertEquals(1, frame.getChildCount());
		editor.findViewById(R.id.llundo).performClick();
		// Undo with no tattoo left shows the same toast as the effect button.
		assertEquals("No Select any tattoo", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wallpaperIsTheCapturedFrame() {
		editor.findViewById(R.id.btnSetWallpaper).performClick();
		// Robolectric's WallpaperManager shadow keeps the bitmap last set for the system
		// wallpaper.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(editor)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(frame.getWidth(), wallpaper.getWidth());
		// The picture's blue at the frame's centre shows that the wallpaper is the captured frame,
		// not a blank bitmap.
		assertEquals(Color.BLUE, wallpaper.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
		assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveWritesFramePngOnlyWhenSomethingChangedAndAgainAfterAFailedWrite() throws Exception {
		// The folder named by app_folder under external storage, where saves are written.
		File folder = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_folder));
		// A plain file where the folder should be makes the write fail: nothing counts as saved.
		folder.createNewFile();
		editor.findViewById(R.id.btnSave).performClick();
		// A failed write leaves the static savedImageFile null.
		assertNull(TattooEditorActivity.savedImageFile);
		editor.findViewById(R.id.btnShare).performClick();
		// Share starts a chooser that wraps the send Intent in EXTRA_INTENT; with nothing saved,
		// that Intent carries no stream.
		Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		folder.delete();
		editor.findViewById(R.id.btnSave).performClick();
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		// A saved name is eight digits, an underscore, six digits and then _Image.png.
		assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}_Image\\.png"));
		Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(frame.getWidth(), png.getWidth());
		assertEquals(frame.getHeight(), png.getHeight());
		assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast());
		// The save also broadcasts a media scan of the new file's Uri.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());

		saved[0].delete();
		// The file is gone, but nothing has changed since the save, so llsave writes nothing.
		editor.findViewById(R.id.llsave).performClick();
		assertEquals(0, folder.listFiles().length);
		// Adding a tattoo counts as a change, so the next save writes a file again.
		addTattoo(3);
		editor.findViewById(R.id.llsave).performClick();
		assertEquals(1, folder.listFiles().length);
	}

	@Test
	public void shareSendsTheSavedPngAlsoInANewEditorAfterAnEarlierSave() {
		editor.findViewById(R.id.btnSave).performClick();
		// savedImageFile is static, so the new editor opened below still holds this path although
		// its file is deleted; share must still send a file that exists.
		TattooEditorActivity.savedImageFile.delete();
		closeEditor();
		openEditor();

		editor.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
		// The shared text includes the app's app_name string.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(editor.getString(R.string.app_name)));
	}
}
