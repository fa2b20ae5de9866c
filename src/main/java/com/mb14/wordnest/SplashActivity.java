/*
 * Shows the splash layout, asks for the bubble service and hands the rest to DictionaryCopyTask,
 * which is given this activity and its AssetManager.
 */
package com.mb14.wordnest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mb14.wordnest.nest.WordNestService;
import com.mb14.wordnest.tasks.DictionaryCopyTask;

/**
 * The launcher: copies the dictionary on the first start, then DictionaryCopyTask opens
 * MainActivity.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Nothing else lets a new user show the bubble by hand.
        startService(new Intent(this, WordNestService.class));

        // execute returns at once, so onCreate does not wait for the copy; per StartTest, the task
        // copies the dictionary when needed and then opens MainActivity.
        new DictionaryCopyTask(this, getAssets()).execute();
    }
}
