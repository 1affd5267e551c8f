/*
 * Shows a schedule-reminder notification when an alarm broadcast arrives. It uses the Event
 * serialized under the "event" extra for the body text and passes that Event on to
 * EventDetailActivity when the notification is tapped.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import cn.com.pelrovio.projectk.act.R;

public class AlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extra must be present; a null event fails when its title is read.
		Event event = (Event) intent.getSerializableExtra("event");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder =  new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.androidicon).setTicker("日程提醒")
				.setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle("日程提醒")
				.setContentText(event.title)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				.setVibrate(new long[]{300, 500})
				.setLights(Color.GREEN, 300, 1000);
		Intent notifyIntent = new Intent(context, EventDetailActivity.class);
		notifyIntent.putExtra("event", event);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
		// overwritten by the latest event.
		builder.setContentIntent(PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		Notification notification = builder.getNotification();
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 0 means a new reminder replaces any earlier one still shown.
		manager.notify(0, notification);
	}

}
