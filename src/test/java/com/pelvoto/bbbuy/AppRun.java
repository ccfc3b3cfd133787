package com.pelvoto.bbbuy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvoto.bbbuy.model.Goods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the backend stand-in, then the app as Android does (the
 * manifest's Application, then its launcher activity), lets the splash pass and prints what the
 * home tab shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        // ShopServer.start returns the port, which is printed here.
        System.out.println("backend stand-in on 127.0.0.1:" + ShopServer.start());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first matching activity; get(0) throws if the manifest declares no launcher
        // activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName() + ", launcher: " + cls.getName());

        // setup runs the creation and resume steps, so the splash screen starts its work.
        Activity welcome = Robolectric.buildActivity(cls, launcher).setup().get();
        settle();
        // Advancing the looper clock by two seconds fires the splash's delayed start of the next
        // screen; without it, the next line gets null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Started activities are only recorded, so the next screen is built by hand from the
        // recorded intent.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle();

        System.out.println("screen: " + main.getClass().getSimpleName() + ", tab: " + ((TextView) main.findViewById(R.id.main_boutique)).getText());
        System.out.println("banners: " + ((ViewPager) main.findViewById(R.id.boutique_img_pager)).getAdapter().getCount());
        // boutique_list is a container whose first child holds the list of goods.
        ListView list = (ListView) ((ViewGroup) main.findViewById(R.id.boutique_list)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Goods g = (Goods) list.getAdapter().getItem(i);
            System.out.println("  " + g.getTitle() + "  " + g.getPrice() + "  来自 " + g.getSourceSite());
        }
        // The dialog is printed only if one was shown and its layout has a message view.
        View dialogMessage = org.robolectric.shadows.ShadowDialog.getLatestDialog() == null ? null
                : org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        if (dialogMessage != null) {
            System.out.println("dialog: " + ((TextView) dialogMessage).getText());
        }
    }

    /** Lets the app's background requests answer, as time passes on a device. */
    private static void settle() throws InterruptedException {
        // Unlike the tests, the executor is not overridden here, so real sleeps let requests on
        // other threads finish while idle() runs their posted answers. The loop allows up to about
        // 3 seconds.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
