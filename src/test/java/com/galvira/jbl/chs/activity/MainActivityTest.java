/*
 * Robolectric tests of the device list screen launched through AppLauncher, with a fresh server
 * for each test. They cover the device grid and its connected mark, pull-to-refresh, the column
 * switch, the about dialog, the upgrade dialog and UpdateUtil.needUpdate. setUp resets
 * CommonDefine's static connection fields. The helpers read the grid's item views and count the
 * requests the server logged.
 */
package com.galvira.jbl.chs.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.MotionEvent.*;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.*;
import com.galvira.jbl.R;
import com.galvira.jbl.chs.CommonDefine;
import com.galvira.jbl.chs.adpter.DSPDeviceAdpter;
import com.galvira.jbl.chs.bean.TopadBean;
import com.galvira.jbl.utils.UpdateUtil;
import com.google.gson.JsonArray;
import java.util.ArrayList;
import launcher.AppLauncher;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Device names as names() joins them, in list order.
     */
    private static final String AB = "DSP-A DSP-B";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        CommonDefine.MacType = "";
        CommonDefine.ConnectState = "NO";
        server = AppLauncher.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.gridView);
    }

    private static String names(Activity a) {
        StringBuilder s = new StringBuilder();
        RecyclerView g = grid(a);
        // Reads only children already laid out, and nothing until the adapter is a
        // DSPDeviceAdpter.
        for (int i = 0; g.getAdapter() instanceof DSPDeviceAdpter && i < g.getChildCount(); i++)
            s.append(((TextView) g.getChildAt(i).findViewById(R.id.tv_name)).getText()).append(' ');
        return s.toString().trim();
    }

    private static Activity launch(String names) throws Exception {
        Activity a = AppLauncher.launch().get();
        // Waits up to 10 s for the grid to show exactly these names.
        assertTrue(AppLauncher.idleUntil(() -> names.equals(names(a)), 10000));
        return a;
    }

    private static int state(Activity a, int i) {
        return grid(a).getChildAt(i).findViewById(R.id.tv_state).getVisibility();
    }

    private long asked(String path) {
        // Counts on a copy of server.log, matching requests by path prefix.
        return new ArrayList<>(server.log).stream().filter(l -> l.startsWith(path)).count();
    }

    /** Devices, connected mark; none -> ly_no_device; code != 0 -> saved list. */
    @Test
    public void start() throws Exception {
        CommonDefine.MacType = "DSP-B";
        // Marks DSP-B as the connected device, so only its tv_state should show.
        CommonDefine.ConnectState = "YES";
        Activity a = launch(AB);
        assertEquals(View.GONE, state(a, 0));
        assertEquals(View.VISIBLE, state(a, 1));
        // An empty device list from the server must bring up ly_no_device.
        server.data.add("devices", new JsonArray());
        View none = AppLauncher.launch().get().findViewById(R.id.ly_no_device);
        assertTrue(AppLauncher.idleUntil(() -> none.getVisibility() == View.VISIBLE, 10000));
        // A non-zero listCode must still show both names, and with the connection off DSP-B loses
        // its mark.
        server.data.addProperty("listCode", 1);
        CommonDefine.ConnectState = "NO";
        assertEquals(View.GONE, state(launch(AB), 1));
        AppLauncher.launch().pause().stop().destroy();
        // Destroying one launch must leave exactly one unbound service connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    /** Pull down on srl_test reloads the list. */
    @Test
    public void pullToRefresh() throws Exception {
        Activity a = launch(AB);
        long before = asked("/api/getDSPList");
        // Drops DSP-B on the server, so a reload shows only DSP-A.
        server.data.getAsJsonArray("devices").remove(1);
        View srl = a.findViewById(R.id.srl_test);
        float d = a.getResources().getDisplayMetrics().density;
        // Offsets are in dp, so the drag has the same length at any density; events are 50 ms
        // apart.
        float[] ys = {10, 10 + 20 * d, 10 + 100 * d, 10 + 100 * d};
        int[] acts = {ACTION_DOWN, ACTION_MOVE, ACTION_MOVE, ACTION_UP};
        for (int i = 0; i < 4; i++) srl.dispatchTouchEvent(obtain(0, i * 50, acts[i], 50, ys[i], 0));
        assertTrue(AppLauncher.idleUntil(() -> "DSP-A".equals(names(a)), 10000));
        // Exactly one more list request means the pull reloaded once.
        assertEquals(before + 1, asked("/api/getDSPList"));
    }

    /** iv_switch toggles two/one columns and redraws items. */
    @Test
    public void switchColumns() throws Exception {
        Activity a = launch(AB);
        RecyclerView g = grid(a);
        for (int type : new int[] {1, 0}) {
            a.findViewById(R.id.iv_switch).performClick();
            // The first click gives one column with horizontal items (type 1); the second goes
            // back to two columns with vertical items.
            int o = type == 0 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
            assertTrue(AppLauncher.idleUntil(() -> g.getChildCount() == 2
                    && ((LinearLayout) g.getChildAt(0).findViewById(R.id.ly_item)).getOrientation() == o
                    && ((LinearLayout) g.getChildAt(1).findViewById(R.id.ly_item)).getOrientation() == o, 5000));
            assertEquals(2 - type, ((GridLayoutManager) g.getLayoutManager()).getSpanCount());
            // Every TopadBean in the adapter must carry the current menuType.
            for (TopadBean b : ((DSPDeviceAdpter) g.getAdapter()).getData()) assertEquals(type, b.menuType);
        }
    }

    /** About -> About dialog. */
    @Test
    public void about() throws Exception {
        Activity a = launch(AB);
        a.findViewById(R.id.about).performClick();
        AppLauncher.idleUntil(() -> true, 0);
        AlertDialog d = (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag("AboutDialogFragment")).getDialog();
        assertTrue(d.isShowing());
        assertEquals("JBL DSP", shadowOf(d).getTitle().toString());
        // Expects the app name and the version message for versionName 1.0.0.
        assertEquals("Version 1.0.0", shadowOf(d).getMessage().toString());
    }

    /** Newer version -> dialog_upgrade, tv_upgrade, iv_cancel; same version -> none. */
    @Test
    public void upgradeDialog() throws Exception {
        Activity a = launch(AB);
        // The server's version is newer unless changed, so a dialog appears on launch.
        assertTrue(AppLauncher.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("A newer version is ready.", ((TextView) d.findViewById(R.id.txt_msg)).getText().toString());
        d.findViewById(R.id.tv_upgrade).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(server.base() + "/download/app", i.getDataString());
        // tv_upgrade opens the server's download address in a view intent and closes the dialog.
        assertFalse(d.isShowing());

        launch(AB);
        assertTrue(AppLauncher.idleUntil(() -> ShadowDialog.getLatestDialog() != d, 10000));
        Dialog d2 = ShadowDialog.getLatestDialog();
        d2.findViewById(R.id.iv_cancel).performClick();
        // A second launch shows a new dialog, which iv_cancel closes.
        assertFalse(d2.isShowing());

        server.data.getAsJsonObject("app").addProperty("version", "1.0.0");
        launch(AB);
        AppLauncher.idleUntil(() -> asked("/api/getUpgrade") == 3, 10000);
        AppLauncher.idleUntil(() -> false, 500);
        // With equal versions, after the third getUpgrade request and 0.5 s more, no dialog newer
        // than d2 exists.
        assertSame(d2, ShadowDialog.getLatestDialog());
    }

    /** needUpdate compares dotted numbers (app, server, expected). */
    @Test
    public void needUpdate() {
        Context c = RuntimeEnvironment.getApplication();
        // Each case is app version, server version, expected result. "1.0.9 1.0.10" needs an
        // update because 10 > 9; "1.0 1.0.0" does not, because a missing part counts as 0.
        for (String s : new String[] {"1.0.9 1.0.10 true", "1.0 1.0.0 false",
                "1.0.0 1.0 false", "1.0 1.0.1 true", "1.0.0 0.9.9 false"}) {
            String[] p = s.split(" ");
            // Sets the installed versionName that needUpdate reads.
            shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).versionName = p[0];
            assertEquals(s, Boolean.parseBoolean(p[2]), UpdateUtil.needUpdate(c, p[1]));
        }
    }
}
