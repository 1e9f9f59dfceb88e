package com.pelvilio.tattooeditor.fancytattoo.av1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TattooMainActivityTest {

	@Test
	public void launcherOpensMainScreenAndAsksForPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		assertTrue(activity instanceof TattooMainActivity);
		assertEquals("Camera", ((Button) activity.findViewById(R.id.btnCamera)).getText().toString());
		assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
				.containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("OnCreate Method"));
		assertTrue(ShadowLog.getLogsForTag("AdsConfig").get(0).msg.contains("banner"));
	}
}
