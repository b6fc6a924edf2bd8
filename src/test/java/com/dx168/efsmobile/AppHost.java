/*
 * Gives Robolectric tests the steps a real device would take on its own. It starts the local back
 * end, resets static state between tests, creates services the app started, launches activities
 * the app asked for, runs the main looper until a condition holds, and reads or draws a window.
 * Tests drive the app only through these static calls. waitFor and idle start pending services on
 * every round, so work a screen triggers keeps going.
 */
package com.dx168.efsmobile;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.nortevio.tools.BusProvider;
import com.squareup.otto.Bus;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves to the test: the back end, services the app starts,
 * activities the screens ask for, the main looper while answers arrive, and screenshots.
 */
public final class AppHost {
    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the local back end once per JVM. */
    public static void startBackend() {
        backend.Backend.start();
    }

    /** Gives each test its own bus, so that screens of an earlier test receive nothing. */
    public static void resetBus() {
        // Replaces BusProvider's private static field "bus" by name. Renaming that field makes
        // this throw IllegalStateException.
        setStatic(BusProvider.class, "bus", new Bus());
    }

    /**
     * A clean host for each test: the back end up, a fresh bus, and butterknife's click guard open
     * (it is static, and stays shut when a test ends right after a click).
     */
    public static void reset() {
        startBackend();
        resetBus();
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Sets a static field only, hence the null target. Reflection failures become unchecked
     * exceptions, so callers need not declare them.
     */
    private static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates every service the app asked to start since the last call. */
    public static void startServices() {
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop drains the queue.
        // Services started while another one is being created are picked up in the same loop.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Each service gets flags 0 and startId 1.
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper (advancing its clock) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The timeout is measured in real time, while each round moves the looper's clock 50 ms.
        // Real time has to pass so that back-end answers from other threads can reach the main
        // looper.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            startServices();
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            // The condition is checked only after services and the looper have run, so at least
            // one round always happens.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The 20 ms pause gives background threads real time to post their results.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time of its clock. */
    public static void idle(long ms) {
        // Unlike waitFor, the looper runs first here, and services requested during that time are
        // created afterwards.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        startServices();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that the app asked for last, or returns null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity startNext() throws Exception {
        // getNextStartedActivity removes the intent, so each request is started once.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Waits until the app asks for an activity, then starts it. */
    public static Activity waitForNext(long timeoutMs) throws Exception {
        // A one-element array lets the anonymous Callable hand the peeked intent back out.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so the startNext call after the wait takes and
                // starts that same request.
                next[0] = shadowOf(app()).peekNextStartedActivity();
                return next[0] != null;
            }
        }, timeoutMs);
        return startNext();
    }

    /** The texts of the visible TextViews (buttons included) of a window. */
    public static List<String> texts(Window window) {
        List<String> texts = new ArrayList<>();
        collect(window.getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Any view that is not VISIBLE, INVISIBLE included, is skipped together with all its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws a window to target/screens/NAME.png (needs native graphics). */
    public static File screenshot(Window window, String name) throws Exception {
        View view = window.getDecorView();
        // The window must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root under mvn.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
