/*
 * Drives the sign-in, achievement, saved-game, snapshot and real-time multiplayer code of
 * BootActivity under Robolectric, and checks both return values and the events handed to the
 * engine. Each test boots one or more BootActivity instances and starts an operation. It then runs
 * the main looper with idle() so queued results are delivered, drains the recorded events with
 * ev() and compares their text. Anything reported later, such as an event or the waiting flag, is
 * only checked after idle(). A sign-in outlives its activity within a test, so a later boot can
 * sign in silently, and two activities can meet on one saved slot or one room.
 */
package jp.co.melvinor.mhssfen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /**
     * Distinct payloads of 3, 2 and 1 bytes, so a buffer's content shows which write it came from.
     */
    private static final byte[] A = {1, 2, 3}, B = {4, 5}, C = {6};

    @Before
    public void clear() {
        // Runs before every test. ev() reports everything recorded since the last clear, so
        // without the clear an earlier test's events would show up in the next test's first ev().
        // The static Games.reset() is called first, ahead of any boot.
        Games.reset();
        ShadowMTFPJNI.events.clear();
    }

    private static BootActivity boot() {
        // setup() takes the activity through create, start and resume, so the tests can read its
        // gameHelper, achievement, saveGameClient and googlePlayRTM fields straight after.
        return Robolectric.buildActivity(BootActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper. Sign-in answers, achievement events and
        // saved-game completions only arrive once this has run, as isWaiting turning true only
        // after it in savedGames shows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine's events since the last call, as name + values. */
    private static String ev() {
        // Each event prints as its name followed by ShadowMTFPJNI.values(e), giving strings such
        // as GameHelperEvent[2]. Because the list is cleared afterwards, a second call in a row
        // gives [].
        List<String> list = new ArrayList<>();
        for (MTFPEvent e : ShadowMTFPJNI.events) {
            list.add(e.name + ShadowMTFPJNI.values(e));
        }
        ShadowMTFPJNI.events.clear();
        return list.toString();
    }

    /** User-initiated sign-in as the engine starts it, answered as Android would. */
    private static void answer(BootActivity activity, int result, String account) {
        activity.gameHelper.getSignIn().beginUserInitiatedSignIn(activity.gameHelper);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in screen must have been started with request code 9003, which receiveResult
        // hands back to the activity's result handler together with the answer.
        assertEquals(9003, started.requestCode);
        // A null account sends no data Intent at all, which is how the tests give a cancelled or
        // empty answer; otherwise the account name goes in under the EXTRA_ACCOUNT_NAME key.
        shadowOf(activity).receiveResult(started.intent, result,
                account == null ? null : new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, account));
        idle();
    }

    private static BootActivity signedIn(String account) {
        BootActivity activity = boot();
        answer(activity, Activity.RESULT_OK, account);
        // Drops the sign-in's own events, so the caller's first ev() shows only what the caller
        // caused.
        ev();
        return activity;
    }

    private static byte[] bytes(MTFPSaveGameClient client, String field) {
        // duplicate() shares the bytes but has its own position and limit, so the flip below
        // leaves the client's buffer untouched. The helper expects the field to be in write
        // position: with three bytes put, position 3 flips to limit 3 and position 0, so
        // remaining() is 3.
        ByteBuffer buffer = ((ByteBuffer) ReflectionHelpers.getField(client, field)).duplicate();
        buffer.flip();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    private static void write(MTFPSaveGameClient client, byte[] data) {
        // Always slot 1. A true return only means the write was accepted; it completes after
        // idle().
        assertTrue(client.writeSavedGames(1, ByteBuffer.wrap(data)));
    }

    /** Reads slot 1 and expects that status. */
    private static void read(MTFPSaveGameClient client, int status) {
        // The read must not start while a write is still pending, since it is then refused, as
        // savedGamesRefusedAndMissing shows.
        assertTrue(client.readSavedGames(1));
        idle();
        assertEquals(status, client.getStatusCode());
    }

    @Test
    public void signIn() {
        BootActivity activity = boot();
        MTFPGoogleSignIn signIn = activity.gameHelper.getSignIn();
        // Nothing has signed in yet, so the silent attempt is expected to fail with status 4 and a
        // single event 2.
        signIn.signInSilently2(activity.gameHelper);
        idle();
        assertFalse(signIn.isSignedIn2());
        assertTrue(signIn.hasSignInFailed());
        assertEquals(4, signIn.getStatusCode2());
        assertEquals("[GameHelperEvent[2]]", ev());

        // The user sign-in then succeeds with event 1, reports the account's e-mail and makes the
        // snapshots, achievements and real-time multiplayer clients available.
        answer(activity, Activity.RESULT_OK, "ann@example.com");
        assertTrue(signIn.isSignedIn2());
        assertEquals("ann@example.com", signIn.getAccount().getEmail());
        assertNotNull(signIn.getSnapshotsClient());
        assertNotNull(signIn.getAchievementsClient());
        assertNotNull(signIn.getRealTimeMultiplayerClient());
        assertEquals("[GameHelperEvent[1]]", ev());

        // the sign-in is remembered: a later silent sign-in of a new start succeeds
        BootActivity again = boot();
        again.gameHelper.getSignIn().signInSilently2(again.gameHelper);
        idle();
        assertTrue(again.gameHelper.getSignIn().isSignedIn2());
        assertEquals("[GameHelperEvent[1]]", ev());
    }

    @Test
    public void cancelledSignIn() {
        BootActivity activity = boot();
        MTFPGoogleSignIn signIn = activity.gameHelper.getSignIn();
        // A cancel is expected to set status 12501 and last response -100, to raise event 2 and
        // then event 3, and to show an alert holding the sign-in failed string.
        answer(activity, Activity.RESULT_CANCELED, null);
        assertFalse(signIn.isSignedIn2());
        assertTrue(signIn.wasUserCancelled());
        assertTrue(signIn.hasSignInFailed());
        assertEquals(12501, signIn.getStatusCode2());
        assertEquals(-100, signIn.getLastResponse());
        assertEquals("[GameHelperEvent[2], GameHelperEvent[3]]", ev());
        assertEquals(activity.getString(R.string.gamehelper_sign_in_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // an answer without an account that is not a cancel keeps its response code
        answer(activity, Activity.RESULT_OK, null);
        // Answering again clears the cancel flag, and only event 2 follows, without the event 3
        // that the cancel raised.
        assertFalse(signIn.wasUserCancelled());
        assertEquals(Activity.RESULT_OK, signIn.getLastResponse());
        assertEquals("[GameHelperEvent[2]]", ev());
    }

    @Test
    public void signOut() {
        BootActivity activity = signedIn("ann@example.com");
        MTFPGoogleSignIn signIn = activity.gameHelper.getSignIn();
        // Signing out sets the snapshots client to null and raises event 2. The silent attempt
        // that follows fails with status 4, so the earlier sign-in is no longer remembered.
        signIn.signOut2();
        idle();
        assertFalse(signIn.isSignedIn2());
        assertNull(signIn.getSnapshotsClient());
        assertEquals("[GameHelperEvent[2]]", ev());

        signIn.signInSilently2(activity.gameHelper);
        idle();
        assertFalse(signIn.isSignedIn2());
        assertEquals(4, signIn.getStatusCode2());
    }

    @Test
    public void achievements() {
        MTFPAchievement achievement = signedIn("ann@example.com").achievement;
        // getAchievement answers 0 at once and delivers its result later as event 4 with the
        // unlocked flag, here false.
        assertEquals(0, achievement.getAchievement("ach_collector"));
        idle();
        assertEquals("[MTFPAchievementEvent[4, false]]", ev());
        // Unlocking also answers 0 at once, and event 2 with 0 follows after idle().
        assertEquals(0, achievement.unlockAchievement("ach_collector"));
        idle();
        assertEquals("[MTFPAchievementEvent[2, 0]]", ev());
        // the cached list takes the new state; each lookup answers for its own id, though both are pending
        achievement.getAchievement("ach_collector");
        achievement.getAchievement("ach_explorer");
        idle();
        assertEquals("[MTFPAchievementEvent[4, true], MTFPAchievementEvent[4, false]]", ev());
        // loadAchievement answers 0 at once and reports event 3 with no values.
        assertEquals(0, achievement.loadAchievement());
        idle();
        assertEquals("[MTFPAchievementEvent[3]]", ev());
        // An id the code does not know is expected to come back as event 1 with 3001.
        achievement.unlockAchievement("ach_unknown");
        idle();
        assertEquals("[MTFPAchievementEvent[1, 3001]]", ev());
    }

    @Test
    public void savedGames() {
        MTFPSaveGameClient client = signedIn("ann@example.com").saveGameClient;
        write(client, A);
        // The write finishes only on the looper: isWaiting is false until idle() has run, and
        // afterwards it is true with status 0.
        assertFalse(client.isWaiting());
        idle();
        assertTrue(client.isWaiting());
        assertEquals(0, client.getStatusCode());
        // Reading the same slot back fills mLocalData with exactly the bytes written.
        read(client, 0);
        assertArrayEquals(A, bytes(client, "mLocalData"));
        assertTrue(client.isWaiting());
    }

    @Test
    public void savedGamesRefusedAndMissing() {
        BootActivity activity = boot();
        MTFPSaveGameClient client = activity.saveGameClient;
        // Before any sign-in a write is refused outright, returning false with status 4.
        assertFalse(client.writeSavedGames(1, ByteBuffer.wrap(A)));
        assertEquals(4, client.getStatusCode());

        answer(activity, Activity.RESULT_OK, "ann@example.com");
        // After sign-in, a slot never written reads with status 26570, and the client is waiting
        // again afterwards.
        read(client, 26570);
        assertTrue(client.isWaiting());

        write(client, A);
        // A read while the previous write is still pending is refused with status 8. Once idle()
        // lets the write finish, the status returns to 0.
        assertFalse(client.readSavedGames(1));
        assertEquals(8, client.getStatusCode());
        idle();
        assertEquals(0, client.getStatusCode());
    }

    @Test
    public void savedGameConflict() {
        // Two boots signed in with the same account give two clients on one shared slot.
        MTFPSaveGameClient a = signedIn("ann@example.com").saveGameClient;
        MTFPSaveGameClient b = signedIn("ann@example.com").saveGameClient;
        // Both writes are queued before a single idle(). a's next read then reports conflict
        // 100001, with B in mLocalData and A in mServerData.
        write(a, A);
        write(b, B);
        idle();
        read(a, 100001);
        assertTrue(a.isConflict());
        assertArrayEquals(B, bytes(a, "mLocalData"));
        assertArrayEquals(A, bytes(a, "mServerData"));
        // Resolving with the default choice keeps the mLocalData copy: afterwards the conflict is
        // cleared and b reads B.
        assertTrue(a.resolveConflict(1, false));
        idle();
        assertFalse(a.isResolveConflictFailed());
        assertFalse(a.isConflict());
        read(b, 0);
        assertArrayEquals(B, bytes(b, "mLocalData"));

        // the next write meets the conflict too; this time the server copy is kept
        write(a, A);
        write(b, C);
        idle();
        // b's second write meets A on the server, so b reports 100001 with its earlier C as
        // mLocalData and A as mServerData. The B it just wrote is in neither buffer.
        write(b, B);
        idle();
        assertEquals(100001, b.getStatusCode());
        assertArrayEquals(C, bytes(b, "mLocalData"));
        assertArrayEquals(A, bytes(b, "mServerData"));
        // Choosing the server version before resolving stores A, as a's read then shows.
        b.setUseServerVersion(true);
        assertTrue(b.resolveConflict(1, false));
        idle();
        assertFalse(b.isResolveConflictFailed());
        read(a, 0);
        assertArrayEquals(A, bytes(a, "mLocalData"));
    }

    @Test
    public void snapshotOpenWaitsForCloseOfSameName() {
        SnapshotsClient client = signedIn("ann@example.com").gameHelper.getSignIn().getSnapshotsClient();
        SnapshotsApi api = SnapshotsApi.getInstance();
        // Two snapshots named A are opened; one is committed and the other discarded, and neither
        // close has completed before the looper runs.
        api.commitAndClose(client, client.open("A", true).getResult().getData(),
                new SnapshotMetadataChange.Builder().build());
        api.discardAndClose(client, client.open("A", true).getResult().getData());
        // Waiting on A stays incomplete until idle() runs the closes, while a name with nothing
        // open completes at once.
        Task<Result> a = api.waitForClosed("A");
        assertFalse(a.isComplete());
        assertTrue(api.waitForClosed("B").isComplete());
        idle();
        assertTrue(a.isComplete());
    }

    @Test
    public void realTimeMultiplayer() {
        BootActivity ann = signedIn("ann@example.com");
        MTFPGooglePlayRTM a = ann.googlePlayRTM;
        MTFPGooglePlayRTM b = signedIn("bob@example.com").googlePlayRTM;
        // Three lookups, two of them on a, yield two events 6 after idle(), so one of the calls
        // adds no event.
        a.createPlayersClient();
        a.createPlayersClient();
        b.createPlayersClient();
        // no event 6 before the lookup has given the player id
        assertEquals("[]", ev());
        idle();
        assertEquals("[MTFPGooglePlayRTM[6, 0, 0], MTFPGooglePlayRTM[6, 0, 0]]", ev());
        // Alone in a two-player room, a sees only event 2. When b creates its room too, events 4
        // and 5 come twice, and each side then lists the other as a starting member.
        a.createRoom(2, 0, 0);
        idle();
        assertEquals("[MTFPGooglePlayRTM[2, 0, 0]]", ev());
        b.createRoom(2, 0, 0);
        idle();
        assertEquals("[MTFPGooglePlayRTM[2, 0, 0], MTFPGooglePlayRTM[4, 0, 0], MTFPGooglePlayRTM[5, 0, 0], "
                + "MTFPGooglePlayRTM[4, 0, 0], MTFPGooglePlayRTM[5, 0, 0]]", ev());
        // Each side lists one starting member, the other player, whose gamer id is that player's
        // account e-mail.
        String ida = a.getSelfPlayerId(), idb = b.getSelfPlayerId();
        assertEquals(1, a.getStartingMemberListNum());
        assertEquals(1, b.getStartingMemberListNum());
        assertEquals(idb, a.getStartingMemberPlayerId(0));
        assertEquals("bob@example.com", a.getStartingMemberGamerId(0));
        assertEquals(ida, b.getStartingMemberPlayerId(0));
        assertEquals("ann@example.com", b.getStartingMemberGamerId(0));

        // The recipient's event 10 carries the sender's player id and the sent bytes.
        a.sendData(idb, A);
        idle();
        assertEquals("[MTFPGooglePlayRTM[10, " + ida + ", " + Arrays.toString(A) + "]]", ev());

        // The first leave returns 1 and raises event 3, event 100 with a's id, event 5 with -1 and
        // event 101 with a's id; a second leave returns 0.
        assertEquals(1, a.leaveRoom());
        idle();
        assertEquals("[MTFPGooglePlayRTM[3, 0, 0], MTFPGooglePlayRTM[100, " + ida + "], MTFPGooglePlayRTM[5, -1, 0], "
                + "MTFPGooglePlayRTM[101, " + ida + "]]", ev());
        assertEquals(0, a.leaveRoom());

        // isOnline follows the ConnectivityManager's active network: the shadow has one by
        // default, and clearing it makes the answer false.
        assertTrue(a.isOnline(null));
        shadowOf((ConnectivityManager) ann.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertFalse(a.isOnline(null));
    }
}
