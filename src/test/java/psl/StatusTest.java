/*
 * Tests Status's static helpers after MainActivity has initialised it: typed key-value storage,
 * opening files by prefix, play counting and reporting to a local server, toasts and debug
 * logging, unit conversion, digests, and the view sizes and ratios that tie a render size to the
 * screen. Tests that need CONTEXT, METRICS or APPINFO launch first, while the arithmetic tests set
 * the view size directly.
 */
package psl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.MotionEvent;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import jp.ralsavan.fateescape.MainActivity;
import jp.ralsavan.fateescape.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import playreport.PlayReportServer;

/** Status's helpers once the launcher Activity has run Status.init. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) Status.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void savedDataRoundTripsEachTypeAndDefaultsWhenUnsaved() {
        launch();
        // Each type has its own overload, and with nothing saved the given default comes back.
        assertEquals("none", Status.loadData("name", "none"));
        assertEquals(7, Status.loadData("level", 7));
        assertEquals(0.5f, Status.loadData("volume", 0.5f), 0f);
        assertTrue(Status.loadData("sound", true));

        Status.saveData("name", "ことば");
        Status.saveData("level", 3);
        Status.saveData("volume", 0.25f);
        Status.saveData("sound", false);

        // The defaults here differ from the saved values, so only stored values can pass.
        assertEquals("ことば", Status.loadData("name", "none"));
        assertEquals(3, Status.loadData("level", 7));
        assertEquals(0.25f, Status.loadData("volume", 0.5f), 0f);
        assertFalse(Status.loadData("sound", true));
    }

    @Test
    public void openReadFileByPrefix() throws Exception {
        MainActivity activity = launch();
        // Written to the app's private files dir, which "in:" reads from.
        try (OutputStream out = activity.openFileOutput("save.txt", Context.MODE_PRIVATE)) {
            out.write("private text".getBytes(StandardCharsets.UTF_8));
        }

        assertEquals("private text", read(Status.openReadFile("in:save.txt")));
        // "as:" and no prefix both read the assets; "sd:", an unknown prefix and a missing private
        // file all give null rather than throwing.
        assertEquals("asset text\n", read(Status.openReadFile("as:test.txt")));
        assertEquals("asset text\n", read(Status.openReadFile("test.txt")));
        assertNull(Status.openReadFile("sd:test.txt"));
        assertNull(Status.openReadFile("xx:test.txt"));
        assertNull(Status.openReadFile("in:missing.txt"));
    }

    @Test
    public void playCountCountsUpAndKeepsItsId() {
        launch();
        assertEquals(1, Status.playCount());
        // The cast picks the String overload of loadData; the id is stored on the first count and
        // must stay the same on the next.
        String id = Status.loadData("pemo_id", (String) null);

        assertEquals(2, Status.playCount());
        assertEquals(id, Status.loadData("pemo_id", (String) null));
    }

    @Test
    public void sendPlayStatusPostsTheReportOnlyWhenOnline() throws Exception {
        launch();
        Status.playCount();
        PlayReportServer server = new PlayReportServer(0);
        try {
            // One play was counted first, so plnum must read 1.
            Status.sendPlayStatus(server.address(), "stage=2");

            // The report server URL-decodes each field, and Map.equals ignores their order:
            // package name, language, screen pixels from METRICS, OS release, device model,
            // version name, and the caller's extra string as ext.
            assertEquals(Map.of(
                    "pemoid", Status.loadData("pemo_id", ""),
                    "plnum", "1",
                    "ap", "jp.ralsavan.fateescape",
                    "lang", Locale.getDefault().getLanguage(),
                    "scw", String.valueOf(Status.METRICS.widthPixels),
                    "sch", String.valueOf(Status.METRICS.heightPixels),
                    "os", Build.VERSION.RELEASE,
                    "hard", Build.MODEL,
                    "ver", "1.0",
                    "ext", "stage=2"), server.reports.get(0));

            // With no active network nothing is posted, so the count of reports stays at one.
            shadowOf(connectivity()).setActiveNetworkInfo(null);
            Status.sendPlayStatus(server.address(), "offline");
            assertEquals(1, server.reports.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void messagesLogAndStrings() {
        launch();
        Status.Msg("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // Log writes under tag pml only while APPINFO has FLAG_DEBUGGABLE, so clearing the flag
        // silences the first call.
        Status.APPINFO.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        Status.Log("quiet");
        assertTrue(ShadowLog.getLogsForTag("pml").isEmpty());
        Status.APPINFO.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Status.Log("loud");
        assertEquals("loud", ShadowLog.getLogsForTag("pml").get(0).msg);

        assertEquals("Game", Status.getString(R.string.app_name));
    }

    @Test
    public void unitsFollowTheDensity() {
        // xhdpi's density of 2 gives 20 px = 10 dip and 10 dip = 20 px; DispSc(30) is expected to
        // give 40 under the same density.
        RuntimeEnvironment.setQualifiers("xhdpi");
        launch();
        assertEquals(10f, Status.PxToDip(20f), 0.001f);
        assertEquals(20f, Status.DipToPx(10f), 0.001f);
        assertEquals(40f, Status.DispSc(30f), 0.001f);
    }

    @Test
    public void digestsAreFullLengthHex() {
        // An MD5 digest is 32 hex digits; the empty input gives the well-known empty digest.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Status.DigestMD5(""));
        // Its digest starts with a zero, which the padding keeps.
        assertEquals("020f6676b1078a1affd4bba1e04d01feec6b4584e91f2212d541e141ee425e0f", Status.DigestSHA256("word21"));
    }

    @Test
    public void grViewSetsTheSizesAndRatios() {
        launch();
        // Before any setGrView, the view size is the screen size and the ratio is 1.
        assertEquals(Status.METRICS.widthPixels, Status.getViewWidth());
        assertEquals(Status.METRICS.heightPixels, Status.getViewHeight());
        assertEquals(1f, Status.sizeWPer, 0f);

        // The two-argument form sets the view to the given size, with ratio 1.
        Status.setGrView(300f, 500f);
        assertEquals(300, Status.getViewWidth());
        assertEquals(1f, Status.sizeHPer, 0f);

        // The four-argument form keeps the render size apart from the view: 720 / 360 = 2 across
        // and 1280 / 320 = 4 down.
        Status.setGrView(720f, 1280f, 360f, 320f);
        assertEquals(360, Status.getViewWidth());
        assertEquals(320, Status.getViewHeight());
        assertEquals(2f, Status.sizeWPer, 0f);
        assertEquals(4f, Status.sizeHPer, 0f);
    }

    @Test
    public void grViewChangeFitsTheAspect() {
        // Taller than the view: fits by height.
        assertEquals(225, Status.setGrViewChange(720f, 1280f, 320f, 400f)[0]);
        assertEquals(400, Status.getViewHeight());
        assertEquals(3.2f, Status.sizeWPer, 0.0001f);
        // Wider than the view: fits by width.
        int[] wide = Status.setGrViewChange(1280f, 720f, 320f, 400f);
        assertEquals(320, wide[0]);
        assertEquals(180, wide[1]);
        assertEquals(180, Status.getViewHeight());
        // The same aspect fills the view.
        int[] same = Status.setGrViewChange(720f, 1280f, 360f, 640f);
        assertEquals(360, same[0]);
        assertEquals(640, same[1]);
    }

    @Test
    public void positionsEaseAndTouchCorrection() {
        Status.setGrView(1000f, 800f);
        // The asserted values match moving a coordinate the given fraction toward the centre of
        // 1000 by 800: 0 halfway to 500 is 250, 1000 halfway is 750, and 800 a quarter of the way
        // to 400 is 700.
        assertEquals(250f, Status.getPosX(0f, 0.5f), 0.001f);
        assertEquals(750f, Status.getPosX(1000f, 0.5f), 0.001f);
        assertEquals(700f, Status.getPosY(800f, 0.25f), 0.001f);
        // getDistancePer gives 1 once the distance reaches its full value, and already 0.875 at
        // half of it.
        assertEquals(0.875f, Status.getDistancePer(10f, 5f), 0.0001f);
        assertEquals(1f, Status.getDistancePer(10f, 10f), 0.0001f);

        Status.setGrView(720f, 1280f, 360f, 320f);
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100.7f, 50f, 0);
        Status.correctionMotionEvent(event);
        // The touch is multiplied by the ratios 2 and 4: 100.7 * 2 = 201.4 comes back as the whole
        // number 201, and 50 * 4 = 200.
        assertEquals(201f, event.getX(), 0f);
        assertEquals(200f, event.getY(), 0f);
    }

    @Test
    public void isNetworkNeedsAConnectedActiveNetwork() {
        launch();
        // Robolectric's default active network counts as connected; a disconnected one and none at
        // all both make isNetwork false.
        assertTrue(Status.isNetwork());

        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Status.isNetwork());

        shadowOf(connectivity()).setActiveNetworkInfo(null);
        assertFalse(Status.isNetwork());
    }
}
