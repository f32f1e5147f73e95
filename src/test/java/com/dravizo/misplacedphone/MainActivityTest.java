/*
 * Robolectric tests that drive the splash and main screens by clicks and check toasts, dialogs and
 * started intents. The main screen does not show the saved code by itself. It starts
 * StoreCodeActivity, which must be launched by hand, and the code appears only after the main
 * looper idles. Save and delete go through StoreCodeActivity in the same way. The code lives in
 * the "StoreCodeActivity" preferences under "myCode", so it carries over between main screens
 * within one test. exitStatus traps System.exit so the exit button can be tested without ending
 * the test JVM.
 */
package com.dravizo.misplacedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.dravizo.misplacedphone";

	@Before
	public void setUp() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Gives the device a fixed ANDROID_ID before each test, so every run sees the same value.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
	}

	// Launches the activity that `from` started, as Android would
	static <T extends Activity> T launchStarted(Activity from, Class<T> cls) {
		// Robolectric only records startActivity. getNextStartedActivity takes the intent off that
		// queue, so each started activity can be launched once, and if nothing was started the
		// null intent fails here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() runs the new activity through create, start and resume with the recorded intent.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	// Opens the main screen, lets it load the saved code and show it
	static MainActivity openMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Launching StoreCodeActivity puts the saved code into SingletonClass, as the wifi test
		// checks.
		launchStarted(main, StoreCodeActivity.class);
		// Two seconds of idling runs the main screen's delayed step that copies that code into the
		// text field.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return main;
	}

	static String shownCode(MainActivity main) {
		return ((EditText) main.findViewById(R.id.editText1)).getText().toString();
	}

	// Types the code on the main screen and presses Save
	static void pressSave(MainActivity main, String code) {
		((EditText) main.findViewById(R.id.editText1)).setText(code);
		// A valid code is not written here: Save starts StoreCodeActivity with Id "Id_SaveMyCode",
		// and the caller must launch it before the code is stored.
		main.findViewById(R.id.button1).performClick();
	}

	@Test
	public void splashShowsThenStartsMainScreen() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertEquals("Misplaced Phone", ((TextView) shadowOf(splash).getContentView()).getText().toString());
		Intent next = null;
		// The splash's start of MainActivity is not driven by idling the main looper, so the test
		// polls with real sleeps. It waits up to 80 × 100 ms = 8 s, and if nothing starts, the
		// null intent fails at the next assert.
		for (int i = 0; i < 80 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// One back press only shows a toast and keeps the splash alive, since a second press is
		// asked for.
		splash.onBackPressed();
		assertEquals("Press one time again to exit!", ShadowToast.getTextOfLatestToast());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void mainScreenTurnsWifiOnAndShowsSavedCode() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Stores the code under the file and key StoreCodeActivity reads, before the main screen
		// opens.
		ctx.getSharedPreferences("StoreCodeActivity", Context.MODE_PRIVATE).edit().putString("myCode", "54321").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		// Right after create the field is still empty, because the code only arrives after
		// StoreCodeActivity runs and the looper idles.
		assertEquals("", shownCode(main));

		launchStarted(main, StoreCodeActivity.class);
		assertEquals("54321", SingletonClass.getInstance().GetCode());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("54321", shownCode(main));
	}

	@Test
	public void saveStoresCodeShownByLaterMainScreen() {
		MainActivity main = openMain();
		pressSave(main, "12345");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("Id_SaveMyCode", intent.getStringExtra("Id"));
		// Running the recorded intent is what performs the save and shows the success toast.
		Robolectric.buildActivity(StoreCodeActivity.class, intent).setup();
		assertEquals("Saved Successfuly ! 12345", ShadowToast.getTextOfLatestToast());

		// A fresh main screen reads the code back, which shows it was stored and not just left in
		// the old view.
		assertEquals("12345", shownCode(openMain()));
	}

	@Test
	public void shortOrEmptyCodeIsNotSaved() {
		// Four digits and the empty string both fail the five-digit check, so no StoreCodeActivity
		// starts and nothing is written.
		for (String code : new String[] { "1234", "" }) {
			MainActivity main = openMain();
			pressSave(main, code);
			assertEquals("Not saved...!, Please enter 5 digit code", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void deleteBlanksSavedCode() {
		MainActivity main = openMain();
		pressSave(main, "12345");
		// The save must be completed before the delete, or the next main screen would not show
		// 12345.
		launchStarted(main, StoreCodeActivity.class);
		main = openMain();
		assertEquals("12345", shownCode(main));
		main.findViewById(R.id.btnDelete).performClick();
		// Delete also takes effect only when its StoreCodeActivity is launched.
		launchStarted(main, StoreCodeActivity.class);
		assertEquals("Deleted Successfuly !", ShadowToast.getTextOfLatestToast());

		assertEquals("", shownCode(openMain()));
	}

	@Test
	public void helpDialogShowsTextRatesAndCloses() {
		MainActivity main = openMain();
		main.findViewById(R.id.bnthelp).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String text = ((TextView) dialog.findViewById(R.id.textView1)).getText().toString();
		assertTrue(text.contains("like (12345myphone?)"));

		// Rating opens the store page with an ACTION_VIEW intent. The same link is shared by the
		// share button.
		dialog.findViewById(R.id.RateAppsBtn).performClick();
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(STORE_LINK, rate.getDataString());

		// Abort closes the dialog without starting anything.
		dialog.findViewById(R.id.AbortBtn).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void shareStartsChooserWithStoreLink() {
		MainActivity main = openMain();
		main.findViewById(R.id.btnbk).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(STORE_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void exitFinishesAndEndsProcess() {
		MainActivity main = openMain();
		// Exit both finishes the activity and calls System.exit(0), and the test checks both.
		assertEquals(0, exitStatus(() -> main.findViewById(R.id.btnBack).performClick()));
		assertTrue(main.isFinishing());
	}

	// Runs the step with System.exit trapped, and gives the status it exited with
	@SuppressWarnings("removal")
	static int exitStatus(Runnable step) {
		SecurityManager before = System.getSecurityManager();
		// The empty checkPermission lets every other check pass, including restoring the old
		// manager in finally. Only exit is turned into a SecurityException whose message is the
		// status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException(Integer.toString(status));
			}
		});
		try {
			step.run();
		} catch (SecurityException e) {
			// Any SecurityException from the step is read as an exit, so its message must be the
			// status digits.
			return Integer.parseInt(e.getMessage());
		} finally {
			// Restoring the old manager in finally keeps later tests free of the trap, whether or
			// not exit happened.
			System.setSecurityManager(before);
		}
		// Reached only when the step returned normally. fail throws, so the return below is never
		// reached.
		fail("System.exit was not called");
		return -1;
	}
}
