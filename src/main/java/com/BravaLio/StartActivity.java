/*
 * Shows the start screen, whose openMagnifier button opens MainActivity and finishes this screen,
 * so Back from the magnifier does not come back here.
 */
package com.BravaLio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		findViewById(R.id.openMagnifier).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(StartActivity.this, MainActivity.class));
				finish();
			}
		});
	}
}
