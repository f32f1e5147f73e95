/*
 * Activity with no layout that keeps the owner's code in its private preferences and finishes in
 * onCreate right after acting. checkSender first loads the stored code into the singleton, so
 * callers start it with no extras just to refresh that value. When extras are present, the "Id"
 * extra picks the action: compare an SMS code and sound an alarm, save a new code, or blank it for
 * any other id.
 */
package com.dravizo.misplacedphone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.Toast;

public class StoreCodeActivity extends Activity {

	private  String Id = null;
	private String UserInputCode = null;
	private String smsCode = null;

	/*singleton class has a unique feature that every object which is going to get it's object 
	  by calling "getInstance()" will return same object do not matter in which activity it is called
	*/
	SingletonClass obj = SingletonClass.getInstance();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// here we have called a logic methoed
		checkSender();
		finish();
	}

	public void checkSender() {
          
		// This runs even without extras, so a bare start refreshes the singleton. It also sets
		// UserInputCode, which ChangePhoneMode compares against.
		GetUserInfo();
		/*this method will check the comming class to this class with its identifier and will 
	          then execute its specific methoed that will process according to the call */
		
		Bundle bndl = getIntent().getExtras();
		if (bndl != null) {
			Id = bndl.getString("Id");
			
			GetUserInfo();
				// Ids are compared ignoring case, and any id other than the SMS or save ids, such
				// as "Id_DeleteMyCode", deletes the code.
				if (Id.equalsIgnoreCase("Id_SmsRcvr")) {
					smsCode = bndl.getString("codeFromSms");
					ChangePhoneMode();	
			}else if (Id.equalsIgnoreCase("Id_SaveMyCode")) {
				UserInputCode = bndl.getString("myCode");
				// The singleton is not updated here, so it keeps the earlier code until the next
				// GetUserInfo call.
				StoreUserCode(); 
			}else {
		    		DeleteUserCode();	
		     }
		}
	}

	public void ChangePhoneMode() {
		// this method will match the user code with the sms code and if it will found correct then it will set the normal ringer mode, raise the media volume to maximum and play the alert sound

		if (smsCode.equalsIgnoreCase(UserInputCode)) {
			      
			AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audiomanager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	        // Flag 0 sets the music stream to its maximum without showing volume UI or playing a
	        // feedback sound.
	        audiomanager.setStreamVolume( AudioManager.STREAM_MUSIC, audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);

			// playing sound code here from alert alien
			int resID = R.drawable.alien_mybest;
			MediaPlayer mediaPlayer = MediaPlayer.create(this, resID);
			// The listener releases the player after the sound ends, since no reference to it is
			// kept.
			mediaPlayer.setOnCompletionListener(MediaPlayer::release);
			mediaPlayer.start();

		}
	}

	// Deleting user code here
	private void DeleteUserCode() {

		// getPreferences is private to this activity, so save, delete and load share one file and
		// the key "myCode". Delete writes "" and does not remove the key.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("myCode", "");
		editor.commit();
		Toast.makeText(this, "Deleted Successfuly !", Toast.LENGTH_LONG).show();

	}

	// here will store user code in shared preferences because shared
	// preferences will store code even after app is closed or phone is switched
	// off
	public void StoreUserCode() {

		// write the code into the shared preferences
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("myCode", UserInputCode);
		// commit writes synchronously, so the value is stored before the toast and the finish in
		// onCreate.
		editor.commit();

		Toast.makeText(this, "Saved Successfuly ! " + UserInputCode,
				Toast.LENGTH_LONG).show();
	}

	// Loads the saved code and shares it through the singleton
	public void GetUserInfo() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// The default "" means a missing code reads as empty, which SendEmail.matchesSavedCode
		// treats as no code.
		UserInputCode = settings.getString("myCode", "");

		obj.setCode(UserInputCode); // obj.setCode attach the settings(code)
									// because its singletone class it will help
									// to get code from all over the class

	}
}
