/*
 * Robolectric tests of how TypeActivity gets its web UI. A tap in the launcher list downloads a
 * zip from the StandInServer, unpacks it to Tool.getSavePath + "/zip/<device name>" and loads its
 * index.html; after that the page opens the unpacked copy directly. The version that UserHelper
 * keeps for each uuid, compared with the server's app_id, decides whether the update popup shows.
 * tap waits for a bound first row, clicks it and builds the TypeActivity that the click started,
 * since Robolectric records started activities without creating them.
 */
package com.galvira.jbl.chs.activity;

import static launcher.AppLauncher.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvira.jbl.R;
import com.galvira.jbl.chs.AddCommon;
import com.galvira.jbl.chs.file.Tool;
import com.galvira.music.user.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import launcher.AppLauncher;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TypeActivityPageTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppLauncher.startServer();
        AddCommon.hashMap = new HashMap<>();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static TypeActivity open(Intent intent) {
        return Robolectric.buildActivity(TypeActivity.class, intent).setup().get();
    }

    private static Intent local() {
        // Opens the DSP-A page with no app_url extra; the failed-download test adds that extra to
        // make the page fetch a zip.
        return new Intent(RuntimeEnvironment.getApplication(), TypeActivity.class)
                .putExtra("deviceName", "DSP-A").putExtra("uuid", "a1");
    }

    private static String url(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static File index(String name) {
        return new File(Tool.getSavePath(RuntimeEnvironment.getApplication()) + "/zip/" + name + "/index.html");
    }

    private static TypeActivity tap(Activity main) throws Exception {
        RecyclerView list = main.findViewById(R.id.gridView);
        assertTrue(idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_name) != null, 10000));
        Thread.sleep(600);
        list.getChildAt(0).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity hands each intent out only once, so the array keeps the one the
        // lambda found.
        assertTrue(idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
        return open(next[0]);
    }

    /** A tap downloads, unpacks and loads the web UI with progress; a second tap loads it locally. */
    @Test
    public void tapDownloadsThenOpensLocally() throws Exception {
        Activity main = AppLauncher.launch().get();
        TypeActivity page = tap(main);
        String file = "file://" + index("DSP-A");
        assertTrue(idleUntil(() -> file.equals(url(page)), 10000));
        // Local pages must load with universal access from file URLs turned off.
        assertFalse(((WebView) page.findViewById(R.id.webView)).getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(page.getString(R.string.text_loading) + "100%", ((TextView) page.findViewById(R.id.txt_loading)).getText().toString());
        assertEquals(100, ((SeekBar) page.findViewById(R.id.loadingSeekBar)).getProgress());
        // The finished download records version "1" for uuid a1, the value updatePopup later
        // compares with the server's app_id.
        assertEquals("1", UserHelper.getOldVersion().get("a1"));
        TypeActivity again = tap(main);
        // The second tap carries no app_url, so nothing is downloaded and the unpacked copy is
        // loaded.
        assertNull(again.getIntent().getStringExtra("app_url"));
        assertEquals(file, url(again));
    }

    /** A download the server refuses unpacks nothing, loads no page, says so and closes it. */
    @Test
    public void failedDownloadLoadsNothing() throws Exception {
        String dir = Tool.getSavePath(RuntimeEnvironment.getApplication()) + "/zip";
        TypeActivity page = open(local().putExtra("app_url", server.base() + "/zip/zz.zip")
                .putExtra("destFileDir", dir).putExtra("mac_name", "DSP-Z").putExtra("appid", "1"));
        assertTrue(idleUntil(() -> server.log.contains("/zip/zz.zip"), 10000));
        // A condition that never holds turns idleUntil into a 500 ms pause that keeps draining the
        // looper.
        idleUntil(() -> false, 500);
        assertFalse(new File(dir, "DSP-Z").exists());
        assertNull(url(page));
        assertEquals(page.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    /** A changed app_id shows the update popup (also from btn); tvupdate installs it, tvcancel closes. */
    @Test
    public void updatePopup() throws Exception {
        HashMap<String, String> old = new HashMap<>();
        old.put("a1", "1");
        // A stored version of "1" against an app_id of "2" on the server makes the page offer an
        // update.
        UserHelper.setOldVersion(old);
        server.data.getAsJsonArray("devices").get(0).getAsJsonObject().addProperty("app_id", "2");
        TypeActivity page = open(local());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(idleUntil(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing(), 10000));
        PopupWindow pop = app.getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tvupdate).performClick();
        assertFalse(pop.isShowing());
        // tvupdate downloads again: the stored version becomes "2" and the new index.html holds
        // the new page.
        assertTrue(idleUntil(() -> "2".equals(UserHelper.getOldVersion().get("a1")), 10000));
        assertTrue(new String(Files.readAllBytes(index("DSP-A").toPath()), "UTF-8").contains("web UI 2"));
        assertEquals("file://" + index("DSP-A"), url(page));
        // btn shows the same popup again, even after the update.
        page.findViewById(R.id.btn).performClick();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tvcancel).performClick();
        assertFalse(pop.isShowing());
    }

    /** Back runs routePath() on the page; while the serial check loads, keys do nothing. */
    @Test
    public void backKey() throws Exception {
        TypeActivity page = open(local());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is not consumed (false); it only asks the page to run routePath().
        assertFalse(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("javascript: routePath()", url(page));
        page.setRegionalControl("X");
        shadowOf(Looper.getMainLooper()).idle();
        ((WebView) page.findViewById(R.id.webView)).loadUrl("about:blank");
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("about:blank", url(page));
        // Waits until the serial check stops loading and back is no longer consumed.
        assertTrue(idleUntil(() -> !page.onKeyDown(KeyEvent.KEYCODE_BACK, back), 30000));
    }
}
