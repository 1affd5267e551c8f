/*
 * Turns a schedule alarm broadcast into a notification. The receiver reads the Event from the
 * "event" extra and builds an intent that reopens Schedule2Activity with that event. It then posts
 * a notification that shows the event title and opens that intent when tapped. The event id serves
 * as both the PendingIntent request code and the notification id, so each event has one
 * notification, which a repeat alarm replaces.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.pelrovio.projectk.act.R;

public class AlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Looked up on the first broadcast and reused on later calls to the same receiver instance.
	 */
	private NotificationManager manager;
	private Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.mContext = context;
		if (manager == null) {
			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		// The broadcast must carry an Event, because its id and title are read without a check.
		Event event = (Event) intent.getSerializableExtra("event");
		Intent i = new Intent(context, Schedule2Activity.class);
		i.putExtra("event", event);
		// If Schedule2Activity is already in the task, the activities above it are cleared instead
		// of a second copy being stacked.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The event id is the request code, so each event keeps its own PendingIntent and
		// FLAG_UPDATE_CURRENT only refreshes that event's extras.
		PendingIntent pIntent = PendingIntent.getActivity(context, event.id,i,PendingIntent.FLAG_UPDATE_CURRENT);
		popupMessage(event.id,event.title,pIntent);
	}
	
	
	/**
	 * 弹出通知
	 * */
	@SuppressWarnings("deprecation")
	private void popupMessage(int id, String content,PendingIntent intent) {

		Notification notification = new Notification.Builder(mContext)
				.setTicker("日程提醒").setContentTitle("日程提醒")
				.setContentText(content)
				.setSmallIcon(R.drawable.androidicon)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(intent).setDefaults(Notification.DEFAULT_ALL)
				.setVibrate(new long[] { 300, 500 }).setLights(0xff00ff00, 300, 1000).getNotification();
		// Replaces DEFAULT_ALL with sound only, so the vibrate pattern and light timings set in
		// the builder are used instead of the system defaults.
		notification.defaults = Notification.DEFAULT_SOUND;
		
		// Posting again with the same event id replaces that event's earlier notification.
		manager.notify(id, notification);
	}

}
