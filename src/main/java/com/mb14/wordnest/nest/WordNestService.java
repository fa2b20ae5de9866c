/*
 * Keeps a draggable bubble floating above other apps as an overlay window, with a remove zone near
 * the bottom shown only while dragging. BubbleTouchListener turns touches into actions: a drag
 * moves the window, a release over the remove zone stops the service, any other release springs
 * the bubble to the nearer side, and a tap opens NestActivity unless a dialog is open. Opening
 * slides the bubble to the top-left corner and sets dialogOpen. The DIALOG_CLOSED command that
 * NestActivity sends when destroyed slides it back to lastX/lastY and clears the flag. All
 * positions are top-left pixel offsets within screenSize.
 */
package com.mb14.wordnest.nest;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mb14.wordnest.R;

import java.util.ArrayList;

public class WordNestService extends Service {

    WindowManager windowManager;
    RelativeLayout bubbleView, removeZone;
    ImageView removeImage;

    /**
     * dragOffset is the finger's distance from the bubble's top-left corner at touch down, so the
     * bubble keeps that grip while dragged. dragStart is the touch-down point for the tap test.
     * lastX/lastY is the bubble's resting place, where it returns after the dialog closes.
     */
    int dragOffsetX, dragOffsetY, dragStartX, dragStartY, lastX, lastY;

    /**
     * Screen size in pixels, filled in onCreate and again on every configuration change; the snap,
     * clamp and centering math all measure against it.
     */
    Point screenSize = new Point();

    Context context;

    /**
     * Set by openNestDialog and cleared by the DIALOG_CLOSED command; while true, taps and
     * clipboard changes open no second dialog.
     */
    boolean dialogOpen = false;
    Vibrator vibrator;
    /**
     * Non-null only if auto search was on at creation; onDestroy checks this to decide whether to
     * unregister it.
     */
    ClipChangedListener clipListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Spring offset for step x of a snap: a · e^(−0.055x) · cos(0.08x). At x = 0 it is the full
     * offset a. The cosine crosses zero near step 20, so the bubble passes its target there. Near
     * step 39 it overshoots by about 11% of a on the other side. By step 100 (500 ms at 5 ms per
     * step) the factor is about −0.0006, so a 500 px offset has shrunk below one pixel.
     */
    private double dampedOscillation(long x, long a) {
        double c = 0.055;
        double k = 0.08;
        return a * Math.exp(-c * x) * Math.cos(k * x);
    }

    /**
     * The 25 dp gap kept between a window and the screen bottom, converted to pixels and rounded
     * up: at density 2.625 that is 65.625, so 66 px.
     */
    final int getBottomMarginPx() {
        //number of pixels per dp
        final float density = getApplicationContext().getResources().getDisplayMetrics().density;
        final int bottomMarginDp = 25;
        return (int) Math.ceil(bottomMarginDp * density);
    }

    //listen for screen rotation and relocate views accordingly so that they do not go off screen
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Display.getSize exists from Honeycomb on; older versions read width and height
        // separately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            windowManager.getDefaultDisplay().getSize(screenSize);
        } else {
            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();
            screenSize.set(width, height);
        }

        WindowManager.LayoutParams windowLayoutParams = (WindowManager.LayoutParams) bubbleView.getLayoutParams();

        //if rotated to landscape mode and bubbleview crossed the bottom of the screen, move it above
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Example: screen height 1080, bubble height 150 and margin 66 leave 864 as the lowest
            // allowed y, so a bubble at y 900 is lifted to 864.
            if ((windowLayoutParams.y + (bubbleView.getHeight() + getBottomMarginPx())) > screenSize.y) {
                windowLayoutParams.y = screenSize.y - (bubbleView.getHeight() + getBottomMarginPx());
                windowManager.updateViewLayout(bubbleView, windowLayoutParams);
            }
            // A bubble at x 0 already sits on the left edge and needs no snap. Other bubbles
            // inside the new width are snapped from the y just clamped above, so the snap starts
            // from the lifted position.
            if (windowLayoutParams.x != 0 && windowLayoutParams.x < screenSize.x) {
                snapToEdge(windowLayoutParams.x, windowLayoutParams.y);
            }
        }

        //if changed to portrait mode and the bubble is off the right of the screen, snap it back
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Example: in landscape with width 1920, a 150 px bubble on the right edge rests at x
            // 1770. In portrait with width 1080 that is past the screen, and snapToEdge sends it
            // to the right edge at 930 because its center lies in the right half.
            if (windowLayoutParams.x > screenSize.x) {
                snapToEdge(windowLayoutParams.x, windowLayoutParams.y);
            }
        }
    }

    //snap the bubble at the given position to the closer side of the screen unless it is already on an edge
    private void snapToEdge(int x, int y) {
        int windowWidth = bubbleView.getWidth(), windowHeight = bubbleView.getHeight();
        int edgeType = 0;

        // Skips bubbles already flush with either side edge. Otherwise the bubble's center picks
        // the side, so edgeType always gets 1 or 2. For example, with width 1080, a 150 px bubble
        // at x 300 has its center at 375 ≤ 540 and goes left.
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
        // The snap runs 500 ms with 5 ms ticks; SnapAnimationTimer turns edgeType into the target
        // position and records it as the resting place when done.
        SnapAnimationTimer snapTimer = new SnapAnimationTimer(this, 500, 5, edgeType, desiredX, desiredY);
        snapTimer.start();
    }

    //keep the remove window at the center of the bottom of the screen
    //y-> leave the margins, x-> center it
    final void centerRemoveView() {
        WindowManager.LayoutParams removeLayoutParams = (WindowManager.LayoutParams) removeZone.getLayoutParams();
        // Example: width 1080 and a 200 px wide zone give x 440; y puts the zone's bottom the
        // bottom margin above the screen bottom.
        int x = (screenSize.x - removeZone.getWidth()) / 2;
        int y = (screenSize.y - (removeZone.getHeight() + getBottomMarginPx()));
        removeLayoutParams.x = x;
        removeLayoutParams.y = y;
        windowManager.updateViewLayout(removeZone, removeLayoutParams);
    }

    //place the bubble window at the given position
    final void moveBubble(int x, int y) {
        // Every drag step and animation frame goes through here. Since gravity is TOP|LEFT, x and
        // y are the window's top-left corner in screen pixels.
        WindowManager.LayoutParams windowLayoutParams = (WindowManager.LayoutParams) bubbleView.getLayoutParams();
        windowLayoutParams.x = x;
        windowLayoutParams.y = y;
        windowManager.updateViewLayout(bubbleView, windowLayoutParams);
    }

    //animate the normal movement of the bubble
    public void animateMove(int x1, int y1, int x2, int y2) {
        // MoveAnimationTimer takes both x values before both y values, unlike this method's
        // parameter order.
        MoveAnimationTimer moveTimer = new MoveAnimationTimer(this, 500, 5, x1, x2, y1, y2);
        moveTimer.start();
    }

    void openNestDialog(String pasteData){

        // The bubble slides from its resting place to the top-left corner, where the dialog window
        // opens over it.
        animateMove(lastX, lastY, 0, 0);

        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(this, NestActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        // The dialog's start offset is three quarters of the bubble's size, using integer
        // division: a 160 × 160 bubble gives (120, 120). NestActivity reads the two entries back
        // in this order as its window x and y.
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
        // Both windows are TYPE_PHONE overlays. NOT_FOCUSABLE leaves key input with the app
        // underneath, and LAYOUT_NO_LIMITS lets a window be placed partly off screen, as the snap
        // spring's overshoot can do.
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
        windowManager.addView(removeZone, removeLayoutParams);

        //get size of screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
        // The bubble starts on the left edge, 100 px from the top.
        windowLayoutParams.x = 0;
        windowLayoutParams.y = 100;

        //attach the custom view to the windowManager
        windowManager.addView(bubbleView, windowLayoutParams);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The preference is read once here, so changing it takes effect only when the service is
        // next created.
        if (sharedPref.getBoolean("pref_key_auto_search", false)) {
            final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipListener = new ClipChangedListener(this, clipboardManager);
            clipboardManager.addPrimaryClipChangedListener(clipListener);
        }


        bubbleView.setOnTouchListener(new BubbleTouchListener(this));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the bubble over the remove zone calls stopSelf, which ends here; both overlay
        // windows and the clipboard listener are taken down.
        if (bubbleView != null) {
            windowManager.removeView(bubbleView);
        }

        if (removeZone != null) {
            windowManager.removeView(removeZone);
        }

        if (clipListener != null) {
            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                    .removePrimaryClipChangedListener(clipListener);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //if dialog is closed
        if (intent != null) {
            // Only DIALOG_CLOSED is acted on. A null intent or any other action, such as the plain
            // start from the boot receiver, goes straight to the default return.
            if (intent.getAction() != null) {
                if (intent.getAction().equals("com.mb14.wordnest.DIALOG_CLOSED")) {
                    // The reverse of openNestDialog: the bubble slides from the corner back to its
                    // resting place.
                    animateMove(0, 0, lastX, lastY);
                    dialogOpen = false;
                    // instance is the NestActivity most recently created, set in its onCreate.
                    NestActivity.instance.finish();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Drags the bubble with the finger and shows the remove zone meanwhile. A release over the
     * remove zone stops the service, a release elsewhere snaps the bubble to the nearer side, and
     * a tap without a drag opens the dialog.
     */
    static class BubbleTouchListener implements View.OnTouchListener {

        private final WordNestService service;
        /**
         * The system's scaled touch slop in pixels: finger movement within this distance on both
         * axes still counts as a tap.
         */
        private final int touchSlop;
        /**
         * Set once a move leaves the slop and kept until the next touch down, so later small moves
         * still drag.
         */
        private boolean dragging;

        BubbleTouchListener(WordNestService service) {
            this.service = service;
            touchSlop = ViewConfiguration.get(service).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Raw coordinates are screen pixels, unaffected by the window moving under the finger.
            WindowManager.LayoutParams windowLayoutParams = (WindowManager.LayoutParams) service.bubbleView.getLayoutParams();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    service.dragStartX = x;
                    service.dragStartY = y;
                    // Example: bubble at (0, 100) and finger down at (40, 130) give offset (40,
                    // 30). A move to (300, 500) then places the bubble at (260, 470).
                    service.dragOffsetX = x - windowLayoutParams.x;
                    service.dragOffsetY = y - windowLayoutParams.y;
                    return true;

                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.abs(x - service.dragStartX) <= touchSlop
                            && Math.abs(y - service.dragStartY) <= touchSlop) {
                        return true;
                    }
                    dragging = true;
                    service.removeZone.setVisibility(View.VISIBLE);
                    service.centerRemoveView();
                    service.moveBubble(x - service.dragOffsetX, y - service.dragOffsetY);
                    return true;

                case MotionEvent.ACTION_UP:
                    // A tap never moved the bubble, so there is nothing to snap.
                    if (!dragging) {
                        if (!service.dialogOpen) {
                            service.openNestDialog(null);
                        }
                        return true;
                    }
                    WindowManager.LayoutParams removeLayoutParams = (WindowManager.LayoutParams) service.removeZone.getLayoutParams();
                    // Hit test of the release point against the remove zone's rectangle, edges
                    // included. The zone's layout x/y are its top-left corner in screen pixels,
                    // like the raw touch coordinates.
                    boolean overRemoveZone = x >= removeLayoutParams.x && y >= removeLayoutParams.y
                            && x <= removeLayoutParams.x + service.removeZone.getWidth()
                            && y <= removeLayoutParams.y + service.removeZone.getHeight();
                    service.removeZone.setVisibility(View.GONE);
                    if (overRemoveZone) {
                        // A 50 ms buzz confirms the removal; stopSelf leads to onDestroy, which
                        // takes the windows down.
                        service.vibrator.vibrate(50);
                        service.stopSelf();
                    } else {
                        // The drop point becomes the resting place at once. If the snap runs,
                        // SnapAnimationTimer.onFinish replaces it with the edge position; if the
                        // bubble was already flush with a side, the drop point stays.
                        service.lastX = windowLayoutParams.x;
                        service.lastY = windowLayoutParams.y;
                        service.snapToEdge(windowLayoutParams.x, windowLayoutParams.y);
                    }
                    return true;
            }
            // Other actions, such as a cancel, are not consumed.
            return false;
        }
    }

    /**
     * Moves the bubble in a straight line from (x1, y1) to (x2, y2), ending exactly there.
     */
    static class MoveAnimationTimer extends CountDownTimer {

        private final WordNestService service;
        private final long duration;
        private final int x1, x2, y1, y2;

        MoveAnimationTimer(WordNestService service, long duration, long interval,
                           int x1, int x2, int y1, int y2) {
            super(duration, interval);
            this.service = service;
            this.duration = duration;
            this.x1 = x1;
            this.x2 = x2;
            this.y1 = y1;
            this.y2 = y2;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Linear interpolation by elapsed time: from x 0 to 300 over 500 ms, 250 ms elapsed
            // gives 150. The product is computed as a long, so large offsets do not overflow
            // before the division.
            long done = duration - millisUntilFinished;
            service.moveBubble((int) (x1 + (x2 - x1) * done / duration),
                    (int) (y1 + (y2 - y1) * done / duration));
        }

        @Override
        public void onFinish() {
            // Ticks may not fall at the very end, so the final frame sets the target exactly.
            service.moveBubble(x2, y2);
        }
    }

    /**
     * Springs the bubble from (x, y) to the side edge that edgeType names, 1 left or 2 right; 4 or
     * 8 also bring it back inside the top or the bottom. It ends exactly on the edge, which becomes
     * the bubble's place.
     */
    static class SnapAnimationTimer extends CountDownTimer {

        private final WordNestService service;
        private final long duration, interval;
        private final int x, y, targetX, targetY;

        SnapAnimationTimer(WordNestService service, long duration, long interval, int edgeType,
                           int x, int y) {
            super(duration, interval);
            this.service = service;
            this.duration = duration;
            this.interval = interval;
            this.x = x;
            this.y = y;
            // Bit 2 picks the right edge, at screen width minus bubble width; any other value,
            // including 1, means the left edge at 0.
            targetX = (edgeType & 2) != 0 ? service.screenSize.x - service.bubbleView.getWidth() : 0;
            if ((edgeType & 4) != 0) {
                targetY = 0;
            } else if ((edgeType & 8) != 0) {
                // Past the bottom, the target keeps the bottom margin free, as
                // onConfigurationChanged does.
                targetY = service.screenSize.y - (service.bubbleView.getHeight() + service.getBottomMarginPx());
            } else {
                // With neither vertical bit set, only x springs and y stays where it was.
                targetY = y;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The step comes from elapsed time, not from counting ticks, so late ticks jump ahead
            // on the spring instead of stretching it. The start offset from the target is the
            // amplitude, so step 0 shows the bubble at its drop point.
            long step = (duration - millisUntilFinished) / interval;
            service.moveBubble(targetX + (int) service.dampedOscillation(step, x - targetX),
                    targetY + (int) service.dampedOscillation(step, y - targetY));
        }

        @Override
        public void onFinish() {
            // The spring's last tick can leave a small offset; this lands exactly on the target
            // and makes the edge the new resting place.
            service.moveBubble(targetX, targetY);
            service.lastX = targetX;
            service.lastY = targetY;
        }
    }

    /**
     * Registered only while auto search is on: newly copied text opens the dialog searching it.
     */
    static class ClipChangedListener implements ClipboardManager.OnPrimaryClipChangedListener {

        private final WordNestService service;
        private final ClipboardManager clipboardManager;

        ClipChangedListener(WordNestService service, ClipboardManager clipboardManager) {
            this.service = service;
            this.clipboardManager = clipboardManager;
        }

        @Override
        public void onPrimaryClipChanged() {
            ClipData clip = clipboardManager.getPrimaryClip();
            // No dialog is opened while one is already showing, or for a missing or empty clip.
            if (service.dialogOpen || clip == null || clip.getItemCount() == 0) {
                return;
            }
            // Only the first item's text is searched; a clip whose first item has no text opens
            // nothing.
            CharSequence text = clip.getItemAt(0).getText();
            if (text != null) {
                service.openNestDialog(text.toString());
            }
        }
    }
}
