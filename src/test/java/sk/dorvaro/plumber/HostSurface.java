package sk.dorvaro.plumber;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The host's part for surface views: a surface of the view's size that frames are drawn into,
 * created when the view is laid out, as a device does.
 */
@Implements(SurfaceView.class)
public class HostSurface extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** Gives every surface view under root a surface of its laid-out size. */
    public static void create(View root) {
        if (root instanceof SurfaceView && root.getWidth() > 0) {
            Holder holder = ((HostSurface) Shadow.extract(root)).holder;
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(0, root.getWidth(), root.getHeight());
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                create(((android.view.ViewGroup) root).getChildAt(i));
            }
        }
    }

    /** The last frame drawn on the view's surface. */
    public static Bitmap frame(SurfaceView view) {
        return ((HostSurface) Shadow.extract(view)).holder.frame;
    }

    /** Runs the main looper while the drawing threads work, until the condition holds. */
    public static boolean await(Callable<Boolean> condition, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Calls back in the order the callbacks were added, as a device does. */
    static class Holder extends FakeSurfaceHolder {
        private final Set<SurfaceHolder.Callback> callbacks = new LinkedHashSet<SurfaceHolder.Callback>();
        volatile Bitmap frame;
        private Bitmap drawing;

        @Override
        public void addCallback(SurfaceHolder.Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(SurfaceHolder.Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public Set<SurfaceHolder.Callback> getCallbacks() {
            return callbacks;
        }

        @Override
        public void emitSurfaceChanged(int format, int width, int height) {
            drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (SurfaceHolder.Callback callback : callbacks) {
                callback.surfaceChanged(this, format, width, height);
            }
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return drawing == null ? null : new Canvas(drawing);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frame = drawing;
        }
    }
}
