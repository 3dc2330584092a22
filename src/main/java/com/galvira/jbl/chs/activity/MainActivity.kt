/*
 * MainActivity shows a grid of device entries loaded from the server and lets the user open
 * TypeActivity for one of them. Setup binds ServiceOfCom, builds the grid under a shimmering
 * skeleton, starts an app upgrade check and wires the listeners, while onResume and
 * pull-to-refresh reload the list through getViewInfo. getViewInfo stores the list through
 * UserHelper, then getCurrentIdData reads it back into mdeviceTypeList and getCurrentConnect flags
 * the connected entry before handing the list to the adapter. A tap opens TypeActivity directly
 * when the device's name is found among the saved zip files, and otherwise first fetches that
 * device's download info.
 */
package com.galvira.jbl.chs.activity

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Messenger
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.galvira.jbl.BaseActivity
import com.galvira.jbl.R
import com.galvira.jbl.chs.AddCommon
import com.galvira.jbl.chs.CommonDefine
import com.galvira.jbl.chs.NetWork
import com.galvira.jbl.chs.NoDoubleClickUtils
import com.galvira.jbl.chs.adpter.DSPDeviceAdpter
import com.galvira.jbl.chs.bean.TopadBean
import com.galvira.jbl.chs.bluetooth.ServiceOfCom
import com.galvira.jbl.chs.file.Tool
import com.galvira.jbl.chs.tool.SpaceItemDecoration
import com.galvira.jbl.net.BaseResponse
import com.galvira.jbl.net.service.ServiceApi
import com.galvira.jbl.net.util.RetrofitUtil
import com.galvira.jbl.utils.AboutDialogFragment
import com.galvira.jbl.utils.ToastUtil
import com.galvira.jbl.utils.UpdateUtil
import com.galvira.music.user.UserHelper
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.dialog_upgrade.view.*

import java.util.Locale

class MainActivity: BaseActivity() {


    /**
     * Binds the service, builds the grid and skeleton, starts the upgrade check and registers
     * listeners. The device list itself is loaded from onResume and refresh, not here.
     */
    override fun initDataAndEvent() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.white))

        val intent = Intent(this, ServiceOfCom::class.java)
        // BIND_AUTO_CREATE starts ServiceOfCom if it is not already running; onDestroy undoes this
        // binding.
        bindService(intent, connection, Context.BIND_AUTO_CREATE)

        val manager = GridLayoutManager(this@MainActivity, 2)
        gridView.addItemDecoration(SpaceItemDecoration(10, 10, 2))
        gridView.layoutManager = manager
        dspDeviceAdapter = DSPDeviceAdpter(mdeviceTypeList )
        // Twenty shimmering placeholder rows cover the real adapter until hide() is called from a
        // getViewInfo or getUpgradeInfo callback.
        dspSkeletonScreen = Skeleton.bind(gridView)
            .count(20)
            .adapter(dspDeviceAdapter)
            .shimmer(true)
            .frozen(false)
            .duration(2000)
            .load(R.layout.chs_skeleton_item_title)
            .show()

        srl_test.setEnableLoadMore(false)
        //1获取升级信息
        getUpgradeInfo()
        srl_test.setOnRefreshLoadMoreListener(object: OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                return
            }

            // The refresh indicator is finished at once, without waiting for the request
            // getViewInfo starts.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getViewInfo()
                refreshLayout.finishRefresh()
            }

        })


        val activity = this
        dspDeviceAdapter.setOnItemClickListener{ adapter, view, position ->
            if (NoDoubleClickUtils.isDoubleClick())
                return@setOnItemClickListener
            // A device counts as downloaded when its mac_name is found in what
            // Tool.getAllDataFileName returns for the save path plus "/zip"; otherwise its info is
            // fetched first.
            if(Tool.getAllDataFileName(Tool.getSavePath(activity) + "/zip").contains(activity.mdeviceTypeList[position].mac_name)){
                enterTypeActivity(position)
            }else if(activity.mdeviceTypeList.size > 0){
                enterDownActivity(position, Tool.getSavePath(activity) + "/zip")
            }
        }

        about.setOnClickListener{
            val about = AboutDialogFragment()
            about.show(fragmentManager, "AboutDialogFragment")
            about.OnSetOnClickDialogListener(object : AboutDialogFragment.SetOnClickDialogListener{
                override fun onClickDialogListener(type: Int, boolClick: Boolean) {}
            })
        }
        // Toggles between two layouts: menuType 0 is a two-column grid and 1 a single column. Each
        // item's menuType is set to match so rows bind the right look, and notifyDataSetChanged
        // rebinds them all.
        iv_switch.setOnClickListener{
            if (menuType == 0) {
                for(datum in dspDeviceAdapter.data){
                    datum.menuType = 1
                }
                menuType = 1
                gridView.layoutManager = GridLayoutManager(activity, 1)
            } else {
                for(datum in dspDeviceAdapter.data){
                    datum.menuType = 0
                }
                menuType = 0
                gridView.layoutManager = GridLayoutManager(activity, 2)
            }
            dspDeviceAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Besides returning the layout, this sets isFirstLoadData to false each time it is called.
     */
    override fun layoutResId(): Int {
        isFirstLoadData = false
        return R.layout.activity_main
    }

    private lateinit var dspDeviceAdapter : DSPDeviceAdpter
    private var dspSkeletonScreen: RecyclerViewSkeletonScreen? = null

    /**
     * Wraps the binder received in onServiceConnected; stays null until the service connects.
     */
    private var mServiceMessenger: Messenger? = null
    var menuType = 0
    private var popupWindow: PopupWindow? = null
    private var popupView: View? = null

    /**
     * Starts empty and is replaced with the list cached by UserHelper in getCurrentIdData.
     */
    var mdeviceTypeList: List<TopadBean> = ArrayList()

    private var isFirstLoadData = true

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mServiceMessenger = Messenger(service)
        }

        // A disconnect leaves mServiceMessenger holding the old Messenger.
        override fun onServiceDisconnected(name: ComponentName) {}
    }

    /**
     * Passes only deviceName and uuid, because the files for this device are already saved;
     * CommonDefine.current is reset to 0 before launch.
     */
    private fun enterTypeActivity(position: Int) {
        val bundle = Bundle()
        bundle.putString("deviceName", mdeviceTypeList[position].mac_name)
        bundle.putString("uuid", mdeviceTypeList[position].uuid)
        CommonDefine.current = 0
        val intent = Intent(this, TypeActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Asks GET_INFO for this device's uuid on the io scheduler and handles the answer on the main
     * thread, then opens TypeActivity with app_url, destFileDir and appid as well.
     */
    private fun enterDownActivity(position: Int, destFileDir: String) {
        val api = RetrofitUtil.obtainApi(ServiceApi::class.java)
        api.GET_INFO(mdeviceTypeList[position].uuid).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<BaseResponse<TopadBean>>(){
                override fun onNext(t: BaseResponse<TopadBean>) {

                    // If data is missing, the fields become empty strings and TypeActivity is
                    // still opened. An error shows a toast.
                    val deviceName = t.data?.mac_name ?: ""
                    val app_url = t.data?.app_url ?: ""
                    val appId = t.data?.app_id ?: ""
                    val bundle = Bundle()
                    bundle.putString("deviceName", deviceName)
                    bundle.putString("app_url", app_url)
                    bundle.putString("destFileDir", destFileDir)
                    bundle.putString("mac_name", deviceName)
                    // The uuid comes from the local list at position, not from the response.
                    bundle.putString("uuid", mdeviceTypeList[position].uuid)
                    bundle.putString("appid", appId)
                    CommonDefine.current = 0
                    val intent = Intent(this@MainActivity, TypeActivity::class.java)
                    intent.putExtras(bundle)
                    this@MainActivity.startActivity(intent)
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showToast(this@MainActivity, getString(R.string.load_failed))
                }

                override fun onComplete() {}

            })
    }

    /**
     * Switches from the loading view to the content view, then requests the device list.
     */
    private fun getViewInfo(){
        ll_content?.visibility = View.VISIBLE
        id_loading?.visibility = View.GONE
        val api = RetrofitUtil.obtainApi(ServiceApi::class.java)
        api.getDSPList().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // On code 0 only entries with an empty uuid are used; their mac_list is what the
                // grid shows.
                if(it.code == 0){
                    for(datum in it.data){
                        if(TextUtils.isEmpty(datum.uuid)){
                            for(mac in datum.mac_list){
                                // Copies the current layout mode onto fresh items so a reload
                                // keeps the one-or-two-column choice.
                                mac.menuType = menuType
                            }
                            val mac = datum.mac_list ?: ArrayList()
                            // An empty mac_list shows the no-device view and leaves the cached
                            // list untouched.
                            if(mac.size == 0){
                                ly_dsp_device.visibility = View.GONE
                                ly_no_device.visibility = View.VISIBLE
                            }else{
                                ly_dsp_device.visibility = View.VISIBLE
                                ly_no_device.visibility = View.GONE
                                // Saves the list first because getCurrentIdData reads it back from
                                // UserHelper, not from this response.
                                UserHelper.setDSPDevices(datum.mac_list)
                                getCurrentIdData()
                            }

                        }
                    }
                    dspSkeletonScreen?.hide()
                }else{
                    // On a nonzero code the list cached by an earlier success is shown instead.
                    getCurrentIdData()
                }
            }, {
                // A failed request only hides the skeleton; the grid keeps whatever data it
                // already had.
                dspSkeletonScreen?.hide()
            })
    }


    /**
     * Messages pick an action by what. 0 is a progress update whose obj is an Int percent, e.g. 45
     * shows text_loading plus "45%" and moves the seekbar to 45. 1 carries a list position, opens
     * TypeActivity and records that device's uuid to app_id in AddCommon.hashMap, starting from
     * the stored map when one exists, then saves it back. 2 shows a toast when
     * NetWork.getNetWorkInfo returns -1. 3 reloads the list.
     */
    private val mHandler = Handler {
        if (it.what == 0) {
            id_loading?.visibility = View.VISIBLE
            ll_content?.visibility = View.GONE
            id_mhs_seekbar?.visibility = View.VISIBLE
            id_txt_loading?.text = getString(R.string.text_loading) + it.obj + "%"
            id_mhs_seekbar?.setProgress(it.obj as Int, false)
        } else if (it.what == 1) {
            id_mhs_seekbar?.visibility = View.GONE
            enterTypeActivity(it.obj as Int)
            if (UserHelper.getOldVersion() != null){
                AddCommon.hashMap = UserHelper.getOldVersion()!!
            }
            AddCommon.hashMap.put(mdeviceTypeList[it.obj as Int].uuid, mdeviceTypeList[it.obj as Int].app_id)
            UserHelper.setOldVersion(AddCommon.hashMap)
        } else if (it.what == 2){
            if(NetWork.getNetWorkInfo(this) == -1){
                ToastUtil.showToast(this, "当前网络未链接，请检查网络")
            }
        } else if (it.what == 3) {
            getViewInfo()
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return@Handler false
    }

    fun ShowDeviceList() {
    }

    /**
     * When UserHelper has no stored devices, neither mdeviceTypeList nor the adapter changes.
     */
    fun getCurrentIdData() {
        if (null != UserHelper.getDSPDevices()){
            mdeviceTypeList = UserHelper.getDSPDevices()!!
            getCurrentConnect()
        }
    }

    fun getCurrentConnect() {
        if (mdeviceTypeList.size > 0) {
            for(datum in mdeviceTypeList){
                // An entry is connected only when its mac_name is non-null, equals
                // CommonDefine.MacType and CommonDefine.ConnectState is "YES"; with ConnectState
                // "NO" every entry is false.
                datum.connect_state = datum.mac_name != null && datum.mac_name == CommonDefine.MacType && CommonDefine.ConnectState == "YES"
            }
        }

        // The adapter receives the list even when it is empty, which clears the grid.
        dspDeviceAdapter.setNewData(mdeviceTypeList)

    }

    override fun onResume() {
        super.onResume()
        // Runs every time the activity returns to the front, so the list is reloaded after
        // TypeActivity closes.
        getViewInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindService(connection)
    }

    /**
     * Sends "1", the default locale's language code and the app name. Only the first entry of
     * appList is compared by UpdateUtil.needUpdate, and a dialog is shown just when it reports an
     * update.
     */
    private fun getUpgradeInfo(){
        val activity = this
        val api = RetrofitUtil.obtainApi(ServiceApi::class.java)
        val language = Locale.getDefault().language
        val appName = getString(R.string.app_name)
        api.getUpgrade("1", language, appName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dspSkeletonScreen?.hide()
                if(it.code == 0){
                    if(it.data.appList != null && it.data.appList.size > 0){
                        if(UpdateUtil.needUpdate(activity, it.data.appList[0]?.version)){
                            showUpgradeDialog(activity, it.data.remark, it.data.appList[0]?.url ?: "")
                        }else{
                            ShowDeviceList()
                        }
                    }else{
                        ShowDeviceList()
                    }
                }else{
                    ShowDeviceList()
                }

            }, {
                ShowDeviceList()
                dspSkeletonScreen?.hide()
            })
    }


    /**
     * Every way of closing the dialog, whether the cancel icon, the upgrade button or a touch
     * outside, goes through dismiss, so the dismiss listener runs each time.
     */
    fun showUpgradeDialog(activity: Activity, content: String, url: String){
        val inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_upgrade, null)
        val iv_cancel = inflate.iv_cancel
        val tv_upgrade = inflate.tv_upgrade
        val textView = inflate.txt_msg
        val dialog = Dialog(activity, R.style.AlertDialogStyle)
        dialog.setContentView(inflate)
        textView.text = content
        dialog.setOnDismissListener{
            ShowDeviceList()
        }
        iv_cancel.setOnClickListener{
            dialog.dismiss()
        }
        tv_upgrade.setOnClickListener{
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val content_url = Uri.parse(url)
            intent.data = content_url
            // The URL is opened with ACTION_VIEW; when no app can handle it the exception is
            // dropped and the dialog still closes.
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
            dialog.dismiss()
        }
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        // The width is set after show(), once the dialog has its window; 0.8 of a 1080-pixel-wide
        // screen gives 864 pixels.
        setDialogWidth(dialog, 0.8f, activity)
    }

    fun setDialogWidth(dialog: Dialog, widPer: Float, activity: Activity) {
        val windowManager = activity.windowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val window = dialog.window
        if (window != null) {
            val lp = window.attributes
            // The width fraction is applied to the display's pixel width and truncated to Int; the
            // height keeps whatever the window attributes already hold.
            lp.width = (displayMetrics.widthPixels * widPer).toInt()
            window.attributes = lp
        }
    }

}
