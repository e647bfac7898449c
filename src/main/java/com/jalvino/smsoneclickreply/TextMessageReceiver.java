/*
 * Turns an incoming SMS broadcast into a popup screen. onReceive decodes every PDU in the intent's
 * "pdus" extra into an SmsMessage and fills three lists in step, so index i of the sender, body
 * and date lists all describe PDU i. The lists go into the intent for AndroidPopupWindowActivity
 * under its CONTACT, MESSAGE and DATE keys, and that activity is started in a new task.
 * timeStampConversion turns each message's sent time into text before it is stored.
 */
package com.jalvino.smsoneclickreply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TextMessageReceiver extends BroadcastReceiver {

    private final static String BRIAN = "OneClick";

    /**
     * These lists are rebuilt at the start of each onReceive, so nothing carries over from one
     * broadcast to the next.
     */
    private ArrayList<String> contactNumbers;
    private ArrayList<String>  messages;
    private ArrayList<String> dates;

    // Collects the incoming SMS parts and opens the popup activity with them
    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();
        contactNumbers = new ArrayList<String>();
        messages = new ArrayList<String>();
        dates = new ArrayList<String>();
        if (bundle != null) {
            // A long message split across several PDUs yields one entry per part rather than one
            // joined body, so two parts from one sender give two copies of the same number.
            final Object[] pdusObj = (Object[]) bundle.get("pdus");
            final SmsMessage[] msgs = new SmsMessage[pdusObj.length];
            String theMessageBody = null;

            int numOfMessage = msgs.length;
            for (int i = 0; i < numOfMessage; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                final String phoneNumber = msgs[i].getOriginatingAddress();
                contactNumbers.add(phoneNumber);
                theMessageBody = msgs[i].getMessageBody().toString();
                messages.add(theMessageBody);
                final Long convertDate = msgs[i].getTimestampMillis();
                String newDate=timeStampConversion(convertDate);
                dates.add(newDate);


            }

            // theMessageBody holds only the last part's text at this point, so the logged length
            // is that of the final part.
            Log.d(BRIAN, "Receiver msg length=" + theMessageBody.length());

            Log.d(BRIAN, "Receiver smsCount=" + numOfMessage);

            Intent popupintent = new Intent(context,
                    AndroidPopupWindowActivity.class);

            popupintent.putStringArrayListExtra(AndroidPopupWindowActivity.CONTACT, contactNumbers);
            popupintent.putStringArrayListExtra(AndroidPopupWindowActivity.MESSAGE, messages);
            popupintent.putStringArrayListExtra(AndroidPopupWindowActivity.DATE, dates);
            // A receiver has no activity task of its own, so starting an activity from its context
            // needs this flag.
            popupintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(popupintent);
        } // finish if statement

    }



    /**
     * Formats epoch milliseconds in the device's default time zone; for example, 0 becomes
     * 01/01/1970 00:00:00 when that zone is UTC.
     */
    private String timeStampConversion(Long resultdate) {
        DateFormat formatter;
        // HH is the 24-hour clock, so 14:05 prints as 14:05.
        formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(resultdate);
        String whendate=formatter.format(calendar.getTime());
        Log.i("JANE", "time:"+whendate);
        return whendate;
    } //timestamp
} // finish class Receiver
