/*
 * Hosts a WebView page for one device type and connects it to native code: the page calls the
 * @JavascriptInterface methods registered under the name "android", and native code answers by
 * loading "javascript:" URLs into the same WebView. At start the page package is either downloaded
 * and then loaded, or loaded from the local zip folder; a version check afterwards may offer a
 * newer package through a bottom popup. Connection state, device type and outgoing byte frames are
 * shared with the Bluetooth side through static fields of CommonDefine, and two broadcast
 * receivers feed connection and audio-data events back in. A serial-number flow checks the device
 * serial against a remote service, using traced IP addresses and a per-device list of unlocked
 * serials kept in Hawk. Asynchronous results are funnelled through the mhandle handler or
 * runOnUiThread so that view and WebView updates happen on the main thread.
 */
package com.galvira.jbl.chs.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ap.mt.m08.util.ToolsUtil;
import com.galvira.jbl.BaseActivity;
import com.galvira.jbl.R;
import com.galvira.jbl.chs.AddCommon;
import com.galvira.jbl.chs.CommonDefine;
import com.galvira.jbl.chs.DownloadUtil;
import com.galvira.jbl.chs.bean.CheckserialBean;
import com.galvira.jbl.chs.bean.DataOutput;
import com.galvira.jbl.chs.bean.Data_EQ;
import com.galvira.jbl.chs.bean.EQData;
import com.galvira.jbl.chs.bean.HighTypeArray;
import com.galvira.jbl.chs.bean.TopadBean;
import com.galvira.jbl.chs.bean.beanGson.Define;
import com.galvira.jbl.chs.bean.fileBean;
import com.galvira.jbl.chs.bluetooth.ServiceOfCom;
import com.galvira.jbl.chs.bluetooth.spp_ble.DeviceListActivity;
import com.galvira.jbl.chs.broadcast.DataBroadcaseReceiver;
import com.galvira.jbl.chs.dialog.ApplyUnlockDialog;
import com.galvira.jbl.chs.dialog.CheckSerialDialog;
import com.galvira.jbl.chs.dialog.HaveAppliedDialog;
import com.galvira.jbl.chs.dialog.UnlockCodeDialog;
import com.galvira.jbl.chs.file.Tool;
import com.galvira.jbl.chs.jsonUtil.JsonRWUtil;
import com.galvira.jbl.chs.sd.DownloadEffUtil;
import com.galvira.jbl.chs.tool.CustomToast;
import com.galvira.jbl.chs.tool.FileUtils;
import com.galvira.jbl.chs.tool.JUtils;
import com.galvira.jbl.chs.tool.MHS_Music_SeekBar;
import com.galvira.jbl.chs.tool.ReturnEQData;
import com.galvira.jbl.chs.tool.Traceroute;
import com.galvira.jbl.net.BaseResponse;
import com.galvira.jbl.net.service.ServiceApi;
import com.galvira.jbl.net.util.RetrofitUtil;
import com.galvira.jbl.utils.AlertDialog;
import com.galvira.jbl.utils.StringUtil;
import com.galvira.jbl.utils.ToastUtil;
import com.galvira.music.user.UserHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.hawk.Hawk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The layout holds the WebView, a welcome screen with a progress bar shown while loading or
 * downloading, and a serial overlay (layoutSerial) that blocks input while a serial message is
 * shown.
 */
public class TypeActivity extends BaseActivity {

    private LinearLayout layoutSerial;
    private TextView txtSerial;
    private ImageView ivSerial;
    private RelativeLayout rl_welcome;
    private View v;
    /**
     * Set by UpdatePop when the server's app_id for this uuid differs from the stored one; each
     * check starts by resetting it to false.
     */
    boolean isflag=false;
    /**
     * Last page marker the page reports through currentPage; it is only stored.
     */
    private String isMain="";
    private MHS_Music_SeekBar mhs_music_seekBar ;
    /**
     * Guards the one-time page setup in MyWebViewClient.onPageFinished; handler message 2 clears
     * it so a freshly downloaded package gets the same setup.
     */
    private boolean isFirstSuccess = false;
    private ImageView id_welcome;
    /**
     * Static so that the static RecToJSData and sendJSU0RcvFrameFlg can reach it without an
     * instance; it refers to the WebView of the most recently created instance.
     */
    private static WebView webView;
    /**
     * Package name: used as the download file name and as the folder under zip/ from which
     * index.html is loaded after a download.
     */
    private String mac_name;
    /**
     * app_id of the package being installed; message 2 stores it under uuid once the download
     * succeeds.
     */
    private String app_id;
    /**
     * Set by initScreenInfo in density-independent units and passed to ReturnEQData for the EQ
     * curve.
     */
    private int Width,Height;
    /**
     * Query last given to getLocal, kept so that LoveName and DelEff can rebuild the same file
     * list after a rename or delete.
     */
    private String Mac,AgentNAME,CHS_SEff_Single_TYPE,CHS_SEff_MAC_TYPE;
    private Button btnIceshi,btn;
    private TextView txt_loading;
    /**
     * Base address for the signed serial endpoints and the two log endpoints below.
     */
    public static String Url = "https://service.example/api";

    private Context mContext;
    //启动设备搜索
    private static final int REQUEST_CONNECT_DEVICE = 1;
    //启用蓝牙
    private static final int REQUEST_ENABLE_BT = 2;
    //定位权限
    private static final int REQUEST_FINE_LOCATION = 168;
    private Messenger mServiceMessenger;
    //蓝牙
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Request code for the Bluetooth permission requests made in CheckAndOpenBluetooth and
     * checkBluetoothPermission.
     */
    private int REQ_PERMISSION_CODE = 0x12f;
    /**
     * Package URL found by UpdatePop; the update button in updateDevice downloads from it.
     */
    private String down_url ;
    private Button btn_conneft;
    /**
     * deviceName is the device type this page was opened for and is compared with
     * CommonDefine.MacType to tell whether the live connection belongs to this page; uuid keys the
     * installed-version map and the connect log.
     */
    private String deviceName = "",uuid;
    /**
     * When true, onResume asks the user once, after a second, whether to apply received effect
     * data.
     */
    private boolean matching = false;
    /**
     * isNewAudioData lets the receiver forward audio data to the page once; isClickBluetooth lets
     * onResume start the connect flow once.
     */
    private boolean isNewAudioData = false, isClickBluetooth = false;
    private DataBroadcaseReceiver data_broadcastReceiver;
    /**
     * Address returned with code 1004 by the IP check, sent along when the user applies for an
     * unlock.
     */
    private String mStrLocation = "";
    /**
     * Serial passed in by setRegionalControl; the handler, network callbacks and dialogs read it
     * later.
     */
    private String testSerial = "";

    public static String unlockedSerial = "";

    /**
     * True while the online serial check runs; onKeyDown swallows every key meanwhile so the user
     * cannot leave mid-check.
     */
    private boolean isSerialLoading;

    /**
     * Wires the views, configures the WebView and the JS bridge, decides which page to load,
     * registers the receivers and prepares the serial overlay.
     */
    @Override
    public void initDataAndEvent() {
        CommonDefine.sdasdf = 1;
        setDarkStatusWhite(false);
        webView =  findViewById(R.id.webView);
        btnIceshi = findViewById(R.id.btn_text);
        id_welcome= findViewById(R.id.id_welcome);
        rl_welcome= findViewById(R.id.rl_welcome);
        mhs_music_seekBar =  findViewById(R.id.loadingSeekBar);
        txt_loading= findViewById(R.id.txt_loading);
        btn = findViewById(R.id.btn);
        rl_welcome.setVisibility(View.VISIBLE);
        // 获取本地蓝牙适配器
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Launch extras: a missing deviceName or uuid leaves the field null, missing booleans read
        // as false.
        Intent intent = this.getIntent();

        deviceName = intent.getStringExtra("deviceName");
        uuid =intent.getStringExtra("uuid");
        matching =intent.getBooleanExtra("matching", false);
        isNewAudioData =intent.getBooleanExtra("isNewAudioData", false);
        // Opening with new audio data also arms the one-time Bluetooth connect that onResume
        // starts.
        if (isNewAudioData) {
            isClickBluetooth = true;
        }
        mContext = TypeActivity.this;
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        // Exposes every @JavascriptInterface method of this activity to the page as
        // window.android; those calls arrive on a WebView background thread, which is why several
        // of them switch to the main thread before touching views.
        webView.addJavascriptInterface(this,"android");
        webView.setWebViewClient(new WebViewClient());
        // 打开或关闭设置中的JavaScript执行
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Only logs the current width on each layout change.
        webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                int nowWidth=webView.getWidth();
                System.out.println("BUG 这个的值为---?"+nowWidth);
            }
        });
         // current == 1 loads a fixed network address instead of a package; every other value uses
         // a downloaded or local package.
         if(CommonDefine.current==1){
            webView.loadUrl("http://192.168.188.228:8081");
            System.out.println("BUG 加载在线的地址");
        }else {
             // An app_url extra means the package must be downloaded first; the target folder,
             // package name and appid come with it.
             String app_url = intent.getStringExtra("app_url");

             if (!TextUtils.isEmpty(app_url)){
                 String destFileDir = intent.getStringExtra("destFileDir");
                 mac_name = intent.getStringExtra("mac_name");
                 app_id = intent.getStringExtra("appid");
                 String fileName = mac_name;
                 // Progress and success are sent to mhandle as messages 1 and 2 instead of
                 // touching views here; failure closes the activity from the main thread. The
                 // version check runs only after the download succeeds.
                 DownloadUtil.downloadFile3(app_url, destFileDir, fileName, fileName, true,new DownloadUtil.OnDownloadListener(){
                     @Override
                     public void onDownloadSuccess() {
                         Message message = new Message();
                         message.what = 2;
                         mhandle.sendMessage(message);
                         UpdatePop(uuid);
                     }

                     @Override
                     public void onDownloading(int progress) {
                         Message message = new Message();
                         message.what = 1;
                         message.obj = progress;
                         mhandle.sendMessage(message);
                     }

                     @Override
                     public void onDownloadFailed() {
                         runOnUiThread(() -> {
                             ToastUtil.showToast(mContext, getString(R.string.load_failed));
                             finish();
                         });
                     }
                 });
            }else{
                // No download needed: load the unpacked package whose folder is derived from
                // deviceName by DownloadUtil.getNameFromUrl, then check whether a newer version
                // exists.
                String filePath = Tool.getSavePath(mContext)+"/zip/"+ DownloadUtil.getNameFromUrl(deviceName)+"/index.html";
                System.out.println("BUG 加载本地的地址"+filePath);
                System.out.println("BUG 这个的只为---"+CommonDefine.MacType);
                webView.loadUrl("file://"+filePath);
                UpdatePop(uuid);
            }
         }
        // Replaces the plain client set earlier with MyWebViewClient, whose onPageFinished
        // performs the one-time page setup.
        webView.setWebViewClient(new MyWebViewClient());
        // Switches off universal access from file URLs through reflection on API 16 and up; every
        // failure is only printed and setup continues.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Class<?> clazz = webView.getSettings().getClass();
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        setBroadcat();


        // Test button: loads local data with an empty path, which LoadLocaldata accepts without
        // the save-path check.
        btnIceshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LoadLocaldata("");
            }
        });
        // Opens the update popup directly, without a version check; down_url is then whatever
        // UpdatePop last set.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDevice();
            }
        });

        layoutSerial = findViewById(R.id.layout_Serial);
        // An empty click listener makes the overlay consume taps, so the views beneath cannot be
        // used while a serial message is shown.
        layoutSerial.setOnClickListener((v)->{});
        txtSerial = findViewById(R.id.txtMessage_Serial);
        ivSerial = findViewById(R.id.id_loading_dialog_img);
        // Spins the overlay's loading image continuously at constant speed.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.chs_cirle);
        animation.setInterpolator(new LinearInterpolator());
        ivSerial.startAnimation(animation);

        //初始化Hawk存储
        Hawk.init(this).build();
    }

    /**
     * From API 23 it paints the status bar and sets or clears only the light-status-bar flag,
     * keeping all other visibility flags; true gives dark icons, false light ones. The activity
     * calls it with false.
     */
    public void setDarkStatusWhite(boolean bDarkFont) {

        //6.0以上可修改状态栏字体颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.color_Top_Bar_web));
            //获取当前界面可视 flag
            if(decorView != null){
                int flag = decorView.getSystemUiVisibility();
                if(bDarkFont){
                    //设置状态栏黑色字体
                    decorView.setSystemUiVisibility(flag| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }else{
                    //恢复状态栏白色字体
                    decorView.setSystemUiVisibility(flag& ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }
    /**
     * Asks the server for the current package of uuid on the IO scheduler and handles the answer
     * on the main thread. The returned value is read right after isflag is reset, before the
     * response arrives, so the result acts only through updateDevice being called; errors are
     * ignored.
     */
    private boolean UpdatePop(String uuid) {
        isflag = false;
        RetrofitUtil.obtainApi(ServiceApi.class)
                .GET_INFO(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<BaseResponse<TopadBean>>() {
                    @Override
                    public void onNext(BaseResponse<TopadBean> topadBeanBaseResponse) {
                        // The persisted map of uuid to installed app_id takes precedence over the
                        // in-memory one.
                        if (UserHelper.getOldVersion()!=null) {
                            AddCommon.hashMap = UserHelper.getOldVersion();
                        }
                        // Only the entry keyed by this uuid matters. Example: stored {uuid: "7"}
                        // and server app_id "8" set isflag and the package fields; equal ids, or a
                        // uuid absent from the map, never prompt.
                        for (String key : AddCommon.hashMap.keySet()) {
                            // A response without data skips every key, leaving isflag false.
                            if(topadBeanBaseResponse.data==null){
                                continue;
                            }
                            System.out.println("BUG 这个的值为-->" + key + "<--key=-->" + AddCommon.hashMap.get(key) + "==app_id==" + topadBeanBaseResponse.data.app_id);
                            if (key.equals(uuid)) {
                                if (!AddCommon.hashMap.get(key).equals(topadBeanBaseResponse.data.app_id)) {
                                    isflag = true;
                                    down_url = topadBeanBaseResponse.data.app_url;
                                    mac_name = topadBeanBaseResponse.data.mac_name;
                                    app_id = topadBeanBaseResponse.data.app_id;
                                    break;
                                }
                            }

                        }

                        // Offers the update popup; the fields set here feed its download button
                        // and message 2.
                        if (isflag){
                            down_url = topadBeanBaseResponse.data.app_url;
                            mac_name = topadBeanBaseResponse.data.mac_name;
                            app_id = topadBeanBaseResponse.data.app_id;
                            updateDevice();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        return isflag;
    }


    /**
     * 返回的操作
     */
    @JavascriptInterface
    public void back(){
        // Called by the page to close this screen.
        finish();
    }
    /**
     * Records the device type the page reports in CommonDefine.MacType. An empty string keeps the
     * previous value, and two specific model names are both stored under one combined name so they
     * count as the same type.
     */
    @JavascriptInterface
    public void GetVersion(String version){

        if (!version.equals("")) {
            CommonDefine.MacType = version;
            if (version.equals("PXE-R500") || version.equals("PXE-R150")) {
                CommonDefine.MacType = "PXE-R500/R150";
            }
        }
    }
    /**
     * Maps the page's boolean to the shared "YES"/"NO" state without touching the device type.
     */
    @JavascriptInterface
    public void setConectState(boolean conectState){
        System.out.println("BUG 设置连接状态进入之类了---"+conectState);
        if (conectState){
            CommonDefine.ConnectState = "YES";
        }else{
            CommonDefine.ConnectState = "NO";
        }
    }
    /**
     * Stores which page the web side says is showing; nothing here reads it.
     */
    @JavascriptInterface
    public void currentPage(String isMainPage){
        System.out.println("BUG 即那是电力大厦"+isMainPage);
        isMain = isMainPage;
    }
    /**
     * Shown when another device type holds the connection. Confirming clears the shared state and
     * disconnects; cancelling leaves the connection. In both cases sendconnect does not go on to
     * connect.
     */
    public void showDialog() {
        //显示对话框
        new AlertDialog(this).builder()
                .setGone()
                .setMsg("你的其中一台设备正在使用蓝牙，是否断开以选择当前设备")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDefine.ConnectState = "NO";
                        CommonDefine.MacType = "";
                        ServiceOfCom.disconnectSet();
                    }
                })
                .show();
    }
    /**
     * Page request to connect or disconnect. Boolean.parseBoolean gives true only for "true" in
     * any letter case. Cases: connected with MacType different from deviceName → dialog and stop;
     * connected with the same type → disconnect first, then concliState(state); not connected →
     * concliState directly.
     */
    @JavascriptInterface
    public void sendconnect(String conenct){
        System.out.println("BUG 从JS接收上来的连接状态设置连接状态进入之类了--->"+conenct);
        boolean state = Boolean.parseBoolean(conenct);
        System.out.println("BUG 从JS接收上来的连接状态设置连接状态进入之类了---"+state+"----->"+CommonDefine.ConnectState+"==="+CommonDefine.MacType+"==="+deviceName);
        boolean isConnnect = false;
        if (CommonDefine.ConnectState.equals("YES")&&!CommonDefine.MacType.equals(deviceName)){
                showDialog();
                 isConnnect = true;
        }else{
            if (CommonDefine.ConnectState.equals("YES")){
                ServiceOfCom.disconnectSet();
            }
        }
         if (!isConnnect){
             concliState(state);
         }
    }

    String deviceListString ="";

    /**
     * Stores the device list the page sends; it is handed unchanged to DeviceListActivity as the
     * Matching_Bluetooth extra.
     */
    @JavascriptInterface
    public void getMatchStrArray(String deviceList){
        deviceListString=deviceList;
        System.out.println("BUG 从JS接收上来的连接状态设置"+deviceListString);
    }
    /**
     * Raw text of the last sendData call; sendJSU0RcvFrameFlg clears it.
     */
    private static String sendBuf ="";

    /**
     * true starts the Bluetooth check chain (adapter, permission, enable, location, device list);
     * false disconnects.
     */
    private void concliState(boolean state){

        if (state){

            CheckAndOpenBluetooth();
        }else{
              ServiceOfCom.disconnectSet();
        }
    }
    /**
     * 设置连接状态
     */
    @JavascriptInterface
    public void connect(boolean state){
        // Reached from the page and from the broadcast receiver. The state is reset to "NO" first
        // so only a true state marks this device type as connected; on "YES" the connection is
        // logged for uuid. The page is told through getConnnectionState on the main thread, since
        // this may run on the bridge thread.
        System.out.println("BUG 很拉大");
        CommonDefine.ConnectState = "NO";
        if(state){
            CommonDefine.ConnectState = "YES";
            CommonDefine.MacType = deviceName;
        }
        if(CommonDefine.ConnectState.equals("YES")){
            System.out.println("BUG jinalda da====");
            saveConnectLog(uuid);
            runOnUiThread(() -> webView.loadUrl("javascript: getConnnectionState('YES')"));
        }else{
            runOnUiThread(() -> webView.loadUrl("javascript: getConnnectionState('NO')"));
        }

    }

    /**
     * 接收js传递过来的数据
     */
    @JavascriptInterface
    public void sendData(String str){
        // Parses nested number lists from the page into byte frames. Example: "[[1,2,255],[4,5]]"
        // → inner text "[1,2,255],[4,5]" → split on "]," gives "[1,2,255" and "[4,5]"; each is cut
        // between its brackets and parsed. A number that fails to parse throws
        // NumberFormatException before any frame is queued.
        sendBuf = str;

        String dataStr = str.substring(str.indexOf("[")+1, str.lastIndexOf("]"));
        System.out.println("BUG 进来大大大----->"+str);

        String[] dataSplit = dataStr.split("],");
        System.out.println("BUG 这个的孩子为---"+Arrays.toString(dataSplit)+"==="+dataSplit.length);
        String[] array = new String[dataSplit.length];
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < dataSplit.length; i++) {
            // Splitting on "]," strips the closing bracket from all parts but the last, so it is
            // put back before the inner text is cut out.
            if(!dataSplit[i].contains("]")){
                array[i] = dataSplit[i]+"]";
            }else{
                array[i] = dataSplit[i];
            }

            int tint = array[i].indexOf("[");
            int bint = array[i].lastIndexOf("]");

            // Each integer is masked to 8 bits: 255 and -1 both become the byte 0xFF, 256 becomes
            // 0.
            int[] arr = Arrays.asList(array[i].substring(tint+1,bint).split(",")) .stream().mapToInt(Integer::parseInt).toArray();
            byte[] byteStr = new byte[arr.length];
            for (int j = 0; j < arr.length; j++) {
                byteStr[j] = (byte)(arr[j] & 0xFF);
            }
            frames.add(byteStr);

            System.out.println("BUG substring(2,10)结果：-为啥不进来--->"+Bytes2HexString(byteStr)+"======>");


        }
        // the whole batch at once, so that ServiceOfCom never sees only a part of it
        CommonDefine.SendbufferList.addAll(frames);

    }
    /**
     * Two uppercase hex digits per byte, left-padded with 0. Example: {10, -1} → "0A" + "FF" =
     * "0AFF"; an empty array gives "".
     */
    public static String Bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    /**
     * 判断
     * @param str
     */
    @JavascriptInterface
    public void GetU0RcvFrameFlg(String str) {
        // Exactly "YES" sets the flag to 1; any other text sets 0.
        if (str.equals("YES")) {
            CommonDefine.U0RcvFrameFlg = 1;
        } else {
            CommonDefine.U0RcvFrameFlg = 0;
        }
    }


    @JavascriptInterface
    public void GetCurQuality(String str){


    }

    @JavascriptInterface
    public void GetSendAgainFlg(String str) {
        // Exactly "YES" asks for a resend; any other text clears the request.
        if (str.equals("YES")) {
            CommonDefine.BTS_Again = true;
        } else {
            CommonDefine.BTS_Again = false;
        }
    }

    /**
     * Downloads an online effect file into the jssh folder under the save path. On success the
     * saved file is read through LoadLocaldata and handed to the page by handler message 0;
     * progress and failure are not reported. Without a network it only shows a toast.
     */
    @JavascriptInterface
    public void effectOnline(String url) throws IOException {
        if (!isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "没有可连接的网络", Toast.LENGTH_SHORT).show();
            return;
        }
        String sdPath = Tool.getSavePath(mContext) + "/jssh";
        // File name is the last path segment: ".../x/eff1.jssh" gives "eff1.jssh"; a url without
        // "/" is used whole.
        String vipName = url.substring(url.lastIndexOf("/") + 1, url.length());
        DownloadEffUtil.get().download(mContext, url, vipName, webView, sdPath, new DownloadEffUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String SavePath) {
                String txtdata = LoadLocaldata(SavePath);
                Message message = Message.obtain();
                message.what = 0;
                message.obj = txtdata;
                mhandle.sendMessage(message);
            }

            @Override
            public void onDownloading(int progress) {


            }

            @Override
            public void onDownloadFailed() {


            }
        });

    }

    /**
     * SEff 音效保存并分享
      * @param data
     * @param name
     * @param type
     * @param AgentName
     * @param mac
     * @param vst
     */
    @JavascriptInterface
    public void shareEff(String data,String name,int type,String AgentName,String mac,String vst){
        // Names containing "Seff" have every space replaced by "1" ("Seff A B" → "Seff1A1B"); the
        // file is shared only when saving it succeeds.
        if (name.contains("Seff")){
            name=name.replace(" ", "1");
        }
        if (JsonRWUtil.SaveSingleJson2Local(mContext, name, data, AgentName, mac, vst)) {
            JsonRWUtil.ShareSoundEFFData(mContext, name, AgentName, mac, vst);
        }
    }

    /**
     * SEff 音效分享
     * @param path
     */
    @JavascriptInterface
    public void shareLocalEff(String path){
        // Paths outside the save folder are ignored without feedback.
        if (!isInSavePath(path)) {
            return;
        }
        JsonRWUtil.ShareLocalSoundEFFData(mContext, path);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. Appending
     * the separator stops sibling folders with the same prefix from matching: with base /s/app,
     * both /s/app and /s/app/a.json pass, /s/app2/a.json does not. Null or an IOException gives
     * false.
     */
    private boolean isInSavePath(String path) {
        if (path == null) {
            return false;
        }
        try {
            String base = new File(Tool.getSavePath(mContext)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * SEff 音效保存
     * @param data
     * @param name
     * @param type
     * @param AgentName
     * @param mac
     * @param vst
     */
    @JavascriptInterface
    public void SaveEff(String data,String name,int type,String AgentName,String mac,String vst){
        // Saves without sharing; the result of the save is not reported to the page.
        JsonRWUtil.SaveSingleJson2Local(mContext, name, data, AgentName, mac, vst);
    }


    /**
     * SEff 音效获取
     * @param AgentNAME
     * @return
     */
    @JavascriptInterface
    public String getLocal(String AgentNAME,String mac,String singleType,String vst){
        // Remembers the query in fields for LoveName and DelEff, makes sure the folder
        // save/AgentNAME/mac exists, and returns the matching files as a JSON array string.
        System.out.println("BUG 这个的值为--->");
        this.AgentNAME =AgentNAME;
        this.Mac =mac;
        this.CHS_SEff_Single_TYPE =singleType;
        this.CHS_SEff_MAC_TYPE =vst;
        File sdDir = new File(Tool.getSavePath(mContext),AgentNAME);
        File destDir = new File(sdDir.toString()+"/"+mac);
        if  (!destDir.exists()) {
            // 在指定的文件夹中创建文件夹
            destDir.mkdirs();
        }
        String liResult = getFileList(FileUtils.getAllFile(AgentNAME,mac,singleType,vst,mContext));
        return liResult;
    }
    /**
     * Joins the Gson form of each entry with commas inside brackets: two entries give
     * "[{...},{...}]", an empty list gives "[]".
     */
    public String getFileList(List<fileBean> dataFileList){
        System.out.println("BUG 这个得意在为----");
        System.out.println(dataFileList.size());
        Gson gson = new Gson();
        String jsonLIst="";
        for(int i = 0; i < dataFileList.size(); i++){
            String json = gson.toJson(dataFileList.get(i));// gson转json
            jsonLIst+= json;
            if(!(i == dataFileList.size()-1)){
                jsonLIst+=",";
            }
        }
        jsonLIst = "["+jsonLIst+"]";
        return jsonLIst;
    }

    @JavascriptInterface
    public String LoadLocaldata(String path){
        // An empty path is passed on to FileUtils unchecked; any other path must lie under the
        // save folder, or "" is returned and nothing is written.
        if (!TextUtils.isEmpty(path) && !isInSavePath(path)) {
            return "";
        }
        // The "" prefix turns a null result into the text "null" instead of null.
        String jsonStrCom = ""+FileUtils.loadDataJson2DataStruce(mContext, path);
        try {
            // 获取存储文件夹
            File sdDir = new File(Tool.getSavePath(mContext), "AP");
            System.out.println("BUG 这个的值sdsadas为dasd sad sad酸--->"+sdDir.exists());
            if(!sdDir.exists()){
                sdDir.mkdirs();
            }

            // 获取产品代号文件夹
            File proCodeDir = new File(sdDir.toString() + "/" + "PXE-0850X");
            System.out.println("BUG 这个的值sdsadfdgdsggggdas为dasd sad sad酸--->"+sdDir.exists());
            if (!proCodeDir.exists()) {
                proCodeDir.mkdir() ;
            }
            System.out.println("BUG 这个的值为dasd sad sad酸--->"+proCodeDir.exists());

            // 保存 txt文件
            String filePath= proCodeDir.toString() + "/" + "write.txt";
            System.out.println("BUG filePath这个的值为" + filePath);
            // FileWriter without append replaces the previous content, so write.txt only holds the
            // last loaded data plus a line break; write errors are printed and the data is still
            // returned.
            FileWriter pw = new FileWriter(filePath);
            PrintWriter pWriter = new PrintWriter(pw);
            pWriter.write(String.valueOf(jsonStrCom));
            pWriter.println();
            pw.close();
            // 关
            pWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStrCom;
    }


    @JavascriptInterface
    public String LoveName(String path,String name){
        // Renames only when both the file and the new name, resolved against the file's folder,
        // lie under the save folder; a name such as "../x" that resolves outside is refused.
        if (isInSavePath(path) && name != null
                && isInSavePath(new File(new File(path).getParentFile(), name).getPath())) {
            FileUtils.chageFileName(path, name);
        }
        // Whether or not a rename happened, returns the list for the query last given to getLocal.
        String filelist = getFileList(FileUtils.getAllFile(AgentNAME,Mac,CHS_SEff_Single_TYPE,CHS_SEff_MAC_TYPE,mContext));
        return filelist;
    }

    /**
     * 保存数据成功标志位
     */
    @JavascriptInterface
    public void saveU0SynDataSucessFlg(){
        // Clears CommonDefine.U0SynDataSucessFlg when the page calls it.
        CommonDefine.U0SynDataSucessFlg = false;
    }

    /**
     * iOS发送灯光数据
     * @param str
     */
    @JavascriptInterface
    public void iOSSendLEDData(byte[] str){
        // Replaces CommonDefine.SendLEDBuffer with the array the page passes.
        CommonDefine.SendLEDBuffer = str;
    }

    /**
     * 删除音效
     */
    @JavascriptInterface
    public String  DelEff(String path) {
        // Shows the toast only when the path is under the save folder and the delete succeeds; the
        // refreshed list is returned either way.
        if (isInSavePath(path) && FileUtils.deleteFile(path)) {
            ToastUtil.showToast(mContext, "删除成功");
        }
        String filelist = getFileList(FileUtils.getAllFile(AgentNAME, Mac, CHS_SEff_Single_TYPE, CHS_SEff_MAC_TYPE, mContext));
        return filelist;
    }

    /**
     * 发送数据给Html
     * @param num
     */
    public static void RecToJSData(int num) {
        // Reports num and the count of frames still queued in SendbufferList to the page's
        // jsCallNativeMethod; num is sent with a space on each side inside the quotes, e.g. ' 3 '.
        webView.loadUrl("javascript: jsCallNativeMethod( ' " + num + " ', '" + CommonDefine.SendbufferList.size() + "')");
    }


    @JavascriptInterface
    public void print(String str) {
        System.out.println("BUG 进来了呗"+str);
    }
    /**
     * 检查蓝牙打开情况：不可用时提示，未打开时申请权限并打开，已打开时检查定位权限
     */
    private void CheckAndOpenBluetooth(){

            //手机不支持蓝牙
            if(mBluetoothAdapter == null){
                // No adapter on this phone: toast and stop.
                ToolsUtil.Toast(mContext, "蓝牙是不可用的");
                return;
            }
            // Adapter off: on API 31 and up a missing BLUETOOTH_CONNECT is requested first and the
            // flow stops until it is started again; otherwise the enable request is shown, and
            // onActivityResult re-enters this method on RESULT_OK.
            if(!mBluetoothAdapter.isEnabled()){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                            != PackageManager.PERMISSION_GRANTED) {
                        // 这里是检查权限，没有权限进入这，检查有权限就跳到OpenBluetooth()进行下一步
                        // {Manifest.permission.BLUETOOTH_CONNECT}是要检查的权限
                        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.BLUETOOTH_CONNECT}, REQ_PERMISSION_CODE);
                    }else{
                        OpenBluetooth();
                    }
                }else{
                    OpenBluetooth();
                }
            }else{//蓝牙已经开启
                System.out.println("BUG j333indndd");
                // 判断Android 6.0 是否有定位权限
                mayRequestLocation();
            }
    }
    /**
     * checkBluetoothPermission may request permissions and return false, in which case the enable
     * dialog is not shown.
     */
    private void OpenBluetooth(){
        // 跳转到系统设置中打开蓝牙设备
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

        if(checkBluetoothPermission()){
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }
    /**
     * 检查定位权限，蓝牙已开启时打开设备列表
     */
    private void mayRequestLocation() {
        // From API 23 coarse location must be granted before the device list opens; without it
        // both location permissions are requested and the method returns. With the adapter on,
        // DeviceListActivity opens with the page's device list; with it off, the enable request is
        // shown again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
            System.out.println("BUG jinlail ===="+checkCallPhonePermission);
            if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(TypeActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_FINE_LOCATION);
                ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_COARSE_LOCATION);
                return;
            } else {
                if (mBluetoothAdapter != null) {
                    if (mBluetoothAdapter.isEnabled() == false) {
                        // 请求打开Bluetooth
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(intent, REQUEST_ENABLE_BT);
                        return;
                    } else {
                        Intent serverIntent = new Intent(mContext, DeviceListActivity.class);
                        serverIntent.putExtra(CommonDefine.Matching_Bluetooth, deviceListString);
                        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                    }
                }
            }
        }else{
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isEnabled() == false) {
                    // 请求打开Bluetooth
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, REQUEST_ENABLE_BT);
                    return;
                } else {
                    Intent serverIntent = new Intent(mContext, DeviceListActivity.class);
                    serverIntent.putExtra(CommonDefine.Matching_Bluetooth, deviceListString);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                }
            }
        }
    }

    /**
     * Registers both receivers as not exported: on API 33 and up with RECEIVER_NOT_EXPORTED, below
     * that by requiring a permission named after this package from senders. onDestroy unregisters
     * both.
     */
    private void setBroadcat() {
        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_JBL");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(CHS_Broad_Receiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(CHS_Broad_Receiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        data_broadcastReceiver = new DataBroadcaseReceiver();
        IntentFilter data_intentFilter = new IntentFilter();
        data_intentFilter.addAction("android.intent.action.data_broadcastReceiver_JBL");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(data_broadcastReceiver, data_intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(data_broadcastReceiver, data_intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }
    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;
    //手机广播
    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // String.valueOf turns a missing extra into "null", so a broadcast without msg matches
            // neither case.
            String msg = String.valueOf(intent.getStringExtra("msg"));
            // Connection-state broadcasts go through connect, which updates the shared state and
            // the page.
            if(msg.equals("BoardCast_FlashUI_MUSIC_Play_STATE_JBL")){
                boolean conState = intent.getBooleanExtra("state",false);
                connect(conState) ;
            }else if(msg.equals("BoardCast_AudioData_JBL")){
                System.out.println("==BUG==  what==3  "+"BoardCast_AudioData");
                // Audio data goes to the page once: only while isNewAudioData is set and the
                // data's machine type equals deviceName. The flag is then cleared and the data
                // reaches the page through message 3.
                if (isNewAudioData) {
                    if (deviceName.equals(CommonDefine.BT_AudioData_MachineType)) {
                        isNewAudioData = false;
                        System.out.println("==BUG==  what==3  "+deviceName);
                        String data = "" +CommonDefine.BT_AudioData;
                        Message message = Message.obtain();
                        message.what = 3;
                        message.obj = data;
                        mhandle.sendMessage(message);
                    }
                }
            }
        }
    }

    /**
     * While the serial check runs every key is swallowed. Back is handed to the page's routePath
     * for in-page navigation and returns false without calling super; other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        System.out.println("BUG 互动---"+keyCode+"=-="+event);
        if (isSerialLoading){
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                webView.loadUrl("javascript: routePath()");
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        System.out.println("BUG 互动-sdasdas --=-=");
    }

    @Override
    protected int layoutResId() {
        return R.layout.chs_activity_type;
    }

    /**
     * Only a successful enable request is handled: it re-runs CheckAndOpenBluetooth, which now
     * finds the adapter on and moves to the location check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                CheckAndOpenBluetooth();
            }
        }
    }
    /**
     * Below API 31 it returns true. From 31 it returns false and requests BLUETOOTH_CONNECT and
     * BLUETOOTH_SCAN when CONNECT is missing, so the caller does nothing until started again.
     */
    public boolean checkBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(TypeActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(TypeActivity.this, new String[] {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, REQ_PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            System.out.println("BUG devicename=" + "dddd");
            System.out.println("BUG devicename=" + deviceName + "=========" + CommonDefine.ConnectState);
            // The first finished load tells the page whether this device type is connected and
            // that it runs on Android, then after 900 ms shows the WebView and hides the welcome
            // screen. Example: MacType equal to deviceName with ConnectState "YES" sends 'YES'; a
            // connection of another type sends 'NO'.
            if (!isFirstSuccess) {
                if (CommonDefine.MacType.equals(deviceName) && CommonDefine.ConnectState.equals("YES")) {
                    webView.loadUrl("javascript: WebconnectStatus('" + "YES" + "')");
                } else {
                    webView.loadUrl("javascript: WebconnectStatus('" + "NO" + "')");
                }
                webView.loadUrl("javascript:getDeviceType('" + "Android" + "')");
                isFirstSuccess = true;

                // The Timer thread may not touch views, so the task cancels its timer and switches
                // to the main thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        runOnUiThread(()->{
                            webView.setVisibility(View.VISIBLE);
                            rl_welcome.setVisibility(View.GONE);
                        });

                    }
                }, 900);
            }
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    }
    /**
     * True only when an active network exists and reports both connected and the CONNECTED state;
     * a missing ConnectivityManager gives false.
     */
    public static boolean isNetworkAvailable(Context context) {


        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {

                    return true;
                }
            }
        }
        return false;
    }
    private TranslateAnimation animation;
    private PopupWindow popupWindow;
    private View popupView;
    private void updateDevice() {
        // The popup, its buttons and the slide-in animation are built on first use and reused on
        // later calls, so the buttons read down_url and mac_name as they are at click time.
        if (popupWindow == null) {
            popupView = View.inflate(this, R.layout.chs_item_update, null);
            popupWindow = new PopupWindow(popupView,    //这里设置显示的内容
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every way of closing (cancel, outside touch, update) ends in onDismiss, which
            // restores full brightness.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lighton();
                }
            });
            popupWindow.setBackgroundDrawable(new BitmapDrawable());//用来设置弹窗的背景图片，也可以是颜色
            popupWindow.setFocusable(true);//设置弹出窗口可聚焦，即父窗口是否可操作
            popupWindow.setOutsideTouchable(true);//设置窗口外部是否可触摸
            // Slides from one parent height below its place (Y 1) to its place (Y 0) in 200 ms,
            // speeding up.
            animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0,
                    TranslateAnimation.RELATIVE_TO_PARENT, 1,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(200);

            popupView.findViewById(R.id.tvcancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popupView.findViewById(R.id.tvupdate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String savePath = Tool.getSavePath(mContext)+"/zip";
                    DownloadUtil.downloadFile3(down_url, savePath, mac_name, mac_name, true,new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess() {
                            Message message = new Message();
                            message.what = 2;
                            mhandle.sendMessage(message);
                        }
                        @Override
                        public void onDownloading(int progress) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = progress;
                            mhandle.sendMessage(message);
                        }
                        @Override
                        public void onDownloadFailed() {
                            runOnUiThread(() -> {
                                webView.setVisibility(View.VISIBLE);
                                rl_welcome.setVisibility(View.GONE);
                                ToastUtil.showToast(mContext, getString(R.string.load_failed));
                            });
                        }
                    });
                    System.out.println("BUG 进来住了IE大大说的");

                    popupWindow.dismiss();
                }
            });
        }
        // Dims the window to 0.8 before showing the popup at the bottom of ly_type.
        lightoff();
        popupWindow.showAtLocation((View) findViewById(R.id.ly_type), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupView.startAnimation(animation);
    }
    /**
     * Dims by lowering the window's alpha to 0.8; lighton sets it back to 1.0.
     */
    private void lightoff() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.8f;
        getWindow().setAttributes(lp);
    }

    private void lighton() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }
    /**
     * Only logs the current locale.
     */
    public void getCurrentlanguage(){
        //获取手机系统语言
        Locale locale = mContext.getResources().getConfiguration().locale;
        System.out.println("BUG 语言---"+locale);
    }

    /**
     * Clears the last raw sendData text and tells the page U0SynDataSucessFlg through
     * getConnnectionState, using the static WebView of the most recent instance.
     */
    public static void sendJSU0RcvFrameFlg() {
        System.out.println("BUG 发送了====");
        sendBuf = "";
        webView.loadUrl("javascript: getConnnectionState('U0SynDataSucessFlg')");
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread. Messages: 0 online
     * effect data, 1 download progress, 2 package downloaded, 3 new audio data, 4 serial check
     * needed.
     */
    Handler mhandle = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Gson turns the String into a quoted and escaped JS string literal, so the
                    // data arrives as one string argument.
                    webView.loadUrl("javascript: getiOSEffectOnlineData(" + new Gson().toJson(msg.obj) + ")");
                    break;
                case 1:
                    // Progress hides the page behind the welcome screen; msg.obj is the Integer
                    // percent, e.g. 42 shows the loading text with "42%" and sets the bar to 42.
                    webView.setVisibility(View.GONE);
                    rl_welcome.setVisibility(View.VISIBLE);
                    txt_loading.setText(getString(R.string.text_loading)+msg.obj+"%");
                    mhs_music_seekBar.setProgress((int)msg.obj,false);
                    break;
                case 2:
                    // Records that uuid now has app_id installed and persists the map, so
                    // UpdatePop sees no difference next time; then loads the new index.html and
                    // clears isFirstSuccess so the page is set up again.
                    if (UserHelper.getOldVersion()!=null) {
                        AddCommon.hashMap = UserHelper.getOldVersion();
                    }
                    AddCommon.hashMap.put(uuid, app_id);
                    UserHelper.setOldVersion(AddCommon.hashMap);
                    String path = Tool.getSavePath(mContext) + "/zip/" + DownloadUtil.getNameFromUrl(mac_name) + "/index.html";
                    System.out.println("BUG 加载本地的地址傻叼---" + path);
                    String url = "file://" + path;
                    webView.loadUrl(url);
                    isFirstSuccess = false;
                    break;
                case 3:
                    System.out.println("==BUG==  what==3  " + msg.obj);
                    webView.loadUrl("javascript:getNewAudioData('" + msg.obj + "')");
                    break;
                case  4:
                    // Online: block input with the overlay and check the serial remotely. Offline:
                    // ask for an unlock code; success stores the serial as unlocked, failure
                    // disconnects and shows the network error.
                    if (JUtils.isNetworkAvailable()) {
                        showIrrevocableLoadingDialog(getResources().getString(R.string.Serial_API_Checking));
                        postCheckSerialRule(testSerial);
                        isSerialLoading = true;
                    } else {
                        UnlockCodeDialog dialog = new UnlockCodeDialog();
                        dialog.setCancelable(false);
                        dialog.setApply_serial(testSerial);
                        dialog.setCallBack((entrance) -> {
                            if (entrance) {
                                disposeSerial(testSerial);
                                showHandlerLoadingDialog(getResources().getString(R.string.Serial_Unlocked_Successfully));
                            } else {
                                serialDisconnectBluetooth();
                                showVideoToast(getResources().getString(R.string.Serial_Error_Network));
                            }
                        });
                        dialog.show(getFragmentManager(), "");
                    }
                    break;
            }
        }
    };
    /**
     * Expects a JSON list of at least six objects read by position: 0 input/output data, 1 EQ
     * bands, 2 FreqLength, 3 EQ_MAX, 4 type, 5 HighTypeArray. Fewer entries throw
     * IndexOutOfBoundsException.
     */
    @JavascriptInterface
    public void sendEQView(String str){
        initScreenInfo();
        Gson gson = new Gson();
        //解析json
        List<EQData> eqData = gson.fromJson(str, new TypeToken<List<EQData>>() {}.getType());
        // type "input" selects the input data below; every other value selects output.
        String type = eqData.get(4).type;
        System.out.println("BUG 进入之类来了---》"+type);
        //赋值
        DataOutput dataOutput = type.equals("input")?eqData.get(0).input:eqData.get(0).output;
        List<Data_EQ> EQarr = eqData.get(1).EQ;
        Data_EQ[] eqArray = EQarr.toArray(new Data_EQ[EQarr.size()]);
        int freqLength = eqData.get(2).FreqLength;

        int eqMax = eqData.get(3).EQ_MAX;

        HighTypeArray highTypeArray =eqData.get(5).HighTypeArray;

        EQData eqDataValue = new EQData(dataOutput,eqArray,eqMax,highTypeArray);
        int freq ;
        // FreqLength 20 gives 20 * 1000 = 20000 and FREQ20K; every other value gives 40000 and
        // FREQ40K.
        if(freqLength == 20){
            freq = 20 * 1000;
            Define.currentFREQ241 = Define.FREQ20K;
        }else{
            freq = 40 * 1000;
            Define.currentFREQ241 = Define.FREQ40K;
        }
        ReturnEQData.EQDataArray(eqDataValue,Width, Height, freq);

        // Define.X and Define.Y are read after ReturnEQData.EQDataArray and sent as comma lists
        // without brackets: Arrays.toString gives "[1, 2, 3]", trimmed to "1, 2, 3".
        String toJsonInt = Arrays.toString(Define.X);
        String xint = toJsonInt.substring(1,toJsonInt.length()-1);
        String toJsonXY = Arrays.toString(Define.Y);
        String yint = toJsonXY.substring(1,toJsonXY.length()-1);

        System.out.println("BUG 傻逼----》"+str);
        // Posted to the WebView because this method runs on the bridge thread; only "output" draws
        // with DrawEQLineMethod, every other type with DrawInputEQLineMethod.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if(type.equals("output")){
                    webView.loadUrl("javascript:DrawEQLineMethod('" + xint + "','" + yint + "')");
                }else{
                    webView.loadUrl("javascript:DrawInputEQLineMethod('" + xint + "','" + yint + "')");
                }

            }
        });

        System.out.println("BUG 这个的值我===--->"+xint+"<=========>"+yint);

        System.out.println("BUG Y的职位饿---》"+yint);
    }
    @JavascriptInterface
    public void setInputSource(int index){

    }
    @JavascriptInterface
    public void sendWidth(int width){

        System.out.println("BUG 这个的值我dadada===--->"+width+"<=========>");

    }
    /**
     * Width becomes the screen width in dp and Height is 150 divided by the density. Example: 1080
     * px at density 3.0 → Width 360, Height 50; the int casts drop fractions (150 / 2.625 = 57.1 →
     * 57).
     */
    private void initScreenInfo() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        int mGpuWidth = outMetrics.widthPixels;
        float density  = outMetrics.density;


        Width = (int) (mGpuWidth/density);
        Height = (int) (150f/density);
    }

    /**
     * Runs on threadSerialIp. The Traceroute callback reads CommonDefine.mListIp: with at least
     * one IP they go as a JSON array to the IP-based check; with none an error is logged and a
     * single public IP lookup is used instead.
     */
    private Runnable runnableSerialIp = () -> {
        try {
            Traceroute.main(()->{
                if (CommonDefine.mListIp.size()>0) {
                    String listString = new Gson().toJson(CommonDefine.mListIp);
                    System.out.println("==BUG==  结束  " + listString);
                    postCheckIPForSerialRule(testSerial, listString);
                } else {
                    postErrLog(testSerial, testSerial + "  " + "ErrLog:ping获取到的有效Ip数量0");
                    post360IP(testSerial);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    private Thread threadSerialIp = null;

    /**
     * Usage-log variant for serials already unlocked: with no traced IP nothing is sent.
     */
    private Runnable runnableSerialIpUseLog = () -> {

        try {
            Traceroute.main(()->{
                if (CommonDefine.mListIp.size()>0) {
                    String listString = new Gson().toJson(CommonDefine.mListIp);
                    System.out.println("==BUG==  结束  " + listString);
                    postUseLog(testSerial, listString);
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * @param serial
     */
    @JavascriptInterface
    public void setRegionalControl(String serial) {
        // The page hands over the device serial. Empty or null: no check, pending audio data is
        // released by broadcast. Serial already stored: only a usage log is sent, in the
        // background and only with a network. Otherwise message 4 starts the check on the main
        // thread.
        System.out.println("==BUG  setRegionalControl--->"+serial);
        testSerial = serial;
        System.out.println("==BUG====serial===" + testSerial);
        if(testSerial==null|| TextUtils.isEmpty(testSerial)){
            Intent mIntent = new Intent();
            mIntent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_JBL");
            mIntent.putExtra("msg", "BoardCast_AudioData_JBL");
            mContext.sendBroadcast(mIntent);
        }else{
            if (judgeSerial(testSerial)) {//已经输入过验证码
                if (JUtils.isNetworkAvailable()) {
                    threadSerialIp = new Thread(runnableSerialIpUseLog);
                    threadSerialIp.start();
                }
            } else { // 没有验证过
                Message msg = Message.obtain();
                msg.what = 4;
                mhandle.sendMessage(msg);

            }
        }

    }
    /**
     * Posted to mhandle so network callbacks can call it: tells the page 'NO', disconnects and
     * shows the offline message.
     */
    private void serialDisconnectBluetooth() {
        mhandle.post(() -> {
            webView.loadUrl("javascript: getConnnectionState('NO')");
            ServiceOfCom.disconnectSet();
            ToastMsg(getString(R.string.offline_link_bt));
        });
    }
    /**
     * Looks up one public address when tracing found none. A code other than 200, a null parse
     * result or a request error send the loopback address instead, so the IP check still runs.
     */
    private void post360IP(final String apply_serial) {
        mhandle.post(new Runnable() {
            @Override
            public void run() {
                OkGo.<String>get("https://www.ipplus360.com/getIP").execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String ip = "";
                        CheckserialBean checkserialBean = new Gson().fromJson(response.body(), CheckserialBean.class);
                        if (checkserialBean != null) {
                            if (checkserialBean.getCode() == 200) {
                                ip = checkserialBean.getData();
                            } else {
                                ip = "127.0.0.1";
                            }
                        } else {
                            ip = "127.0.0.1";
                        }

                        List<String> list = new ArrayList<>();
                        list.add(ip);
                        postCheckIPForSerialRule(apply_serial, new Gson().toJson(list));
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                        List<String> list = new ArrayList<>();
                        list.add("127.0.0.1");
                        postCheckIPForSerialRule(apply_serial, new Gson().toJson(list));
                    }
                });
            }
        });
    }

    /**
     * Gets a token, then posts the signed serial data. Code 1: start the IP-based check on a new
     * thread. Any other non-null code: treat the serial as unlocked, store it, show success, send
     * a usage log and end loading. Request error: end loading, disconnect, log and show the
     * Serial_Error_VPN message.
     */
    private void postCheckSerialRule(final String apply_serial) {
        mhandle.post(new Runnable() {
            @Override
            public void run() {
                Log.e("==666==", "apply_serial: "+apply_serial);
                Log.e("==666==", "apply_model: "+CommonDefine.MacType);
                getToken(new TokenSucessInterface() {
                    @Override
                    public void getTokenSucess(String token) {
                        Map<String, String> params = new HashMap<>();
                        params.put("apply_model", CommonDefine.MacType);
                        params.put("apply_serial", apply_serial);
                        params.put("equipmentId", StringUtil.getUDID(TypeActivity.this));
                        params.put("lang", Locale.getDefault().getLanguage());
                        params.put("token", token);
                        // The sign covers every parameter including the token and is sent as an
                        // extra "sign" parameter, so any change to params must happen before this
                        // line.
                        String sign = StringUtil.getSHA256(params);
                        PostRequest<String> request = OkGo.<String>post(Url + "/v1/checkSerialRule").params(params).params("sign",sign);
                        request.isMultipart(true).execute(new StringCallback() {

                            @Override
                            public void onSuccess(Response<String> response) {
                                CheckserialBean checkserialBean = new Gson().fromJson(response.body(), CheckserialBean.class);
                                Log.e("==666==", "postCheckSerialRule: "+checkserialBean.getCode());
                                if (checkserialBean.getCode()!=null){
                                    if (checkserialBean.getCode()==1) {
                                        threadSerialIp = new Thread(runnableSerialIp);
                                        threadSerialIp.start();
                                    } else {
                                        disposeSerial(apply_serial);
                                        showHandlerLoadingDialog(getResources().getString(R.string.Serial_Unlocked_Successfully));

                                        threadSerialIp = new Thread(runnableSerialIpUseLog);
                                        threadSerialIp.start();
                                        isSerialLoading = false;
                                    }
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                isSerialLoading = false;
                                serialDisconnectBluetooth();
                                postErrLog(testSerial, testSerial + "  " + "ErrLog:判断序列号是否存在接口onError");
                                showHandlerLoadingDialog(getResources().getString(R.string.Serial_Error_VPN));
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Sends the traced IPs for an unlocked serial without token or sign; the reply is only logged
     * and errors are ignored.
     */
    private void postUseLog(final String apply_serial, final String ips) {
        mhandle.post(new Runnable() {
            @Override
            public void run() {
                Log.e("==666==", "apply_serial: "+apply_serial);
                Log.e("==666==", "apply_model: "+CommonDefine.MacType);
                PostRequest<String> request = OkGo.<String>post(Url + "/useLog")
                        .params("apply_serial", apply_serial)
                        .params("apply_model", CommonDefine.MacType)
                        .params("ips", ips)
                        .params("clientType", "1")
                        .params("equipmentId", StringUtil.getUDID(TypeActivity.this));
                request.isMultipart(true).execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        CheckserialBean checkserialBean = new Gson().fromJson(response.body(), CheckserialBean.class);
                        Log.e("==666==", "postUseLog: "+checkserialBean.getCode());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
            }
        });
    }

    /**
     * Sends an error text for the serial without token or sign; the reply is only logged and
     * errors are ignored.
     */
    private void postErrLog(final String apply_serial, final String content) {

        mhandle.post(new Runnable() {
            @Override
            public void run() {
                Log.e("==666==", "apply_serial: "+apply_serial);
                Log.e("==666==", "apply_model: "+CommonDefine.MacType);
                PostRequest<String> request = OkGo.<String>post(Url + "/errLog")
                        .params("apply_serial", apply_serial)
                        .params("apply_model", CommonDefine.MacType)
                        .params("content", content)
                        .params("clientType", "1");
                request.isMultipart(true).execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        CheckserialBean checkserialBean = new Gson().fromJson(response.body(), CheckserialBean.class);
                        Log.e("==666==", "postErrLog: "+checkserialBean.getCode());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
            }
        });
    }

    /**
     * Gets a token, then posts the signed serial with the traced IPs. Code 0: unlocked, stored and
     * confirmed. 1002: already applied, QR dialog and disconnect. 1004: keep the returned address,
     * offer the apply dialog and disconnect. Other codes and request errors: disconnect, log and
     * show Serial_Error_VPN.
     */
    private void postCheckIPForSerialRule(final String apply_serial, final String ips) {
        mhandle.post(new Runnable() {
            @Override
            public void run() {
                Log.e("==666==", "apply_serial: "+apply_serial);
                Log.e("==666==", "apply_model: "+CommonDefine.MacType);
                Log.e("==666==", "ips: "+ips);
                getToken(new TokenSucessInterface() {
                    @Override
                    public void getTokenSucess(String token) {
                        Map<String, String> params = new HashMap<>();
                        params.put("apply_model", CommonDefine.MacType);
                        params.put("apply_serial", apply_serial);
                        params.put("equipmentId", StringUtil.getUDID(TypeActivity.this));
                        params.put("ips", ips);
                        params.put("clientType", "1");
                        params.put("lang", Locale.getDefault().getLanguage());
                        params.put("token", token);
                        String sign = StringUtil.getSHA256(params);
                        PostRequest<String> request = OkGo.<String>post(Url + "/v1/checkIPForSerialRule").params(params).params("sign",sign);
                        request.isMultipart(true).execute(new StringCallback() {

                            @Override
                            public void onSuccess(Response<String> response) {
                                // Loading ends and the overlay closes before the body is parsed,
                                // whatever the code.
                                isSerialLoading = false;
                                dismissIrrevocableDialog();
                                CheckserialBean checkserialBean = new Gson().fromJson(response.body(), CheckserialBean.class);
                                Log.e("==666==", "postCheckIPForSerialRule: "+checkserialBean.getCode());
                                if (checkserialBean.getCode()!=null) {
                                    if (checkserialBean.getCode() == 0) {
                                        disposeSerial(apply_serial);
                                        showHandlerLoadingDialog(getResources().getString(R.string.Serial_Unlocked_Successfully));
                                    } else if (checkserialBean.getCode() == 1002) {
                                        showHaveApllied(checkserialBean.getQr_url());
                                        serialDisconnectBluetooth();
                                    } else if (checkserialBean.getCode() == 1004) {
                                        mStrLocation = checkserialBean.getAddress();
                                        showCheckSerialDialog(1004);
                                        serialDisconnectBluetooth();
                                    } else {
                                        serialDisconnectBluetooth();
                                        postErrLog(testSerial, testSerial + "  " + "ErrLog:根据ip验证序列号接口返回Code不为0,1002,1004；");
                                        showHandlerLoadingDialog(getResources().getString(R.string.Serial_Error_VPN));
                                    }
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                isSerialLoading = false;
                                dismissIrrevocableDialog();
                                serialDisconnectBluetooth();
                                postErrLog(testSerial, testSerial + "  " + "ErrLog:根据ip验证序列号接口onError");
                                showHandlerLoadingDialog(getResources().getString(R.string.Serial_Error_VPN));
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Shows the overlay, waits 1000 ms, then posts the signed application with name, serial and
     * address. Code 0 with a QR url shows ApplyUnlockDialog; other codes show Serial_Error; a
     * request error only closes the overlay.
     */
    private void postApplySerialUnlock(String apply_name, String apply_serial, String apply_addr) {

        showIrrevocableLoadingDialog(getResources().getString(R.string.Serial_API_Applying_Unlock));

        mhandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                getToken(new TokenSucessInterface() {
                    @Override
                    public void getTokenSucess(String token) {
                        Map<String, String> params = new HashMap<>();
                        params.put("apply_model", CommonDefine.MacType);
                        params.put("apply_serial", apply_serial);
                        params.put("equipmentId", StringUtil.getUDID(TypeActivity.this));
                        params.put("apply_name", apply_name);
                        params.put("apply_addr", apply_addr);
                        params.put("lang", Locale.getDefault().getLanguage());
                        params.put("token", token);
                        String sign = StringUtil.getSHA256(params);
                        OkGo.<String>post(Url + "/v1/applySerialUnlock").params(params).params("sign",sign).execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                dismissIrrevocableDialog();
                                CheckserialBean checkserialBean = new Gson().fromJson(response.body(), CheckserialBean.class);
                                Log.e("==666==", "postApplySerialUnlock: "+checkserialBean.getQr_url());
                                if (checkserialBean.getCode() == 0) {
                                    if (checkserialBean.getQr_url() != null) {
                                        showApplyUnlockDialog(checkserialBean.getQr_url());
                                    }
                                } else {
                                    showVideoToast(getResources().getString(R.string.Serial_Error));
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                dismissIrrevocableDialog();
                            }
                        });
                    }
                });

            }
        }, 1000);

    }

    /**
     * Callback that receives the token once signToken answers with code 0.
     */
    public interface TokenSucessInterface {
        void getTokenSucess(String token);
    }

    /**
     * The callback runs only for code 0 and receives the data field. Other codes do nothing
     * further, so the request that needed the token is never sent; a request error ends loading
     * and closes the overlay.
     */
    private void getToken(TokenSucessInterface tokenSucessInterface) {
        OkGo.<String>get(Url + "/signToken").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                CheckserialBean checkserialBean = new Gson().fromJson(response.body(), CheckserialBean.class);
                if (checkserialBean.getCode()==0) {
                    if (tokenSucessInterface != null) {
                        tokenSucessInterface.getTokenSucess(checkserialBean.getData());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                isSerialLoading = false;
                dismissIrrevocableDialog();
            }
        });
    }

    /**
     * Keeps the unlocked serials in Hawk under this device's UDID, oldest first. With five stored,
     * the oldest goes before the new one is added: [a,b,c,d,e] + f → [b,c,d,e,f]. A serial already
     * in the list is added again.
     */
    private void disposeSerial(String unlockedSerial) {
        List<String> serialList = Hawk.get(StringUtil.getUDID(this));
        if (serialList == null) {
            serialList = new ArrayList<>();
        }
        // 最多保存5个已解锁的序列号
        if (serialList.size()==5){
            serialList.remove(0);
        }
        serialList.add(unlockedSerial);
        if (serialList.size()>0){
            for (int i=0;i<serialList.size();i++){
                Log.e("==666==", "disposeSerial: "+serialList.get(i));
            }
        }
        Hawk.put(StringUtil.getUDID(this), serialList);
    }

    /**
     * True when the serial is in the stored list for this device; no stored list counts as empty.
     */
    private boolean judgeSerial(String apply_serial) {
        List<String> serialList = Hawk.get(StringUtil.getUDID(this));
        if (serialList == null) {
            serialList = new ArrayList<>();
        }
        if (serialList.size()>0){
            for (int i=0;i<serialList.size();i++){
                Log.e("==666==", "judgeSerial: "+serialList.get(i));
            }
        }
        return serialList.contains(apply_serial);
    }

    //-------------------------------session不可撤销的加载框-------------------------------
    public void showIrrevocableLoadingDialog(final String msg) {
        // Shows the overlay with msg until dismissIrrevocableDialog; both switch to the main
        // thread, so network callbacks may call them.
        this.runOnUiThread(()->{
            txtSerial.setText(msg);
            layoutSerial.setVisibility(View.VISIBLE);
        });
    }

    public void dismissIrrevocableDialog() {
        this.runOnUiThread(()->{
            layoutSerial.setVisibility(View.GONE);
            txtSerial.setText("");
        });
    }

    /**
     * Shows msg for 2000 ms and then closes the overlay; if ConnectState is anything but "NO" it
     * also broadcasts the audio-data event so pending data reaches the page.
     */
    public void showHandlerLoadingDialog(final String msg) {
        this.runOnUiThread(()->{
            txtSerial.setText(msg);
            layoutSerial.setVisibility(View.VISIBLE);
        });

        mhandle.postDelayed(()->{
            dismissIrrevocableDialog();
            if (!(CommonDefine.ConnectState.equals("NO"))) {
                Intent mIntent = new Intent();
                mIntent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_JBL");
                mIntent.putExtra("msg", "BoardCast_AudioData_JBL");
                mContext.sendBroadcast(mIntent);
            }
        }, 2000);
    }

    /**
     * Confirming applies for an unlock with the entered name, the current serial and the address
     * from code 1004; otherwise a non-empty second value is shown as a toast.
     */
    private void showCheckSerialDialog(int code) {
        CheckSerialDialog dialog = new CheckSerialDialog();
        dialog.setCode(code);
        dialog.setCallBack((entrance, userName) -> {
            if (entrance) {
                postApplySerialUnlock(userName, testSerial, mStrLocation);
            } else if(!TextUtils.isEmpty(userName)){
                ToastMsg(userName);
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Shows the QR code returned by a successful unlock application.
     */
    private void showApplyUnlockDialog(String qr_url) {
        ApplyUnlockDialog dialog = new ApplyUnlockDialog();
        dialog.setQr_url(qr_url);
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Confirming the already-applied notice opens the QR dialog for the earlier application.
     */
    private void showHaveApllied(String qr_url) {
        HaveAppliedDialog dialog = new HaveAppliedDialog();
        dialog.setCallBack((entrance) -> {
            if (entrance) {
                ApplyUnlockDialog dialog1 = new ApplyUnlockDialog();
                dialog1.setQr_url(qr_url);
                dialog1.show(getFragmentManager(), "");
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Styled toast on the main thread, so network callbacks may call it; a null message shows as
     * "null".
     */
    private void showVideoToast(String message) {
        runOnUiThread(() -> {
            CustomToast.Builder.newBuilder()
                    .setText("" + message)
                    .setSetBg(true)
                    .setPaddingWidth(15)
                    .setPaddingHeight(15)
                    .setResourceId(-1)
                    .setTextColor(R.color.black)
                    .show(mContext);
        });
    }

    private Toast mToast; // 要定义一个全局的Toast对象
    /**
     * Reuses one Toast so that a new message replaces the visible text instead of queuing another
     * toast.
     */
    private void ToastMsg(String Msg) {
        if (mToast != null)
        {
            // 如果mToast已经被设置
            // 只要直接修改Toast上要显示的字符串就可以了
            mToast.setText(Msg);
        }
        else
        {
            mToast =  Toast.makeText(mContext, Msg, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }


    /**
     * Both actions wait 1000 ms and clear their flag, so each happens once per launch. The
     * automatic connect runs only when launched with new audio data and nothing is connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isNewAudioData) {
            if (isClickBluetooth) {
                if (CommonDefine.ConnectState.equals("NO")) {
                    mhandle.postDelayed(()->{
                        isClickBluetooth = false;
                        CheckAndOpenBluetooth();
                    },1000);

                }
            }
        }
        // Asks the user about received effect data; confirming broadcasts the audio-data event,
        // which the receiver forwards to the page.
        if (matching) {
            mhandle.postDelayed(()->{
                matching = false;
                // Arms the receiver so the following audio-data broadcast is forwarded.
                isNewAudioData = true;
                        new AlertDialog(this).builder()
                                .setGone()
                                .setTitle("系统消息")
                                .setMsg("接收到一个音效文件数据，是否更新使用")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("好的", (v)->{
                                    Intent mIntent = new Intent();
                                    mIntent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_JBL");
                                    mIntent.putExtra("msg", "BoardCast_AudioData_JBL");
                                    mContext.sendBroadcast(mIntent);
                                })
                                .show();
            },1000);

        }
    }

    /**
     * Interrupts the serial thread and drops the runnables, then unregisters both receivers
     * registered in setBroadcat.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(threadSerialIp!=null){
            threadSerialIp.interrupt();
        }
        runnableSerialIp = null;
        runnableSerialIpUseLog = null;
        threadSerialIp = null;
        if(CHS_Broad_Receiver!=null){
            unregisterReceiver(CHS_Broad_Receiver);
        }
        if(data_broadcastReceiver!=null){
            unregisterReceiver(data_broadcastReceiver);
        }
    }


    /**
     * Records a connection for uuid on the server; the reply and errors are ignored.
     */
    private void saveConnectLog(String uuid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        RetrofitUtil.obtainApi(ServiceApi.class)
                .saveConnectLog(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<BaseResponse<Object>>() {
                    @Override
                    public void onNext(BaseResponse<Object> objectBaseResponse) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Writes the text plus a line break to the same write.txt as LoadLocaldata, replacing its
     * content; folders are created as needed and errors are only printed.
     */
    private void writeTextToFileManage(String jsonStrCom) {
        try {
            // 获取存储文件夹
            File sdDir = new File(Tool.getSavePath(mContext), "AP");
            System.out.println("BUG 这个的值sdsadas为dasd sad sad酸--->"+sdDir.exists());
            if(!sdDir.exists()){
                sdDir.mkdirs();
            }

            // 获取产品代号文件夹
            File proCodeDir = new File(sdDir.toString() + "/" + "PXE-0850X");
            System.out.println("BUG 这个的值sdsadfdgdsggggdas为dasd sad sad酸--->"+sdDir.exists());
            if (!proCodeDir.exists()) {
                proCodeDir.mkdir() ;
            }
            System.out.println("BUG 这个的值为dasd sad sad酸--->"+proCodeDir.exists());

            // 保存 txt文件
            String filePath= proCodeDir.toString() + "/" + "write.txt";
            System.out.println("BUG filePath这个的值为" + filePath);
            FileWriter pw = new FileWriter(filePath);
            PrintWriter pWriter = new PrintWriter(pw);
            pWriter.write(String.valueOf(jsonStrCom));
            pWriter.println();
            pw.close();
            // 关
            pWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
