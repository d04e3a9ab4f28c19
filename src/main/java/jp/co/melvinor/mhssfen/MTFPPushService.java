/*
 * Schedules local notifications with AlarmManager and posts them when the alarm broadcast comes
 * back to this same receiver. scheduleNotification copies an MTFPNotificationData into extras of a
 * broadcast aimed at this class. onReceive rebuilds the notification from those same extra keys,
 * so the key strings on both sides must match. A notification is shown only when its
 * foregroundEnable extra is set or this app's package is not on top of the newest running task.
 * The id chosen at schedule time is used both as the alarm's request code and as the posted
 * notification's id.
 */
package jp.co.melvinor.mhssfen;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.List;

public class MTFPPushService extends BroadcastReceiver {
	/**
	 * Called by the engine: sets an alarm data.getDelay() milliseconds from now whose broadcast
	 * reaches onReceive with the notification's extras.
	 */
	public static void scheduleNotification(Context context, MTFPNotificationData data) {
		Intent intent = new Intent(context, MTFPPushService.class);
		intent.putExtra("foregroundEnable", data.getForegroundEnable());
		intent.putExtra("icon", data.getIcon());
		intent.putExtra("tickerText", data.getTicker());
		intent.putExtra("contentText", data.getText());
		intent.putExtra("contentTitle", data.getTitle());
		intent.putExtra("soundFile", data.getSoundFile());
		intent.putExtra("soundDefault", data.getSoundDefault());
		int id = data.getNotificationId();
		intent.putExtra("notificationid", id);
		// The id as request code keeps each scheduled notification's alarm apart.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + data.getDelay(), pendingIntent);
	}

	/**
	 * Compares the package of the top activity in the most recent running task with this app's
	 * package name.
	 */
	public boolean isAppForeground(Context context){
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List <ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1); //取得最大数(今回は1個だけ)タスク情報を取得
        
        // The loop body runs once and acts as a block to break out of: each break falls through to
        // return false.
        do
        {
            //サイズチェック ※サイズが０だとtasks.get(0)でエラー
            if(tasks.size() <= 0)
                break;

            //パッケージ名が同じなら表示中
            ComponentName component = tasks.get(0).topActivity;
            if(packageName.equals(component.getPackageName()) == false)
                break;
            return true;        //アプリ稼動中

        }while(false);
        return false;
    }
	@Override
    public void onReceive(Context context, Intent intent) {
    	// A missing foregroundEnable extra reads as false, so such an alarm posts only while the
    	// app is not in front.
    	if ((intent.getBooleanExtra("foregroundEnable", false)) || (isAppForeground(context) == false)) {
    	    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	    NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
    	    // 通知をタップしたときの挙動を指定
    	    PendingIntent onTapPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, BootActivity.class), 0);
    	    // Both branches set the same tap intent. From Lollipop on, a full-screen intent
    	    // wrapping an empty Intent is added as well, with its high-priority flag on.
    	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    	        notification.setContentIntent(onTapPendingIntent);
    	        // 通知が表示されたときの挙動を指定
    	        notification.setFullScreenIntent(PendingIntent.getActivity(context, 0, new Intent(), 0), true);
    	    } else {
    	        notification.setContentIntent(onTapPendingIntent);
    	    }
    	    // A missing icon extra reads as 0.
    	    notification.setSmallIcon(intent.getIntExtra("icon",0));
    	    notification.setTicker(intent.getStringExtra("tickerText"));
    	    notification.setContentText(intent.getStringExtra("contentText"));
    	    notification.setContentTitle(intent.getStringExtra("contentTitle"));
    	    // The default empty file name skips this step. Any other text is parsed as a URI
    	    // string for the sound.
    	    if (!TextUtils.isEmpty(intent.getStringExtra("soundFile"))) {
    	        notification.setSound(Uri.parse(intent.getStringExtra("soundFile")));
    	    }
    	    // This is applied separately from the custom sound above, so both may be set on one
    	    // notification.
    	    if (intent.getBooleanExtra("soundDefault", false)) {
    	        notification.setDefaults(Notification.DEFAULT_SOUND);
    	    }
    	    // The notification is removed when the user taps it.
    	    notification.setAutoCancel(true);
    	    Notification n = notification.build();
    	    // Uses the id fixed at schedule time. Posting again with an id already shown replaces
    	    // that notification.
    	    manager.notify(intent.getIntExtra("notificationid", 0), n);
    	}
    }
}
