/*
 * Runs an audio-only TRTC group call inside a RelativeLayout that a host screen embeds through
 * CallView. The constructor calls initViews to inflate the layout and start the timer thread.
 * setupCall then attaches an AudioRoomListener to the shared TRTCCloud, fills the local tile,
 * enters the room as an anchor and starts the microphone and the call timer. The listener keeps
 * remoteUserIds in step with room events and switches between a single-peer info card and the
 * multi-tile grid. Hang-up reports elapsedSeconds and finishes the Activity; onDestroy stops the
 * timer, quits its thread and releases the SDK.
 */
package com.lormelix.chat.call;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormelix.chat.AudioLayout.TRTCAudioLayout;
import com.lormelix.chat.AudioLayout.TRTCAudioLayoutManager;
import com.lormelix.chat.R;
import com.lormelix.chat.bean.Friend;
import com.lormelix.chat.bean.RoomMember;
import com.lormelix.chat.db.dao.FriendDao;
import com.lormelix.chat.db.dao.RoomMemberDao;
import com.lormelix.chat.helper.AvatarLoader;
import com.lormelix.chat.view.HeadView;
import com.tencent.liteav.debug.GenerateTestUserSig;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TencentAudioMeetView extends RelativeLayout implements View.OnClickListener, CallView {

    private static final String TAG = "RTCActivity";
    // TRTC SDKAppID placeholder; set the application's own value
    private static final int SDK_APP_ID = 0;
    /**
     * Grid of per-user audio tiles; setupCall allocates the local tile, and the listener allocates
     * and recycles remote tiles as users enter and leave.
     */
    private TRTCAudioLayoutManager layoutManager;
    /**
     * Set in setupCall and nulled by release, so a null value means the call is released; the
     * toggles and release then return early.
     */
    private TRTCCloud trtcCloud;
    private String roomId;
    /**
     * Ids of the remote users in the room. Being a set, a repeated enter event for one id is
     * ignored, and its size decides whether the info card or the grid is shown.
     */
    private Set<String> remoteUserIds;
    private boolean audioEnabled = true;
    /**
     * Receives the call duration in seconds on hang-up; may be null, in which case only the
     * Activity is finished.
     */
    private Jitsi_connecting_second.HangUpListener callback;

    private Button muteButton;
    private Button hangUpButton;
    private Button speakerButton;
    private TextView muteLabel;
    private TextView speakerLabel;
    private View infoView;
    private HeadView avatarView;
    private TextView nameView;

    private String userName;
    private String selfId;
    private boolean isCaller;
    private String toId;
    /**
     * The hang-up and leave paths finish this context only when it is an Activity; the SDK is
     * created from its application context.
     */
    private Context context = null;

    /**
     * initViews must run before setupCall, which writes to the layout manager, the labels and the
     * timer handler that initViews creates.
     */
    public TencentAudioMeetView(Context context, Jitsi_connecting_second.HangUpListener callback, String selfId, String userName, String roomId, boolean isCaller, String toId) {
        super(context);
        this.context = context;
        this.callback = callback;
        initViews();
        setupCall(selfId, userName, roomId, isCaller, toId);
    }

    public void setupCall(String selfId, String userName, String roomId, boolean isCaller, String toId) {
        this.selfId = selfId;
        this.userName = userName;
        this.roomId = roomId;
        this.isCaller = isCaller;
        this.toId = toId;
        Log.e("TAG","selfId "+selfId);
        Log.e("TAG","roomId "+roomId);
        Log.e("TAG","toId   "+toId);
        // The listener is attached before enterRoom, so callbacks for this room entry reach
        // AudioRoomListener.
        trtcCloud = TRTCCloud.sharedInstance(context.getApplicationContext());
        trtcCloud.setListener(new AudioRoomListener(context));

        // allocAudioLayout may return null; the local tile's avatar and name are then left unset,
        // but the call still proceeds.
        TRTCAudioLayout layout = layoutManager.allocAudioLayout(selfId);
        layoutManager.setMySelfUserId(selfId);
        if (layout != null) {
            ImageView tileAvatar = layout.getImageView();
            TextView tileName = layout.getTextView();
            AvatarLoader.getInstance().displayAvatar(selfId,tileAvatar);
            tileName.setText(userName);
        }
        // The caller's info card is filled from a friend record looked up by selfId and roomId, or
        // gets a blank name. The callee sees the card with the grid hidden until remote users
        // arrive.
        if (isCaller) {
            Friend friend = FriendDao.getInstance().getFriend(selfId,roomId);
            if (friend !=null){
                AvatarLoader.getInstance().displayFriendHeadView(selfId,friend,avatarView);
                nameView.setText(friend.getShowName());
            }else {
                nameView.setText(null);
            }
            infoView.setVisibility(VISIBLE);
        } else {
            infoView.setVisibility(VISIBLE);
            layoutManager.setVisibility(INVISIBLE);
        }

        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = SDK_APP_ID;
        params.userId = selfId;
        // Example: "ab" becomes 31 * 97 + 98 = 3105.
        params.roomId = computeHash(roomId);
        params.userSig = GenerateTestUserSig.genTestUserSig(params.userId);
        // The anchor role lets this user publish audio, not only listen.
        params.role = TRTCCloudDef.TRTCRoleAnchor;
        trtcCloud.enterRoom(params,0);
        trtcCloud.startLocalAudio();

        muteButton.setBackgroundResource(R.drawable.rtc_video_mute);
        speakerButton.setBackgroundResource(R.drawable.rtc_audio_handsfree);

        // The labels start in the unmuted, earpiece state, which matches the unselected state of
        // both buttons that the toggles read.
        muteLabel.setText("静音");
        speakerLabel.setText("听筒");
        // The timer starts at setup, not when a peer joins, so the reported duration includes the
        // waiting time.
        startTimer();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btL) {
            toggleMute();
        } else if (id == R.id.btC) {
            // Hang-up only reports the duration and finishes the Activity; onDestroy releases the
            // SDK.
            if (callback != null) callback.onHangUp(elapsedSeconds);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else if (id == R.id.btR) {
            toggleSpeaker();
        }
    }

    @Override
    public void onDestroy() {
        // Pending ticks are removed before the looper is quit, and the SDK is released last.
        stopTimer();
        timerThread.quit();
        release();
    }

    /**
     * Stops the microphone, leaves the room, detaches the listener and destroys the shared
     * instance. Nulling trtcCloud makes any later call, such as after the error path, return at
     * the null check.
     */
    private void release() {
        // may already have been released after a failed room entry
        if (trtcCloud == null) {
            return;
        }
        trtcCloud.stopLocalAudio();
        trtcCloud.exitRoom();
        if (trtcCloud != null) {
            trtcCloud.setListener(null);
        }
        trtcCloud = null;
        TRTCCloud.destroySharedInstance();
    }

    /**
     * Turns room events into changes to remoteUserIds and to whether the info card or the tile
     * grid is visible, reading and writing the outer view's fields directly.
     */
    private class AudioRoomListener extends TRTCCloudListener {

        private Context context;

        public AudioRoomListener(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onError");
            // The toast, and the release on error -3301, run only when the listener's context is
            // an Activity.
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
            Log.e(TAG, "onRemoteUserEnterRoom userId " + userId);
            // A remote tile's name comes from the friend record, then from the room member record
            // for roomId. If neither exists the name stays blank and the avatar is the default
            // one.
            if (!remoteUserIds.contains(userId)) {
                remoteUserIds.add(userId);
                TRTCAudioLayout layout = layoutManager.allocAudioLayout(userId);
                if (layout != null) {
                    ImageView tileAvatar = layout.getImageView();
                    TextView tileName = layout.getTextView();
                    Friend friend = FriendDao.getInstance().getFriend(selfId, userId);
                    AvatarLoader.getInstance().displayAvatar(userId,tileAvatar);
                    if (friend!=null){
                        tileName.setText(friend.getShowName());
                    }else{
                        RoomMember member = RoomMemberDao.getInstance().getRoomMember(roomId, userId);
                        if (member != null) {
                            tileName.setText(member.getUserName());
                        } else {
                            tileName.setText(null);
                            tileAvatar.setImageResource(R.drawable.avatar_normal);
                        }
                    }
                }
                // With one remote user the grid is hidden and the card shows that user, resolved
                // the same way but drawn into the large head view. From the second user on, for
                // example at size 2, the grid is shown and the card is hidden.
                if (remoteUserIds.size() == 1) {
                    layoutManager.setVisibility(GONE);
                    Friend friend = FriendDao.getInstance().getFriend(selfId, userId);
                    if (friend != null) {
                        AvatarLoader.getInstance().displayFriendHeadView(selfId, friend, avatarView);
                        nameView.setText(friend.getShowName());
                    } else {
                        AvatarLoader.getInstance().displayHeadView(userId, avatarView);
                        RoomMember member = RoomMemberDao.getInstance().getRoomMember(roomId, userId);
                        if (member != null) {
                            nameView.setText(member.getUserName());
                        } else {
                            nameView.setText(null);
                        }
                    }
                    infoView.setVisibility(VISIBLE);
                } else {
                    layoutManager.setVisibility(VISIBLE);
                    infoView.setVisibility(INVISIBLE);
                }
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            super.onRemoteUserLeaveRoom(userId, reason);
            Log.e(TAG, "onRemoteUserLeaveRoom userId " + userId);

            if (remoteUserIds.contains(userId)) {
                remoteUserIds.remove(userId);
                layoutManager.recycleAudioLayout(userId);
                Log.e(TAG, "mRemoteUidList  " + remoteUserIds.size());
                // A callee finishes once the last peer leaves. A caller stays, and with zero peers
                // falls through to the branch that shows the grid and hides the card.
                if (!isCaller && remoteUserIds.isEmpty()) {
                    if (TencentAudioMeetView.this.context instanceof Activity) {
                        ((Activity) TencentAudioMeetView.this.context).finish();
                    }
                } else {
                    if (remoteUserIds.size() == 1) {
                        layoutManager.setVisibility(GONE);
                        String friendId = null;
                        // The set holds exactly one id here, so the first element is the remaining
                        // peer.
                        Iterator<String> iterator = remoteUserIds.iterator();
                        if (iterator.hasNext()) {
                            friendId = iterator.next();
                        }

                        // A null or empty remaining id hides the card and leaves the grid gone.
                        if (TextUtils.isEmpty(friendId)) {
                            infoView.setVisibility(INVISIBLE);
                            return;
                        }
                        Friend friend = FriendDao.getInstance().getFriend(selfId, friendId);
                        if (friend != null) {
                            AvatarLoader.getInstance().displayFriendHeadView(selfId, friend, avatarView);
                            nameView.setText(friend.getShowName());
                        } else {
                            AvatarLoader.getInstance().displayHeadView(friendId, avatarView);
                            RoomMember member = RoomMemberDao.getInstance().getRoomMember(roomId, friendId);
                            if (member !=null){
                                nameView.setText(member.getUserName());
                            }else {
                                nameView.setText(null);
                            }
                        }
                        infoView.setVisibility(VISIBLE);
                    } else {
                        layoutManager.setVisibility(VISIBLE);
                        infoView.setVisibility(INVISIBLE);
                    }
                }
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available)
        {

        }
        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            super.onUserAudioAvailable(userId, available);
            Log.e(TAG, "onUserVideoAvailable userId " + userId + ",available " + available);
            if (trtcCloud != null) {
                layoutManager.findAudioLayout(userId);
            }
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                String userId = info.userId;
                // A null user id in a volume entry is treated as the local user, so the local tile
                // shows its own level.
                if (null == userId) {
                    userId = selfId;
                }

                TRTCAudioLayout layout = layoutManager.findAudioLayout(userId);
                if (layout != null) {
                    layout.setAudioVolume(info.volume);
                }
            }
        }
    }

    /**
     * Inflates tencent_more_audio_view into this view, binds the controls and starts the
     * background thread whose looper runs timer ticks.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tencent_more_audio_view, this);

        layoutManager = findViewById(R.id.trtc_layout_manager);

        muteButton = findViewById(R.id.btL);
        hangUpButton = findViewById(R.id.btC);
        speakerButton = findViewById(R.id.btR);

        muteLabel = findViewById(R.id.tvL);
        speakerLabel = findViewById(R.id.tvR);
        timeText = findViewById(R.id.mTimeTv);
        infoView = findViewById(R.id.vInfo);
        avatarView = findViewById(R.id.call_avatar);
        nameView = findViewById(R.id.call_name);

        muteButton.setOnClickListener(this);
        hangUpButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);

        remoteUserIds = new HashSet<>();
        timerThread = new HandlerThread("time-count-thread");
        timerThread.start();
        timerHandler = new Handler(timerThread.getLooper());
    }

    /**
     * The button's selected state is the muted flag, so the first press mutes the microphone and
     * selects the button.
     */
    private void toggleMute() {
        if (trtcCloud == null) return;
        boolean isMuted = muteButton.isSelected();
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
     * Unselected means the earpiece, so the first press routes audio to the loudspeaker.
     */
    private void toggleSpeaker() {
        if (trtcCloud == null) return;
        boolean isSelected = speakerButton.isSelected();

        if (!isSelected) {
            trtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
            speakerLabel.setText("扬声器");
        } else {
            trtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
            speakerLabel.setText("听筒");
        }
        speakerButton.setSelected(!isSelected);
    }

    /**
     * These timer fields are package-private, so AudioTimerTask, built with this view, can reach
     * them.
     */
    private HandlerThread timerThread;
    Handler timerHandler;
    TextView timeText;

    int elapsedSeconds;
    Runnable timerTask;

    /**
     * Returns at once if a task is already scheduled, so no second tick chain starts. Otherwise it
     * resets the count, shows zero and posts the first tick one second later on the timer thread.
     */
    private void startTimer() {
        if (timerTask != null) {
            return;
        }
        elapsedSeconds = 0;
        timeText.setText(formatTime(elapsedSeconds));
        if (timerTask == null) {
            timerTask = new AudioTimerTask(this);
        }
        timerHandler.postDelayed(timerTask, 1000);
    }

    /**
     * Splits seconds into minutes and seconds for the format resource, e.g. 125 gives 2 and 5;
     * minutes are not wrapped into hours.
     */
    String formatTime(int elapsedSeconds) {
        int min = elapsedSeconds / 60;
        int sec = elapsedSeconds % 60;
        return getContext().getString(R.string.trtcvideocall_called_time_format, min, sec);
    }

    /**
     * Clearing timerTask lets a later startTimer schedule again.
     */
    private void stopTimer() {
        timerHandler.removeCallbacks(timerTask);
        timerTask = null;
    }

    // String hash used as the numeric TRTC room id
    public int computeHash(String str) {
        // Same 31-based polynomial as String.hashCode with int wraparound, so the result can be
        // negative. An empty string yields 0, and a null string throws at length().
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
