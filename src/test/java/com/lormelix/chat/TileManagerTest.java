/*
 * Checks both tile grids: the own tile ends at index 0 whether its id is set after allocation
 * (audio) or before it (video), and a tenth tile is refused.
 */
package com.lormelix.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lormelix.chat.AudioLayout.TRTCAudioLayoutManager;
import com.lormelix.chat.videolayout.TRTCVideoLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TileManagerTest {

    @Test
    public void audio_ownTileFirst_fullAtNine() {
        TRTCAudioLayoutManager manager = new TRTCAudioLayoutManager(RuntimeEnvironment.getApplication(), null);
        manager.allocAudioLayout("bob");
        Object own = manager.allocAudioLayout("alice");
        // Setting alice's id after her tile was added at index 1 moves it to index 0.
        manager.setMySelfUserId("alice");
        assertSame(own, manager.getChildAt(0));
        // i runs from 2 to 8, adding seven tiles; with bob and alice that makes nine, and each is
        // accepted.
        for (int i = 2; i < 9; i++) {
            assertNotNull(manager.allocAudioLayout("user" + i));
        }
        // The tenth request gets null.
        assertNull(manager.allocAudioLayout("one too many"));
    }

    @Test
    public void video_ownTileFirst_fullAtNine() {
        TRTCVideoLayoutManager manager = new TRTCVideoLayoutManager(RuntimeEnvironment.getApplication(), null);
        // With the id set first, allocVideoLayout inserts alice at index 0 directly, ahead of bob.
        manager.setMySelfUserId("alice");
        manager.allocVideoLayout("bob");
        Object own = manager.allocVideoLayout("alice");
        assertSame(own, manager.getChildAt(0));
        for (int i = 2; i < 9; i++) {
            assertNotNull(manager.allocVideoLayout("user" + i));
        }
        assertNull(manager.allocVideoLayout("one too many"));
    }
}
