/*
 * Counts recent taps. Each tap increments a static counter and schedules a decrement 500 ms later,
 * so the count equals the taps made in the last half second, shared by every instance.
 */
package com.norrovan.merchantapp;

import android.os.Handler;

class QuickTap {
    private static int quickTapCount = 0;
    private static Handler handler = new Handler();
    private static Runnable decreaseTask = new Runnable() {
        @Override
        public void run() {
            quickTapCount--;
        }
    };

    void tapped() {
        quickTapCount++;
        handler.postDelayed(decreaseTask, 500);
    }

    int getTappedCount() {
        return quickTapCount;
    }
}
