package com.welsavel.igniteui.start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.startup.AppInitializer;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.controller.IgniteController;
import com.welsavel.igniteui.AppHost;
import com.welsavel.igniteui.startup.IgniteCommonsInitializer;
import com.welsavel.igniteui.startup.IgniteLoggingInitializer;
import com.welsavel.igniteui.startup.IgniteUiInitializer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app under Robolectric, with the host's part done by AppHost and nothing more
 * (the stand-in server, the app's settings pointed at it, the device, the manifest's providers); the
 * device grants what a preinstalled app has, and the app is started from its launcher activity
 * (the HOME intent). The host's installer and network are AppHost's too. Every screen the app starts
 * next is started as the system would, and a PNG of each is written under target/start/. What
 * happened is printed.
 *
 * Run: mvn -q -o test -Dtest=StartRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppHost.InstallSession.class, AppHost.DefaultNetwork.class})
public class StartRunner {

    /** Longest time the start may take (virtual time of the screens' timers, real time of the network). */
    private static final long MAX_SECONDS = 60;

    /** The device of the start: no SIM yet; a preinstalled app may read the phone state. */
    @Rule
    public final AppHost host = new AppHost(null, List.of(android.Manifest.permission.READ_PHONE_STATE));
    private final List<ActivityController<?>> started = new ArrayList<>();
    private int screens;

    private static void say(String line) {
        System.out.println("[start] " + line);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // an activity that finished itself is already gone
            }
        }
    }

    @Test
    public void start() throws Exception {
        say("stand-in server at " + host.getServer().baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        say("process started: application " + app.getClass().getName());
        AppInitializer initializer = AppInitializer.getInstance(app);
        say("startup initializers run: logging=" + initializer.isEagerlyInitialized(IgniteLoggingInitializer.class)
                + ", commons=" + initializer.isEagerlyInitialized(IgniteCommonsInitializer.class)
                + ", ui=" + initializer.isEagerlyInitialized(IgniteUiInitializer.class));


        IgniteController controller = Ignite.getDefaultController();
        idle();
        say("settings pointed at the stand-in: baseURL " + controller.getIgniteConfig().baseUrl());

        // The HOME key: the system resolves the home screen among the enabled components.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolved == null) {
            say("HOME resolves to no activity of the app: the launcher loading screen is not enabled; nothing to start");
            return;
        }
        ComponentName launcher = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        say("HOME resolves to " + launcher.getClassName());
        Activity current = startActivity(home.setComponent(launcher));

        long deadline = System.currentTimeMillis() + MAX_SECONDS * 1000;
        while (System.currentTimeMillis() < deadline) {
            // The screens' timers run on the main looper (virtual time); the engine's tasks and the
            // network on their own threads (real time): both move on together, a second at a time.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                say(current.getClass().getSimpleName() + " started " + describe(next));
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    say("left the app (" + next.getAction() + "); done");
                    break;
                }
                current = startActivity(next);
            } else if (current.isFinishing() && allFinished()) {
                say("every screen of the app has finished; done");
                break;
            }
        }
        say("stand-in received: " + host.getServer().received().size() + " requests " + paths());
        say(screens + " screen(s) written under target/start/");
    }

    private boolean allFinished() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isFinishing()) {
                return false;
            }
        }
        return true;
    }

    private String paths() {
        List<String> paths = new ArrayList<>();
        for (stubserver.StubServer.Request request : host.getServer().received()) {
            paths.add(request.path);
        }
        return paths.toString();
    }

    private static String describe(Intent intent) {
        return (intent.getComponent() != null ? intent.getComponent().getShortClassName() : "(no component)")
                + (intent.getAction() != null ? " action " + intent.getAction() : "")
                + (intent.getCategories() != null ? " " + intent.getCategories() : "");
    }

    private Activity startActivity(Intent intent) throws ClassNotFoundException, IOException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        Activity activity = controller.get();
        say("screen " + type.getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        writeScreen(activity);
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void writeScreen(Activity activity) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("wrote " + file.getPath());
    }
}
