/*
 * Robolectric tests of MainActivity, the camera magnifier, driven through its buttons, menu,
 * permission callbacks and lifecycle. The start helper grants CAMERA, builds the activity and
 * fires surfaceCreated on every holder callback by hand, so whatever MainActivity registered on
 * the preview surface runs. The camera helper reads MainActivity's private field by reflection, so
 * renaming that field breaks these tests. DeviceCamera replaces Robolectric's camera shadow where
 * a real captured JPEG or a throw after release is needed, and jpeg and assertLeftFor are shared
 * with AppTest.
 */
package com.BravaLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Robolectric gives each test a fresh application; its shadow grants permissions and records
	 * broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank ARGB_8888 bitmap compressed at quality 90 gives a valid JPEG of that size; for
		// example, jpeg(40, 20) decodes to 40 wide and 20 high.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Builds the magnifier with CAMERA held and plays the host: the preview surface appears. */
	private ActivityController<MainActivity> start() {
		// Granting before setup makes MainActivity skip its permission request;
		// cameraPermissionRefusedToastsAndGrantedRestarts shows the request made otherwise.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		SurfaceView preview = controller.get().findViewById(R.id.preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return controller;
	}

	private static Camera camera(MainActivity act) {
		// The string must match the name of MainActivity's field.
		return ReflectionHelpers.getField(act, "camera");
	}

	/**
	 * The xhdpi qualifier pins the simulated screen, and the expected preview width below is read
	 * from that screen.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void previewStartsWithPictureSizeChosen() {
		MainActivity act = start().get();
		Camera camera = camera(act);
		assertEquals(act.getWindowManager().getDefaultDisplay().getWidth(), act.findViewById(R.id.preview).getLayoutParams().width);
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		assertEquals(800, camera.getParameters().getPictureSize().width);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		// Bit test on the window flags: the screen must stay on while the magnifier shows.
		assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void continuousFocusNeedsNoOneShotAutofocus() {
		// The test relies on supported focus modes set on this Camera.open result being seen by
		// the camera MainActivity opens in start.
		Camera.open().getParameters().set("focus-mode-values", "auto,continuous-picture");
		Camera camera = camera(start().get());
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
		// With continuous focus chosen, MainActivity must make no one-shot autoFocus request.
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
	}

	@Test
	public void cameraPermissionRefusedToastsAndGrantedRestarts() {
		// Built without the CAMERA grant, so MainActivity asks for it with request code 1.
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(1, shadowOf(act).getLastRequestedPermission().requestCode);
		String[] perms = {Manifest.permission.CAMERA};
		act.onRequestPermissionsResult(1, perms, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Cannot display magnifying glass, camera permission not granted.", ShadowToast.getTextOfLatestToast());

		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// Once CAMERA is granted, MainActivity restarts itself: it finishes and starts a new
		// MainActivity.
		act.onRequestPermissionsResult(1, perms, new int[] {PackageManager.PERMISSION_GRANTED});
		assertLeftFor(act, MainActivity.class);
	}

	/**
	 * DeviceCamera makes autoFocus throw once the camera is released, so the last part can catch
	 * the camera being used after pause.
	 */
	@Test
	@Config(shadows = DeviceCamera.class)
	public void flashTurnsTorchOnThenOff() throws InterruptedException {
		ActivityController<MainActivity> controller = start();
		MainActivity act = controller.get();
		act.findViewById(R.id.flash).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(act).getParameters().getFlashMode());
		act.findViewById(R.id.flash).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(act).getParameters().getFlashMode());

		// Leaving at once releases the camera while the focus passes still run.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A throw from a focus pass running off the test thread only reaches the default handler,
		// so it is captured here and the old handler is put back afterwards.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		act.findViewById(R.id.flash).performClick();
		controller.pause();
		// Two seconds give any pending focus pass time to run against the released camera.
		Thread.sleep(2000);
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertNull(crash[0]);
	}

	@Test
	public void zoomStopsAtMaxAndAtZero() {
		MainActivity act = start().get();
		// The limit is lowered to 4 on the live parameters; three clicks in must end exactly at 4
		// and three out exactly at 0, so the buttons clamp at both ends.
		camera(act).getParameters().set("max-zoom", 4);
		for (int i = 0; i < 3; i++) {
			act.findViewById(R.id.zoomIn).performClick();
		}
		assertEquals(4, camera(act).getParameters().getZoom());
		for (int i = 0; i < 3; i++) {
			act.findViewById(R.id.zoomOut).performClick();
		}
		assertEquals(0, camera(act).getParameters().getZoom());
	}

	/**
	 * Robolectric's camera hands takePicture an empty JPEG and focuses after release; this one, as a
	 * device does, hands a real 40x20 JPEG and throws once released.
	 */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Only the jpeg callback is called, at once and on this thread; shutter and raw never
			// are.
			jpeg.onPictureTaken(jpeg(40, 20), null);
		}

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			// Before release the call falls through to Robolectric, which records the request.
			if (isReleased()) {
				throw new RuntimeException("Camera is being used after Camera.release() was called");
			}
			super.autoFocus(callback);
		}
	}

	@Test
	@Config(shadows = DeviceCamera.class)
	public void pictureIsSavedTurnedAfterStoragePermission() {
		ActivityController<MainActivity> controller = start();
		MainActivity act = controller.get();
		Camera camera = camera(act);
		act.findViewById(R.id.takePicture).performClick();
		// Completing the focus pass leads to the capture; saving then waits, because storage
		// permission is not held and request code 2 is asked for.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertEquals(2, shadowOf(act).getLastRequestedPermission().requestCode);

		// Pausing while that request is pending must keep the camera, so the picture can still be
		// saved and the preview restarted.
		controller.pause();
		assertFalse(shadowOf(camera).isReleased());

		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The test creates Pictures so the app's BravaLio folder can be made under it.
		pictures.mkdirs();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		act.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});

		File[] saved = new File(pictures, "BravaLio").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().startsWith("BravaLio - ") && saved[0].getName().endsWith(".jpg"));
		Bitmap bitmap = BitmapFactory.decodeFile(saved[0].getPath());
		// Width 20 and height 40: the 40x20 capture was turned a quarter turn before being saved.
		assertEquals(20, bitmap.getWidth());
		assertEquals(40, bitmap.getHeight());
		assertEquals("Image saved in gallery!", ShadowToast.getTextOfLatestToast());
		// The media scanner broadcast asks the system to add the new file to its media store.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertTrue(shadowOf(camera).isPreviewing());
	}

	@Test
	public void failedCaptureToasts() {
		// Built without the CAMERA grant and without start, so no surface callback ran; taking a
		// picture must fail with a toast, whose text may carry more after this prefix.
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		act.findViewById(R.id.takePicture).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to take photo, try again."));
	}

	@Test
	public void closeKillsTheProcess() {
		MainActivity act = start().get();
		// A PopupMenu supplies a real Menu to inflate the activity's menu resource into; the first
		// item is the one that closes the app.
		Menu menu = new PopupMenu(act, null).getMenu();
		act.getMenuInflater().inflate(R.menu.main, menu);
		act.onOptionsItemSelected(menu.getItem(0));
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void pauseReleasesCameraAndResumeOpensIt() {
		Camera.open().getParameters().set("focus-mode-values", "auto,continuous-picture");
		ActivityController<MainActivity> controller = start();
		Camera first = camera(controller.get());
		controller.pause();
		assertTrue(shadowOf(first).isReleased());
		// A device's camera opens again in its default focus mode.
		first.getParameters().setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		// If resume reused the old settings without setting the focus mode again, the new camera
		// would report auto and the last assert would fail.
		controller.resume();
		assertNotSame(first, camera(controller.get()));
		assertFalse(shadowOf(camera(controller.get())).isReleased());
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera(controller.get()).getParameters().getFocusMode());
	}

	/**
	 * Fails if act is not finishing or if the next activity it started is not target.
	 */
	static void assertLeftFor(Activity act, Class<?> target) {
		assertTrue(act.isFinishing());
		assertEquals(target.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeShowsBannerAndOpensStartActivity() {
		MainActivity act = start().get();
		LinearLayout ads = act.findViewById(R.id.linearLayoutAdMob);
		// The banner view must be the first child of linearLayoutAdMob.
		assertTrue(ads.getChildAt(0) instanceof AdView);
		act.findViewById(R.id.home).performClick();
		assertLeftFor(act, StartActivity.class);
	}

	@Test
	public void backOpensStartActivity() {
		MainActivity act = start().get();
		act.onBackPressed();
		assertLeftFor(act, StartActivity.class);
	}

	@Test
	public void openFolderOpensGallery() {
		MainActivity act = start().get();
		act.findViewById(R.id.openFolder).performClick();
		assertLeftFor(act, GalleryActivity.class);
	}
}
