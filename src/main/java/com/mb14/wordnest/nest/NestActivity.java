package com.mb14.wordnest.nest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.mb14.wordnest.R;
import com.mb14.wordnest.WordCursorAdapter;
import com.mb14.wordnest.tasks.SetupTask;

import java.util.ArrayList;

/**
 * Dialog opened from the bubble; its window is placed at coordinates passed in the extras.
 */
public class NestActivity extends Activity {

    ListView listView;
    SetupTask loadTask;
    /**
     * Replaced on every onCreate, so only the newest instance's engine is kept.
     */
    static TextToSpeech tts;
    boolean ready;
    /**
     * The latest created instance; WordNestService finishes it on DIALOG_CLOSED.
     */
    public static NestActivity instance;

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();

        //get the starting coordinates of the window to be displayed from the intent extras
        ArrayList list = (ArrayList) getIntent().getExtras().getSerializable("list");

        //get the window parameters
        View v = getWindow().getDecorView();
        // The list must hold two Integers, x at 0 and y at 1, or the casts below fail.
        WindowManager.LayoutParams windowLayoutParams = (WindowManager.LayoutParams) v.getLayoutParams();
        // With LEFT|TOP, x and y are offsets from the top-left corner, not from the center.
        windowLayoutParams.gravity = Gravity.LEFT|Gravity.TOP;

        //set starting coordinates of the window
        windowLayoutParams.x = (Integer) list.get(0);
        windowLayoutParams.y = (Integer) list.get(1);

        //update the window view with the new params
        getWindowManager().updateViewLayout(v, windowLayoutParams);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ready = false;
        instance = this;

        loadTask = new SetupTask(this);
        loadTask.execute();

        //init tts
        tts = new TextToSpeech(getApplicationContext(), new TtsInitListener(this));

        setContentView(R.layout.activity_nest);


        //setup the cursor adapter for the listView
        String[] from = new String[]{"word"};
        int[] to = new int[]{R.id.word};

        // No cursor yet: rows appear only once the filter runs a query through the provider set
        // below.
        WordCursorAdapter adapter =
                new WordCursorAdapter(this, R.layout.definition_view, null, from, to, 0);

        adapter.setFilterQueryProvider(new NestFilterProvider(this));


        //setup searchView
        EditText mSearchView = (EditText) findViewById(R.id.searchView);
        mSearchView.addTextChangedListener(new SearchTextWatcher(this, adapter));

        //update the listView with new adapter
        listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ResultClickListener(this));

        //search for the text passed in with the intent, if any
        Bundle bundle = getIntent().getExtras();
        // getExtras() must not be null; WordNestService always attaches a bundle.
        String pasteData = bundle.getString("pasteData", null);
        if (pasteData != null){
            mSearchView.setText(pasteData);
            // The box shows the original text, but the filter gets it lowercased.
            adapter.getFilter().filter(pasteData.toLowerCase());
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy(){
        //tell the service that the dialog was closed
        Intent mIntent = new Intent(this, WordNestService.class);
        // This action must match the check in WordNestService, which moves the bubble back and
        // clears dialogOpen.
        mIntent.setAction("com.mb14.wordnest.DIALOG_CLOSED");
        startService(mIntent);
        new Thread(new DestroyRunnable(this)).start();
        super.onDestroy();
    }
}
