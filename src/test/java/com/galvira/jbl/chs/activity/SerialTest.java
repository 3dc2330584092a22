/*
 * Robolectric tests that drive TypeActivity.setRegionalControl through the serial check against a
 * StandInServer whose request log the asserts read. setUp resets the static AddCommon.hashMap,
 * starts the server and opens one TypeActivity for DSP-A. The helpers take the last fragment as
 * the dialog on top. await drains the main looper until that fragment has the wanted type, click
 * presses its btn_pos, and assertNo checks that the page was told the state is NO.
 */
package com.galvira.jbl.chs.activity;

import static launcher.AppLauncher.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvira.jbl.R;
import com.galvira.jbl.chs.AddCommon;
import com.galvira.jbl.chs.dialog.*;
import com.galvira.jbl.utils.StringUtil;
import com.orhanobut.hawk.Hawk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import launcher.AppLauncher;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SerialTest {
    StandInServer server;
    TypeActivity a;
    WebView web;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AddCommon.hashMap.clear();
        server = AppLauncher.startServer();
        Intent i = new Intent().putExtra("deviceName", "DSP-A").putExtra("uuid", "a1");
        a = Robolectric.buildActivity(TypeActivity.class, i).setup().get();
        web = a.findViewById(R.id.webView);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    Fragment top() {
        List<Fragment> f = a.getFragmentManager().getFragments();
        return f.isEmpty() ? null : f.get(f.size() - 1);
    }

    Fragment await(Class<?> type) throws Exception {
        // On a timeout the assert message is the dialog's simple name; idleUntil drains the main
        // looper between polls, for up to 30 s of wall time.
        assertTrue(type.getSimpleName(), idleUntil(() -> type.isInstance(top()), 30000));
        return top();
    }

    void click(Fragment f) {
        f.getView().findViewById(R.id.btn_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void assertNo() {
        assertEquals("javascript: getConnnectionState('NO')", shadowOf(web).getLastLoadedUrl());
        // Loading about:blank replaces the last loaded URL, so the next assertNo can only pass if
        // the NO script is loaded again.
        web.loadUrl("about:blank");
    }

    /** The serial check refuses on every path (server answers, no network) with its dialogs */
    @Test
    public void serialRefused() throws Exception {
        a.setRegionalControl("");
        // An empty serial sends a broadcast instead of starting a check; it is the first broadcast
        // of the test, hence index 0.
        Intent b = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("BoardCast_AudioData_JBL", b.getStringExtra("msg"));

        a.setRegionalControl("SN1");
        shadowOf(Looper.getMainLooper()).idle();
        View panel = a.findViewById(R.id.layout_Serial);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(a.getString(R.string.Serial_API_Checking), ((TextView) a.findViewById(R.id.txtMessage_Serial)).getText().toString());
        Fragment check = await(CheckSerialDialog.class);
        assertEquals(View.GONE, panel.getVisibility());
        assertNo();
        click(check);
        // A press with the name field empty only toasts and keeps the dialog, so the same fragment
        // is clicked again after the name is typed.
        assertEquals(a.getString(R.string.Serial_Name_Empty), ShadowToast.getTextOfLatestToast());
        ((EditText) check.getView().findViewById(R.id.et_input)).setText("Ann");
        click(check);
        // Advancing the looper clock by one second lets delayed tasks from the submit run before
        // ApplyUnlockDialog is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        click(await(ApplyUnlockDialog.class));
        assertTrue(server.log.toString().contains("apply_name=Ann&apply_serial=SN1"));

        a.setRegionalControl("SN1");
        await(HaveAppliedDialog.class);
        assertNo();

        // A null active network means no network, which leads to UnlockCodeDialog and a
        // network-error toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.setRegionalControl("SN1");
        click(await(UnlockCodeDialog.class));
        assertNo();
        String text = null;
        // The error toast is read from its view: the loop keeps the text of the last shown toast
        // whose view is a TextView.
        for (Toast t : shadowOf(app).getShownToasts())
            if (t.getView() instanceof TextView) text = ((TextView) t.getView()).getText().toString();
        assertEquals(a.getString(R.string.Serial_Error_Network), text);
        // Unlocked serials sit in Hawk under the device UDID; when no list is stored (null), SN1
        // also counts as not unlocked.
        List<String> unlocked = Hawk.get(StringUtil.getUDID(a));
        assertTrue(unlocked == null || !unlocked.contains("SN1"));
    }

    /** A failed token or serial request ends the loading, so the back key works again */
    @Test
    public void failedRequestEndsLoading() throws Exception {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        for (String path : new String[] {"/api/signToken", "/api/v1/checkSerialRule"}) {
            // Sets the server's "down" entry to this path, which the test expects to make that
            // request fail.
            server.data.addProperty("down", path);
            a.setRegionalControl("SN3");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            // While loading, onKeyDown consumes back (true); this passes once the server has seen
            // the path and back is no longer consumed, so the failure ended the loading.
            assertTrue(path, idleUntil(() -> server.log.toString().contains(path) && !a.onKeyDown(KeyEvent.KEYCODE_BACK, back), 10000));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.GONE, a.findViewById(R.id.layout_Serial).getVisibility());
        }
    }

    /** A serial unlocked before shows no dialog and only posts the use log */
    @Test
    public void unlockedSerialLogsUse() throws Exception {
        List<String> list = new ArrayList<>();
        list.add("SN9");
        // Storing SN9 under the UDID beforehand marks it as unlocked on this device.
        Hawk.put(StringUtil.getUDID(a), list);
        a.setRegionalControl("SN9");
        assertTrue(idleUntil(() -> server.log.toString().contains("/api/useLog apply_model="), 30000));
        assertNull(top());
        assertFalse(server.log.toString().contains("checkSerialRule"));
    }
}
