package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.teltelio.PaymentConfig;
import com.teltelio.Utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start here: runs the stand-ins on 127.0.0.1, points the app's settings at them and
 * starts the manifest's launcher activity under Robolectric, leaving a picture of the screen in
 * target/start.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        pointAtStandIns();
        AppConfig.WS_URL = ChargePointGateway.get().url();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; picture of the screen: target/start.png");
    }

    /**
     * Points the app's settings at the backend and the payment gateway stand-ins, and the two card
     * pages, which no stand-in serves, at addresses under theirs.
     */
    public static void pointAtStandIns() throws IOException {
        AppConfig.API_URL = Backend.get().url();
        PaymentConfig.WorldPay.API_URL = PaymentGateway.get().url();
        PaymentConfig.WorldPay.HOSTED_PAGE_URL = PaymentGateway.get().url() + "hosted/";
        PaymentConfig.ArkkSoft.WEB_VIEW_URL = Backend.get().url() + "cardPage/";
    }
}
