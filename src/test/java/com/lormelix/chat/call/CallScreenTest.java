/*
 * Drives Jitsi_connecting_second through Robolectric with the extras the app passes. It checks
 * what each call screen asks of the shared TRTCCloud (room params, audio, camera, beauty, encoder,
 * mute, routing), what it shows (names, labels, the mm:ss clock, tiles) and what it hands back on
 * hang-up. Remote events are played by calling the listener the screen registered on the cloud.
 * Database rows are inserted before start() so the screen's lookups find them.
 */
package com.lormelix.chat.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormelix.chat.AudioLayout.TRTCAudioLayoutManager;
import com.lormelix.chat.ChatApplication;
import com.lormelix.chat.R;
import com.lormelix.chat.videolayout.TRTCVideoLayout;
import com.lormelix.chat.videolayout.TRTCVideoLayoutManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.debug.GenerateTestUserSig;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The call screens as the app starts them; the far side of the call is played through the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    /** alice calls bob: the room is named after him. */
    private static final String ROOM = "bob";
    /**
     * Positional inserts follow ChatDatabase's column order: owner_id, user_id, nick_name,
     * remark_name.
     */
    private static final String FRIEND = "INSERT INTO friend VALUES (?, ?, ?, ?)";
    /**
     * Column order is room_id, user_id, user_name.
     */
    private static final String MEMBER = "INSERT INTO room_member VALUES (?, ?, ?)";

    /**
     * Set by start(); a test that starts twice replaces all three.
     */
    private ActivityController<Jitsi_connecting_second> controller;
    private View view;
    private TRTCCloud cloud;

    @Before
    public void newCloud() {
        // Drops the shared instance so start() fetches a fresh one instead of the last test's.
        TRTCCloud.destroySharedInstance();
    }

    private void start(boolean video, boolean isCaller, String selfId) {
        // roomId and toId are both ROOM, and the display name is "User <selfId>", for example
        // "User alice".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Jitsi_connecting_second.class)
                .putExtra("selfId", selfId).putExtra("userName", "User " + selfId).putExtra("roomId", ROOM)
                .putExtra("isCaller", isCaller).putExtra("toId", ROOM).putExtra("video", video);
        // setup() runs create, start and resume and makes the activity visible, so the screen's
        // startup work is done before any assertion.
        controller = Robolectric.buildActivity(Jitsi_connecting_second.class, intent).setup();
        // The screen's view is the only child of the content frame that setContentView filled.
        view = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // Fetched after setup, so tests read what the screen set on the shared cloud while
        // starting.
        cloud = TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication());
    }

    private TRTCCloudListener farSide() {
        // Returns the listener the screen registered; calling its callbacks plays remote events
        // synchronously on the test thread.
        return cloud.getListener();
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        view.findViewById(id).performClick();
    }

    private TRTCAudioLayoutManager audioTiles() {
        return view.findViewById(R.id.trtc_layout_manager);
    }

    private String audioTileName(String userId) {
        // Throws NullPointerException when the user has no tile.
        return audioTiles().findAudioLayout(userId).getTextView().getText().toString();
    }

    private TRTCVideoLayout videoTile(String userId) {
        // Both screens give their grid the id trtc_layout_manager; this cast holds only on the
        // video screen.
        return ((TRTCVideoLayoutManager) view.findViewById(R.id.trtc_layout_manager)).findVideoLayout(userId);
    }

    /** One second passes: the timer thread runs its task, then the main thread shows the time. */
    private void tick() {
        // Moves the clock one second so the task posted with a 1000 ms delay becomes due; without
        // this the timer looper would have nothing to run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // timerHandler is package-visible on both screen classes, which share this package.
        Handler timer = view instanceof TencentAudioMeetView
                ? ((TencentAudioMeetView) view).timerHandler : ((TencentVideoMeetView) view).timerHandler;
        // Runs the due timer task on the timer's own looper.
        shadowOf(timer.getLooper()).idle();
        // Runs the setText the task posted through timeText, which lands on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertHandsBack(int seconds) {
        // btC is the hang-up button. The extra's -1 default makes a missing seconds value fail the
        // assertion.
        click(R.id.btC);
        assertTrue(controller.get().isFinishing());
        assertEquals(seconds, shadowOf(controller.get()).getResultIntent()
                .getIntExtra(Jitsi_connecting_second.EXTRA_SECONDS, -1));
    }

    private static void insert(String sql, Object... row) {
        // Uses the database helper of the application Robolectric created, the same one the DAOs
        // read.
        ChatApplication.getInstance().getDatabase().getWritableDatabase().execSQL(sql, row);
    }

    @Test
    public void audioJoin_entersRoomShowsOwnTileAndCalleeAndCountsTime() {
        // bob's remark name "Bob B" takes priority over his nick name "Bobby" in the callee name.
        insert(FRIEND, "alice", ROOM, "Bobby", "Bob B");
        start(false, true, "alice");
        TRTCCloudDef.TRTCParams params = cloud.roomParams;
        // The string room id becomes the numeric room as its String.hashCode().
        assertEquals(ROOM.hashCode(), params.roomId);
        // Compares with the signature genTestUserSig gives for alice, which depends only on the
        // id.
        assertEquals(GenerateTestUserSig.genTestUserSig("alice"), params.userSig);
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, params.role);
        assertTrue(cloud.localAudioStarted);
        // The own tile's name comes from the userName extra, not from the database.
        assertEquals("User alice", audioTileName("alice"));
        assertEquals("Bob B", text(R.id.call_name));
        // These are the opening labels of the mic button and the audio-route button.
        assertEquals("静音", text(R.id.tvL));
        assertEquals("听筒", text(R.id.tvR));
        assertEquals("00:00", text(R.id.mTimeTv));
        // One tick moves the clock from 00:00 to 00:01.
        tick();
        assertEquals("00:01", text(R.id.mTimeTv));
    }

    @Test
    public void audioMute_mutesAndUnmutesTheMic() {
        start(false, true, "alice");
        // Each click of btL flips the mic mute and the btL label.
        click(R.id.btL);
        assertTrue(cloud.micMuted);
        assertEquals("开启", text(R.id.tvL));
        click(R.id.btL);
        assertFalse(cloud.micMuted);
        assertEquals("关闭", text(R.id.tvL));
    }

    @Test
    public void audioSpeaker_switchesSpeakerAndEarpiece() {
        start(false, true, "alice");
        // btR switches the route to the speaker, and a second click switches it back to the
        // earpiece, with matching labels.
        click(R.id.btR);
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER, cloud.audioRoute);
        assertEquals("扬声器", text(R.id.tvR));
        click(R.id.btR);
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE, cloud.audioRoute);
        assertEquals("听筒", text(R.id.tvR));
    }

    @Test
    public void audioHangUp_closesAndHandsBackTheCallLength() {
        start(false, true, "alice");
        tick();
        tick();
        // Two ticks, so 2 seconds go back in the result.
        assertHandsBack(2);
    }

    @Test
    public void audioRemoteUsers_namedByFriendElseMemberElseBlank_oneInInfoViewMoreInTiles() throws Exception {
        // carol is a friend with no remark, named by her nick name "Caro"; dave is only a room
        // member; erin is neither.
        insert(FRIEND, "alice", "carol", "Caro", null);
        insert(MEMBER, ROOM, "dave", "Dave D");
        File avatars = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avatar");
        avatars.mkdirs();
        // A 3x5 PNG saved as carol's avatar, recognised later by its width of 3.
        try (FileOutputStream out = new FileOutputStream(new File(avatars, "carol"))) {
            Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // alice starts as the callee.
        start(false, false, "alice");

        // With one remote user, the info view shows them by name and the tile grid is GONE.
        farSide().onRemoteUserEnterRoom("carol");
        assertEquals("Caro", audioTileName("carol"));
        assertEquals(3, ((BitmapDrawable) audioTiles().findAudioLayout("carol").getImageView().getDrawable())
                .getBitmap().getWidth());
        assertEquals("Caro", text(R.id.call_name));
        assertEquals(View.VISIBLE, view.findViewById(R.id.vInfo).getVisibility());
        assertEquals(View.GONE, audioTiles().getVisibility());

        farSide().onRemoteUserEnterRoom("dave");
        // With three remote users, the info view is INVISIBLE and the grid VISIBLE.
        farSide().onRemoteUserEnterRoom("erin");
        assertEquals("Dave D", audioTileName("dave"));
        // erin has no friend or member row, so she gets a blank name and the default avatar
        // resource.
        assertEquals("", audioTileName("erin"));
        assertEquals(R.drawable.avatar_normal,
                shadowOf(audioTiles().findAudioLayout("erin").getImageView().getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.vInfo).getVisibility());
        assertEquals(View.VISIBLE, audioTiles().getVisibility());
    }

    @Test
    public void audioRemoteUserLeaves_tileRecycled_lastOneInInfoView_calleeLeftAloneCloses() {
        insert(MEMBER, ROOM, "dave", "Dave D");
        start(false, false, "alice");
        farSide().onRemoteUserEnterRoom("carol");
        farSide().onRemoteUserEnterRoom("dave");
        // carol leaving recycles her tile and leaves dave alone, who moves into the info view; the
        // screen stays open.
        farSide().onRemoteUserLeaveRoom("carol", 0);
        assertNull(audioTiles().findAudioLayout("carol"));
        assertEquals("Dave D", text(R.id.call_name));
        assertEquals(View.VISIBLE, view.findViewById(R.id.vInfo).getVisibility());
        assertFalse(controller.get().isFinishing());
        // A callee left with no remote user closes the screen.
        farSide().onRemoteUserLeaveRoom("dave", 0);
        assertTrue(controller.get().isFinishing());
    }


    @Test
    public void audioVoiceVolume_goesToEachTile_nullUserIsYourself() {
        start(false, true, "alice");
        farSide().onRemoteUserEnterRoom("carol");
        ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
        // A null userId means the local user, so 40 goes to alice's tile and 70 to carol's.
        for (String userId : new String[]{null, "carol"}) {
            TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
            info.userId = userId;
            info.volume = userId == null ? 40 : 70;
            volumes.add(info);
        }
        farSide().onUserVoiceVolume(volumes, 70);
        // Child 2 of a tile is its volume bar, after the image and the name.
        assertEquals(40, ((ProgressBar) audioTiles().findAudioLayout("alice").getChildAt(2)).getProgress());
        assertEquals(70, ((ProgressBar) audioTiles().findAudioLayout("carol").getChildAt(2)).getProgress());
    }

    @Test
    public void audioRoomError_warns_andMinus3301ReleasesTheRoom() {
        start(false, true, "alice");
        // Any error shows the toast "onError: <message>[<code>]"; code -1 leaves the room params
        // in place.
        farSide().onError(-1, "bad", null);
        assertEquals("onError: bad[-1]", ShadowToast.getTextOfLatestToast());
        assertEquals(ROOM.hashCode(), cloud.roomParams.roomId);
        // Code -3301 clears the room params and the listener.
        farSide().onError(-3301, "enter room failed", null);
        assertNull(cloud.roomParams);
        assertNull(cloud.getListener());
        // Clicks after that must not throw; reaching the end of the test is the check.
        click(R.id.btL);
        click(R.id.btR);
    }

    @Test
    public void audioClose_stopsTimerAndLeavesRoom() {
        start(false, true, "alice");
        // destroy() reaches the screen through the activity's onDestroy.
        controller.destroy();
        assertNull(((TencentAudioMeetView) view).timerTask);
        assertNull(cloud.roomParams);
        assertFalse(cloud.localAudioStarted);
    }

    @Test
    public void videoJoin_showsCameraInOwnTileEntersRoomAndCountsTime() {
        start(true, true, "alice");
        // The own tile's video view is the local preview, taken from the front camera.
        assertSame(videoTile("alice").getVideoView(), cloud.localPreview);
        assertTrue(cloud.frontCamera);
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, cloud.roomParams.role);
        assertTrue(cloud.localAudioStarted);
        // Beauty is set to the nature style at level 5.
        assertEquals(TXBeautyManager.TXBeautyStyleNature, cloud.beautyManager.style);
        assertEquals(5f, cloud.beautyManager.beautyLevel, 0f);
        TRTCCloudDef.TRTCVideoEncParam encoder = cloud.videoEncoderParam;
        // The encoder is set to 640x360 at 550 kbps.
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360, encoder.videoResolution);
        assertEquals(550, encoder.videoBitrate);
        // On the video screen, btR is the camera switch.
        assertEquals("切换", text(R.id.tvR));
        assertEquals("00:00", text(R.id.mTimeTv));
        tick();
        assertEquals("00:01", text(R.id.mTimeTv));
    }

    @Test
    public void videoUsersJoiningTheSameRoomIdUnderOtherNames_enterTheSameRoom() {
        start(true, true, "alice");
        // Saved before destroy, because start() below replaces cloud.
        int aliceRoom = cloud.roomParams.roomId;
        controller.destroy();
        // bob joins as the callee with the same roomId extra; the room number comes from the
        // extra, not from the user.
        start(true, false, "bob");
        assertEquals(aliceRoom, cloud.roomParams.roomId);
        assertEquals(ROOM.hashCode(), aliceRoom);
    }

    @Test
    public void videoMute_mutesAndUnmutesTheMic() {
        start(true, true, "alice");
        click(R.id.btL);
        assertTrue(cloud.micMuted);
        click(R.id.btL);
        assertFalse(cloud.micMuted);
    }

    @Test
    public void videoSwitch_switchesTheCamera() {
        start(true, true, "alice");
        click(R.id.btR);
        assertFalse(cloud.frontCamera);
        // The switch button shows its selected state after one click.
        assertTrue(view.findViewById(R.id.btR).isSelected());
    }

    @Test
    public void videoHangUp_closesAndHandsBackTheCallLength() {
        start(true, true, "alice");
        tick();
        assertHandsBack(1);
    }

    @Test
    public void videoRemoteUser_getsATileThatShowsTheirVideoWhileItIsOn() {
        start(true, true, "alice");
        farSide().onRemoteUserEnterRoom("carol");
        TRTCVideoLayout carol = videoTile("carol");
        // Available video binds carol's tile view as her remote view and shows it; unavailable
        // video unbinds it and hides it.
        farSide().onUserVideoAvailable("carol", true);
        assertSame(carol.getVideoView(), cloud.remoteViews.get("carol"));
        assertEquals(View.VISIBLE, carol.getVideoView().getVisibility());
        farSide().onUserVideoAvailable("carol", false);
        assertNull(cloud.remoteViews.get("carol"));
        assertEquals(View.GONE, carol.getVideoView().getVisibility());
    }

    @Test
    public void videoRemoteUserLeaves_callerKeepsTheScreenWithTheTileRecycled() {
        start(true, true, "alice");
        farSide().onRemoteUserEnterRoom("carol");
        // Unlike the audio callee, the video caller keeps the screen open when the remote user
        // leaves.
        farSide().onRemoteUserLeaveRoom("carol", 0);
        assertNull(videoTile("carol"));
        assertFalse(controller.get().isFinishing());
    }


    @Test
    public void videoRoomError_warns_andMinus3301ReleasesTheRoom() {
        start(true, true, "alice");
        farSide().onError(-1, "bad", null);
        assertEquals(ROOM.hashCode(), cloud.roomParams.roomId);
        // On the video screen, code -3301 also shows the toast and stops the local preview.
        farSide().onError(-3301, "enter room failed", null);
        assertEquals("onError: enter room failed[-3301]", ShadowToast.getTextOfLatestToast());
        assertNull(cloud.localPreview);
        click(R.id.btL);
        click(R.id.btR);
    }

    @Test
    public void videoClose_stopsTimerCameraAndLeavesRoom() {
        start(true, true, "alice");
        // Destroying also stops the camera preview.
        controller.destroy();
        assertNull(((TencentVideoMeetView) view).timerTask);
        assertNull(cloud.roomParams);
        assertNull(cloud.localPreview);
        assertFalse(cloud.localAudioStarted);
    }
}
