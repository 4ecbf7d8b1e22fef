/*
 * Lists the .jpg files in the app's folder under public Pictures, in name order, and adds each
 * one, decoded at reduced size, as an ImageView to the pictures layout; Back returns to
 * MainActivity.
 */
package com.BravaLio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Arrays;

public class GalleryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		// The folder MainActivity.SavePicture writes to.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				getPackageName().replace("com.", ""));
		File[] files = dir.listFiles();
		// listFiles gives null when the folder is missing or unreadable, and the layout then stays
		// empty.
		if (files == null) {
			return;
		}
		// Files compare by path as text, so "BravaLio - 1.jpg" comes before "BravaLio - 2.jpg",
		// but "10" would sort before "2".
		Arrays.sort(files);

		LinearLayout pictures = findViewById(R.id.pictures);
		for (File file : files) {
			if (!file.getName().endsWith(".jpg")) {
				continue;
			}
			// Decoded at about 640 px wide, so full-size photos fit in memory.
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass only reads the size into outWidth and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inJustDecodeBounds = false;
			// Integer division: a 1600 px wide photo gives 1600 / 640 = 2 and decodes at 800 px; a
			// photo under 640 px gives 0, which BitmapFactory treats as 1, and the decoder rounds
			// other values down to a power of two.
			options.inSampleSize = options.outWidth / 640;

			ImageView image = new ImageView(this);
			image.setAdjustViewBounds(true);
			image.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));
			pictures.addView(image);
		}
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
