// Stand-in for the TRTC SDK's TRTCCloud, a device-and-cloud service that can't run here: it keeps what the
// call screens tell it in public fields, so that a call's state can be read back. The far side of a call
// is played by calling the listener that getListener() hands out.
package com.tencent.trtc;

import android.content.Context;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {
    private static TRTCCloud instance;

    private TRTCCloudListener listener;
    public TRTCCloudDef.TRTCParams roomParams;
    public boolean localAudioStarted;
    public boolean micMuted;
    public int audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    public TXCloudVideoView localPreview;
    public boolean frontCamera;
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    public TRTCCloudDef.TRTCVideoEncParam videoEncoderParam;
    public final BeautyManager beautyManager = new BeautyManager();

    /**
     * The context is ignored in this stub, while the SDK uses it to set up its engine.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public TRTCCloudListener getListener() {
        return listener;
    }

    /**
     * Only the params are kept and the scene is ignored: nothing connects, and the SDK's
     * onEnterRoom result callback never arrives.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        roomParams = params;
    }

    /**
     * Unlike the SDK, leaving fires no onExitRoom on the listener.
     */
    public void exitRoom() {
        roomParams = null;
    }

    public void startLocalAudio() {
        localAudioStarted = true;
    }

    public void stopLocalAudio() {
        localAudioStarted = false;
    }

    public void muteLocalAudio(boolean mute) {
        micMuted = mute;
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        localPreview = view;
    }

    public void stopLocalPreview() {
        localPreview = null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        videoEncoderParam = param;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    /** Keeps the beauty filter's style and levels as they were set. */
    public static class BeautyManager implements TXBeautyManager {
        public int style;
        public float beautyLevel;
        public float whitenessLevel;

        @Override
        public void setBeautyStyle(int beautyStyle) {
            style = beautyStyle;
        }

        @Override
        public void setBeautyLevel(float beautyLevel) {
            this.beautyLevel = beautyLevel;
        }

        @Override
        public void setWhitenessLevel(float whitenessLevel) {
            this.whitenessLevel = whitenessLevel;
        }
    }
}
