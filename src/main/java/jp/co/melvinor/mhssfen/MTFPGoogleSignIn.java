/*
 * Manages Google sign-in for Play Games and holds the clients built for the signed-in account. The
 * constructor builds a sign-in client whose scopes depend on flag bits. Sign-in runs silently
 * through signInSilently2, or through an activity started with request code 9003 by
 * beginUserInitiatedSignIn, whose result must be forwarded to onActivityResult. Success ends in
 * onConnected, which updates flags, tells the listener and builds snapshot, achievement and
 * real-time clients for the account. Failure and signOut2 end in resetClients, which nulls those
 * clients and reports sign-out.
 */
package jp.co.melvinor.mhssfen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class MTFPGoogleSignIn {
    /** Listener to notify of sign-in, sign-out and cancellation. */
    public interface SignInListener {
        public void onSignedIn();
        public void onSignedOut();
        public void onCancelled();
    }

    /** Whether the user cancelled sign-in. */
    boolean userCancelled = false;
    /** True if sign-in failed. */
    boolean signInFailed = false;
    /** Are we stopped at the moment? */
    boolean stopped = true;
    /** Configuration flags. */
    int flags = 0;
    /** Whether to show error dialogs or not. */
    boolean showErrorDialogs = true;
    /** Listener for the connection result. */
    SignInListener listener = null;
    /** Context. */
    Context appContext;
    /** Activity. */
    Activity activity;
    /** Signing object that allows the user to sign in. */
    private GoogleSignInClient signInClient;

    /** Account. */
    private GoogleSignInAccount account = null;

    /** Snapshots client. */
    private SnapshotsClient snapshotsClient = null;

    /** Achievements client. */
    private AchievementsClient achievementsClient = null;

    /** Real-time multiplayer client. */
    private RealTimeMultiplayerClient realTimeClient = null;

    /**
     * Read by isConnected and isSignedIn2; set by onConnected and cleared by resetClients and
     * signInSilently2.
     */
    private boolean signedIn = false;

    /** Last activity response code of a failed sign-in. */
    private int lastResponse = -100;
    /**
     * Status code of the last ApiException, back to -100 after a successful connection.
     */
    private int statusCode = -100;

    /** Are we in the process of connecting? */
    private boolean connecting = false;

    public boolean isSignedIn2() {
        return isConnected();
    }

    public SnapshotsClient getSnapshotsClient() {
        return snapshotsClient;
    }

    public AchievementsClient getAchievementsClient() {
        return achievementsClient;
    }

    /**
     * Null before the first sign-in and after resetClients.
     */
    public RealTimeMultiplayerClient getRealTimeMultiplayerClient() {
        return realTimeClient;
    }

    /**
     * Bit 1 of flags adds the games scope and bit 8 the Drive app-data scope; flags 9 adds both,
     * flags 0 keeps only the default games sign-in options.
     */
    public MTFPGoogleSignIn(Activity activity, int flags) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.flags = flags;

        GoogleSignInOptions.Builder builder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        if ((this.flags & 1) != 0) {
            builder.requestScopes(new Scope("https://www.googleapis.com/auth/games"));
        }
        if ((this.flags & 8) != 0) {
            builder.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"));
        }

        signInClient = GoogleSignIn.getClient(this.activity, builder.build());
    }

    /**
     * Clears the failure and connecting flags and notifies the listener before building clients.
     * Popups appear top-centred over the activity content view.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        log("onConnected(): connected to Google APIs");
        GamesClient gamesClient = Games.getGamesClient(activity, googleSignInAccount);
        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        gamesClient.setViewForPopups(activity.findViewById(android.R.id.content));
        signedIn = true;
        signInFailed = false;
        stopped = false;
        connecting = false;
        lastResponse = -100;
        statusCode = -100;

        if (listener != null) {
            listener.onSignedIn();
        }

        // Reference comparison: the same account object keeps the existing clients, while a new
        // object, even for the same user, rebuilds all three.
        if (account == googleSignInAccount) {
            return;
        }
        this.account = googleSignInAccount;

        this.snapshotsClient = Games.getSnapshotsClient(this.activity, googleSignInAccount);
        this.achievementsClient = Games.getAchievementsClient(this.activity, googleSignInAccount);
        this.realTimeClient = Games.getRealTimeMultiplayerClient(this.activity, googleSignInAccount);
    }


    /**
     * Other exception types leave statusCode at its previous value; the dialog with id 10002
     * appears only when both showErrorDialogs and the argument are true.
     */
    private void handleSignInError(Exception exception, boolean displayFailureDialog) {
        if (exception instanceof ApiException) {
            statusCode = ((ApiException) exception).getStatusCode();
        }

        signInFailed = true;
        if (showErrorDialogs && displayFailureDialog) {
            GameHelper.showFailureDialog(activity, 10002, statusCode);
        }
    }


    public boolean isConnected() {
        return signedIn;
    }

    /**
     * The account is kept, so getAccount still returns the last account after sign-out.
     */
    private void resetClients() {
        snapshotsClient = null;
        achievementsClient = null;
        realTimeClient = null;
        signedIn = false;
        connecting = false;
        if (listener != null) {
            listener.onSignedOut();
        }
    }

    /**
     * On a failed sign-in the listener hears onSignedOut from resetClients first, then onCancelled
     * if the user cancelled. lastResponse ends at -100 after a cancel, otherwise at the response
     * code.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        log("onActivityResult: req=" + requestCode + ", resp=" + ActivityResponseCodes.toText(responseCode));

        if (requestCode == 9003) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                resetClients();

                lastResponse = responseCode;
                handleSignInError(apiException, true);

                if (responseCode == Activity.RESULT_CANCELED) {
                    userCancelled = true;
                    if (listener != null) {
                        listener.onCancelled();
                    }
                    lastResponse = -100;
                } else {
                    lastResponse = responseCode;
                }
            }
        }

        // A 10001 response from the achievements screen is treated as a sign-out.
        if (requestCode == MTFPJNI.REQUEST_ACHIEVEMENTS && responseCode == 10001) {
            resetClients();
        }
    }



    /**
     * Rebinds to the restarted activity, because onStop nulls it.
     */
    public void onStart(Activity act) {
        log("onStart");
        this.activity = act;
        this.appContext = act.getApplicationContext();
    }




    void log(String message) {
        BuildModeLogger.verbose("MTFPGoogleSignIn","MTFPGoogleSignIn: " + message);
    }

    /**
     * Ignored while a sign-in is in progress. When already signed in, onConnected runs again with
     * the stored account, so the listener hears onSignedIn without the sign-in screen opening.
     */
    public void beginUserInitiatedSignIn(final SignInListener listener) {
        log("beginUserInitiatedSignIn: resetting attempt count.");

        if (isConnecting()) {
            log("beginUserInitiatedSignIn: isConnecing() = true.");
            return;
        }

        userCancelled = false;
        connecting = true;
        signInFailed = false;
        this.listener = listener;

        if (isConnected()) {
            log("beginUserInitiatedSignIn: isSignedIn() = true.");
            onConnected(account);
            return;
        }

        Intent intent = signInClient.getSignInIntent();

        if (intent == null) {
            log("beginUserInitiatedSignIn: getSignInIntent() = null");
            resetClients();
            return;
        }

        activity.startActivityForResult(intent, 9003);
    }

    /**
     * Only marks the stop; the clients and signed-in state are kept.
     */
    public void onStop(Activity act) {
        log("onStop");
        this.activity = null;
        stopped = true;
    }

    /**
     * Unlike beginUserInitiatedSignIn, this does not check isConnecting and clears signedIn first.
     * An already finished task is handled at once; otherwise the listener is tied to the activity
     * and is removed if that activity stops.
     */
    public void signInSilently2(final SignInListener listener) {
        log("signInSilently: resetting attempt count.");

        userCancelled = false;
        signedIn = false;
        connecting = true;
        signInFailed = false;
        this.listener = listener;

        Task<GoogleSignInAccount> task = signInClient.silentSignIn();

        if (task.isSuccessful()) {
            log("signInSilently(): already signIn");
            onConnected(task.getResult());
        } else {
            task.addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    try {
                        GoogleSignInAccount account = task.getResult(ApiException.class);

                        log("signInSilently(): success");
                        onConnected(account);
                    } catch (ApiException apiException) {
                        log("signInSilently(): failure" + apiException);
                        // A silent failure shows no dialog.
                        handleSignInError(apiException, false);
                        resetClients();
                    }
                }
            });
        }
    }


    public boolean wasUserCancelled() {
        return userCancelled;
    }

    public boolean hasSignInFailed() {
        return signInFailed;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Clients are reset whether or not the sign-out task succeeds.
     */
    public void signOut2() {
        log("Disconnecting client.");

        signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    log("signOut(): success");
                } else {
                    log("signOut() failed!" + task.getException());
                }

                resetClients();
            }
        });
    }

    public GoogleSignInAccount getAccount() {
        return account;
    }

    public int getStatusCode2() {
        return statusCode;
    }

    public int getLastResponse() {
        return lastResponse;
    }
}
