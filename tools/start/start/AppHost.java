package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric: the main looper runs while replies from the
 * game-server stand-in arrive, an activity the app starts is created and brought to the front as a
 * device would, and a screen can be written to a PNG. Used by the start command and by the tests.
 */
public final class AppHost {

    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final List<ShadowActivity.IntentForResult> started = new ArrayList<>();

    private AppHost() {
    }

    /**
     * What a device has and Robolectric's shadows must be told: each sound lasts a minute, and the
     * app is signed (LoginActivity logs its certificate's hash).
     */
    public static void install() {
        stack.clear();
        started.clear();
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.signatures = new Signature[]{new Signature("308201")};
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper for the given time, with the clock moving as it does on a device. */
    public static void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Creates and shows the activity an intent names, pausing the one below it. */
    public static <T extends Activity> T launch(Intent intent) {
        return launch(intent, new ShadowActivity.IntentForResult(intent, -1));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launch(Intent intent, ShadowActivity.IntentForResult start) {
        Class<T> type;
        try {
            type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        while (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
            pop();
        }
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        int existing = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == type && !stack.get(i).get().isFinishing()) {
                existing = i;
            }
        }
        boolean clearTop = existing >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = existing >= 0 && ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TOP);
        if (!stack.isEmpty() && stack.get(stack.size() - 1).get().isResumed()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        if (clearTask || clearTop) {
            int keep = clearTask ? 0 : (singleTop ? existing + 1 : existing);
            while (stack.size() > keep) {
                stack.remove(stack.size() - 1).destroy();
                started.remove(started.size() - 1);
            }
        }
        if (singleTop && stack.size() == existing + 1) {
            ActivityController<T> controller = (ActivityController<T>) stack.get(existing);
            controller.start().newIntent(intent).resume();
            return controller.get();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        started.add(start);
        return controller.get();
    }

    private static int launchMode(Intent intent) {
        try {
            return app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** Removes the finished top activity, handing its result to the one below if it asked for one. */
    private static void pop() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        ShadowActivity.IntentForResult start = started.remove(started.size() - 1);
        if (start.requestCode >= 0 && !stack.isEmpty()) {
            shadowOf(stack.get(stack.size() - 1).get()).receiveResult(start.intent,
                    shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
        }
        done.pause().stop().destroy();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(app(), type));
    }

    /** The next activity the app has started, or null. */
    public static ShadowActivity.IntentForResult nextStarted() {
        return stack.isEmpty() ? null : shadowOf(stack.get(stack.size() - 1).get()).getNextStartedActivityForResult();
    }

    /** The activity on top, after those that finished have handed back their results. */
    public static Activity top() {
        while (stack.size() > 1 && stack.get(stack.size() - 1).get().isFinishing()) {
            pop();
            Activity below = stack.get(stack.size() - 1).get();
            if (!below.isFinishing()) {
                stack.get(stack.size() - 1).start().resume();
            }
        }
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Waits for the app to start one of its activities and shows it; null when none is started in
     * time. A permission request is answered as a user who allows it; other apps' screens (browser,
     * chooser, camera) are reported and left.
     */
    public static Activity follow(long millis) {
        long end = System.currentTimeMillis() + millis;
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        while (runUntil(() -> { if ((next[0] = nextStarted()) == null) { top(); } return next[0] != null; }, end - System.currentTimeMillis())) {
            Intent intent = next[0].intent;
            ResolveInfo resolved = intent.getComponent() == null ? app().getPackageManager().resolveActivity(intent, 0) : null;
            if (resolved != null) {
                intent = new Intent(intent).setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
            }
            if (intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(app().getPackageName())) {
                Activity activity = launch(intent, next[0]);
                run(50);
                return activity;
            }
            if (PERMISSIONS.equals(intent.getAction())) {
                String[] names = intent.getStringArrayExtra(PERMISSION_NAMES);
                int[] results = new int[names.length];
                shadowOf(app()).grantPermissions(names);
                top().onRequestPermissionsResult(next[0].requestCode, names, results);
            } else {
                System.out.println("outside the app: " + intent);
            }
        }
        return null;
    }

    /** Follows started activities until one of the given class is shown; null if it never is. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T followTo(Class<T> type, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Activity activity = follow(end - System.currentTimeMillis());
            if (activity == null) {
                return null;
            }
            if (type.isInstance(activity)) {
                return (T) activity;
            }
        }
        return null;
    }

    /**
     * Draws the activity's window frame by frame, each at its frame's time, as the device does, so
     * animations that move only as they are drawn (the pull-to-refresh spinner) go on.
     */
    public static void drawFrames(Activity activity, int frames) throws Exception {
        View root = activity.getWindow().getDecorView();
        Field info = View.class.getDeclaredField("mAttachInfo");
        info.setAccessible(true);
        Object attach = info.get(root);
        Field time = attach.getClass().getDeclaredField("mDrawingTime");
        time.setAccessible(true);
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames; i++) {
            time.setLong(attach, SystemClock.uptimeMillis());
            root.draw(canvas);
            run(20);
        }
    }

    /** Writes the activity's window to target/screens/<name>.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
