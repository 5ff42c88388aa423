/*
 * Drives MainActivity through Robolectric and checks what reaches the engine, read back from the
 * log entries under tag Game, along with the sizes and layout that Status and PslView end up with.
 * Most tests launch and then give the window focus, because the view is fitted and shown only
 * after focus.
 */
package jp.ralsavan.fateescape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import psl.Status;
import psl.view.PslView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** What the engine's stand-in received, in order. */
    static List<String> engine() {
        List<String> calls = new ArrayList<>();
        // The log gathers every Game entry of the test in order, so tests that care about the
        // latest calls look at the end of the list.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Game")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Launches the app and gives its window focus, as the system does after the first layout. */
    static ActivityController<MainActivity> launchFocused() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        // Idling runs what the focus change queued on the main looper, before the caller reads the
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The first engine call carries the asset manager, APK path, files dir, cache dir and
        // default language, in the order MainActivity set them on Status.
        assertEquals("pslInit am=" + activity.getAssets()
                + " res=" + activity.getApplicationInfo().sourceDir
                + " data=" + activity.getFilesDir().getAbsolutePath()
                + " work=" + activity.getCacheDir().getAbsolutePath()
                + " lang=" + Locale.getDefault().getLanguage(), engine().get(0));
        assertEquals(720f, Status.RENDER_SW, 0f);
        assertEquals(1280f, Status.RENDER_SH, 0f);
        // android.R.id.content holds the LinearLayout from onCreate, and its first child must be
        // the view that Status keeps.
        LinearLayout content = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(Status.PSL_VIEW, content.getChildAt(0));
    }

    @Test
    public void inflatedViewKeepsItsAttributes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Builds a second view the way inflation would, with attributes, to show that the
        // attribute constructor keeps the id.
        PslView inflated = new PslView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.id, "@android:id/text1").build());

        assertEquals(android.R.id.text1, inflated.getId());
    }

    @Test
    public void focusFitsTheRenderAspectIntoTheView() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        PslView view = Status.PSL_VIEW;
        int width = view.getWidth();
        int height = view.getHeight();
        // Before focus the view is invisible and still at its launch size, which the fitted size
        // is then checked against.
        assertEquals(View.INVISIBLE, view.getVisibility());

        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        // 720x1280 is taller than the view, so it fits by height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Worked case: a view 800 high gives a width of (int)(800 * 720 / 1280) = 450 and a height
        // of 800, centred in the LinearLayout.
        assertEquals((int) (height * 720f / 1280f), params.width);
        assertEquals(height, params.height);
        assertTrue(params.width <= width);
        assertEquals(Gravity.CENTER, params.gravity);
        assertEquals(View.VISIBLE, view.getVisibility());
        // sizeHPer is render pixels per view pixel down the screen: 1280 / 800 = 1.6 for that
        // view.
        assertEquals(1280f / height, Status.sizeHPer, 0f);
        assertTrue(engine().contains("pslFocusChanged true"));
    }

    @Test
    public void renderGivesTheFittedSizeThenFrames() {
        launchFocused();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) Status.PSL_VIEW.getLayoutParams();

        // The GL thread's calls, as it would make them.
        Status.PSL_VIEW.onSurfaceCreated(null, null);
        Status.PSL_VIEW.onDrawFrame(null);

        List<String> calls = engine();
        assertEquals("pslCreated " + params.width + " " + params.height, calls.get(calls.size() - 2));
        assertEquals("pslDraw", calls.get(calls.size() - 1));
    }

    @Test
    public void touchReachesTheEngine() {
        MainActivity activity = launchFocused().get();
        int[] at = new int[2];
        // Touches dispatched through the Activity are offset by the view's place in the window, so
        // the engine should see view-relative points: 10,20, not at[0]+10,at[1]+20.
        Status.PSL_VIEW.getLocationInWindow(at);

        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 20, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, at[0] + 30, at[1] + 40, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 50, at[1] + 60, 0));
        // Sent straight to the view, so 70,80 is already view-relative.
        Status.PSL_VIEW.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 70, 80, 0));

        List<String> touches = new ArrayList<>();
        for (String call : engine()) {
            if (call.startsWith("pslTouch")) {
                touches.add(call);
            }
        }
        // A cancelled gesture is released.
        assertEquals(List.of("pslTouch true 10 20", "pslTouch true 30 40", "pslTouch false 50 60",
                "pslTouch false 70 80"), touches);
    }

    @Test
    public void leavingTheWindowDestroysTheEngine() {
        ActivityController<MainActivity> controller = launchFocused();
        PslView view = Status.PSL_VIEW;

        // After pause, stop and destroy, pslDestroy must be the engine's last call; close() and
        // isClose() are then checked on the same view.
        controller.pause().stop().destroy();

        List<String> calls = engine();
        assertEquals("pslDestroy", calls.get(calls.size() - 1));
        view.close();
        assertTrue(view.isClose());
    }

    @Test
    public void wordInputReachesTheEngine() {
        launchFocused();

        // The word given to pslInputEnd must reach the engine unchanged, Japanese text included.
        Status.PSL_VIEW.pslInputEnd("ことば");

        assertTrue(engine().contains("pslInputEnd ことば"));
    }
}
