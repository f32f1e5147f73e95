/*
 * Shows the splash layout, then a background thread sleeps five seconds and starts MainActivity
 * from another new thread. The splash itself is never finished, so it stays beneath MainActivity.
 */
package com.dravizo.misplacedphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class SplashScreen extends Activity {

	private long back_pressed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		/**** Create Thread that will sleep for 5 seconds ****/
		Thread object = new Thread() {
			public void run() {
				try {

					sleep(5000);

				} catch (Exception e) {

				}
				new Thread() {

					public void run() {
						// after 5 seconds redirect to another intent
						Intent i = new Intent(getApplicationContext(),
								MainActivity.class);
						startActivity(i);

					}
				}.start();
			}
		};

		/*** Start the Thread Object ***/
		object.start();

	}

	@Override
	public void onBackPressed() {
		// A first press only shows the hint; a second press within 2000 ms of the previous one
		// leaves. Every press resets the timestamp, so pressing every 1.5 s leaves on the second
		// press.
		if (back_pressed + 2000 > System.currentTimeMillis())
			super.onBackPressed();
		else
			Toast.makeText(getBaseContext(), "Press one time again to exit!",
					Toast.LENGTH_SHORT).show();
		back_pressed = System.currentTimeMillis();
	}

}
