package jp.co.melvinor.mhssfen;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Owns the game's MTFPGoogleSignIn and tells the engine of sign-in changes as "GameHelperEvent"
 * events with one int: 1 signed in, 2 signed out, 3 cancelled. The engine passes this helper as
 * the listener to signInSilently2 and beginUserInitiatedSignIn.
 */
public class GameHelper implements MTFPGoogleSignIn.SignInListener {
    private final MTFPGoogleSignIn signIn;

    /**
     * flags: 1 games scope, 8 saved-games (Drive app-data) scope.
     */
    public GameHelper(Activity activity, int flags) {
        signIn = new MTFPGoogleSignIn(activity, flags);
    }

    public MTFPGoogleSignIn getSignIn() {
        return signIn;
    }

    /**
     * actResp picks the message: 10002 sign-in failed, 10003 licence failed, 10004 app
     * misconfigured; anything else is an unknown error that shows errorCode.
     */
    public static void showFailureDialog(Activity activity, int actResp, int errorCode) {
        String message;
        switch (actResp) {
        case 10002:
            message = activity.getString(R.string.gamehelper_sign_in_failed);
            break;
        case 10003:
            message = activity.getString(R.string.gamehelper_license_failed);
            break;
        case 10004:
            message = activity.getString(R.string.gamehelper_app_misconfigured);
            break;
        default:
            message = activity.getString(R.string.gamehelper_unknown_error, errorCode);
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .create()
                .show();
    }

    @Override
    public void onSignedIn() {
        sendEvent(1);
    }

    @Override
    public void onSignedOut() {
        sendEvent(2);
    }

    @Override
    public void onCancelled() {
        sendEvent(3);
    }

    private void sendEvent(int change) {
        MTFPEvent event = new MTFPEvent("GameHelperEvent", 1);
        event.setParameter(0, event.new IntParameter(change));
        MTFPJNI.notifyEvent(event);
    }
}
