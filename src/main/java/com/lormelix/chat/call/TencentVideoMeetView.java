/*
 * Runs a TRTC video call inside a RelativeLayout that a host screen embeds through CallView. After
 * initViews inflates the layout and starts the timer thread, setupCall attaches a
 * VideoRoomListener, previews the camera into the local tile, enters the room as an anchor, starts
 * audio and applies beauty and encoder settings. A remote tile is allocated when a user enters,
 * but video is drawn into it only once onUserVideoAvailable reports it. Hang-up reports
 * elapsedSeconds and finishes the Activity; onDestroy stops the timer, quits its thread and stops
 * every stream before destroying the SDK.
 */
package com.lormelix.chat.call;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormelix.chat.R;
import com.lormelix.chat.videolayout.TRTCVideoLayout;
import com.lormelix.chat.videolayout.TRTCVideoLayoutManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.debug.GenerateTestUserSig;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.HashSet;
import java.util.Set;

public class TencentVideoMeetView extends RelativeLayout implements View.OnClickListener, CallView {

    private static final String TAG = "RTCActivity";
    // TRTC SDKAppID placeholder; set the application's own value
    private static final int SDK_APP_ID = 0;
    private TRTCVideoLayoutManager layoutManager;
    private TRTCCloud trtcCloud;
    private String roomId;
    private Set<String> remoteUserIds;
    /**
     * Passed as startLocalPreview's front-camera argument, which reads it only in setupCall;
     * toggleCamera flips it afterwards.
     */
    private boolean cameraEnabled = true;

    private Button muteButton;
    private Button hangUpButton;
    private Button switchCameraButton;
    private TextView muteLabel;
    private TextView switchLabel;
    private View infoView;
    private ImageView avatarView;
    private TextView nameView;
    private Jitsi_connecting_second.HangUpListener callback;

    private String userName;
    private String selfId;
    private boolean isCaller;
    private Context context;

    public TencentVideoMeetView(Context context, Jitsi_connecting_second.HangUpListener callback, String selfId, String userName, boolean isCaller, String roomId) {
        super(context);
        this.context = context;
        this.callback = callback;
        initViews();
        setupCall(selfId, userName, isCaller, roomId);

    }

    public void setupCall(String selfId, String userName,boolean isCaller,String roomId) {
        this.selfId = selfId;
        this.userName = userName;
        this.roomId = roomId;
        this.isCaller = isCaller;
        // The listener is set before room entry, so remote tiles and video callbacks are handled
        // from the first event.
        trtcCloud = TRTCCloud.sharedInstance(context.getApplicationContext());
        trtcCloud.setListener(new VideoRoomListener(context));
        layoutManager.setMySelfUserId(selfId);
        // If no local tile can be found after allocation, no preview starts, but the room is still
        // entered.
        layoutManager.allocVideoLayout(selfId);
        TRTCVideoLayout layout = layoutManager.findVideoLayout(selfId);
        if (layout != null) {
            trtcCloud.startLocalPreview(cameraEnabled, layout.getVideoView());
        }
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = SDK_APP_ID;
        params.userId = selfId;
        // Uses the same hash as the audio view, so a given room id string maps to the same numeric
        // room in both call types.
        params.roomId = computeHash(roomId);
        params.userSig = GenerateTestUserSig.genTestUserSig(params.userId);
        params.role = TRTCCloudDef.TRTCRoleAnchor;
        trtcCloud.enterRoom(params,0);
        trtcCloud.startLocalAudio();
        // Applied after enterRoom and startLocalAudio; these settings shape the locally published
        // camera stream.
        TXBeautyManager txBeautyManager = trtcCloud.getBeautyManager();
        txBeautyManager.setBeautyStyle(TXBeautyManager.TXBeautyStyleNature);
        txBeautyManager.setBeautyLevel(5);
        txBeautyManager.setWhitenessLevel(1);
        TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
        param.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
        param.videoFps = 15;
        param.videoBitrate = 550;
        param.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        trtcCloud.setVideoEncoderParam(param);

        muteButton.setBackground(getResources().getDrawable(R.drawable.rtc_video_mute));
        switchCameraButton.setBackground(getResources().getDrawable(R.drawable.rtc_video_switch_camera));

        // The labels start in the unmuted state that toggleMute reads from the button's unselected
        // state.
        muteLabel.setText("静音");
        switchLabel.setText("切换");
        startTimer();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btL) {
            toggleMute();
        } else if (id == R.id.btC) {
            // Hang-up reports the duration and finishes the Activity; stream teardown waits for
            // onDestroy.
            if (callback != null) callback.onHangUp(elapsedSeconds);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else if (id == R.id.btR) {
            toggleCamera();
        }
    }

    @Override
    public void onDestroy() {
        stopTimer();
        timerThread.quit();
        release();
    }

    /**
     * Stops local audio and preview, then each remote view still in remoteUserIds, then leaves the
     * room and destroys the shared instance. The null check makes repeat calls return early.
     */
    private void release() {
        // may already have been released after a failed room entry
        if (trtcCloud == null) {
            return;
        }
        trtcCloud.stopLocalAudio();
        trtcCloud.stopLocalPreview();
        for (String userId : remoteUserIds) {
            trtcCloud.stopRemoteView(userId);
        }
        trtcCloud.exitRoom();
        if (trtcCloud != null) {
            trtcCloud.setListener(null);
        }
        trtcCloud = null;
        TRTCCloud.destroySharedInstance();
    }

    /**
     * Maps room events to tile allocation and remote video rendering, using the outer view's
     * fields directly.
     */
    private class VideoRoomListener extends TRTCCloudListener {

        private Context context;

        public VideoRoomListener(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onError");
            if (context instanceof Activity) {
                Toast.makeText(context, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
                if (errCode == -3301) {
                    release();
                }
            }
        }

        @Override
        public void onExitRoom(int reason) {
            super.onExitRoom(reason);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // Entering only reserves a tile; rendering waits for onUserVideoAvailable.
            if (!remoteUserIds.contains(userId)) {
                remoteUserIds.add(userId);
                layoutManager.allocVideoLayout(userId);

            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            super.onRemoteUserLeaveRoom(userId, reason);
            Log.e(TAG, "onRemoteUserLeaveRoom userId " + userId);
            if (remoteUserIds.contains(userId)) {
                remoteUserIds.remove(userId);
                Log.e(TAG, "mRemoteUidList  " + remoteUserIds.size());
                // A callee finishes when the last peer leaves, without recycling that peer's tile;
                // in every other case the tile is recycled.
                if (!isCaller&&remoteUserIds.isEmpty()){
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }else {
                    layoutManager.recycleVideoLayout(userId);
                }


            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            Log.e(TAG, "onUserVideoAvailable userId " + userId + ",available " + available);
            // A null trtcCloud means the view is released, so video events after release are
            // ignored.
            if (trtcCloud != null) {
                TRTCVideoLayout layout = layoutManager.findVideoLayout(userId);
                if (layout != null) {
                    layout.setVideoAvailable(available);
                    // Available video is rendered into the user's tile; when it is withdrawn, the
                    // remote view is stopped and the tile is marked unavailable.
                    if (available) {
                        trtcCloud.startRemoteView(userId, layout.getVideoView());
                    } else {
                        trtcCloud.stopRemoteView(userId);
                    }
                }
            }
        }
    }

    /**
     * Inflates tencent_meet_view, binds the controls and starts the thread whose looper runs the
     * ticks posted by startTimer.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tencent_meet_view, this);

        layoutManager = findViewById(R.id.trtc_layout_manager);

        muteButton = findViewById(R.id.btL);
        hangUpButton = findViewById(R.id.btC);
        switchCameraButton = findViewById(R.id.btR);

        muteLabel = findViewById(R.id.tvL);
        switchLabel = findViewById(R.id.tvR);
        timeText = findViewById(R.id.mTimeTv);
        infoView = findViewById(R.id.vInfo);
        avatarView = findViewById(R.id.call_avatar);
        nameView = findViewById(R.id.call_name);

        muteButton.setOnClickListener(this);
        hangUpButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);

        remoteUserIds = new HashSet<>();
        timerThread = new HandlerThread("time-count-thread");
        timerThread.start();
        timerHandler = new Handler(timerThread.getLooper());
    }

    private void toggleMute() {
        if (trtcCloud == null) return;
        boolean isMuted = muteButton.isSelected();
        // An unselected button means the microphone is live, so the first press mutes it.
        if (!isMuted) {
            trtcCloud.muteLocalAudio(true);
            muteLabel.setText("开启");
        } else {
            trtcCloud.muteLocalAudio(false);
            muteLabel.setText("关闭");
        }
        muteButton.setSelected(!isMuted);
    }

    /**
     * Each press flips between cameras through switchCamera and toggles the button's selected
     * state; the label stays the same.
     */
    private void toggleCamera() {
        if (trtcCloud == null) return;
        boolean isSelected = switchCameraButton.isSelected();
        switchLabel.setText("切换");

        cameraEnabled = !isSelected;
        trtcCloud.switchCamera();
        switchCameraButton.setSelected(!isSelected);
    }

    private HandlerThread timerThread;
    Handler timerHandler;
    TextView timeText;

    int elapsedSeconds;
    Runnable timerTask;

    /**
     * Returns if a task is already posted; otherwise it resets the count and schedules the first
     * tick one second out on the timer thread.
     */
    private void startTimer() {
        if (timerTask != null) {
            return;
        }
        elapsedSeconds = 0;
        timeText.setText(formatTime(elapsedSeconds));
        if (timerTask == null) {
            timerTask = new VideoTimerTask(this);
        }
        timerHandler.postDelayed(timerTask, 1000);
    }

    /**
     * Example: 59 seconds gives 0 and 59, and 60 gives 1 and 0.
     */
    String formatTime(int elapsedSeconds) {
        int min = elapsedSeconds / 60;
        int sec = elapsedSeconds % 60;
        return getContext().getString(R.string.trtcvideocall_called_time_format, min, sec);
    }

    /**
     * Nulling timerTask allows startTimer to schedule again.
     */
    private void stopTimer() {
        timerHandler.removeCallbacks(timerTask);
        timerTask = null;
    }

    // String hash used as the numeric TRTC room id
    public int computeHash(String str) {
        // Wraps on int overflow, so long ids can yield negative room numbers; an empty string
        // gives 0.
        int h = 0;
        int len = str.length();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                h = 31 * h + str.charAt(i);
            }
        }
        return h;
    }

    @Override
    public View getView() {
        return this;
    }
}
