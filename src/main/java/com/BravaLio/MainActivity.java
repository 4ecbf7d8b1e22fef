/*
 * Runs a full-screen back-camera preview used as a magnifier, with buttons for torch, zoom,
 * capture, gallery and home, plus a banner ad. onCreate wires the buttons and the SurfaceView
 * callback, then opens the camera only if camera permission is already held; a later grant
 * restarts the activity so onCreate runs again with it. When the surface exists, surfaceCreated
 * attaches the preview, sets sizes and starts preview and focus. A capture goes through autofocus
 * to takePicture; the JPEG callback stores the bytes and saves them, rotated and downsampled,
 * under the public Pictures folder once write permission is held. The camera field is shared by
 * every callback, released in onPause and reopened in onResume.
 */
package com.BravaLio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends AdActivity {
	private SurfaceView preview=null;
	private SurfaceHolder previewHolder=null;
	private Camera camera=null;
	private AdView adView;

	/**
	 * Set true only when onPause releases the camera; onResume reopens only in that case, so a
	 * camera that was never opened stays null.
	 */
	private boolean isReleased = false;

	/**
	 * Zoom index, moved by 2 per button press and clamped to 0..getMaxZoom(). Starting at 1, a
	 * first zoom-out gives -1, clamped to 0; a first zoom-in gives 3.
	 */
	private int zoom = 1;
	/**
	 * Wanted torch state, reapplied by every one-shot focus callback as well as by the flash
	 * button.
	 */
	private boolean flashBool = false;
	/**
	 * True when startContinuousAutoFocus set a continuous mode; while true, one-shot autoFocus
	 * calls are skipped everywhere except the capture path.
	 */
	private boolean isAutoBool = false;

	private Activity curAct = this;

	/**
	 * Ignores the focus result and reapplies the torch mode from flashBool; if that throws, it
	 * toasts and restarts preview, recreating the activity when even that fails.
	 */
	Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera cam) {
			try {
				Camera.Parameters params = camera.getParameters();

				if (flashBool) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				} else {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}

				camera.setParameters(params);
			} catch (Exception e) {
				try {
					Toast.makeText(getApplicationContext(),
							"Failed to take photo, try again.", Toast.LENGTH_SHORT)
							.show();
					camera.startPreview();
				} catch (Exception e2) {
					recreate();
				}
			}
		}
	};

	/**
	 * The picture is taken whether or not focusing succeeded.
	 */
	Camera.AutoFocusCallback myAutoFocusCallbackForPicture = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera cam) {
			takePictureTry();
		}
	};

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The surface can appear before the camera is open, for example while camera
			// permission is still pending; then nothing is attached here.
			if (camera != null) {
				try {
					// Rotates only the on-screen preview; captured JPEG bytes are not affected, so
					// saveDataPictureToFile applies the same 90 degree turn.
					camera.setDisplayOrientation(90);
					camera.setPreviewDisplay(holder);
				} catch (Exception e) { }

		        // A separate try, so a failed display setup still attempts preview. previewSize
		        // ends in setCameraFullSizeForSaveQuality, so the largest-area picture size
		        // replaces the one setHighCameraPictureSize chose.
		        try {
					setHighCameraPictureSize(camera.getParameters());
					previewSize(1);

					camera.startPreview();
					if (!isAutoBool) {
						camera.autoFocus(myAutoFocusCallback);
					}
				} catch (Exception e) { }
	        }
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) { }

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) { }
	};
	
	Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() { }
	};
	
	Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera cam) { }
	};
	
	Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera cam) {
			// Data and flag are stored before the permission check, so if the request dialog
			// pauses the activity, onPause keeps the camera and onRequestPermissionsResult can
			// still save these bytes.
			savedPictureData = data;
			checkWritePerm = true;
			if(checkIfWritePermission()) {
				SavePicture(data);
			}
		}
	};
	private byte[] savedPictureData = null;
	/**
	 * True from capture until SavePicture runs; while true, onPause and onResume leave the camera
	 * alone.
	 */
	private boolean checkWritePerm = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
		layoutpars.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		
		setContentView(R.layout.activity_main);

		AddAdMob ();
		admobInterstital.LoadIntAd (this);
		
		setButtons ();

		// Registers the surface callback before the camera exists; surfaceCreated checks camera
		// for null.
		addCameraToHolder();

		if(checkIfCamPermission()) {
			openCamera();
		}
	}

	/**
	 * Returns true when CAMERA is held or the API level is below 23; otherwise asks with request
	 * code 1 and returns false. The inner check matches the same levels as the outer one.
	 */
	private boolean checkIfCamPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				if (checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Same pattern for WRITE_EXTERNAL_STORAGE, with request code 2.
	 */
	private boolean checkIfWritePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
				if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 1 restarts the activity on a grant so the camera opens in a fresh onCreate. Any
		// other code retries the save of the stored picture without reading grantResults; a failed
		// write ends in SavePicture's toast.
		if(requestCode == 1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						restartActivity();
					} else {
						Toast.makeText(this, "Cannot display magnifying glass, camera permission not granted.", Toast.LENGTH_LONG).show();
					}
				}
			}
		} else {
			if(savedPictureData!=null) {
				SavePicture(savedPictureData);
			}
		}
	}

	private void restartActivity() {
		finish();
		startActivity(getIntent());
	}

	private void addCameraToHolder() {
		preview=findViewById(R.id.preview);
		previewHolder=preview.getHolder();
		previewHolder.addCallback(surfaceCallback);
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	/**
	 * Camera.open() takes the first back-facing camera. A second attempt follows a thrown
	 * exception, and only its message is shown; a camera that opened switches to continuous focus
	 * when supported.
	 */
	private void openCamera() {
		try {
			camera = Camera.open();
		} catch (Exception e) {
			try {
				camera = Camera.open();
			} catch (Exception e2) {
				Toast.makeText(MainActivity.this, e2.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		if (camera == null) {
			Toast.makeText(MainActivity.this, "Camera connection error!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			startContinuousAutoFocus();
		}
	}
	
	private void setButtons() {
		ImageView flashBut = findViewById(R.id.flash);
		flashBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (camera == null) {
					return;
				}
				// The new torch state is applied at once, before the focus reruns below.
				flashBool = !flashBool;
				if (flashBool) {
					Camera.Parameters params = camera.getParameters();
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(params);
				} else {
					Camera.Parameters params = camera.getParameters();
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(params);
				}
				
				// Runs one-shot focus about 10 ms, 510 ms and 1310 ms after the toggle, off the UI
				// thread; each callback reapplies the torch mode.
				new Thread () {
					@Override
					public void run() {
						//Re-run auto focus a few times after turning flash on/off
						
						try {
							Thread.sleep(10);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						if (!isAutoBool) {
							try { camera.autoFocus(myAutoFocusCallback); } catch (Exception e) { }
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
						if (!isAutoBool) {
							try { camera.autoFocus(myAutoFocusCallback); } catch (Exception e) { }
						}
						try {
							Thread.sleep(800);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
						if (!isAutoBool) {
							try { camera.autoFocus(myAutoFocusCallback); } catch (Exception e) { }
						}
					};
				}.start();
			}
		});


		ImageView zoomOutclick = findViewById(R.id.zoomOut);
		zoomOutclick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					Camera.Parameters params = camera.getParameters();

					// Example: zoom 3 becomes 1; zoom 1 becomes -1 and is clamped to 0.
					zoom = zoom - 2;
					if (zoom <= 0) {
						zoom = 0;
					}
					params.setZoom(zoom);

					camera.setParameters(params);
					if (!isAutoBool) {
						camera.autoFocus(myAutoFocusCallback);
					}
				} catch (Exception e) { }
			};
		});

		ImageView zoomInclick = findViewById(R.id.zoomIn);
		zoomInclick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					Camera.Parameters params = camera.getParameters();

					// Example with getMaxZoom() of 10: zoom 9 becomes 11 and is clamped to 10.
					zoom = zoom + 2;
					if (zoom >= params.getMaxZoom()) {
						zoom = params.getMaxZoom();
					}
					params.setZoom(zoom);

					camera.setParameters(params);
					if (!isAutoBool) {
						camera.autoFocus(myAutoFocusCallback);
					}
				} catch (Exception e) { }
			};
		});

		ImageView takePictureButton = findViewById(R.id.takePicture);
        takePictureButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		try {
        			// If autoFocus throws, for instance with no open camera, takePictureTry is
        			// called directly; its own catch then toasts and restarts preview, or
        			// recreates the activity.
        			camera.autoFocus(myAutoFocusCallbackForPicture);
        		} catch (Exception e) {
        			takePictureTry();
        		}
        	}
        });	

		ImageView openFolderButton = findViewById(R.id.openFolder);
        openFolderButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		try {
					Intent myIntent = new Intent(curAct.getApplicationContext(), GalleryActivity.class);
					startActivity(myIntent);
					// The activity finishes, so leaving the gallery does not return to this
					// instance.
					finish();
				} catch (Exception e) { }
        	}
        });

		ImageView homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		try {
        			goToStartAct ();
				} catch (Exception e) { }
        	}
        });
	}
	
	private void goToStartAct() {
		StartIntAdIfLoaded();
	}
	
	private void AddAdMob () {
	    adView = new AdView(this);
	    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    
		adView.setAdSize(AdSize.LARGE_BANNER);
		LinearLayout layout = findViewById(R.id.linearLayoutAdMob);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	/**
	 * On failure the exception message is appended to the toast; preview is restarted, and the
	 * activity recreated when that throws too.
	 */
	void takePictureTry() {
		try {
			camera.takePicture(myShutterCallback,
					myPictureCallback_RAW, myPictureCallback_JPG);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"Failed to take photo, try again." + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
			try {
				camera.startPreview();
			} catch (Exception e2) {
				recreate();
			}
		}
	}
	
	/**
	 * Prefers CONTINUOUS_PICTURE over CONTINUOUS_VIDEO; the empty string marks that neither is
	 * supported. Returns the new isAutoBool value.
	 */
	boolean startContinuousAutoFocus() {
	    Camera.Parameters params = camera.getParameters();
	    List<String> focusModes = params.getSupportedFocusModes();
	    String focusMode = "";
	    // Check if continuous focus is supported
	    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
	        focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
	    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
	        focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
	    }

	    if (!focusMode.equals("")) {
	        // If so, then enter continuous mode
	        params.setFocusMode(focusMode);
	        camera.setParameters(params);
	        isAutoBool = true;
	        return true;
	    } else {
		    isAutoBool = false;
	    	return false;
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // A menu item titled "Close" ends the whole process; every item reports the event as
	    // handled.
	    if (item.getTitle().toString().equals("Close")) {
	    	android.os.Process.killProcess(android.os.Process.myPid());
	    }
		return true;
	}

	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // True whenever an active network exists, without checking whether it is connected.
	    return activeNetworkInfo != null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// While a capture waits for write permission, the camera is kept, because the
			// permission dialog pauses the activity and SavePicture later restarts preview on it.
			if (!checkWritePerm && camera != null) {
				camera.stopPreview();
				camera.release();
				isReleased = true;
			}
		} catch (Exception e) { }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (!checkWritePerm) {
				if (camera != null) {
					// Reopens only a camera that onPause released; reopening resets the focus
					// mode, so one autoFocus runs when continuous focus is unsupported.
					if (isReleased) {
						camera = Camera.open();
						startContinuousAutoFocus();
						if (!isAutoBool) {
							camera.autoFocus(myAutoFocusCallback);
						}
						isReleased = false;
					}
				}
			}
		} catch (Exception e) { }
	}

	@Override
	public void onBackPressed() {
	    // Back always leads to StartActivity and finishes this one.
	    Intent startActMain = new Intent(this, StartActivity.class);
	    startActivity(startActMain);
	    finish();
	}

	/**
	 * coef is the camera preview's width over height. Example: 720x480 gives 1.5; on a 1080x1920
	 * display, 1920 / 1.5 = 1280 is capped to 1080, and the height is 1080 * 1.5 = 1620, so the
	 * view is 1080x1620.
	 */
	void previewSize(int parentType) {
		Camera.Size sz = camera.getParameters().getPreviewSize();
		double coef = (double)sz.width / sz.height;
		
		Display display = getWindowManager().getDefaultDisplay();
		int dispHeight = display.getHeight();
		int dispWidth = display.getWidth();
		int viewW = (int) (dispHeight/coef);
		viewW = (viewW<=dispWidth)?viewW:dispWidth;
	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewW, (int)(dispWidth * coef));
		preview.setLayoutParams(params);
		setCameraFullSizeForSaveQuality ();
	}

	/**
	 * Picks the supported picture size with the largest area and sets JPEG quality 90; an empty
	 * list leaves 0x0.
	 */
	void setCameraFullSizeForSaveQuality () {
		Camera.Parameters params = camera.getParameters();
		List<Camera.Size> sizes = params.getSupportedPictureSizes();
		
		int maxW = 0;
		int maxH = 0;
	    for (Camera.Size size : sizes) {
	        // The size with the largest area is taken, whatever the list order.
	        if(size.width * size.height > maxW * maxH)
	    	{
	            maxW = size.width;
	            maxH = size.height;
	        }    
	    }

	    params.setPictureSize(maxW, maxH);
	    params.setJpegQuality(90);
	    camera.setParameters(params);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
// 	Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Below API 23 nothing changes. Otherwise it takes the first landscape size whose width lies
	 * strictly inside 800..1200, or preview width ±200 when the preview is wider than 1000 px.
	 * Example: width 1080 gives 880..1280, so 1280x720 fails and 1024x768 passes.
	 */
	public void setHighCameraPictureSize(Camera.Parameters ps) {
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
	        return;
	    }

	    int maxWidth = 1200;
	    int minWidth = 800;
	    boolean found = false;

	    for (Camera.Size size : ps.getSupportedPictureSizes()) {
	        int width = preview.getWidth();
	        if (width > 1000) {
				minWidth = width - 200;
				maxWidth = width + 200;
			}

	        if (size.width > minWidth && size.width < maxWidth && size.height < size.width) {
	            ps.setPictureSize(size.width, size.height);
	            found = true;
	            break;
	        }
	    }

	    // No size in range: fall back to the last supported size
	    if (!found) {
            int size = ps.getSupportedPictureSizes().size();
            ps.setPictureSize(ps.getSupportedPictureSizes().get(size - 1).width, ps.getSupportedPictureSizes().get(size - 1).height);
        }

	    camera.setParameters(ps);
	}

	private void SavePicture(byte[] data) {
		// Cleared first so onPause and onResume release and reopen the camera again.
		checkWritePerm = false;
		// For example, "com.BravaLio" gives "BravaLio" as both
		// folder and file prefix. replace removes every occurrence, not just the leading one.
		final String APPLNAME = getPackageName().replace("com.", "");
		// "yyyyy" pads the year to five digits. Names resolve only to the second, so two saves in
		// one second share a file name and the later overwrites it.
		String namePhoto = APPLNAME + " - " + new SimpleDateFormat("yyyyy-MM-dd-HH-mm-ss").format(new Date());
		try {
			// mkdir's result is ignored, so an existing folder is reused.
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), APPLNAME);
			dir.mkdir();

			File file = new File(dir, namePhoto + ".jpg");
			file.createNewFile();

			saveDataPictureToFile(data, file);

			Log.d(TAG, "onPictureTaken - SUCCESS!");

			// Asks the media scanner to index the new file so gallery apps list it.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

			Toast.makeText(getApplicationContext(),
					"Image saved in gallery!", Toast.LENGTH_SHORT).show();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "onPictureTaken - FAILURE - FileNotFound");
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Failed to save photo, try again.", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Failed to save photo, try again.", Toast.LENGTH_SHORT).show();
		}
		Log.d(TAG, "onPictureTaken - JPEG");
		// takePicture stops the preview, so it is restarted here whether or not the save worked.
		camera.startPreview();
	}

	String TAG = "logTag";

	/**
	 * Decodes twice: first bounds only, with no pixels allocated, then at the chosen sample size.
	 */
	void saveDataPictureToFile(byte[] data, File file) throws IOException {
		// Determine the width/height of the image
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		Log.d(TAG, "Bitmap is " + options.outWidth + "x" + options.outHeight);

		// Decode the bitmap downsampled by the sample size
		options.inJustDecodeBounds = false;
		// Integer division, so a 3264-wide JPEG gives 3264 / 1280 = 2 and decodes at half size.
		// Widths under 1280 give 0, which the decoder treats as 1 (no downsampling).
		options.inSampleSize = options.outWidth / 1280;
		Log.d(TAG, "Sample size = " + options.inSampleSize);

		// Rotate the image by 90 degrees
		Matrix matrix = new Matrix();
		// Matches the 90 degree preview rotation, so saved images appear as they did on screen.
		matrix.preRotate(90);

		Bitmap scaledBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

		// The last argument turns on filtering, which smooths the rotated pixels.
		Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
				scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
				true);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Re-encodes at quality 100 into memory, so the file gets a single write.
		rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(byteArray);
		} catch (IOException e) {
			// A failed write deletes the partial file and rethrows, so SavePicture shows its
			// failure toast.
			file.delete();
			throw e;
		}
	}
}
