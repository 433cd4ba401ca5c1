/*
 * Receives the system's incoming-SMS broadcast, rebuilds each PDU in the intent's "pdus" extra
 * into an SmsMessage, and reports whole messages to the subclass through onReceiveMms. A caller
 * registers an instance at runtime with registerTo. Because the instance itself is the registered
 * receiver, the caller must later call unRegisterFrom with the same context.
 */
package com.briletor.platform.account_login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

/**
 * 收短信的广播接收者: 把每条短信的发送者, 内容和时间交给 onReceiveMms. 一条长短信分成几个 PDU 送达,
 * 同一发送者相邻的各段拼成一条内容.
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
		// Each element is the raw byte array of one PDU; a missing array means there is nothing to
		// report.
		Object[] pdus = (Object[]) extras.get("pdus");
		if (pdus == null) {
			return;
		}
		String format = extras.getString("format");
		String from = null;
		StringBuilder body = null;
		long time = 0;
		for (Object pdu : pdus) {
			SmsMessage message = createMessage((byte[]) pdu, format);
			if (message == null) {
				continue;
			}
			String address = message.getOriginatingAddress();
			// A change of sender closes the message being built. For example, PDUs from A, A, B
			// give two calls: A with both parts joined, then B. The time reported is that of each
			// message's first PDU.
			if (body != null && !TextUtils.equals(from, address)) {
				onReceiveMms(from, body.toString(), time);
				body = null;
			}
			if (body == null) {
				from = address;
				body = new StringBuilder();
				time = message.getTimestampMillis();
			}
			if (message.getMessageBody() != null) {
				body.append(message.getMessageBody());
			}
		}
		// The last message is only reported here, after the loop.
		if (body != null) {
			onReceiveMms(from, body.toString(), time);
		}
	}

	@SuppressWarnings("deprecation")
	private static SmsMessage createMessage(byte[] pdu, String format) {
		// The two-argument form, which uses the "format" extra, exists from API 23; older systems
		// or a missing format fall back to the one-argument form.
		if (Build.VERSION.SDK_INT >= 23 && format != null) {
			return SmsMessage.createFromPdu(pdu, format);
		}
		return SmsMessage.createFromPdu(pdu);
	}

	public void registerTo(Context context) {
		IntentFilter filter = new IntentFilter(ACTION_SMS_RECEIVED);
		if (Build.VERSION.SDK_INT >= 33) {
			// 短信由系统的电话进程发出, 不是本应用
			context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
		}
	}

	public void unRegisterFrom(Context context) {
		context.unregisterReceiver(this);
	}
}
