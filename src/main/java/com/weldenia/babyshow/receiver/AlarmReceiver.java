package com.weldenia.babyshow.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.weldenia.babyshow.MainTabActivity;
import com.weldenia.babyshow.R;

/**
 * Posts one notification per start; the "key" extra is both the notification id and the
 * PendingIntent request code, so each distinct key gets its own entry and click intent.
 */
public class AlarmReceiver extends Service {
	public static String NOTIF_TITLE = "婴语大典";

	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};
	NotificationManager mNM;
	private Intent intent;

	@Override
	public void onCreate() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		this.intent = intent;
		Log.e("tag", "~~~~~~~~~~~~~~~~~");
		showNotification();

	}

	@Override
	public void onDestroy() {
		// Cancels the notification posted under the "key" of the last intent passed to onStart.
		mNM.cancel(Integer.valueOf(intent.getStringExtra("key")));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;

	}

	private void showNotification() {
		Log.e("tag", "!!!!!!!!!!!");
		String text = intent.getExtras().getString("value");
		// "key" must be a decimal integer string, or this throws NumberFormatException.
		int key = Integer.valueOf(intent.getExtras().getString("key"));
		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.ic_launcher,
				text, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		// The PendingIntent to launch our activity if the user selects this
		// notification
		Intent backIntent = new Intent(this, MainTabActivity.class);
		backIntent.putExtra("tabIndex", 3);
		// FLAG_CANCEL_CURRENT replaces any earlier intent with the same request code, so a click
		// always carries tabIndex 3.
		PendingIntent contentIntent = PendingIntent.getActivity(this, key,
				backIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this, NOTIF_TITLE, text, contentIntent);

		// Send the notification.
		mNM.notify(key, notification);
	}
}
