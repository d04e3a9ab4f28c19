/*
 * Handles the broadcast the downloader's retry alarm sends. It takes the PendingIntent that
 * broadcast carried and hands it, with MHSDownloaderService, to the downloader library, which
 * starts the service only while a download is still required.
 */
package jp.co.melvinor.mhssfen;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Receives the downloader's retry alarm and starts MHSDownloaderService again while a download is
 * still required.
 */
public class MHSAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
                    (PendingIntent) intent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT),
                    MHSDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
