/*
 * Robolectric tests of navigation: the launch intent resolves to StartActivity, whose button leads
 * to MainActivity, and the gallery shows one view per saved .jpg, or none when the folder is
 * absent. Leaving an activity is checked with MainActivityTest.assertLeftFor, which needs both
 * finish and the next started activity.
 */
package com.BravaLio;

import static org.junit.Assert.assertEquals;
import static com.BravaLio.MainActivityTest.assertLeftFor;

import android.content.Intent;
import android.os.Environment;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
	@Test
	public void launcherStartsHomeWhoseButtonOpensMagnifier() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.BravaLio");
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		StartActivity act = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		act.findViewById(R.id.openMagnifier).performClick();
		assertLeftFor(act, MainActivity.class);
	}

	@Test
	public void galleryShowsSavedPicturesAndBackReturns() throws IOException {
		// The name matches what GalleryActivity derives: the package com.BravaLio with "com."
		// removed gives BravaLio.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BravaLio");
		dir.mkdirs();
		for (String name : new String[] {"BravaLio - 1.jpg", "BravaLio - 2.jpg"}) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				// Real 1600x1200 JPEGs give the gallery's bounds pass a width of 1600, so each
				// picture decodes with inSampleSize 2.
				out.write(MainActivityTest.jpeg(1600, 1200));
			}
		}
		GalleryActivity act = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		LinearLayout pictures = act.findViewById(R.id.pictures);
		assertEquals(2, pictures.getChildCount());
		act.onBackPressed();
		assertLeftFor(act, MainActivity.class);
	}

	@Test
	public void galleryOpensEmptyWithNoFolder() {
		GalleryActivity act = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		// No folder was made in this test, so listFiles returns null and onCreate returns before
		// adding views.
		assertEquals(0, ((LinearLayout)act.findViewById(R.id.pictures)).getChildCount());
	}
}
