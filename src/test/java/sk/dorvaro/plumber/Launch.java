/*
 * Starts the manifest's launcher activity, or one named by system properties, under Robolectric
 * with native graphics, then records the result. It prints the visible texts of the window and of
 * any showing dialog, and writes a PNG of what a device would show. start builds the intent from
 * the properties, waits for startup, gives surface views their surfaces, and waits again for the
 * drawing threads. It then picks the dialog or the window as the picture's root. drawSurfaces and
 * print each walk the view tree recursively: one paints the last posted surface frames, the other
 * prints texts.
 */
package sk.dorvaro.plumber;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part: starts the manifest's launcher activity (or the one named by -Dactivity,
 * with -Daction and -Dextras=key=value,..., numbers as integers), prints the texts on screen and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class)
public class Launch {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With no activity property, the package manager resolves the launcher intent, and its
        // activity name is used both for the intent and for Class.forName below.
        if (name.isEmpty()) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no launcher activity", info);
            name = info.activityInfo.name;
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        // The action property defaults to the intent's current ACTION_MAIN.
        intent.setAction(System.getProperty("action", intent.getAction()));
        // For example, extras=type=6,name=Ann adds the int 6 and the string "Ann". An entry that
        // does not split into exactly two parts, such as "a=b=c" or the single empty string an
        // unset property gives, is skipped.
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] pair = extra.split("=");
            if (pair.length == 2 && pair[1].matches("-?[0-9]+")) {
                intent.putExtra(pair[0], Integer.parseInt(pair[1]));
            } else if (pair.length == 2) {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        // Class.forName needs a fully qualified class name, so a name given through the activity
        // property must be written in full.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // 300 ms of looper time lets the activity's startup work run before the test checks
        // whether it finished.
        HostSurface.await(() -> false, 300);
        // A device shows no window, and so no surface, for an activity that finished as it started.
        if (activity.isFinishing()) {
            System.out.println("Finished at its start.");
        } else {
            HostSurface.create(activity.getWindow().getDecorView());
        }
        // A further 1500 ms lets the surfaces' drawing threads post their frames.
        HostSurface.await(() -> false, 1500);
        View root = activity.getWindow().getDecorView();
        // A showing dialog becomes the picture's root, but the activity's texts are still printed
        // first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
        }
        System.out.println("Screen: " + name);
        print(activity.getWindow().getDecorView());
        if (root != activity.getWindow().getDecorView()) {
            System.out.println("Dialog:");
            print(root);
        }
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out root still gets a 1
        // by 1 picture.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // As a device composes them: the window's background, its surfaces, then its views over them.
        if (root.getBackground() != null) {
            root.getBackground().draw(canvas);
        }
        drawSurfaces(root, canvas);
        // View.draw paints in the child's own coordinates, so each child is shifted to its left
        // and top position inside the root.
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View child = ((ViewGroup) root).getChildAt(i);
            canvas.save();
            canvas.translate(child.getLeft(), child.getTop());
            child.draw(canvas);
            canvas.restore();
        }
        // The path is relative and resolves against the working directory of the test run.
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /** Surface views show what their own threads drew. */
    private static void drawSurfaces(View view, Canvas canvas) {
        // A surface view with no posted frame is skipped, and its frame is placed at the view's
        // position in the window, whose origin is the root's.
        if (view instanceof SurfaceView && HostSurface.frame((SurfaceView) view) != null) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            canvas.drawBitmap(HostSurface.frame((SurfaceView) view), at[0], at[1], null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawSurfaces(((ViewGroup) view).getChildAt(i), canvas);
            }
        }
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed, each one indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
