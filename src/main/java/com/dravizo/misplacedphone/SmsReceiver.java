/*
 * Takes each received-SMS broadcast, rebuilds its text from the parts, and starts one of two
 * activities with the sender or text as extras.
 */
package com.dravizo.misplacedphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {

	// hands every incoming SMS on: "<code>myphone?" to SendEmail for the
	// location reply, any other text to StoreCodeActivity to ring the phone;
	// both check the code themselves
	@Override
	public void onReceive(Context context, Intent intent) {
		String senderphone = null;
		StringBuilder message = new StringBuilder();
		// A long SMS arrives in several parts. Their bodies are joined in order, and the sender is
		// taken from the last part, so all parts are treated as from one sender.
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			senderphone = sms.getOriginatingAddress();
			message.append(sms.getMessageBody());
		}

		String text = message.toString();
		Intent intnt;
		Bundle bndl = new Bundle();
		// The match is case-insensitive and looks only at the end of the text, so both
		// "12345MyPhone?" and "hi myphone?" go to SendEmail.
		if (text.toLowerCase().endsWith("myphone?")) {
			intnt = new Intent(context, SendEmail.class);
			bndl.putString("senderphone", senderphone);
			bndl.putString("message", text);
		} else {
			intnt = new Intent(context, StoreCodeActivity.class);
			bndl.putString("Id", "Id_SmsRcvr");
			bndl.putString("codeFromSms", text);
		}
		intnt.putExtras(bndl);
		// A receiver's context has no activity task, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intnt);
	}
}
