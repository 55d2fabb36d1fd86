/*
 * Posts one notification built from the given texts, icons, time, lights and tap intent. On
 * Android O and later it first registers the channel that every notification here uses. The id
 * both names the notification and serves as the request code of its PendingIntent. Any failure is
 * logged and the call returns normally.
 */
package tools.hadi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationHelper
{
	/**
	 * All notifications share this channel id, so on Android O and later they share the channel's
	 * settings.
	 */
	private static final String CHANNEL_ID = "rpm_notifications";

	/**
	 * Posts (or replaces) notification id. Tapping it starts the activity of content.
	 * lights is {argb, onMs, offMs}; autoCancel removes the notification when it is tapped.
	 */
	public static void ShowNotification(Context context, String ticker, String title, String text,
			Bitmap largeIcon, int smallIcon, long when, int id, boolean autoCancel, int[] lights,
			Intent content)
	{
		try
		{
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager == null)
				return;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// The channel takes the app's label as its name. Creating it again with the same
				// id does not change lights or importance that were set the first time.
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
						context.getApplicationInfo().loadLabel(context.getPackageManager()),
						NotificationManager.IMPORTANCE_DEFAULT);
				// One value is enough for the channel's light colour, while the builder's lights
				// below need three.
				if (lights != null && lights.length > 0)
				{
					channel.enableLights(true);
					channel.setLightColor(lights[0]);
				}
				manager.createNotificationChannel(channel);
			}

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
					.setTicker(ticker)
					.setContentTitle(title)
					.setContentText(text)
					.setSmallIcon(smallIcon)
					.setWhen(when)
					.setAutoCancel(autoCancel)
					.setDefaults(Notification.DEFAULT_SOUND);
			if (largeIcon != null)
				builder.setLargeIcon(largeIcon);
			// An array shorter than three, for example {argb} alone, sets only the channel colour
			// and leaves the builder's lights unset.
			if (lights != null && lights.length >= 3)
				builder.setLights(lights[0], lights[1], lights[2]);
			if (content != null)
			{
				// The new-task flag lets a non-Activity context, such as a receiver, start the
				// activity.
				content.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The request code is the notification id, so each id has its own PendingIntent,
				// and a repeated id updates its extras. The immutable flag is added from Android M
				// on.
				int flags = PendingIntent.FLAG_UPDATE_CURRENT;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					flags |= PendingIntent.FLAG_IMMUTABLE;
				builder.setContentIntent(PendingIntent.getActivity(context, id, content, flags));
			}

			// Posting with an id that is already shown replaces that notification.
			manager.notify(id, builder.build());
		}
		catch (Exception ex)
		{
			Log.e(ValueKeeper.tag, "Error Showing Notification", ex);
		}
	}
}
