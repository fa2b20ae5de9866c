package com.mb14.wordnest.nest;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mb14.wordnest.R;

import java.util.ArrayList;

/**
 * Floating bubble plus a bottom remove zone, both drawn as overlay windows over other apps.
 */
public class WordNestService extends Service {

    WindowManager windowManager;
    RelativeLayout bubbleView, removeZone;
    ImageView removeImage;

    /**
     * lastX/lastY are where the bubble returns to after the dialog closes.
     */
    int dragOffsetX, dragOffsetY, dragStartX, dragStartY, lastX, lastY;

    Point screenSize = new Point();

    Context context;

    boolean dialogOpen = false;
    Vibrator vibrator;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * a·e^(−0.055x)·cos(0.08x): x=0 gives a; x=20 gives about a·0.333·(−0.029) ≈ −0.01a.
     */
    private double dampedOscillation(long x, long a) {
        double c = 0.055;
        double k = 0.08;
        return a * Math.exp(-c * x) * Math.cos(k * x);
    }

    final int getBottomMarginPx() {
        //number of pixels per dp
        final float density = getApplicationContext().getResources().getDisplayMetrics().density;
        final int bottomMarginDp = 25;
        // 25 dp at density 1.5 is 37.5, rounded up to 38 px.
        return (int) Math.ceil(bottomMarginDp * density);
    }

    //listen for screen rotation and relocate views accordingly so that they do not go off screen
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Display.getSize exists from API 11; older devices use getWidth/getHeight.
        if (Build.VERSION.SDK_INT >= 11) {
            windowManager.getDefaultDisplay().getSize(screenSize);
        } else {
            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();
            screenSize.set(width, height);
        }

        WindowManager.LayoutParams windowLayoutParams = (WindowManager.LayoutParams) bubbleView.getLayoutParams();

        //if rotated to landscape mode and bubbleview crossed the bottom of the screen, move it above
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Screen height 720, bubble 100, margin 50: any y above 570 is clamped to 570.
            if ((windowLayoutParams.y + (bubbleView.getHeight() + getBottomMarginPx())) > screenSize.y) {
                windowLayoutParams.y = screenSize.y - (bubbleView.getHeight() + getBottomMarginPx());
                windowManager.updateViewLayout(bubbleView, windowLayoutParams);
            }
            if (windowLayoutParams.x != 0 && windowLayoutParams.x < screenSize.x) {
                snapToEdge(screenSize.x, screenSize.y);
            }
        }

        //if changed to portrait mode and the bubble is off the right of the screen, snap it back
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (windowLayoutParams.x > screenSize.x) {
                snapToEdge(screenSize.x, screenSize.y);
            }
        }
    }

    //snap the bubble at the given position to the closer side of the screen unless it is already on an edge
    private void snapToEdge(int x, int y) {
        int windowWidth = bubbleView.getWidth(), windowHeight = bubbleView.getHeight();
        // Bit flags: 1 left half or 2 right half, OR-ed with 4 above the top or 8 below the
        // bottom; e.g. right and below gives 10.
        int edgeType = 0;

        // x 0 is the left edge and screenSize.x minus width is the right edge; either skips the
        // animation.
        if (x != 0 && x != screenSize.x - windowWidth) {
            //1 -> center in left half, 2 -> center in right half
            if (windowWidth / 2 + x <= screenSize.x / 2) {
                edgeType = 1;
            } else if (windowWidth / 2 + x > screenSize.x / 2) {
                edgeType = 2;
            }

            //4 -> past the top, 8 -> past the bottom
            if (y <= 0) {
                edgeType |= 4;
            } else if (y + windowHeight >= screenSize.y) {
                edgeType |= 8;
            }

            animateSnap(x, y, edgeType);
        }
    }

    //show the animation of snapping to the edge
    private void animateSnap(int desiredX, int desiredY, int edgeType) {
        SnapAnimationTimer dragHandler = new SnapAnimationTimer(this, 500, 5, edgeType, desiredX, desiredY);
        dragHandler.start();
    }

    //keep the remove window at the center of the bottom of the screen
    //y-> leave the margins, x-> center it
    final void centerRemoveView() {
        WindowManager.LayoutParams removeLayoutParams = (WindowManager.LayoutParams) removeZone.getLayoutParams();
        // Screen 1080, zone 200 wide: x = 440.
        int x = (screenSize.x - removeZone.getWidth()) / 2;
        // Screen 1920, zone 120 high, margin 50: y = 1750.
        int y = (screenSize.y - (removeZone.getHeight() + getBottomMarginPx()));
        removeLayoutParams.x = x;
        removeLayoutParams.y = y;
        windowManager.updateViewLayout(removeZone, removeLayoutParams);
    }

    //animate the normal movement of the bubble
    public void animateMove(int x1, int y1, int x2, int y2) {
        // The constructor takes both x values first, then both y values.
        MoveAnimationTimer dragHandler = new MoveAnimationTimer(this, 500, 5, x1, x2, y1, y2);
        dragHandler.start();
    }

    void openNestDialog(String pasteData){

        // The bubble parks at the top-left while the dialog is open; DIALOG_CLOSED moves it back
        // to lastX/lastY.
        animateMove(lastX, lastY, 0, 0);

        // NEW_TASK is required to start an activity from a Service context.
        Intent intent = new Intent(this, NestActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        ArrayList list = new ArrayList();
        //define starting position of the dialog window as per the bubble size
        list.add((bubbleView.getWidth() * 3) / 4);
        list.add((bubbleView.getHeight() * 3) / 4);
        bundle.putSerializable("list", list);
        if (pasteData != null) {
            bundle.putString("pasteData", pasteData);
        }
        intent.putExtras(bundle);
        startActivity(intent);
        dialogOpen = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        //get the vibrator service
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        //get window manager
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);


        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        //inflate custom view
        bubbleView = (RelativeLayout) inflater.inflate(R.layout.bubble, null);

        //inflate the remove view
        removeZone = (RelativeLayout) inflater.inflate(R.layout.remove, null);
        // TYPE_PHONE draws over other apps; NOT_FOCUSABLE leaves key input to the app below;
        // LAYOUT_NO_LIMITS allows positions past the screen edges.
        WindowManager.LayoutParams removeLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        removeLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        //hide remove zone view initially
        removeZone.setVisibility(View.GONE);
        removeImage = (ImageView) removeZone.findViewById(R.id.remove_img);
        // Added first, so the bubble, added later with the same type, sits above it.
        windowManager.addView(removeZone, removeLayoutParams);

        //get size of screen
        if (Build.VERSION.SDK_INT >= 11) {
            windowManager.getDefaultDisplay().getSize(screenSize);
        } else {
            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();
            screenSize.set(width, height);
        }


        //initialize windowManager parameters
        WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        //set gravity and starting location
        windowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Starts on the left edge, which snapToEdge treats as already snapped.
        windowLayoutParams.x = 0;
        windowLayoutParams.y = 100;

        //attach the custom view to the windowManager
        windowManager.addView(bubbleView, windowLayoutParams);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Read only at creation; changing the preference takes effect after the service restarts.
        if (Boolean.valueOf(sharedPref.getBoolean("pref_key_auto_search", false))) {
            final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager
                    .addPrimaryClipChangedListener(new ClipChangedListener(this, clipboardManager));
        }


        bubbleView.setOnTouchListener(new BubbleTouchListener(this));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bubbleView != null) {
            windowManager.removeView(bubbleView);
        }

        if (removeZone != null) {
            windowManager.removeView(removeZone);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //if dialog is closed
        if (intent != null) {
            if (intent.getAction() != null) {
                if ((intent.getAction()).equals("com.mb14.wordnest.DIALOG_CLOSED")) {
                    animateMove(0, 0, lastX, lastY);
                    dialogOpen = false;
                    // instance was set in NestActivity.onCreate, which ran before the onDestroy
                    // that sends this action.
                    NestActivity.instance.finish();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
