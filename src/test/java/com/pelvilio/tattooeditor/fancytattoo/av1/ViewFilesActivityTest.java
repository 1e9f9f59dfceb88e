/*
 * Checks the saved-work grid, whose files load in the activity's loadTask AsyncTask.
 * TattooMainActivityTest.idleUntil idles the looper until the load has finished or the grid has
 * filled. The files use the editor's save name pattern, a date followed by a time.
 */
package com.pelvilio.tattooeditor.fancytattoo.av1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewFilesActivityTest {

	@Test
	public void gridOpensEmptyBeforeAnythingWasSaved() throws Exception {
		ViewFilesActivity activity = Robolectric.buildActivity(ViewFilesActivity.class).setup().get();
		// Gives null until loadTask is FINISHED, so idleUntil keeps idling.
		TattooMainActivityTest.idleUntil(() -> activity.loadTask.getStatus() == AsyncTask.Status.FINISHED ? activity : null);
		// With no folder yet, the load still finishes normally rather than being cancelled.
		assertFalse(activity.loadTask.isCancelled());
		assertEquals(0, ((GridView) activity.findViewById(R.id.gridview)).getCount());
	}

	@Test
	public void gridListsSavedFilesOldestFirstAndOpensTappedOne() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(),
				RuntimeEnvironment.getApplication().getString(R.string.app_folder));
		folder.mkdirs();
		File newer = TattooMainActivityTest.writePng(new File(folder, "20261216_101500_Image.png"), 30, 20, Color.GREEN);
		// The newer name is written first, yet the grid must still put the earlier date at
		// position 0.
		File older = TattooMainActivityTest.writePng(new File(folder, "20261215_090000_Image.png"), 10, 10, Color.RED);

		ViewFilesActivity activity = Robolectric.buildActivity(ViewFilesActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		TattooMainActivityTest.idleUntil(() -> grid.getCount() == 2 ? grid : null);
		// Items are absolute paths held as strings.
		assertEquals(older.getAbsolutePath(), grid.getItemAtPosition(0));
		ImageView cell = (ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.picture);
		// Width 30 belongs to the newer picture, so cell 1 holds it.
		assertEquals(30, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());

		// Tapping cell 1 opens DoneActivity with that cell's path as IMG_PATH.
		grid.performItemClick(null, 1, 1);
		Intent done = shadowOf(activity).getNextStartedActivity();
		assertEquals(DoneActivity.class.getName(), done.getComponent().getClassName());
		assertEquals(newer.getAbsolutePath(), done.getStringExtra("IMG_PATH"));
		ViewGroup content = (ViewGroup) Robolectric.buildActivity(DoneActivity.class, done).setup().get()
				.findViewById(android.R.id.content);
		// Height 20 shows that DoneActivity loaded the newer file from that path.
		assertEquals(20, ((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap().getHeight());
	}
}
