package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.telephony.SmsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Stand-in for the phone around the app under Robolectric, the host's part and no more: its
 * launcher, its contacts provider, its activity manager starting what the app asked for, and its
 * radio (an incoming SMS as real GSM deliver PDUs, the sent report of an outgoing one).
 */
public final class Phone {
	private Phone() {
	}

	/** The contacts provider a phone has, empty. */
	public static ContactsStandIn contacts() {
		return Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}

	/** The phone's IMEI, which the splash's device report and the feedback carry. */
	public static void setDeviceId(String imei) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
	}

	/** Taps the app in the launcher, lets the splash's second pass and returns the screen it opens. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return follow();
	}

	/** Starts the activity the app asked for last, as the phone would, and returns it on screen. */
	public static Activity follow() {
		return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static Activity start(Intent intent) {
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The radio's report on the last SMS sent: Activity.RESULT_OK or an error code. */
	public static void reportSent(int resultCode) throws Exception {
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(resultCode);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An SMS from sender arriving in the given parts, one deliver PDU each, as SMS_RECEIVED. */
	public static void receiveSms(String sender, String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = deliverPdu(sender, parts[i], i + 1, parts.length);
		}
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus)
				.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** GSM 03.40 SMS-DELIVER with an empty SMSC, UCS-2 text and, for a part, a concatenation header. */
	static byte[] deliverPdu(String sender, String text, int part, int total) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no SMSC
		pdu.write(total > 1 ? 0x44 : 0x04); // SMS-DELIVER, no more messages, user data header
		String digits = sender.startsWith("+") ? sender.substring(1) : sender;
		pdu.write(digits.length());
		pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
		writeSemiOctets(pdu, digits);
		pdu.write(0); // protocol id
		pdu.write(0x08); // UCS-2
		writeSemiOctets(pdu, "12050108300000"); // 2012-05-01 08:30:00, zone 0
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		byte[] header = total > 1 ? new byte[] { 5, 0, 3, 1, (byte) total, (byte) part } : new byte[0];
		pdu.write(header.length + body.length);
		pdu.write(header, 0, header.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}

	private static void writeSemiOctets(ByteArrayOutputStream out, String digits) {
		for (int i = 0; i < digits.length(); i += 2) {
			int low = digits.charAt(i) - '0';
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			out.write(high << 4 | low);
		}
	}
}
