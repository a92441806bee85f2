/*
 * The host's part of a start: runs the app in Robolectric as Android would, with the stand-in
 * server (DviServer) on this machine and the app's settings pointed at it. It starts the launcher
 * activity that the manifest names and prints what its first screen shows. It asserts nothing.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package dvistub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        DviServer server = new DviServer(Paths.get("stubs/server/data"), 0);
        server.start();
        String base = "http://127.0.0.1:" + server.getPort();
        System.setProperty("dvi.api.url", base + "/ServiceApi/api/");
        System.setProperty("dvi.s3.endpoint", base);
        System.setProperty("dvi.probe.host", "127.0.0.1");
        System.setProperty("dvi.probe.port", String.valueOf(server.getPort()));

        android.content.Context context = ApplicationProvider.getApplicationContext();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> activityClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + activityClass.getName() + ": \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
            CharSequence hint = text.getHint();
            System.out.println("  " + kind + ": " + text.getText() + (hint != null ? " [" + hint + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
