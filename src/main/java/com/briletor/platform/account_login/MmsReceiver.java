package com.briletor.platform.account_login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * 收短信的广播接收者: 把每条短信的发送者, 内容和时间交给 onReceiveMms.
 */
public abstract class MmsReceiver extends BroadcastReceiver {

	public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	public abstract void onReceiveMms(String from, String body, long time);

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		Object[] pdus = (Object[]) extras.get("pdus");
		if (pdus == null) {
			return;
		}
		String format = extras.getString("format");
		for (Object pdu : pdus) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (message != null) {
				onReceiveMms(message.getOriginatingAddress(), message.getMessageBody(), message.getTimestampMillis());
			}
		}
	}

	public void registerTo(Context context) {
		IntentFilter filter = new IntentFilter(ACTION_SMS_RECEIVED);
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		context.registerReceiver(this, filter);
	}

	public void unRegisterFrom(Context context) {
		context.unregisterReceiver(this);
	}
}
