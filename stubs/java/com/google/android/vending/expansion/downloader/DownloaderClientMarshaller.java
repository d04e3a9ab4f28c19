// Stand-in for the expansion downloader library: starts the download service and connects a client to it.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    /** Message codes the client stub handles. arg1: the new state. */
    public static final int MSG_STATE_CHANGED = 10;
    /** obj: a DownloadProgressInfo. */
    public static final int MSG_PROGRESS = 11;
    /** Extra holding the PendingIntent that reopens the download screen. */
    public static final String EXTRA_PENDING_INTENT = "EPI";

    /** A stub whose Messenger calls client on the main looper; it binds to serviceClass. */
    public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass) {
        return new Stub(client, serviceClass);
    }

    /**
     * Starts the service with the pending intent and returns non-zero while a download is
     * required. No licence is ever granted here, so it is always required.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent pendingIntent,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, pendingIntent));
        return 1;
    }

    private static class Stub extends Handler implements IStub, ServiceConnection {
        private final IDownloaderClient client;
        private final Class<?> serviceClass;
        private final Messenger messenger = new Messenger(this);
        private boolean bound;

        Stub(IDownloaderClient client, Class<?> serviceClass) {
            super(Looper.getMainLooper());
            this.client = client;
            this.serviceClass = serviceClass;
        }

        @Override
        public void handleMessage(Message m) {
            if (m.what == MSG_STATE_CHANGED) {
                client.onDownloadStateChanged(m.arg1);
            } else if (m.what == MSG_PROGRESS) {
                client.onDownloadProgress((DownloadProgressInfo) m.obj);
            }
        }

        public void onServiceConnected(ComponentName name, IBinder binder) {
            client.onServiceConnected(new Messenger(binder));
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        public boolean isConnected() {
            return bound;
        }

        public void connect(Context c) {
            bound = c.bindService(new Intent(c, serviceClass), this, Context.BIND_AUTO_CREATE);
        }

        public Messenger getMessenger() {
            return messenger;
        }

        public void disconnect(Context c) {
            if (bound) {
                c.unbindService(this);
                bound = false;
            }
        }
    }
}
