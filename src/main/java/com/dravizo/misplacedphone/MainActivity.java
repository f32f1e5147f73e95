/*
 * Main screen where the owner types, saves or deletes a code of five or more characters. Saving
 * and deleting go through StoreCodeActivity, started with an "Id" extra that picks the action. A
 * bare start of that activity at creation loads the stored code into the shared SingletonClass
 * instance. Two seconds later a posted Runnable copies that code into the text field. The screen
 * also loads banner and interstitial ads, offers a share chooser and a help dialog, and ends the
 * process from its exit button.
 */
package com.dravizo.misplacedphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends Activity {

	Button saveCode;
	EditText UserInputCode;
	ImageView shareApp, showHelp;
	Button exit, deleteCode;

	/**
	 * This is the same object that StoreCodeActivity fills from its preferences, so reading it
	 * here sees the code that activity loaded.
	 */
	SingletonClass obj = SingletonClass.getInstance();
	ViewGroup view;
	private InterstitialAd interstitial;
	private long back_pressed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		saveCode = (Button) findViewById(R.id.button1);
		UserInputCode = (EditText) findViewById(R.id.editText1);
		shareApp = (ImageView) findViewById(R.id.btnbk);
		showHelp = (ImageView) findViewById(R.id.bnthelp);
		exit = (Button) findViewById(R.id.btnBack);
		deleteCode = (Button) findViewById(R.id.btnDelete);

		// Started with no extras, StoreCodeActivity skips its action branch and only loads the
		// saved code into the singleton before finishing.
		Intent intnt = new Intent(this, StoreCodeActivity.class);
		startActivity(intnt);

		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		
		String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
		
		md5(android_id).toUpperCase();

		// *****Advertising Code here********//

		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		interstitial = new InterstitialAd(MainActivity.this);
		interstitial
				.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		interstitial.loadAd(adRequest);

		// The interstitial is shown as soon as it finishes loading, from onAdLoaded, rather than
		// at a chosen point in the flow.
		interstitial.setAdListener(new AdListener() {

			public void onAdLoaded() {
				interstitial.show();
			}

			public void onAdClosed() {

			}
		});

		// *****Advertising ends here********//

		// After a short delay, show the code that StoreCodeActivity loaded
		// into the singleton

		Runnable r = new Runnable() {
			public void run() {
				UserInputCode.setText(obj.GetCode());

			}
		};

		Handler h = new Handler();
		// The 2000 ms delay gives the StoreCodeActivity started above time to run GetUserInfo; the
		// field shows whatever the singleton holds when the delay ends.
		h.postDelayed(r, 2000);

		// *******Storing the personal code through StoreCodeActivity
		// ***********************************

		saveCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Save btn will save the code from the user but the of code must
				// be 5 digit
				String myCode = UserInputCode.getText().toString();

				if (!(myCode.equalsIgnoreCase(null))) {

					// Length counts characters, not digits, so any text of five or more characters
					// is accepted; "abcde" is saved while "1234" gets the toast.
					if (myCode.length() >= 5) {
						Intent intnt = new Intent(getBaseContext(),
								StoreCodeActivity.class);
						Bundle bndl = new Bundle();
						// In StoreCodeActivity.checkSender this "Id" value selects StoreUserCode,
						// and "myCode" carries the text to store.
						bndl.putString("Id", "Id_SaveMyCode");
						bndl.putString("myCode", myCode);
						intnt.putExtras(bndl);
						startActivity(intnt);
					} else {
						Toast.makeText(v.getContext(),
								"Not saved...!, Please enter 5 digit code",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(v.getContext(),
							"Please enter valid code here", Toast.LENGTH_LONG)
							.show();
				}
			}

		});

		deleteCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intnt = new Intent(getBaseContext(), StoreCodeActivity.class);
				// Any Id other than the SMS or save ids falls to DeleteUserCode in checkSender,
				// which blanks the stored code.
				intnt.putExtra("Id", "Id_DeleteMyCode");
				startActivity(intnt);
			}
		});

		showHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				HelpMessage();
			}
		});

		shareApp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");

				String shareBody = "https://play.google.com/store/apps/details?id=com.dravizo.misplacedphone";
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Its awesome app, please download it");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,

				shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share via"));
			}
		});

		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				// finish closes only this activity; System.exit(0) then ends the whole process.
				System.exit(0);
			}
		});

	}

	/**
	 * Hashes the string's bytes, in the platform default charset, with MD5 and returns 32
	 * lowercase hex characters, two per byte. Returns an empty string if MD5 is unavailable; a
	 * null argument throws from getBytes.
	 */
	public static final String md5(final String s) {
		final String MD5 = "MD5";
		try {
			MessageDigest digest = MessageDigest.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns a negative byte such as -1 into 255, so the result is
				// "ff" and not "ffffffff". The loop below pads one-digit results, so 0x0A becomes
				// "0a".
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
		}
		return "";

	}

	// Help message
	public void HelpMessage() {
		// Builds a cancelable dialog from the help layout and fills its text. The close button
		// dismisses it; the rate button opens the app's store page with ACTION_VIEW while the
		// dialog stays open.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.help);
		dialog.setTitle("   \t\t\t\tHelp Menu  "); // Dialog box title
		dialog.setCancelable(true);
		TextView HlpMsg = (TextView) dialog.findViewById(R.id.textView1);
		// The "<your_code+myphone?>" form is what SendEmail.matchesSavedCode accepts: the saved
		// code followed by "myphone?", compared ignoring case.
		String msg = "If your phone is misplaced and you are unable to get it, then just send that code which you have saved here. It will start ringing in higher vloume, and you will get it in a moment"
				+ "\n\nIf you have lost your phone and you want to get its location info,then just send this message "
				+ "<your_code+myphone?>, like (12345myphone?) you will recieve a message about its location";
		HlpMsg.setText(msg);

		Button Abort = (Button) dialog.findViewById(R.id.AbortBtn);
		Button RateApplication = (Button) dialog.findViewById(R.id.RateAppsBtn);

		Abort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		RateApplication.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "https://play.google.com/store/apps/details?id=com.dravizo.misplacedphone";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		dialog.show();
	}

}
