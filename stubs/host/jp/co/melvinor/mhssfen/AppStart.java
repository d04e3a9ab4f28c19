/*
 * After setup, the start loop idles and answers whichever comes first, a newly shown dialog or a
 * new permission request, until neither appears; only then does it hand over at most one started
 * service and one started activity.
 */
package jp.co.melvinor.mhssfen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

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
import java.util.Arrays;

/**
 * The app's start in its host. Robolectric plays Android's part: this launches the manifest's
 * launcher activity, answers the permission dialogs as a user would (OK, then grant), starts and
 * binds the download service when the app asks for it, starts the activities the app opens, and
 * prints what the screen shows. With -Dobb=present the expansion files are in place first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        if ("present".equals(System.getProperty("obb"))) {
            placeExpansionFile(true, R.integer.obb_main_version, R.integer.obb_main_size);
            placeExpansionFile(false, R.integer.obb_patch_version, R.integer.obb_patch_size);
        }
        // Android creates a bound service on demand; here it is ready before the app binds it.
        Intent serviceIntent = new Intent(app, MHSDownloaderService.class);
        Service service = Robolectric.buildService(MHSDownloaderService.class, serviceIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MHSDownloaderService.class), service.onBind(serviceIntent));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launching " + launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ShadowActivity screen = shadowOf(activity);
        AlertDialog shown = null;
        ShadowActivity.PermissionsRequest answered = null;
        while (true) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
                System.out.println("  user presses OK");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                continue;
            }
            ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
            if (request == null || request == answered) {
                break;
            }
            answered = request;
            System.out.println("Permission request: " + String.join(", ", request.requestedPermissions) + "; user grants");
            shadowOf(app).grantPermissions(request.requestedPermissions);
            answerPermissions(activity, request, PackageManager.PERMISSION_GRANTED);
        }

        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            System.out.println("Service started: " + started.getComponent().getClassName());
            // Android calls onStartCommand itself after a start request; here it is called once by
            // hand, with flags 0 and start id 1, and only for the first started intent.
            service.onStartCommand(started, 0, 1);
            idle();
        }
        TextView status = activity.findViewById(R.id.statusText);
        if (status != null) {
            System.out.println("Status text: " + status.getText());
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println("Activity started: " + next.getComponent().getClassName());
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            idle();
        }
    }

    /**
     * Hands the user's answer to every permission of the request back to the activity, on the
     * path Android takes, which also ends the activity's pending request.
     */
    public static void answerPermissions(Activity activity, ShadowActivity.PermissionsRequest request, int answer) {
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void placeExpansionFile(boolean main, int versionId, int sizeId) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
        dir.mkdirs();
        String name = Helpers.getExpansionAPKFileName(app, main, app.getResources().getInteger(versionId));
        try (RandomAccessFile file = new RandomAccessFile(new File(dir, name), "rw")) {
            file.setLength(app.getResources().getInteger(sizeId));
        }
    }
}
