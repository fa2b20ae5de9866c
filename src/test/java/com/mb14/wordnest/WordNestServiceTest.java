/*
 * Exercises the floating bubble service under Robolectric. Each test commits the auto-search
 * preference and starts WordNestService. It then takes the service's two windows from the shadow
 * window manager, index 0 as the remove zone and index 1 as the bubble, and drives the bubble with
 * synthetic touch events. settle advances the main looper a second after each step so layout and
 * animations finish before positions are read. The tests cover edge snapping, tapping, rotation,
 * the remove zone and clipboard-triggered searches.
 */
package com.mb14.wordnest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mb14.wordnest.nest.NestActivity;
import com.mb14.wordnest.nest.WordNestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WordNestServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WindowManager windowManager =
            (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);

    private ServiceController<WordNestService> startBubble(boolean autoSearch) {
        // commit writes the preference synchronously, before the service is created and started
        // with start id 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_key_auto_search", autoSearch).commit();
        ServiceController<WordNestService> bubble =
                Robolectric.buildService(WordNestService.class).create().startCommand(0, 1);
        settle();
        return bubble;
    }

    /** Lets the windows lay out and any bubble animation run to its end. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<View> windows() {
        // The tests rely on this order: the remove zone comes first and the bubble second.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static void touch(View bubble, int action, int x, int y) {
        // Down time and event time are both the current uptime. The event goes straight to the
        // bubble view rather than through the window manager.
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags the bubble by its corner from its place to (x, y) and lets it go there. */
    private static void drag(View bubble, int x, int y) {
        // Pressing at the bubble's own window position starts the finger at its corner, so the
        // later moves place that corner at (x, y).
        touch(bubble, MotionEvent.ACTION_DOWN, params(bubble).x, params(bubble).y);
        touch(bubble, MotionEvent.ACTION_MOVE, x, y);
        // A settle between two identical moves lets whatever the first move started finish before
        // the final move and the release.
        settle();
        touch(bubble, MotionEvent.ACTION_MOVE, x, y);
        touch(bubble, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    @Test
    public void tapOpensTheDialogAndItsClosingBringsTheBubbleBack() {
        ServiceController<WordNestService> service = startBubble(false);
        View removeZone = windows().get(0);
        View bubble = windows().get(1);
        assertEquals(View.GONE, removeZone.getVisibility());

        // Released mid-screen, nearer the right side: it snaps to the right edge.
        drag(bubble, 200, 150);
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        // Snapping keeps the whole bubble on screen, with its left edge at screen width minus
        // bubble width; y stays where it was dropped.
        assertEquals(screenWidth - bubble.getWidth(), params(bubble).x);
        assertEquals(150, params(bubble).y);
        assertEquals(View.GONE, removeZone.getVisibility());

        // A down and an up at one spot with no move in between count as a tap.
        touch(bubble, MotionEvent.ACTION_DOWN, 300, 160);
        touch(bubble, MotionEvent.ACTION_UP, 300, 160);
        settle();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(NestActivity.class.getName(), dialog.getComponent().getClassName());
        // The dialog receives three quarters of the bubble's width and height, using integer
        // division.
        assertEquals(Arrays.asList(bubble.getWidth() * 3 / 4, bubble.getHeight() * 3 / 4),
                dialog.getSerializableExtra("list"));
        // While the dialog is open, the bubble sits at x 0.
        assertEquals(0, params(bubble).x);

        NestActivity nest = Robolectric.buildActivity(NestActivity.class, dialog).setup().get();
        // Closing is signalled by a DIALOG_CLOSED intent with start id 2. The open activity must
        // then finish and the bubble return to its earlier right-edge spot.
        service.withIntent(new Intent("com.mb14.wordnest.DIALOG_CLOSED")).startCommand(0, 2);
        settle();
        assertTrue(nest.isFinishing());
        assertEquals(screenWidth - bubble.getWidth(), params(bubble).x);
        assertEquals(150, params(bubble).y);
    }

    @Test
    public void rotationSnapsTheBubbleFromItsOwnPlaceToTheNearerEdge() {
        ServiceController<WordNestService> service = startBubble(false);
        View bubble = windows().get(1);
        drag(bubble, 200, 150);

        // Its right edge in portrait lies mid-screen in landscape, and past the right in portrait.
        for (String orientation : new String[]{"+land", "+port"}) {
            // setQualifiers changes the configuration, but the service learns of it only through
            // the direct onConfigurationChanged call below.
            RuntimeEnvironment.setQualifiers(orientation);
            service.get().onConfigurationChanged(app.getResources().getConfiguration());
            settle();
            // Each round expects the right edge for the new width, so the snap must start from the
            // bubble's current place, not a remembered x.
            assertEquals(app.getResources().getDisplayMetrics().widthPixels - bubble.getWidth(),
                    params(bubble).x);
            assertEquals(150, params(bubble).y);
        }
    }

    @Test
    public void droppingTheBubbleOnTheRemoveZoneStopsTheService() {
        ServiceController<WordNestService> service = startBubble(false);
        View removeZone = windows().get(0);
        View bubble = windows().get(1);

        touch(bubble, MotionEvent.ACTION_DOWN, 0, 100);
        // A move of 100 pixels each way makes the remove zone visible at once, before any settle.
        touch(bubble, MotionEvent.ACTION_MOVE, 100, 200);
        assertEquals(View.VISIBLE, removeZone.getVisibility());
        settle();
        // The drop point is the zone's centre, worked out from its window position plus half its
        // size.
        drag(bubble, params(removeZone).x + removeZone.getWidth() / 2,
                params(removeZone).y + removeZone.getHeight() / 2);

        // The service stops itself and starts no dialog.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void copiedTextOpensTheDialogOnlyWithAutoSearchOn() {
        // getNextStartedActivity removes the intent it returns, so each null check sees only
        // activities started since the previous read.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ServiceController<WordNestService> off = startBubble(false);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "Cats"));
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        off.destroy();

        // Once the service is gone, its listener no longer reacts to copies.
        startBubble(true).destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "Dogs"));
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // This last service is left running, so its listener is the one that reacts to the copy of
        // Cats.
        startBubble(true);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "Cats"));
        settle();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(NestActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Cats", dialog.getStringExtra("pasteData"));
        assertFalse(dialog.getStringExtra("pasteData").isEmpty());
    }
}
