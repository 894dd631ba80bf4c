/*
 * Formats a count of seconds as m:ss below an hour and as h:mm:ss from an hour up. formatScore
 * shows "-" for a zero score, while formatTime prints zero as 0:00.
 */
package com.evrilio.a234;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
class TimeHelper {

    static String formatScore(long score) {
        if(score == 0) {
            return "-";
        }
        else if(score < 3600) {
            // E.g. 125 gives 2:05.
            return String.format("%d:%02d", score / 60, score % 60);
        }
        else {
            // E.g. 3725 gives 1:02:05.
            return String.format("%d:%02d:%02d", score / 3600, score % 3600 / 60, score % 60);
        }
    }

    static String formatTime(long time) {
        if(time < 3600) {
            return String.format("%d:%02d", time / 60, time % 60);
        }
        else {
            return String.format("%d:%02d:%02d", time / 3600, time % 3600 / 60, time % 60);
        }
    }
}
