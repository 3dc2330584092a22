// Stand-in for the Android host: starts the app the way a launcher does, under Robolectric, against the
// stand-in server (stubs/server) on loopback, and prints what the screen shows.
// Run: mvn -q test -Dtest=AppLauncher   (-Dstandin.port=N picks the server's port)
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvira.jbl.R;
import com.galvira.jbl.chs.activity.TypeActivity;
import com.galvira.jbl.net.util.RetrofitUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /** starts the stand-in server and points the app's server settings at it */
    public static StandInServer startServer() throws Exception {
        StandInServer server = StandInServer.start(Integer.getInteger("standin.port", 0));
        RetrofitUtil.baseUrl = server.base() + "/api/";
        TypeActivity.Url = server.base() + "/api";
        return server;
    }

    /** runs the main looper until the condition holds, at most timeoutMs */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.nanoTime() + timeoutMs * 1_000_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** the launcher activity of the app's manifest, started as Android starts it */
    public static ActivityController<? extends Activity> launch() throws Exception {
        bindServices();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> activity = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** creates each service of the manifest, as Android does on a bindService */
    private static void bindServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every service in the manifest is created here on each launch, before any activity, and
        // its binder is registered for bindService. Android instead creates a service only when it
        // is first started or bound.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            Intent intent = new Intent(app, type);
            Service service = Robolectric.buildService(type, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        }
    }

    @Test
    public void start() throws Exception {
        StandInServer server = startServer();
        System.out.println("Stand-in server: " + server.base());
        try {
            ActivityController<? extends Activity> controller = launch();
            Activity activity = controller.get();
            RecyclerView list = activity.findViewById(R.id.gridView);
            idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                    && list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_name) != null, 10000);
            System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
            print(activity.getWindow().getDecorView(), "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog on top:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
