/*
 * Each run adds one second to the video screen's clock, hands the text to timeText's thread and
 * queues itself again one second later.
 */
package com.lormelix.chat.call;

class VideoTimerTask implements Runnable {
    private final TencentVideoMeetView view;

    VideoTimerTask(TencentVideoMeetView view) {
        this.view = view;
    }

    @Override
    public void run() {
        String time = view.formatTime(++view.elapsedSeconds);
        view.timeText.post(() -> view.timeText.setText(time));
        view.timerHandler.postDelayed(this, 1000);
    }
}
