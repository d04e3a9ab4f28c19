/*
 * Robolectric tests of the expansion-file download flow. They cover MHSDownloaderActivity asking
 * for storage permissions with info and error dialogs, its check of existing expansion files,
 * starting and binding MHSDownloaderService, the status screen driven by downloader messages, its
 * buttons, and the retry alarm passing through MHSAlarmReceiver. Each test builds the service
 * first and registers its binder so the activity's bind reaches it, then launches the activity and
 * runs the main looper by hand after each step. The helpers wrap dialog lookup, permission answers
 * and checks of started intents.
 */
package jp.co.melvinor.mhssfen;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.google.android.vending.expansion.downloader.DownloaderClientMarshaller.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MHSDownloaderService service;
    private MHSDownloaderActivity act;
    private ShadowActivity.PermissionsRequest last;

    @Test
    public void writeThenReadPermissionWithDialogsAndDenial() {
        // A rationale is set only for read; the write info dialog still comes first, since nothing
        // is requested until it is clicked.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        launch();
        assertNull(shadowOf(act).getLastRequestedPermission());
        click(dialog(R.string.write_storage_permission_info_message), BUTTON_POSITIVE);
        // Write is requested with code 1 and read with code 2; a denial brings up the matching
        // error dialog.
        answer(WRITE_EXTERNAL_STORAGE, 1, PERMISSION_DENIED);
        // The negative button of the error dialog opens the app's settings page, and the write
        // info dialog then shows again.
        click(dialog(R.string.write_storage_permission_error_message), BUTTON_NEGATIVE);
        assertAppSettingsOpened();
        click(dialog(R.string.write_storage_permission_info_message), BUTTON_POSITIVE);
        answer(WRITE_EXTERNAL_STORAGE, 1, PERMISSION_GRANTED);
        click(dialog(R.string.read_storage_permission_info_message), BUTTON_POSITIVE);
        answer(READ_EXTERNAL_STORAGE, 2, PERMISSION_DENIED);
        // Here the positive button of the read error dialog leads back to the read info dialog
        // rather than to settings.
        click(dialog(R.string.read_storage_permission_error_message), BUTTON_POSITIVE);
        click(dialog(R.string.read_storage_permission_info_message), BUTTON_POSITIVE);
        answer(READ_EXTERNAL_STORAGE, 2, PERMISSION_GRANTED);
        assertServiceStarted();
    }

    @Test
    public void readAskedWithoutDialogWhenNoRationale() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        launch();
        // Without a rationale for read, the read permission is requested at once with no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        answer(READ_EXTERNAL_STORAGE, 2, PERMISSION_DENIED);
        click(dialog(R.string.read_storage_permission_error_message), BUTTON_NEGATIVE);
        assertAppSettingsOpened();
        // After the settings page, a fresh read request must be made; answer rejects the earlier
        // request object.
        answer(READ_EXTERNAL_STORAGE, 2, PERMISSION_GRANTED);
        assertServiceStarted();
    }

    @Test
    public void expansionFilesPresentStartBoot() throws Exception {
        // A main file of 1024 bytes and a patch file of 512, both for version 1, count as present,
        // so BootActivity starts and no service does.
        obb(true, 1024);
        obb(false, 512);
        start();
        assertStarted(BootActivity.class);
        assertTrue(act.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void wrongSizeFileDeletedAndDownloadStarted() throws Exception {
        // A main file of 1000 bytes does not match, so it is deleted while the patch file stays,
        // and the download service starts instead of the game.
        File main = obb(true, 1000), patch = obb(false, 512);
        start();
        assertFalse(main.exists());
        assertTrue(patch.exists());
        assertServiceStarted();
        assertNull(nextActivity());
    }

    @Test
    public void serviceStartedAndBoundShowsUnlicensed() {
        start();
        // One bound connection shows that the activity bound to the service registered in launch.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(app.getString(R.string.state_idle), text(R.id.statusText));
        // Running the started command ends in the unlicensed failure state, which hides the
        // dashboard and labels the button Resume.
        runService(assertServiceStarted());
        assertEquals(app.getString(R.string.state_failed_unlicensed), text(R.id.statusText));
        assertEquals(View.GONE, act.findViewById(R.id.downloaderDashboard).getVisibility());
        assertEquals("Resume", text(R.id.pauseButton));
    }

    @Test
    public void statesAndProgressChangeScreen() {
        start();
        ProgressBar bar = act.findViewById(R.id.progressBar);
        // arg1 is the downloader state; these assertions tie 4 to downloading, 9 to paused with
        // Wi-Fi disabled, 13 to a dashboard with an indeterminate bar, and 5 to starting
        // BootActivity.
        send(MSG_STATE_CHANGED, 4, null);
        assertEquals(app.getString(R.string.state_downloading), text(R.id.statusText));
        assertScreen(View.VISIBLE, View.GONE, "Pause");
        assertFalse(bar.isIndeterminate());
        // A total of 3 GiB with half done, 65000 ms left and speed 2.56 bytes per ms gives 50%,
        // 1536.00MB of 3072.00MB, 2560 B/s shown as 2.50 KB/s, 0:01:05 remaining, and a bar max of
        // 12582912, which is the byte count shifted right by 8.
        send(MSG_PROGRESS, 0, new DownloadProgressInfo(3L << 30, 3L << 29, 65000, 2.56f));
        assertEquals("50%", text(R.id.progressAsPercentage));
        assertEquals("1536.00MB / 3072.00MB", text(R.id.progressAsFraction));
        assertEquals("2.50 KB/s", text(R.id.progressAverageSpeed));
        assertEquals("Time remaining: 0:01:05", text(R.id.progressTimeRemaining));
        assertEquals(12582912, bar.getMax());
        assertEquals(6291456, bar.getProgress());
        send(MSG_STATE_CHANGED, 9, null);
        assertEquals(app.getString(R.string.state_paused_wifi_disabled), text(R.id.statusText));
        assertScreen(View.GONE, View.VISIBLE, "Resume");
        send(MSG_STATE_CHANGED, 13, null);
        assertScreen(View.VISIBLE, View.GONE, "Resume");
        assertTrue(bar.isIndeterminate());
        assertFalse(act.isFinishing());
        send(MSG_STATE_CHANGED, 5, null);
        assertStarted(BootActivity.class);
        assertTrue(act.isFinishing());
    }

    @Test
    public void buttonsReachServiceAndSettings() {
        start();
        assertEquals("Pause", text(R.id.pauseButton));
        // The pause click goes through the bound service and returns as the paused-by-request
        // state; the second click resumes, which ends unlicensed again.
        act.findViewById(R.id.pauseButton).performClick();
        idle();
        assertEquals(app.getString(R.string.state_paused_by_request), text(R.id.statusText));
        assertEquals("Resume", text(R.id.pauseButton));
        act.findViewById(R.id.pauseButton).performClick();
        idle();
        assertEquals(app.getString(R.string.state_failed_unlicensed), text(R.id.statusText));
        // After state 8, tapping resume over cellular hides the approval panel and leaves the
        // service's flags at 1.
        send(MSG_STATE_CHANGED, 8, null);
        act.findViewById(R.id.resumeOverCellular).performClick();
        assertEquals(View.GONE, act.findViewById(R.id.approveCellular).getVisibility());
        idle();
        assertEquals(1, (int) ReflectionHelpers.getField(service, "flags"));
        act.findViewById(R.id.wifiSettingsButton).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void noNetworkAlarmRestartsServiceThroughReceiver() {
        // With no active network, the service stops in the network-unavailable state and schedules
        // a retry alarm whose broadcast targets MHSAlarmReceiver.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        Intent started = assertServiceStarted();
        runService(started);
        assertEquals(app.getString(R.string.state_paused_network_unavailable), text(R.id.statusText));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MHSAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        shadowOf(app).clearStartedServices();
        // Delivering that broadcast by hand must start the service again with the same
        // PendingIntent extra as the first start.
        new MHSAlarmReceiver().onReceive(app, fired);
        assertSame(started.getParcelableExtra(EXTRA_PENDING_INTENT),
                assertServiceStarted().getParcelableExtra(EXTRA_PENDING_INTENT));
    }

    /** Launches the launcher activity; the download service is ready to bind as Android would create it. */
    private void launch() {
        Intent si = new Intent(app, MHSDownloaderService.class);
        service = Robolectric.buildService(MHSDownloaderService.class, si).create().get();
        // Registers the real service's binder so the activity's bindService connects to this
        // service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MHSDownloaderService.class), service.onBind(si));
        act = Robolectric.buildActivity(MHSDownloaderActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle();
    }

    private void start() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        launch();
    }

    private void runService(Intent started) {
        // Start id 1 with no flags, as a first delivery.
        service.onStartCommand(started, 0, 1);
        idle();
    }

    /**
     * Posts straight to the messenger of the activity's downloaderClient stub, in place of the
     * service, then runs the looper so the screen updates.
     */
    private void send(int what, int arg1, Object obj) {
        try {
            ((IStub) ReflectionHelpers.getField(act, "downloaderClient")).getMessenger().send(Message.obtain(null, what, arg1, 0, obj));
        } catch (Exception e) {
            // Wrapped so that a failed send fails the test without each test declaring a checked
            // exception.
            throw new AssertionError(e);
        }
        idle();
    }

    private AlertDialog dialog(int message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(app.getString(message), shadowOf(d).getMessage().toString());
        return d;
    }

    private void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    /** The user answers a new request for perm with code, delivered as Android does. */
    private void answer(String perm, int code, int result) {
        ShadowActivity.PermissionsRequest r = shadowOf(act).getLastRequestedPermission();
        assertNotSame(last, r);
        assertArrayEquals(new String[] {perm}, r.requestedPermissions);
        assertEquals(code, r.requestCode);
        last = r;
        if (result == PERMISSION_GRANTED) {
            // Granting before the result is delivered makes the activity's later permission checks
            // see the new state.
            shadowOf(app).grantPermissions(perm);
        }
        AppStart.answerPermissions(act, r, result);
        idle();
    }

    private void assertAppSettingsOpened() {
        Intent i = nextActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:jp.co.melvinor.mhssfen", i.getDataString());
    }

    /** The next activity started, passing over the permission requests. */
    private Intent nextActivity() {
        Intent i;
        do {
            i = shadowOf(app).getNextStartedActivity();
        } while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        return i;
    }

    private Intent assertServiceStarted() {
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(MHSDownloaderService.class.getName(), i.getComponent().getClassName());
        // Each start must carry the PendingIntent that the alarm receiver later passes on.
        assertNotNull(i.getParcelableExtra(EXTRA_PENDING_INTENT));
        return i;
    }

    private void assertStarted(Class<?> c) {
        assertEquals(c.getName(), nextActivity().getComponent().getClassName());
    }

    private void assertScreen(int dashboard, int cellular, String label) {
        assertEquals(dashboard, act.findViewById(R.id.downloaderDashboard).getVisibility());
        assertEquals(cellular, act.findViewById(R.id.approveCellular).getVisibility());
        assertEquals(label, text(R.id.pauseButton));
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private File obb(boolean main, int size) throws Exception {
        // Builds the path under external storage at Android/obb/<package>/ with the file name that
        // Helpers gives for version 1.
        File f = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + app.getPackageName() + "/" + Helpers.getExpansionAPKFileName(app, main, 1));
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            // setLength gives the file exactly size bytes without writing any content.
            r.setLength(size);
        }
        return f;
    }

    private void idle() {
        // Runs everything queued on the main looper; steps that post work need this before their
        // results are asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
