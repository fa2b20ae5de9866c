/*
 * Clears the ready flag before shutting down the shared static engine, so a speak tap during
 * shutdown does nothing.
 */
package com.mb14.wordnest.nest;

/**
 * Shuts the text-to-speech engine down off the UI thread when the dialog closes.
 */
class DestroyRunnable implements Runnable {

    private final NestActivity activity;

    DestroyRunnable(NestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.ready = false;
        NestActivity.tts.shutdown();
    }
}
