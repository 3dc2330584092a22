/*
 * Robolectric tests of TypeActivity's Bluetooth bridge: connecting to a bonded device through
 * DeviceListActivity and ServiceOfCom, writing frames to the shadow socket, reading the device's
 * bytes, and telling the page each state as a javascript: URL. The connection state sits in static
 * CommonDefine fields, so setUp resets them, enables the adapter with two bonded devices and
 * launches the app. connect builds each activity and service by hand from the intents that
 * Robolectric recorded.
 */
package com.galvira.jbl.chs.bluetooth;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.galvira.jbl.R;
import com.galvira.jbl.chs.CommonDefine;
import com.galvira.jbl.chs.activity.TypeActivity;
import com.galvira.jbl.chs.bluetooth.spp_ble.DeviceListActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import launcher.AppLauncher;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private StandInServer server;
    private ShadowBluetoothAdapter bt;
    private BluetoothDevice dsp;

    @Before
    public void setUp() throws Exception {
        server = AppLauncher.startServer();
        server.data.getAsJsonObject("app").addProperty("version", "0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        bt = shadowOf(BluetoothAdapter.getDefaultAdapter());
        bt.setEnabled(true);
        dsp = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(dsp).setName("DSP-A");
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(other).setName("Other");
        // There are two bonded devices, and only DSP-A matches the "DSP" filter that connect uses.
        bt.setBondedDevices(new HashSet<>(Arrays.asList(dsp, other)));
        CommonDefine.ConnectState = "NO";
        CommonDefine.MacType = "";
        CommonDefine.SendbufferList.clear();
        CommonDefine.U0RcvFrameFlg = 0;
        CommonDefine.U0SynDataSucessFlg = false;
        AppLauncher.launch();
        // Clearing the services recorded so far lets connect take the service started by the
        // device-list click as the next one.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    @After
    public void tearDown() {
        ServiceOfCom.disconnectSet();
        server.stop();
    }

    private TypeActivity open(String flag) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TypeActivity.class)
                .putExtra("deviceName", "DSP-A").putExtra("uuid", "a1").putExtra(flag, true);
        return Robolectric.buildActivity(TypeActivity.class, i).setup().get();
    }

    private static String url(TypeActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static void waitUrl(TypeActivity a, String js) throws Exception {
        // Polls for up to 5 s and then asserts, so a timeout fails showing the expected and the
        // actual URL.
        AppLauncher.idleUntil(() -> ("javascript: " + js).equals(url(a)), 5000);
        assertEquals("javascript: " + js, url(a));
    }

    private BluetoothSocket connect(TypeActivity a) throws Exception {
        // The match list ["DSP"] keeps only DSP-A of the two bonded devices, as the count of 1
        // checks.
        a.getMatchStrArray("[\"DSP\"]");
        a.sendconnect("true");
        DeviceListActivity d = Robolectric.buildActivity(DeviceListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = d.findViewById(R.id.device_list);
        assertEquals(1, list.getCount());
        assertEquals("DSP-A\n00:11:22:33:44:55", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        Robolectric.buildService(ServiceOfCom.class, shadowOf(d).getNextStartedService()).create().startCommand(0, 1);
        // The returned socket is the one the asserts then read as connected and whose streams
        // carry the frames.
        return dsp.createRfcommSocketToServiceRecord(null);
    }

    /** Connect through the device list, then disconnect. */
    @Test
    public void connectAndDisconnect() throws Exception {
        TypeActivity a = open("");
        BluetoothSocket s = connect(a);
        waitUrl(a, "getConnnectionState('YES')");
        assertTrue(s.isConnected());
        assertEquals("YES", CommonDefine.ConnectState);
        assertEquals("DSP-A", CommonDefine.MacType);
        assertTrue(AppLauncher.idleUntil(() -> server.log.contains("/api/saveConnectLog uuid=a1"), 5000));
        a.sendconnect("false");
        waitUrl(a, "getConnnectionState('NO')");
        assertFalse(s.isConnected());
        assertEquals("NO", CommonDefine.ConnectState);
        Thread bridge = new Thread(() -> a.connect(true));
        bridge.start();
        bridge.join();
        assertEquals("javascript: getConnnectionState('NO')", url(a));  // the WebView only on its own thread
        // connect(true) ran on a joined second thread; only once waitUrl drains the main looper
        // does its YES load show up.
        waitUrl(a, "getConnnectionState('YES')");
        int internal = 0;  // the app's own actions reach no other app's receiver
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (w.intentFilter.getAction(0).endsWith("_JBL")) internal += w.flags & Context.RECEIVER_NOT_EXPORTED;
        assertEquals(2 * Context.RECEIVER_NOT_EXPORTED, internal);
    }

    /** Another device connected, a failed connect, Bluetooth off. */
    @Test
    public void otherDeviceFailureAndBluetoothOff() throws Exception {
        TypeActivity a = open("");
        // With DSP-B shown as connected, sendconnect opens no device list but a dialog, and its
        // positive button disconnects.
        CommonDefine.ConnectState = "YES";
        CommonDefine.MacType = "DSP-B";
        a.sendconnect("true");
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertEquals("NO", CommonDefine.ConnectState);
        assertEquals("", CommonDefine.MacType);
        waitUrl(a, "getConnnectionState('NO')");
        ((WebView) a.findViewById(R.id.webView)).loadUrl("x");
        // Closing the device's socket before connecting makes this connect fail.
        dsp.createRfcommSocketToServiceRecord(null).close();
        connect(a);
        waitUrl(a, "getConnnectionState('NO')");
        bt.setEnabled(false);
        a.sendconnect("true");
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivity().getAction());
    }

    /** Frames to the socket, waiting for replies, the device's data, the device gone. */
    @Test
    public void frames() throws Exception {
        TypeActivity a = open("");
        BluetoothSocket s = connect(a);
        waitUrl(a, "getConnnectionState('YES')");
        // The names follow the device's side: the sink yields what the app wrote, and the feeder
        // carries what the device sends.
        InputStream out = shadowOf(s).getOutputStreamSink();
        OutputStream in = shadowOf(s).getInputStreamFeeder();
        // Frames go out in order as raw bytes; 255 arrives as the signed byte -1.
        a.sendData("[[1,2,3],[4,255,6]]");
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) {
            b[i] = (byte) out.read();
        }
        assertArrayEquals(new byte[]{1, 2, 3, 4, -1, 6}, b);
        // After the frames are written, the page gets this call and the send buffer is empty.
        waitUrl(a, "jsCallNativeMethod( ' 2 ', '0')");
        assertTrue(CommonDefine.SendbufferList.isEmpty());
        assertFalse(CommonDefine.U0SynDataSucessFlg);
        // "YES" makes sending wait for the device: 7 goes out, but 8 goes only after a byte comes
        // back, and 300 ms with nothing to read shows it is held back.
        a.GetU0RcvFrameFlg("YES");
        a.sendData("[[7],[8]]");
        assertEquals(7, out.read());
        Thread.sleep(300);
        assertEquals(0, out.available());
        in.write(1);
        assertEquals(8, out.read());
        in.write(new byte[]{10, (byte) 0xBC});
        waitUrl(a, "getConnnectionState('U0SynDataSucessFlg')");
        // The received bytes 10 and 0xBC are kept as the hex string "0A" + "BC", with the
        // connected device's name as the machine type.
        assertEquals("0ABC", CommonDefine.BT_AudioData);
        assertEquals("DSP-A", CommonDefine.BT_AudioData_MachineType);
        a.saveU0SynDataSucessFlg();
        assertFalse(CommonDefine.U0SynDataSucessFlg);
        // Closing the feeder ends the socket input, which the app reports as NO.
        in.close();
        waitUrl(a, "getConnnectionState('NO')");
    }

    /** Auto-connect, the device's data to the page, the "use it?" dialog. */
    @Test
    public void newAudioData() throws Exception {
        CommonDefine.BT_AudioData = "A1B2";
        CommonDefine.BT_AudioData_MachineType = "DSP-A";
        TypeActivity a = open("isNewAudioData");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // isNewAudioData makes the page open the device list on its own within a second.
        assertEquals(DeviceListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.setRegionalControl("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:getNewAudioData('A1B2')", url(a));
        a = open("matching");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // matching shows a dialog, and its positive button gives the page the same stored audio
        // data.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:getNewAudioData('A1B2')", url(a));
    }
}
