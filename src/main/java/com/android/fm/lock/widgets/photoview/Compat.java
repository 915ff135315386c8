/*
 * Posts a runnable after roughly one 60 fps frame instead of waiting for a real frame callback.
 */
package com.android.fm.lock.widgets.photoview;

import android.view.View;

public class Compat {

    /**
     * Integer division gives 16 ms.
     */
    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }
}
