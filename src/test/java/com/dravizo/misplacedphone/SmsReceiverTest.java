/*
 * Robolectric tests that deliver raw SMS PDUs as a received-SMS broadcast through SmsReceiver,
 * then launch by hand the activities it starts. setUp stores the code 12345 and gives the ringtone
 * resource media info so a player can prepare. It also records every MediaPlayer the app creates
 * and registers an isms service so SmsManager works. AddressShadow fixes the geocoder's answer.
 * The tests check ringing for the stored code, a timed SMS reply with position and address for a
 * locate request, and process exit for a wrong code.
 */
package com.dravizo.misplacedphone;

import static com.dravizo.misplacedphone.MainActivityTest.exitStatus;
import static com.dravizo.misplacedphone.MainActivityTest.launchStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsReceiverTest.AddressShadow.class)
public class SmsReceiverTest {

	// GSM SMS-DELIVER PDUs from +15551234567
	static final String PDU_12345 = "00040B915155214365F70000421010210000000531D98C5603";
	static final String PDU_99999 = "00040B915155214365F700004210102100000005B95C2E9703";
	static final String PDU_12345_MYPHONE = "00040B915155214365F70000421010210000000D31D98C566BE7E1E8B7BBFC03";
	static final String PDU_54321_MYPHONE = "00040B915155214365F70000421010210000000D35DA4C166BE7E1E8B7BBFC03";

	// The host's geocoder: answers one address for any position
	@Implements(Geocoder.class)
	public static class AddressShadow {
		/**
		 * Ignores the position and maxResults and always returns this one address, so the reply
		 * text can be checked exactly.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setFeatureName("12 Main Street");
			address.setSubAdminArea("Springfield");
			address.setAdminArea("Illinois");
			address.setCountryName("United States");
			return Collections.singletonList(address);
		}
	}

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every player the app creates, in creation order, filled by the create listener set in setUp.
	 */
	List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		app.getSharedPreferences("StoreCodeActivity", Context.MODE_PRIVATE).edit().putString("myCode", "12345").commit();
		// The data source must be the same resource URI the app plays, or this info would not
		// match its player. MediaInfo is duration 500 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				Uri.parse("android.resource://com.dravizo.misplacedphone/" + R.drawable.alien_mybest)),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Registers an isms binder so SmsManager can resolve its default subscription, here 1,
		// under Robolectric.
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public int getPreferredSmsSubscription() {
				return 1;
			}

			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
	}

	// Delivers an SMS as the phone does, and gives the activity the app started for it
	Intent receiveSms(String pdu) {
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// getMessagesFromIntent reads a "pdus" array of byte arrays plus the "format" extra, and
		// "3gpp" selects GSM decoding.
		sms.putExtra("pdus", new Object[] { hex(pdu) });
		sms.putExtra("format", "3gpp");
		app.sendBroadcast(sms);
		// Idling runs the receiver. Its startActivity is recorded on the application, which is why
		// the intent is read from app.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	static byte[] hex(String s) {
		// Two hex digits make one byte, and an odd trailing digit is dropped because length/2
		// rounds down: "0A1" gives the single byte 10.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	@Test
	public void savedCodeBySmsRingsLoud() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Silent mode and volume 1 are set first, so the test can see that a matching code changes
		// both and a wrong one changes neither.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

		// SmsReceiver does not check the code, so a non-matching text still reaches
		// StoreCodeActivity, which must neither play nor change the ringer.
		Intent other = receiveSms(PDU_99999);
		assertEquals("Id_SmsRcvr", other.getStringExtra("Id"));
		Robolectric.buildActivity(StoreCodeActivity.class, other).setup();
		assertTrue(players.isEmpty());
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		Intent ring = receiveSms(PDU_12345);
		assertEquals(StoreCodeActivity.class.getName(), ring.getComponent().getClassName());
		assertEquals("12345", ring.getStringExtra("codeFromSms"));
		// The matching code sets the ringer to normal and the music stream to its maximum, and
		// starts exactly one player.
		Robolectric.buildActivity(StoreCodeActivity.class, ring).setup();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void locateRequestGetsPositionAndAddressBySms() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is marked enabled so GPSTracker's request on it goes through.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		Intent intent = receiveSms(PDU_12345_MYPHONE);
		assertEquals(SendEmail.class.getName(), intent.getComponent().getClassName());
		assertEquals("+15551234567", intent.getStringExtra("senderphone"));
		assertEquals("12345myphone?", intent.getStringExtra("message"));

		// no fix yet: no report, the request starts again
		SendEmail waiting = Robolectric.buildActivity(SendEmail.class, intent).setup().get();
		// As on the main screen, SendEmail starts StoreCodeActivity, which must be launched for
		// the code check to proceed.
		launchStarted(waiting, StoreCodeActivity.class);
		// After 30 s without a fix, SendEmail finishes and starts itself again with the same
		// extras.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		assertTrue(waiting.isFinishing());
		intent = shadowOf(app).getNextStartedActivity();
		assertEquals("12345myphone?", intent.getStringExtra("message"));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.78);
		fix.setLongitude(-89.65);
		// The cached fix is set before SendEmail is built, so GPSTracker's constructor seeds it.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		SendEmail sendEmail = Robolectric.buildActivity(SendEmail.class, intent).setup().get();
		launchStarted(sendEmail, StoreCodeActivity.class);
		// The reply goes out at 30 s exactly: nothing is sent after 29 s, and it is sent after one
		// more second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		var sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("+15551234567", sent.getDestinationAddress());
		// The reply puts latitude and longitude on their own lines. It then adds the address, with
		// a space after the feature name, a comma before the admin area and a space before the
		// country.
		assertEquals("Missplaced phone latitude & longitude are:\n39.78\n-89.65\n"
				+ "Address:12 Main Street Springfield,Illinois United States", String.join("", sent.getParts()));
		assertTrue(sendEmail.isFinishing());
	}

	@Test
	public void locateRequestWithWrongCodeEndsApp() {
		Intent intent = receiveSms(PDU_54321_MYPHONE);
		SendEmail sendEmail = Robolectric.buildActivity(SendEmail.class, intent).setup().get();
		launchStarted(sendEmail, StoreCodeActivity.class);
		// The stored code is 12345, so this request makes SendEmail call System.exit(0) within 5 s
		// of idling.
		assertEquals(0, exitStatus(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))));
	}
}
