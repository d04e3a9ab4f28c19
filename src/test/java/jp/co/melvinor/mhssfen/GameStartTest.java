/*
 * Robolectric tests of the game side once BootActivity runs. They cover MTFPActivity wiring its
 * parts to one sign-in object and adding the QR view after layout, screen orientation, local
 * notifications scheduled through MTFPPushService, GameHelper's failure dialog, the save client's
 * dialogs that the engine polls through fields, the MTFPUtils device helpers, and logging gated by
 * build mode. Native events go to ShadowMTFPJNI, whose list is cleared before each test, and build
 * mode is put back to master after each test. The engine's calls are imitated with reflection and
 * direct UTF-8 ByteBuffers.
 */
package jp.co.melvinor.mhssfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Display;
import android.view.InputDevice;
import android.view.Surface;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Game start (BootActivity), local notification, failure and save dialogs, device utilities, logging. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BootActivity boot;

    @Before
    public void setUp() {
        ShadowMTFPJNI.events.clear();
        // setup takes the activity through create, start and resume; the idle that follows runs
        // the posted QR view creation, so qrCodeView is set when the tests read it.
        boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        idle();
    }

    @After
    public void restoreBuildMode() {
        // Puts back master on and develop off after buildModeGatesLogging has changed both.
        MtBuildMode.setBuildMaster(true);
        MtBuildMode.setBuildDevelop(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootCreatesAndWiresParts() {
        MTFPGoogleSignIn signIn = boot.gameHelper.getSignIn();
        assertTrue(signIn != null);
        // Each of the three parts keeps the helper's sign-in object under its own field name; the
        // save client's field is mSignIn.
        assertSame(signIn, ReflectionHelpers.getField(boot.achievement, "signIn"));
        assertSame(signIn, ReflectionHelpers.getField(boot.googlePlayRTM, "signIn"));
        assertSame(signIn, ReflectionHelpers.getField(boot.saveGameClient, "mSignIn"));
        View content = boot.findViewById(android.R.id.content);
        assertSame(content, boot.gameView.getParent());
        ViewParent p = boot.qrCodeView.getParent();
        // The QR view may sit inside wrappers that addContentView adds, so the walk climbs until
        // it meets the content view.
        while (p != null && p != content) {
            p = p.getParent();
        }
        assertSame(content, p);
        View g = boot.gameView;
        // The QR view's scale is the smaller of the two ratios against 1136 by 640; for example, a
        // 2272 by 960 view gives min(2, 1.5) = 1.5.
        float scale = Math.min(g.getWidth() / 1136f, g.getHeight() / 640f);
        assertTrue(scale > 0);
        assertEquals(scale, (float) ReflectionHelpers.getField(boot.qrCodeView, "scale"), 1e-6f);
        assertEquals(g.getWidth(), boot.qrCodeView.getWidth());
        assertEquals(g.getHeight(), boot.qrCodeView.getHeight());
    }

    @Test
    public void orientationFollowsDisplayRotation() {
        Display display = boot.getWindowManager().getDefaultDisplay();
        // Only ROTATION_270 maps to right landscape; ROTATION_90 shows that another rotation falls
        // to left.
        shadowOf(display).setRotation(Surface.ROTATION_270);
        assertEquals(MTFPJNI.DeviceLandscapeRight, boot.getScreenOrientation());
        shadowOf(display).setRotation(Surface.ROTATION_90);
        assertEquals(MTFPJNI.DeviceLandscapeLeft, boot.getScreenOrientation());
    }

    /** Schedules a notification as the engine does and returns the broadcast its alarm would send. */
    private Intent schedule(boolean foregroundEnable) {
        MTFPNotificationData data = new MTFPNotificationData();
        // The delay is in milliseconds: the alarm must trigger 60000 ms after now, with one second
        // of slack for the time spent scheduling.
        data.setDelay(60000);
        data.setTitle("Title");
        data.setText("Text");
        data.setTicker("Ticker");
        data.setIcon(android.R.drawable.star_on);
        data.setSoundFile("file:///sdcard/bell.ogg");
        // Both a sound file and the default sound are set; the posted notification must carry the
        // file URI and the DEFAULT_SOUND flag together.
        data.setSoundDefault();
        data.setForegroundEnable(foregroundEnable);
        long now = System.currentTimeMillis();
        MTFPPushService.scheduleNotification(app, data);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(now + 60000, alarm.triggerAtTime, 1000);
        // The saved intent is the broadcast the alarm would send, which the tests hand to
        // onReceive themselves.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void alarmPostsNotificationThatOpensBoot() throws Exception {
        Intent fired = schedule(false);
        new MTFPPushService().onReceive(app, fired);
        // The notification id travels in the broadcast's notificationid extra; -1 is only the
        // fallback when it is absent.
        Notification n = shadowOf(notifications()).getNotification(fired.getIntExtra("notificationid", -1));
        assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Ticker", n.tickerText.toString());
        assertEquals(android.R.drawable.star_on, n.getSmallIcon().getResId());
        assertEquals(Uri.parse("file:///sdcard/bell.ogg"), n.sound);
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Sending the content intent must start BootActivity, the activity a tapped notification
        // opens.
        n.contentIntent.send();
        assertEquals(BootActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationInFrontOnlyWhenForegroundEnabled() {
        // Makes BootActivity the top activity of the running task, so the game counts as in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, BootActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        new MTFPPushService().onReceive(app, schedule(false));
        // With the game in front, a notification is posted only when foregroundEnable was set.
        assertEquals(0, shadowOf(notifications()).size());
        new MTFPPushService().onReceive(app, schedule(true));
        assertEquals(1, shadowOf(notifications()).size());
    }

    private String failureMessage(int actResp) {
        GameHelper.showFailureDialog(boot, actResp, 42);
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void failureDialogMessageFollowsResponse() {
        assertEquals(boot.getString(R.string.gamehelper_sign_in_failed), failureMessage(10002));
        assertEquals(boot.getString(R.string.gamehelper_license_failed), failureMessage(10003));
        assertEquals(boot.getString(R.string.gamehelper_app_misconfigured), failureMessage(10004));
        // 10001 is none of the three named cases, so the unknown-error text shows the errorCode 42
        // that failureMessage passes.
        assertEquals("An unknown error occurred (42).", failureMessage(10001));
    }

    private static ByteBuffer utf8(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // The buffer is direct and flipped, so the bytes from position 0 up to the limit are
        // exactly the string.
        return ByteBuffer.allocateDirect(b.length).put(b).flip();
    }

    private static ClassParameter<Object> t(String s) {
        // Typed as Object so that reflection finds the save client's method by its declared
        // parameter type.
        return ClassParameter.from(Object.class, utf8(s));
    }

    private static ClassParameter<Object[]> ts(String... s) {
        ByteBuffer[] b = new ByteBuffer[s.length];
        for (int i = 0; i < s.length; i++) {
            b[i] = utf8(s[i]);
        }
        return ClassParameter.from(Object[].class, b);
    }

    /** Calls a dialog method on the save client as the engine does; returns the dialog shown. */
    private AlertDialog engineShows(String method, ClassParameter<?>... args) {
        ReflectionHelpers.callInstanceMethod(boot.saveGameClient, method, args);
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private Object polled(String field) {
        return ReflectionHelpers.getField(boot.saveGameClient, field);
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    private static void assertTexts(AlertDialog d, String title, String message, String positive) {
        assertEquals(title, shadowOf(d).getTitle().toString());
        assertEquals(message, String.valueOf(shadowOf(d).getMessage()));
        assertEquals(positive, d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void confirmAndInfoDialogsSetPolledFlags() {
        // A title outside ASCII checks that the UTF-8 bytes come through intact.
        String save = "\u30bb\u30fc\u30d6";
        // Both answers are tried; each press must set the dismissed flag and record true only for
        // the positive button.
        for (boolean yes : new boolean[] {false, true}) {
            AlertDialog d = engineShows("showConfirmDialog", t("Overwrite?"), t(save), t("Yes"), t("No"));
            assertTexts(d, save, "Overwrite?", "Yes");
            assertEquals("No", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            // Showing a dialog resets its dismissed flag, as the second pass proves after the
            // first left it true.
            assertEquals(false, polled("mIsDissmissedConfirmDialog"));
            press(d, yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
            assertEquals(true, polled("mIsDissmissedConfirmDialog"));
            assertEquals(yes, polled("mConfirmedResult"));
        }
        AlertDialog d = engineShows("showInfoDialog", t("Saved."), t("Info"), t("OK"));
        assertTexts(d, "Info", "Saved.", "OK");
        assertEquals(false, polled("mIsDissmissedInfoDialog"));
        // Back neither closes the info dialog nor sets its flag; only the button does.
        d.onBackPressed();
        idle();
        assertTrue(d.isShowing());
        assertEquals(false, polled("mIsDissmissedInfoDialog"));
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(true, polled("mIsDissmissedInfoDialog"));
    }

    @Test
    public void listSelectAndProgressDialogs() {
        AlertDialog d = engineShows("showListViewDialog", t("Slots"), t("Close"), ts("Slot 1", "Slot 2"), ts("empty", "Lv 3"));
        assertTexts(d, "Slots", "", "Close");
        ListView list = (ListView) shadowOf(d).getView();
        // Row 1 pairs the second title with the second detail, so the two arrays are matched by
        // index.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Slot 2", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Lv 3", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // -1 means nothing has been chosen yet; clicking row 1 records its index.
        assertEquals(-1, polled("mListViewSelectedNum"));
        shadowOf(list).performItemClick(1);
        assertEquals(1, polled("mListViewSelectedNum"));
        assertEquals(false, polled("mIsDissmissedListViewDialog"));
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(true, polled("mIsDissmissedListViewDialog"));

        d = engineShows("showSelectDialog", t("Mode"), t("OK"), ts("Easy", "Hard"));
        assertTexts(d, "Mode", "", "OK");
        assertEquals("[Easy, Hard]", Arrays.toString(shadowOf(d).getItems()));
        assertEquals(-1, polled("mSelectedNum"));
        shadowOf(d).clickOnItem(1);
        assertEquals(1, polled("mSelectedNum"));
        assertEquals(false, polled("mIsDissmissedSelectDialog"));
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(true, polled("mIsDissmissedSelectDialog"));

        d = engineShows("showProgressDialogBinding", t("Now saving"));
        assertEquals("Now saving", shadowOf(d).getMessage().toString());
        // A second call reuses the same dialog and only replaces its message.
        assertSame(d, engineShows("showProgressDialogBinding", t("Now loading")));
        assertEquals("Now loading", shadowOf(d).getMessage().toString());
    }

    private static InputDevice device(int id, String name, int sources) {
        return InputDeviceBuilder.newBuilder().setId(id).setName(name).setSources(sources).build();
    }

    @Test
    public void gamePadsAndInputDevices() {
        InputManager input = app.getSystemService(InputManager.class);
        // Only device 7 has both gamepad and joystick sources, and only it is reported as a
        // UtilEnumInputDevice event with its id and name; 8 and 9 each lack one of the two.
        shadowOf(input).addInputDevice(device(7, "Pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK));
        shadowOf(input).addInputDevice(device(8, "Keys", InputDevice.SOURCE_GAMEPAD));
        shadowOf(input).addInputDevice(device(9, "Stick", InputDevice.SOURCE_JOYSTICK));
        MTFPUtils.enumGamePadDevice();
        List<List<Object>> pads = new ArrayList<>();
        for (MTFPEvent e : ShadowMTFPJNI.events) {
            if (e.name.equals("UtilEnumInputDevice")) {
                pads.add(ShadowMTFPJNI.values(e));
            }
        }
        assertEquals(Collections.singletonList(Arrays.asList(7, "Pad")), pads);
        assertEquals("Keys", MTFPUtils.getInputDeviceName(8));
        assertTrue(MTFPUtils.isInputDeviceAvailable(9));
        // An unknown id gives a null name and counts as not available.
        assertNull(MTFPUtils.getInputDeviceName(4242));
        assertFalse(MTFPUtils.isInputDeviceAvailable(4242));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void directoriesMemoryTextStorageVisibility() {
        String dir = new File(app.getFilesDir(), "save").getPath();
        // createDir makes one level only: a path with missing parents fails, and an existing
        // directory returns false.
        assertFalse(MTFPUtils.createDir(dir + "/a/b"));
        assertTrue(MTFPUtils.createDir(dir));
        assertFalse(MTFPUtils.createDir(dir));
        // createDirRecursive builds the parents as well, and also returns false when the directory
        // already exists.
        assertTrue(MTFPUtils.createDirRecursive(dir + "/a/b"));
        assertTrue(new File(dir, "a/b").isDirectory());
        assertFalse(MTFPUtils.createDirRecursive(dir + "/a/b"));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        shadowOf((ActivityManager) boot.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The result is the availMem of the system's MemoryInfo.
        assertEquals(123456789L, MTFPUtils.getAvailMemory(boot));

        Rect bounds = new Rect();
        // NATIVE graphics mode measures the text for real, so the bounds come out non-empty.
        MTFPUtils.getTextBounds(bounds, "Score 100", "sans-serif", 32);
        assertTrue(bounds.width() > 0 && bounds.height() > 0);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(MTFPUtils.isExternalStorageMounted());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(MTFPUtils.isExternalStorageMounted());

        // false gives INVISIBLE rather than GONE; the idle lets any posted change run before the
        // check.
        MTFPUtils.setViewVisibility(boot, boot.gameView, false);
        idle();
        assertEquals(View.INVISIBLE, boot.gameView.getVisibility());
        MTFPUtils.setViewVisibility(boot, boot.gameView, true);
        idle();
        assertEquals(View.VISIBLE, boot.gameView.getVisibility());
    }

    /** Logs each level once and with null; returns the messages that printed, in order. */
    private static String logged() {
        ShadowLog.clear();
        for (String m : new String[] {null, "x"}) {
            // The null pass logs nothing, as each expected string holds each letter at most once.
            BuildModeLogger.verbose("T", m == null ? null : "v");
            BuildModeLogger.warning("T", m == null ? null : "w");
            BuildModeLogger.error("T", m == null ? null : "e");
            BuildModeLogger.info("T", m == null ? null : "i");
            // NoOpLogger's n appears in none of the expected strings, whatever the build mode.
            NoOpLogger.verbose("T", "n");
            NoOpLogger.warning("T", "n");
            NoOpLogger.error("T", "n");
        }
        StringBuilder s = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            s.append(item.msg);
        }
        return s.toString();
    }

    @Test
    public void buildModeGatesLogging() {
        // In order: master without develop logs nothing, master with develop logs verbose and
        // warning, neither flag logs error and info, and develop without master logs all four.
        String[] expected = {"", "vw", "ei", "vwei"};
        for (int i = 0; i < 4; i++) {
            MtBuildMode.setBuildMaster(i < 2);
            MtBuildMode.setBuildDevelop(i % 2 == 1);
            assertEquals(expected[i], logged());
        }
    }
}
