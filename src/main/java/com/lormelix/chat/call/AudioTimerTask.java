/*
 * Each run adds one second to the audio screen's clock, posts the new text to timeText and
 * reschedules itself 1000 ms later.
 */
package com.lormelix.chat.call;

class AudioTimerTask implements Runnable {
    private final TencentAudioMeetView view;

    AudioTimerTask(TencentAudioMeetView view) {
        this.view = view;
    }

    @Override
    public void run() {
        String time = view.formatTime(++view.elapsedSeconds);
        view.timeText.post(() -> view.timeText.setText(time));
        view.timerHandler.postDelayed(this, 1000);
    }
}
