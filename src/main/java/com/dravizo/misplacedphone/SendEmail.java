/*
 * Answers a location request that arrives as a sender number and message text in the extras. It
 * starts StoreCodeActivity to load the saved code into the singleton and tries to switch Wi‑Fi and
 * GPS on. After five seconds it ends the process if the message is not the saved code plus
 * "myphone?". After thirty seconds a second Runnable checks again, polls GPSTracker for a non-zero
 * fix, reverse-geocodes it and texts the coordinates and address back to the sender. With no fix
 * it relaunches itself with the same extras.
 */
package com.dravizo.misplacedphone;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SendEmail extends Activity {

	String code = null;
	String phoneNo1 = null;
	String message = null;
	private String userAddress, street_name, country_name, state_name,
			city_name, mylongtd, mylatd;
	GPSTracker gps;
	private double Latitude;
	private double Longitude;
	private String cellno;
	private String report_abt_gps;
	Intent my_intent;
	private long back_pressed = 0;

	SingletonClass obj = SingletonClass.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// checking user
		Intent intnt = new Intent(this, StoreCodeActivity.class);
		startActivity(intnt);

		// Without these extras both values stay null, so matchesSavedCode fails and the delayed
		// checks end the activity.
		Bundle bndl = getIntent().getExtras();
		if (bndl != null) {
			phoneNo1 = bndl.getString("senderphone");
			message = bndl.getString("message");
		}

		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);

		Intent intent = new Intent();
		intent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.setData(Uri.parse("3"));
		sendBroadcast(intent);

		Intent ntn = new Intent(
				"android.location.GPS_ENABLED_CHANGE");
		ntn.putExtra("enabled", true);
		sendBroadcast(ntn);

		// This runnable() will check whether the message matches the saved
		// code; if it does not, the app exits

		Runnable r2 = new Runnable() {
			public void run() {

				code = obj.GetCode() + "myphone?";

				if (!matchesSavedCode()) {
					System.exit(0);
				}

			}
		};

		Handler h2 = new Handler();
		// The 5000 ms delay leaves time for StoreCodeActivity to set the singleton's code before
		// the message is compared with it.
		h2.postDelayed(r2, 5000);

		// ************************Find the location and report it by SMS

		gps = new GPSTracker(SendEmail.this);
		Runnable r = new Runnable() {
			public void run() {

				if (!matchesSavedCode()) {
					finish();
					return;
				}

				// Reads the tracker up to 100000 times with no pause between reads. It stops at
				// the first reading where both coordinates are non-zero, and geocodes that reading
				// once before breaking.
				for (int attempt = 0; attempt < 100000; attempt++) {
					Latitude = gps.getLatitude();
					Longitude = gps.getLongitude();
					mylatd = Double.toString(Latitude);
					mylongtd = Double.toString(Longitude);

					if (Latitude != 0 && Longitude != 0) {
						// getting update location here
						updatelocation(Latitude, Longitude);
						break;
					}
				}

				// A latitude still at 0 means no usable fix. The activity relaunches itself with
				// the same message and sender, so the 5 s and 30 s sequence repeats, and this
				// instance finishes.
				if (Latitude == 0) {
					Intent i = new Intent(getApplicationContext(), SendEmail.class);
					Bundle bndl = new Bundle();
					bndl.putString("message", message);
					bndl.putString("senderphone", phoneNo1);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtras(bndl);
					startActivity(i);
					finish();
					return;
				}

				// userAddress stays null when geocoding found nothing or failed, so the text then
				// reads "Address:null".
				String report = "Missplaced phone latitude & longitude are:\n"
						+ mylatd + "\n" + mylongtd + "\nAddress:" + userAddress + "";

				SendSMS(phoneNo1, report);

				finish();

			}

		};

		Handler h = new Handler();
		h.postDelayed(r, 30000);
	}

	@Override
	public void onBackPressed() {
		// Back leaves only when pressed twice within 2000 ms. Presses at t=0 and t=1500 leave;
		// presses at t=0 and t=2500 do not, and the second press starts a new window.
		if (back_pressed + 2000 > System.currentTimeMillis()) {
			super.onBackPressed();
			ShowToast("end");
		} else {
			back_pressed = System.currentTimeMillis();
		}

	}

	/**
	 * Keeps only the first geocoder result and builds userAddress from the feature name, sub-admin
	 * area, admin area and country. The fields stay unchanged when the lookup returns nothing or
	 * throws IOException.
	 */
	public void updatelocation(double currentLatitude, double currentLongitude) {
		Geocoder gc = new Geocoder(getApplicationContext(), Locale.getDefault());
		List<Address> addresses;
		try {
			addresses = gc.getFromLocation(currentLatitude, currentLongitude, 1);
			StringBuilder sb = new StringBuilder();
			if (addresses.size() > 0) {
				Address address = addresses.get(0);
				for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
					sb.append(address.getAddressLine(i)).append("\n");
				}
				sb.append(address.getLocality()).append("\n");
				sb.append(address.getPostalCode()).append("\n");
				sb.append(address.getCountryName());
				country_name = address.getCountryName();
				state_name = address.getAdminArea();
				city_name = address.getSubAdminArea();
				street_name = address.getFeatureName();

				userAddress = street_name + " " + city_name + "," + state_name
						+ " " + country_name;

			}

		} catch (IOException e) {

		}
	}

	public void SendSMS(String phoneNo, String sms) {
		try {
			// A null or empty phoneNo throws here, and the catch below swallows every exception,
			// so in that case no SMS is sent.
			phoneNo.substring(0, 1);

			PendingIntent.getActivity(this, 0, new Intent(
					this, SendEmail.class), 0);

			SmsManager msgObj = SmsManager.getDefault();

			// will be send as multiple message if exceding 160 character by
			// using this code
			ArrayList<String> messages = msgObj.divideMessage(sms);

			msgObj.sendMultipartTextMessage(phoneNo, null, messages, null, null);
		} catch (Exception e) {
		}
	}

	/**
	 * True only when a message arrived, a non-empty code is loaded, and the message equals that
	 * code plus "myphone?" ignoring case. With code "12345", "12345MYPHONE?" passes and "12345
	 * myphone?" fails.
	 */
	private boolean matchesSavedCode() {
		String savedCode = obj.GetCode();
		return message != null && savedCode != null && savedCode.length() > 0
				&& message.equalsIgnoreCase(savedCode + "myphone?");
	}

	private void ShowToast(String str) {
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
	}

}
