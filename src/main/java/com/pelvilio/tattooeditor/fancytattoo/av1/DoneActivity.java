/*
 * Builds the screen in code from a single ImageView with no layout resource, and hands the picture
 * to it as a file Uri.
 */
package com.pelvilio.tattooeditor.fancytattoo.av1;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;

/** Shows the saved picture whose path comes in the "IMG_PATH" extra. */
public class DoneActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView view = new ImageView(this);
		view.setImageURI(Uri.fromFile(new File(getIntent().getStringExtra("IMG_PATH"))));
		setContentView(view);
	}
}
