/*
 * Turns each push into a status-bar notification that shows the intent's "title" and "message"
 * extras and launches that intent in a new task when tapped. notifyCount is both the PendingIntent
 * request code and the notification id and goes up after each push, so separate pushes get
 * separate notifications. A repeated count would replace the earlier notification.
 */
package com.rentevo.toyshot.glo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rentevo.lib.GvC2dmReceiver;

/**
 * Push receiver of the game: a push becomes a notification whose tap starts its target.
 */
public class C2dmReceiver extends GvC2dmReceiver
{
	@Override
	public void onNotification(Context _context, Intent _targetIntent)
	{
		_targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT puts this intent's extras into any pending intent already held under
		// the same request code.
		PendingIntent contentIntent = PendingIntent.getActivity(_context, notifyCount, _targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(_context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(_targetIntent.getStringExtra("title"))
				.setContentText(_targetIntent.getStringExtra("message"))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();

		NotificationManager manager = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notifyCount++, notification);
	}
}
