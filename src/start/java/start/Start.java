package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;


import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in Robolectric as Android does: the application from the manifest, then its launcher activity.
 * Once the game WebView has its bridge, it plays the game page's part from a calls file (one call a line: a name, a
 * space, then the value), and at the end saves a PNG of the screen. Run: mvn test-compile exec:exec -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        System.setProperty("start.calls", args[0]);
        Result result = new JUnitCore().run(Request.method(Start.class, "start"));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = launch().get();
        Object bridge = bridge(activity);
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("start.calls")), StandardCharsets.UTF_8);
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String value = space < 0 ? "" : line.substring(space + 1);
            System.out.println("> page calls " + name + " " + value);
            call(bridge, name, value);
            run(500);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("> screen saved to target/start.png");
    }

    /**
     * Starts the application from the manifest, then its launcher activity, as Android does on a device whose external
     * storage is mounted.
     */
    public static ActivityController<? extends Activity> launch() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    /** Waits for the JS interface that the app registers on its game WebView as androidJsObj. */
    public static Object bridge(Activity activity) {
        for (int i = 0; i < 400; i++) {
            run(20);
            WebView webView = find(activity.getWindow().getDecorView(), WebView.class);
            Object bridge = webView != null ? shadowOf(webView).getJavascriptInterface("androidJsObj") : null;
            if (bridge != null) {
                return bridge;
            }
        }
        throw new IllegalStateException("the game WebView never got its bridge");
    }

    /** Calls the bridge as the page does, through its @JavascriptInterface method. */
    public static void call(Object bridge, String name, String value) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            if (m.isAnnotationPresent(JavascriptInterface.class)) {
                m.invoke(bridge, name, value);
            }
        }
    }

    /** Lets the app's threads and main looper run for about that many milliseconds. */
    public static void run(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first view of that type in the tree, depth first. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
