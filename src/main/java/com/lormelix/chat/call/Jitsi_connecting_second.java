/*
 * Picks the call screen from the launching intent and gives it a listener that turns the hang-up
 * length into this activity's result. It then shows the screen's view, and forwards destroy so the
 * screen can tear down.
 */
package com.lormelix.chat.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows a voice or video call. Extras: selfId, userName, roomId, isCaller, toId, and video to choose
 * the video screen. On hang-up the call's length in seconds goes back in the result extra "seconds".
 */
public class Jitsi_connecting_second extends Activity {
    public static final String EXTRA_SECONDS = "seconds";

    private CallView callView;

    public interface HangUpListener {
        void onHangUp(int seconds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String selfId = intent.getStringExtra("selfId");
        String userName = intent.getStringExtra("userName");
        String roomId = intent.getStringExtra("roomId");
        // Missing booleans default to false, which means a callee and the audio screen.
        boolean isCaller = intent.getBooleanExtra("isCaller", false);
        // Only records RESULT_OK with the seconds; the caller receives it once the activity
        // finishes.
        HangUpListener listener = seconds -> setResult(RESULT_OK, new Intent().putExtra(EXTRA_SECONDS, seconds));
        if (intent.getBooleanExtra("video", false)) {
            callView = new TencentVideoMeetView(this, listener, selfId, userName, isCaller, roomId);
        } else {
            // The argument order differs from the video constructor: roomId comes before isCaller
            // here, and only the audio screen gets toId.
            callView = new TencentAudioMeetView(this, listener, selfId, userName, roomId, isCaller,
                    intent.getStringExtra("toId"));
        }
        setContentView(callView.getView());
    }

    @Override
    protected void onDestroy() {
        callView.onDestroy();
        super.onDestroy();
    }
}
