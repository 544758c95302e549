/*
 * Runs the Host class through JUnitCore from a plain main method, so that Robolectric's runner
 * sets up the Android environment, and exits with 0 on success and 1 otherwise. Host resolves the
 * launcher activity and builds it. For up to ten rounds it lets two seconds of looper time pass
 * and builds whatever activity was started next. It then prints every visible non-empty text of
 * the last screen and draws that screen into a 1080 by 1920 PNG.
 */
package com.obremex.mathstricks;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): boots the app in Robolectric as the launcher intent would, follows the
 * screens it opens, prints the last screen's visible texts and writes target/screen.png.
 * Not a test: Surefire does not pick this name up.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        // Each failure's full stack trace goes to standard error before the exit code is chosen.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes draw produce real pixels in the bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void start() throws Exception {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
            // The first launcher match is used, and an empty result throws at get(0).
            launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            Activity activity = open(launch);
            // At most ten hops, so screens that keep starting one another still end the walk.
            for (int i = 0; i < 10; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                Intent next = shadowOf(activity).getNextStartedActivity();
                // The walk stops at the first screen that starts nothing within its two seconds.
                if (next == null) break;
                activity = open(next);
            }
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // The view tree is measured and laid out at exactly the bitmap size before drawing, so
            // the screen fills all 1080 by 1920 pixels.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A relative path, resolved against the working directory; the target directory must
            // already exist or opening the stream fails.
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        }

        private Activity open(Intent intent) throws Exception {
            // The class comes from the intent's component name, and asSubclass throws if it is not
            // an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("Opening " + type.getSimpleName());
            return Robolectric.buildActivity(type, intent).setup().get();
        }

        private void printTexts(View view) {
            // A hidden or gone view is skipped together with all its children.
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
