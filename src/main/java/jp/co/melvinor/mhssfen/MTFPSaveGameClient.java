/*
 * Runs save-slot reads, writes and conflict resolution against the Google Play Games snapshots
 * client, plus simple dialogs, for a caller that polls for results instead of taking callbacks.
 * readSavedGames, writeSavedGames and resolveConflict return at once. Each refuses with a status
 * code unless signed in and in STATE_WAITING, so at most one operation runs at a time. Their task
 * callbacks later fill mStatusCode, the data buffers and the conflict fields, then set the state
 * back to waiting, which the caller sees through getStatusCode, isWaiting and isConflict. A stored
 * conflict is settled by calling setUseServerVersion and then resolveConflict. The dialog methods
 * decode UTF-8 ByteBuffers and report taps through flags that the caller polls.
 */
package jp.co.melvinor.mhssfen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MTFPSaveGameClient {
    public static final String TAG = "MTFPSaveGameClient";

    /**
     * mState holds one of these values; an operation may only start from STATE_WAITING, and its
     * callbacks set it back to that value when the operation ends.
     */
    private static final int STATE_WAITING = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_WRITING = 3;
    private static final int STATE_RESOLVING_CONFLICT = 4;

    private boolean mIsBusy = false;
    private int mState = STATE_WAITING;
    /**
     * The conflict fields below are filled together by saveConflictData and cleared by
     * clearConflict, except the two Snapshot references, which clearConflict leaves in place.
     */
    private boolean mIsConflict;
    private ByteBuffer mServerData;
    private ByteBuffer mLocalData;
    private Snapshot mServerSnapshot;
    private Snapshot mLocalSnapshot;
    private String mConflictID;
    private boolean mIsSuccess;
    /**
     * Set to true when a resolve starts and to false only when a resolve finishes with no new
     * conflict, so it stays true while the resolve is pending and after it fails.
     */
    private boolean mIsResolveConflictFailed;
    /**
     * Keeps its last value until a refusal or a callback overwrites it; starting an operation does
     * not reset it.
     */
    private int mStatusCode;

    /**
     * The dialog fields below are written on the UI thread by button and item listeners and read
     * by the polling caller; a selected index of -1 means nothing was picked.
     */
    private int mSelectedNum;
    private boolean mIsDissmissedSelectDialog;

    private boolean mIsDissmissedInfoDialog;

    private boolean mConfirmedResult;
    private boolean mIsDissmissedConfirmDialog;

    private boolean mIsDissmissedListViewDialog;
    private int mListViewSelectedNum;

    /**
     * When true, each operation shows progressDialog with one of the three messages below and
     * dismisses it when the operation ends.
     */
    private boolean mShowProgressDialog = true;
    private String mUpdatingMessage = "Now update...";
    private String mCommittingMessage = "Now committing...";
    private String mLoadingMessage = "Now Loading...";
    /**
     * Created lazily on the UI thread by showProgressDialog, then reused for every later message.
     */
    private AlertDialog progressDialog;

    private MTFPGoogleSignIn mSignIn;

    private Activity mActivity;

    /**
     * false makes the conflicting (local) snapshot win a resolve and true makes the server
     * snapshot win; saveConflictData resets it to false for each new conflict.
     */
    private boolean mUseServerVersion;
    private boolean mIsLoadFailed;
    /**
     * -1 until getMaxDataSize first runs.
     */
    private int mMaxDataSize;

    public MTFPSaveGameClient(Activity activity, GameHelper helper) {
        mSignIn = helper.getSignIn();
        mActivity = activity;

        mIsConflict = false;
        mIsSuccess = false;
        mIsResolveConflictFailed = false;
        mUseServerVersion = false;
        mIsLoadFailed = false;

        mMaxDataSize = -1;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }


    /**
     * Waits until any earlier open of the same slot name is closed, then opens it; for slot 2 the
     * name is "Snapshot-2". A failure at either step runs handleFailure, which returns to
     * STATE_WAITING and hides the progress dialog, and the returned task fails too, so a caller's
     * success listener does not run.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> openSnapshot(final int slot, final boolean create) {
        final String name = snapshotName(slot);
        return SnapshotsApi.getInstance().waitForClosed(name).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                handleFailure(exception, true, STATE_WAITING);
            }
        }).continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
            @Override
            public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<Result> task) {
                // The wait's failure was handled above; the open is not attempted.
                if (!task.isSuccessful()) {
                    return Tasks.forException(task.getException());
                }
                SnapshotsClient client = mSignIn.getSnapshotsClient();
                return SnapshotsApi.getInstance().open(client, name, create).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        handleFailure(exception, true, STATE_WAITING);
                    }
                });
            }
        });
    }

    /**
     * data must be a ByteBuffer, whose whole content replaces the snapshot contents; the empty
     * metadata change leaves description and other metadata as they were. The snapshot is
     * committed and closed in one call.
     */
    private Task<SnapshotMetadata> commitSnapshot(Snapshot snapshot, Object data) {
        snapshot.getSnapshotContents().writeBytes(toBytes((ByteBuffer)data));
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().build();
        SnapshotsClient client = mSignIn.getSnapshotsClient();
        return SnapshotsApi.getInstance().commitAndClose(client, snapshot, metadataChange);
    }

    /**
     * Records an ApiException status while keeping the current state and the progress dialog.
     */
    private void handleException(Exception exception) {
        handleFailure(exception, false, -2);
    }

    // A state of -2 leaves the current state unchanged.
    private void handleFailure(Exception exception, boolean dismissProgress, int state) {
        // Only an ApiException carries a status code; any other exception leaves mStatusCode
        // unchanged.
        if (exception instanceof ApiException) {
            setStatusCode(((ApiException) exception).getStatusCode());
        }
        if (state > -2) {
            setState(state);
        }
        // The dialog is hidden only when dialogs are in use and the caller asked for it.
        if (mShowProgressDialog && dismissProgress) {
            dissmissProgressDialog();
        }
    }

    /**
     * An array-backed buffer returns its backing array itself, not a copy. Any other buffer is
     * copied into a new array of capacity length by a relative get, which reads from the current
     * position and moves it forward.
     */
    private byte[] toBytes(ByteBuffer buffer) {
        if (buffer.hasArray()) {
            return buffer.array();
        }
        byte[] bytes = new byte[buffer.capacity()];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Every dialog string passes through here as UTF-8.
     */
    private String toText(ByteBuffer buffer) {
        return new String(toBytes(buffer), StandardCharsets.UTF_8);
    }

    private void setState(int state) {
        mState = state;
    }

    /**
     * Sign-in is checked first, so when the client is both signed out and busy the status is
     * SIGN_IN_REQUIRED (4), not 8.
     */
    private boolean beginOperation() {
        if (!isConnected()) {
            mStatusCode = CommonStatusCodes.SIGN_IN_REQUIRED;
            return false;
        }
        if (!isWaiting()) {
            // 8 is set when an operation is still running, that is, when the state is not
            // STATE_WAITING.
            mStatusCode = 8;
            return false;
        }
        return true;
    }

    private String snapshotName(int slot) {
        return "Snapshot-" + slot;
    }

    /**
     * Leaves mServerSnapshot, mLocalSnapshot and mUseServerVersion as they are.
     */
    private void clearConflict() {
        mIsConflict = false;
        mLocalData = null;
        mServerData = null;
        mConflictID = null;
    }

    /**
     * Posted to the UI thread because dialogs may only be touched there; nothing happens if no
     * progress dialog was ever created.
     */
    private void dissmissProgressDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( progressDialog != null ) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * The flag is cleared on the calling thread before the dialog is posted, so a poll right after
     * this call reads false until a button is tapped. The dialog cannot be cancelled, so only the
     * two buttons end it, and mConfirmedResult is true for the positive one.
     */
    private void showConfirmDialog(Object message, Object title, Object positiveLabel, Object negativeLabel) {
        final String messageText = toText((ByteBuffer) message);
        final String titleText = toText((ByteBuffer) title);
        final String positiveText = toText((ByteBuffer) positiveLabel);
        final String negativeText = toText((ByteBuffer) negativeLabel);
        mIsDissmissedConfirmDialog = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setCancelable(false);
                builder.setTitle(titleText);
                builder.setMessage(messageText);
                builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsDissmissedConfirmDialog = true;
                        mConfirmedResult = true;
                    }
                });
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsDissmissedConfirmDialog = true;
                        mConfirmedResult = false;
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * The flag is cleared before posting for the same reason as in the confirm dialog, and only
     * the single button sets it.
     */
    private void showInfoDialog(Object message, Object title, Object buttonLabel) {
        final String messageText = toText((ByteBuffer) message);
        final String titleText = toText((ByteBuffer) title);
        final String buttonText = toText((ByteBuffer) buttonLabel);
        mIsDissmissedInfoDialog = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setCancelable(false);
                builder.setTitle(titleText);
                builder.setMessage(messageText);
                builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsDissmissedInfoDialog = true;
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Each row pairs items[i] with subItems[i] on the two text lines of the platform two-line
     * layout, so subItems must have at least as many entries as items. The ListView is built on
     * the calling thread, but the dialog is shown on the UI thread.
     */
    private void showListViewDialog(Object title, Object buttonLabel, Object[] items, Object[] subItems) {
        final String titleText = toText((ByteBuffer) title);
        final String buttonText = toText((ByteBuffer) buttonLabel);
        ByteBuffer[] itemBuffers = (ByteBuffer[]) items;
        ByteBuffer[] subItemBuffers = (ByteBuffer[]) subItems;
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < itemBuffers.length; i++) {
            Map<String, String> row = new HashMap<>();
            row.put("item", toText(itemBuffers[i]));
            row.put("subitem", toText(subItemBuffers[i]));
            rows.add(row);
        }
        SimpleAdapter adapter = new SimpleAdapter(mActivity, rows, android.R.layout.simple_list_item_2,
                new String[]{"item", "subitem"}, new int[]{android.R.id.text1, android.R.id.text2});
        final ListView listView = new ListView(mActivity);
        TypedValue value = new TypedValue();
        // The theme's activated-highlight colour is used both for the selector and for the
        // background of the initially selected row.
        mActivity.getTheme().resolveAttribute(android.R.attr.colorActivatedHighlight, value, true);
        final int highlightColor = mActivity.getResources().getColor(value.resourceId);
        listView.setSelector(new PaintDrawable(highlightColor));
        listView.setItemsCanFocus(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "onItemClick: position = " + position);
                // A tap only records the row; the dialog stays open until the button is pressed,
                // and the last tapped position is the answer.
                mListViewSelectedNum = position;
            }
        });
        mIsDissmissedListViewDialog = false;
        // -1 means no row chosen; it stays -1 when the button is pressed with no tap.
        mListViewSelectedNum = -1;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setCancelable(false);
                builder.setTitle(titleText);
                builder.setView(listView);
                builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsDissmissedListViewDialog = true;
                    }
                });
                builder.create().show();
                // Uses whatever mListViewSelectedNum holds when the runnable runs, normally -1, in
                // which case no row view is selected and the highlight is skipped.
                listView.setSelection(mListViewSelectedNum);
                View selectedView = listView.getSelectedView();
                if (selectedView != null) {
                    selectedView.setBackgroundColor(highlightColor);
                    return;
                }
                Log.i(TAG, "getSelectedView() == null");
            }
        });
    }

    private void showProgressDialog(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One dialog instance is reused, so a second call only replaces the message on the
                // dialog already showing.
                if (progressDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    progressDialog = builder.create();
                }
                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    private void showProgressDialogBinding(Object message) {
        showProgressDialog(toText((ByteBuffer) message));
    }

    /**
     * The list starts with no item checked (-1), and mSelectedNum is reset to -1, so closing
     * without a pick leaves -1 for the poll.
     */
    private void showSelectDialog(Object title, Object buttonLabel, Object[] items) {
        final String titleText = toText((ByteBuffer) title);
        final String buttonText = toText((ByteBuffer) buttonLabel);
        ByteBuffer[] itemBuffers = (ByteBuffer[]) items;
        final String[] itemTexts = new String[itemBuffers.length];
        for (int i = 0; i < itemBuffers.length; i++) {
            itemTexts[i] = toText(itemBuffers[i]);
        }
        mIsDissmissedSelectDialog = false;
        mSelectedNum = -1;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setCancelable(false);
                builder.setTitle(titleText);
                builder.setSingleChoiceItems(itemTexts, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelectedNum = which;
                    }
                });
                builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsDissmissedSelectDialog = true;
                    }
                });
                builder.create().show();
            }
        });
    }

    private void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    /**
     * By default the conflicting (local) snapshot is passed to resolveConflict and the server
     * snapshot is discarded; with mUseServerVersion the roles swap. The discard is not awaited.
     * Each new conflict uses up one retry, so resolveConflict's count of 3 allows four attempts in
     * all: 3, 2, 1 and 0, and at 0 a further conflict ends with 100001.
     */
    private void resolveConflictRetry(final int slot, final int retryCount) {
        Snapshot local = mLocalSnapshot;
        Snapshot remote = mServerSnapshot;
        if (mUseServerVersion) {
            local = mServerSnapshot;
            remote = mLocalSnapshot;
        }
        final Snapshot localTmp = local;
        SnapshotsClient client = mSignIn.getSnapshotsClient();
        SnapshotsApi.getInstance().discardAndClose(client, remote).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                handleException(exception);
            }
        });
        SnapshotsApi.getInstance().resolveConflict(client, mConflictID, local).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {

            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                if (task.isSuccessful()) {
                    SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                    // The resolve ran into a newer conflict, so its snapshots are stored and the
                    // resolve is tried again with them while retries are left. After the last
                    // one the conflict stays stored and the failure flag stays true.
                    if (result.isConflict()) {
                        saveConflictData(result);
                        if (retryCount > 0) {
                            resolveConflictRetry(slot, retryCount - 1);
                            return;
                        }
                        setStatusCode(100001);
                        setState(STATE_WAITING);
                        return;
                    }
                    // The failure flag is cleared before the state returns to waiting, so a caller
                    // that sees waiting also sees the final flag value.
                    mIsResolveConflictFailed = false;
                    setState(STATE_WAITING);
                    clearConflict();

                    // The snapshot returned by a successful resolve is still open, so it is closed
                    // here without changes.
                    SnapshotsApi.getInstance().discardAndClose(mSignIn.getSnapshotsClient(), result.getData()).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            handleException(exception);
                        }
                    });
                } else {
                    // On failure the chosen snapshot is closed unchanged, the stored conflict is
                    // dropped and mIsResolveConflictFailed stays true.
                    setState(STATE_WAITING);
                    clearConflict();
                    handleException(task.getException());

                    SnapshotsApi.getInstance().discardAndClose(mSignIn.getSnapshotsClient(), localTmp).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            handleException(exception);
                        }
                    });
                }
            }
        });
    }

    /**
     * getSnapshot is taken as the server copy and getConflictingSnapshot as the local one. Each
     * copy's contents are copied into a new direct buffer in native byte order, whose position
     * ends at its limit after put. A failed read leaves that buffer null, since clearConflict ran
     * first.
     */
    private void saveConflictData(SnapshotsClient.DataOrConflict<Snapshot> result) {
        if (!result.isConflict()) {
            return;
        }
        clearConflict();
        mIsConflict = true;
        mUseServerVersion = false;

        SnapshotsClient.SnapshotConflict snapshotConflict = result.getConflict();
        mServerSnapshot = snapshotConflict.getSnapshot();
        mLocalSnapshot = snapshotConflict.getConflictingSnapshot();
        mConflictID = snapshotConflict.getConflictId();
        try {
            byte[] localContents = mLocalSnapshot.getSnapshotContents().readFully();
            if (localContents != null) {
                mLocalData = ByteBuffer.allocateDirect(localContents.length);
                mLocalData.order(ByteOrder.nativeOrder());
                mLocalData.put(localContents);
            }
        } catch (IOException e) {
            NoOpLogger.verbose(TAG, "saveConflictData : save local data failed when conflict occurs!");
        }
        try {
            byte[] serverContents = mServerSnapshot.getSnapshotContents().readFully();
            if (serverContents != null) {
                mServerData = ByteBuffer.allocateDirect(serverContents.length);
                mServerData.order(ByteOrder.nativeOrder());
                mServerData.put(serverContents);
            }
        } catch (IOException e) {
            NoOpLogger.verbose(TAG, "saveConflictData : save server data failed when conflict occurs!");
        }
    }

    /**
     * Returns a fixed 3145728 bytes (3 × 1024 × 1024) and stores it in mMaxDataSize as a side
     * effect.
     */
    public int getMaxDataSize() {
        mMaxDataSize = 3145728;
        return mMaxDataSize;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public boolean isConflict() {
        return mIsConflict;
    }

    /**
     * getMaxDataSize never returns a negative value, so the result depends only on sign-in.
     */
    public boolean isConnected() {
        return mSignIn.isConnected() && getMaxDataSize() >= 0;
    }

    public boolean isResolveConflictFailed() {
        return mIsResolveConflictFailed;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public boolean isWaiting() {
        return getState() == STATE_WAITING;
    }

    private int getState() {
        return mState;
    }

    /**
     * Returns false with status 4 or 8 when refused. Otherwise the result arrives later: status 0
     * with mLocalData filled, 100001 with conflict data stored, or 26570 when the slot is missing,
     * empty or unreadable. The open uses create=false, so reading never creates a slot.
     */
    public boolean readSavedGames(int slot) {
        if (!beginOperation()) {
            return false;
        }
        // The state changes before the open starts, so a second call made in the meantime is
        // refused with status 8.
        setState(STATE_LOADING);
        clearConflict();
        if (mShowProgressDialog) {
            showProgressDialog(mLoadingMessage);
        }

        openSnapshot(slot, false).addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {

            public void handleLoaded(SnapshotsClient.DataOrConflict<Snapshot> result) {
                // A conflict has no single data snapshot, so snapshot stays null in that case.
                Snapshot snapshot = result.isConflict() ? null : result.getData();
                if (result.isConflict()) {
                    setStatusCode(100001);
                    saveConflictData(result);
                } else if (snapshot != null) {
                    byte[] load;
                    try {
                        load = snapshot.getSnapshotContents().readFully();
                        // A zero-length read counts as no data, the same as a missing slot.
                        if (load != null && load.length > 0) {
                            mLocalData = ByteBuffer.allocateDirect(load.length);
                            mLocalData.order(ByteOrder.nativeOrder());
                            mLocalData.put(load);
                            setStatusCode(0);
                        } else {
                            setStatusCode(26570);
                        }
                    } catch (IOException e) {
                        // A read error counts as no data.
                        setStatusCode(26570);
                        NoOpLogger.verbose(TAG, "Exception reading snapshot when loading: " + e.getMessage());
                    }
                    // Release the snapshot once its contents have been read.
                    SnapshotsApi.getInstance().discardAndClose(mSignIn.getSnapshotsClient(), snapshot).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            handleFailure(exception, true, STATE_WAITING);
                        }
                    });
                } else {
                    setStatusCode(26570);
                }
                // The state returns to waiting without waiting for the discard to finish.
                setState(STATE_WAITING);
                if (mShowProgressDialog) {
                    dissmissProgressDialog();
                }
            }

            // Only success is handled here; an open failure was already handled inside
            // openSnapshot.
            public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
                handleLoaded(result);
            }
        });
        return true;
    }

    public boolean resolveConflict(int slot, boolean returnSnapshot) {
        if (!beginOperation()) {
            return false;
        }
        // The failure flag is raised up front so the caller reads failure unless
        // resolveConflictRetry later clears it.
        setState(STATE_RESOLVING_CONFLICT);
        mIsResolveConflictFailed = true;
        resolveConflictRetry(slot, 3);
        return true;
    }

    /**
     * Must be called after a conflict is stored and before resolveConflict, because
     * saveConflictData resets it to false.
     */
    public void setUseServerVersion(boolean useServerVersion) {
        mUseServerVersion = useServerVersion;
    }

    public void showSavedGamesUI() {
        SnapshotsClient client = mSignIn.getSnapshotsClient();
        // Arguments: dialog title, allow adding, allow deleting, and -1 for no limit on how many
        // snapshots are shown.
        client.getSelectSnapshotIntent("Saved Games", true, true, -1).addOnCompleteListener(new OnCompleteListener<Intent>() {

            public void onComplete(Task<Intent> task) {
                if (task.isSuccessful()) {
                    Intent intent = task.getResult();
                    // The picker's result comes back to the activity with request code 9009.
                    mActivity.startActivityForResult(intent, 9009);
                    return;
                }
                handleException(task.getException());
            }
        });
    }

    /**
     * data must be a ByteBuffer. create=true, so a missing slot is created. Status after
     * completion: 0 when written, 100001 when a conflict was stored, 26570 when no snapshot came
     * back, 26573 when the open or the commit failed or the open gave no result; an ApiException's
     * own code replaces 26573 for a failed commit.
     */
    public boolean writeSavedGames(final int slot, final Object data) {
        if (!beginOperation()) {
            return false;
        }
        setState(STATE_WRITING);
        // The state is set before the open, so concurrent calls are refused while this write runs.
        clearConflict();
        if (mShowProgressDialog) {
            showProgressDialog(mUpdatingMessage);
        }

        // create=true makes the open create the slot when it does not exist yet.
        openSnapshot(slot, true).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {

            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                if (task.isSuccessful()) {
                    SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                    if (result != null) {
                        if (result.isConflict()) {
                            // Nothing is written when a conflict is found; the caller must resolve
                            // it and then write again.
                            saveConflictData(result);
                            if (mShowProgressDialog) {
                                dissmissProgressDialog();
                            }
                            setState(STATE_WAITING);
                            setStatusCode(100001);
                            return;
                        }
                        if (result.getData() != null) {
                            if (mShowProgressDialog) {
                                // The same dialog now shows the committing message in place of the
                                // updating one.
                                showProgressDialog(mCommittingMessage);
                            }
                            Snapshot snapshot = result.getData();
                            commitSnapshot(snapshot, data).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                public void onComplete(Task<SnapshotMetadata> task) {
                                    // The status is set to 0 before the commit result is checked.
                                    // On failure it becomes 26573, and handleFailure overwrites
                                    // that with the status code of an ApiException.
                                    setStatusCode(0);
                                    setState(STATE_WAITING);
                                    if (mShowProgressDialog) {
                                        dissmissProgressDialog();
                                    }
                                    if (task.isSuccessful()) {
                                        NoOpLogger.warning(TAG, "Snapshot saved!");
                                    } else {
                                        setStatusCode(26573);
                                        handleFailure(task.getException(), true, STATE_WAITING);
                                    }
                                }
                            });
                            // The commit callback sets the state and status itself, so the shared
                            // ending below is skipped.
                            return;
                        } else {
                            if (mShowProgressDialog) {
                                dissmissProgressDialog();
                            }
                            setStatusCode(26570);
                        }
                    } else {
                        if (mShowProgressDialog) {
                            dissmissProgressDialog();
                        }
                        setStatusCode(26573);
                    }
                } else {
                    if (mShowProgressDialog) {
                        dissmissProgressDialog();
                    }
                    // A failed open has already been through handleFailure inside openSnapshot,
                    // and 26573 is set here in addition.
                    setStatusCode(26573);
                }
                setState(STATE_WAITING);
            }
        });
        return true;
    }
}
