/*
 * Robolectric tests for TypeActivity's effect-file, online-effect and EQ-curve methods. Each test
 * starts a fresh server through AppLauncher and opens TypeActivity with deviceName and uuid
 * extras. Results are read either from return values or from the last URL the WebView loaded,
 * which is how the activity's JavaScript calls are seen.
 */
package com.galvira.jbl.chs.activity;

import static launcher.AppLauncher.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.galvira.jbl.R;
import com.galvira.jbl.chs.AddCommon;
import com.galvira.jbl.chs.bean.beanGson.Define;
import com.galvira.jbl.chs.file.Tool;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import launcher.AppLauncher;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    StandInServer server;
    TypeActivity a;
    WebView web;

    @Before
    public void setUp() throws Exception {
        // AddCommon.hashMap is static, so it is emptied to keep earlier tests from leaking into
        // this one.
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

    String url() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Save, list, load, share, rename and delete an effect file, only inside the save folder */
    @Test
    public void effectFiles() throws Exception {
        String json = "{\"EQ\":[1,2]}";
        // Saves the JSON as "Seff 1" for agent "Agent" and mac "mac1".
        a.SaveEff(json, "Seff 1", 0, "Agent", "mac1", "jssh");
        // getLocal returns a JSON array of files; its first entry gives the saved name and path.
        JsonObject f = JsonParser.parseString(a.getLocal("Agent", "mac1", "", "jssh")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Seff 1", f.get("name").getAsString());
        String path = f.get("path").getAsString();
        assertEquals(json, a.LoadLocaldata(path));
        File out = File.createTempFile("eff", ".jssh");
        Files.write(out.toPath(), json.getBytes());
        // The file has the same content but sits outside the save folder, so reading it must give
        // "".
        assertEquals("", a.LoadLocaldata(out.getPath()));
        a.shareLocalEff(out.getPath());
        // Sharing that outside file must start nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        a.shareLocalEff(path);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A saved file is shared through a chooser wrapping ACTION_SEND with a content: URI, not a
        // file path.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // A name that climbs out of the folder is refused, so the list still holds "Seff 1".
        assertTrue(a.LoveName(path, "../../../x").contains("Seff 1"));
        JsonArray l = JsonParser.parseString(a.LoveName(path, "Renamed")).getAsJsonArray();
        assertEquals("Renamed", l.get(0).getAsJsonObject().get("name").getAsString());
        // Deleting the only file leaves an empty list.
        assertEquals("[]", a.DelEff(l.get(0).getAsJsonObject().get("path").getAsString()));
        assertEquals("[]", a.DelEff(out.getPath()));
        // Deleting outside the folder reports [] but the file must remain.
        assertTrue(out.exists());
        a.shareEff(json, "Seff 2", 0, "Agent", "mac1", "jssh");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        // shareEff also saves, so the list must then hold an entry named "Seff12".
        assertTrue(a.getLocal("Agent", "mac1", "", "jssh").contains("\"Seff12\""));
    }

    /** An online effect is saved under jssh and handed to the page as one string; a 404 is not */
    @Test
    public void effectOnline() throws Exception {
        // The apostrophe and newline check that the text reaches the page quoted as one JSON
        // string.
        String text = "{\"name\":\"it's\",\n\"EQ\":[0,0,0]}";
        server.data.getAsJsonObject("effects").addProperty("demo.jssh", text);
        a.effectOnline(server.base() + "/eff/demo.jssh");
        String call = "javascript: getiOSEffectOnlineData(";
        assertTrue(idleUntil(() -> url() != null && url().startsWith(call), 10000));
        // Cuts the prefix and the closing parenthesis, then parses the argument, which must equal
        // the served text.
        assertEquals(text, JsonParser.parseString(url().substring(call.length(), url().length() - 1)).getAsString());
        assertEquals(text, new String(Files.readAllBytes(new File(Tool.getSavePath(a), "jssh/demo.jssh").toPath())));
        web.loadUrl("about:blank");
        a.effectOnline(server.base() + "/eff/none.jssh");
        idleUntil(() -> false, 1500);
        // After 1.5 s of idling the page is still blank, so nothing was passed on for the missing
        // file.
        assertEquals("about:blank", url());
    }

    int[] curve(String method, String type, int hp, String bands) {
        // h_level 2 picks slope 12 from the list, low-pass is off, EQ_MAX is 12, and type chooses
        // the output or input line.
        a.sendEQView("[{\"output\":{\"h_freq\":" + hp + ",\"h_level\":2,\"l_freq\":0,\"l_level\":0}},{\"EQ\":[" + bands
                + "]},{\"FreqLength\":20},{\"EQ_MAX\":12},{\"type\":\"" + type + "\"},{\"HighTypeArray\":{\"slope\":[0,6,12,18,24]}}]");
        shadowOf(Looper.getMainLooper()).idle();
        String prefix = "javascript:" + method + "('";
        assertTrue(url(), url().startsWith(prefix));
        // The URL holds method('...','y1, y2, ...'); the second quoted list is parsed as ints.
        String[] y = url().split("','")[1].replace("')", "").split(", ");
        int[] r = new int[y.length];
        for (int i = 0; i < y.length; i++) r[i] = Integer.parseInt(y[i]);
        return r;
    }

    /** The EQ curve's pixel lists for the output and input lines */
    @Test
    public void eqCurve() {
        // The expected middle y; at density 1 this is 150 / 2 = 75.
        int mid = (int) (150f / a.getResources().getDisplayMetrics().density) / 2;
        // A 0 dB band must leave every point on the middle line.
        for (int y : curve("DrawEQLineMethod", "output", 0, "{\"freq\":1000,\"level\":0,\"q\":1}")) assertEquals(mid, y);
        int[] y = curve("DrawInputEQLineMethod", "input", 0, "{\"freq\":1000,\"level\":6,\"q\":1}");
        int top = 0;
        for (int i = 0; i < y.length; i++) if (y[i] < y[top]) top = i;
        assertTrue(y[top] < mid);
        // The highest point (smallest y) of a +6 dB band at 1 kHz must sit within 100 Hz of 1000
        // in Define.FREQ20K.
        assertEquals(1000, Define.FREQ20K[top], 100);
        y = curve("DrawEQLineMethod", "output", 100, "");
        assertTrue(y[0] > mid);
        // A high-pass at 100 Hz pulls the lowest-frequency point below the middle and leaves the
        // top end on it.
        assertEquals(mid, y[y.length - 1]);
    }
}
