/*
 * The flag is true only when the engine reports SUCCESS; any other status keeps speaking off, and
 * ResultClickListener checks the flag before each speak.
 */
package com.mb14.wordnest.nest;

import android.speech.tts.TextToSpeech;

/**
 * Lets the dialog speak once the text-to-speech engine has started.
 */
class TtsInitListener implements TextToSpeech.OnInitListener {

    private final NestActivity activity;

    TtsInitListener(NestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInit(int status) {
        activity.ready = status == TextToSpeech.SUCCESS;
    }
}
