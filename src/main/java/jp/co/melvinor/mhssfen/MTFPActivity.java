package jp.co.melvinor.mhssfen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;

/**
 * The start of the game side. It creates the game's Java parts and keeps them in fields, where
 * the engine reaches them, and hands the activity's life cycle on to them.
 */
public class MTFPActivity extends Activity {
    /** The surface the engine draws on. */
    View gameView;
    GameHelper gameHelper;
    MTFPAchievement achievement;
    MTFPGooglePlayRTM googlePlayRTM;
    MTFPSaveGameClient saveGameClient;
    /** Null until gameView has its size, which gives the QR view its scale. */
    MTFPQRCodeView qrCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameView = new View(this);
        setContentView(gameView);

        // 1: games, 8: saved games
        gameHelper = new GameHelper(this, 1 | 8);
        achievement = new MTFPAchievement(this, gameHelper);
        googlePlayRTM = new MTFPGooglePlayRTM(this, gameHelper);
        saveGameClient = new MTFPSaveGameClient(this, gameHelper);

        gameView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left <= 0 || bottom - top <= 0) {
                    return;
                }
                gameView.removeOnLayoutChangeListener(this);
                // Posted: a view added during this layout pass would not be laid out.
                gameView.post(new Runnable() {
                    @Override
                    public void run() {
                        qrCodeView = new MTFPQRCodeView(MTFPActivity.this, gameView);
                        addContentView(qrCodeView, qrCodeView.getLayoutParams());
                    }
                });
            }
        });
    }

    /**
     * ROTATION_270 is right landscape; any other rotation counts as left landscape.
     */
    public int getScreenOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_270 ? MTFPJNI.DeviceLandscapeRight : MTFPJNI.DeviceLandscapeLeft;
    }

    @Override
    protected void onStart() {
        super.onStart();
        gameHelper.getSignIn().onStart(this);
    }

    @Override
    protected void onStop() {
        gameHelper.getSignIn().onStop(this);
        googlePlayRTM.onStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        gameHelper.getSignIn().onActivityResult(requestCode, resultCode, data);
        saveGameClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        achievement.CleanUp();
        googlePlayRTM.CleanUp();
        super.onDestroy();
    }
}
