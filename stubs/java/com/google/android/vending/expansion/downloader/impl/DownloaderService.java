// Stand-in for the expansion downloader library's download service: checks the network, asks the
// licence server stand-in (which refuses) and reports states to its client; it downloads nothing.
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;

public abstract class DownloaderService extends Service {
    private static final long RETRY_DELAY_MS = 30000;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case DownloaderServiceMarshaller.MSG_PAUSE: setState(7); break;
                case DownloaderServiceMarshaller.MSG_CONTINUE: check(); break;
                case DownloaderServiceMarshaller.MSG_SET_FLAGS: flags = m.arg1; break;
                case DownloaderServiceMarshaller.MSG_CLIENT_UPDATED:
                    client = m.replyTo;
                    setState(state);
                    break;
                default: break;
            }
        }
    });
    private Messenger client;
    private int state = 1;
    /** Download flags from the client (1: cellular allowed). */
    private int flags;
    private Parcelable pendingIntent;

    /** The app's licence public key. */
    public abstract String g();

    /** The licence check's salt. */
    public abstract byte[] h();

    /** Class name of the receiver the retry alarm goes to. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int startFlags, int startId) {
        if (intent != null) {
            pendingIntent = intent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT);
        }
        check();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /** Without a network: state 6 and a retry alarm; with one: state 2, then the licence check. */
    private void check() {
        NetworkInfo n = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (n == null || !n.isConnected()) {
            setState(6);
            Intent retry = new Intent().setClassName(this, getAlarmReceiverClassName())
                    .putExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT, pendingIntent);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + RETRY_DELAY_MS,
                    PendingIntent.getBroadcast(this, 0, retry, PendingIntent.FLAG_UPDATE_CURRENT));
            return;
        }
        setState(2);
        // A granted licence would lead on to the download, which this stand-in does not have.
        if (!LicenseChecker.check(g(), h())) {
            setState(15);
        }
    }

    /** Records the state and sends it to the client as a state-changed message. */
    private void setState(int s) {
        state = s;
        if (client != null) {
            try {
                client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE_CHANGED, s, 0));
            } catch (RemoteException e) {
                client = null;
            }
        }
    }
}
