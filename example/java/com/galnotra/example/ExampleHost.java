package com.galnotra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.core.ParkWayInitHelper;
import com.galnotra.standin.CoreRoutes;
import com.galnotra.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the example game under Robolectric against the stand-in server: starts the server,
 * registers the game's app for env {@link ExampleActivity#ENV}, builds {@link ExampleActivity},
 * and, while waiting, idles the main looper and (as Android does) launches each activity that is
 * started, finishes those that finish and hands their result to the activity that asked for it.
 * The Application ({@link ExampleApplication}, set by the Robolectric config) has already called
 * init.
 */
public final class ExampleHost {

    /** A launched activity: its controller, start intent, request code (-1 plain start) and caller. */
    public static final class Launched {
        public final ActivityController<? extends Activity> controller;
        public final Intent intent;
        public final int requestCode;
        public final Activity caller;
        boolean destroyed;

        Launched(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }

        public Activity activity() {
            return controller.get();
        }
    }

    public final StandInServer server;
    public final Application application;
    private final List<Launched> launched = new ArrayList<>();
    private ExampleActivity game;

    private ExampleHost(StandInServer server, Application application) {
        this.server = server;
        this.application = application;
    }

    /** The host of the run before, in this JVM (tests share one; the SDK's statics live on). */
    private static ExampleHost previous;

    /** Starts the server (once per run), registers the game's app and builds the game's activity. */
    public static ExampleHost start() {
        if (previous != null) {
            previous.end();
        }
        StandInServer server = StandInServer.startShared();
        Application app = RuntimeEnvironment.getApplication();
        app();
        // Robolectric has no GLES to probe: the device's GPU model is stored where the SDK keeps its probe's answer.
        app.getSharedPreferences(app.getPackageName() + ".lilith.sdk.sp", 0).edit().putString("GPU_MODEL", "Robolectric").apply();
        ExampleHost host = new ExampleHost(server, app);
        previous = host;
        host.game = (ExampleActivity) host.launch(new Intent(app, ExampleActivity.class), -1, null).activity();
        return host;
    }

    /** The stand-in app of the example game, registered before the game starts so a test may change its config. */
    public static CoreRoutes.App app() {
        StandInServer server = StandInServer.startShared();
        CoreRoutes.App app = CoreRoutes.app(server, ExampleActivity.ENV);
        return app != null ? app : CoreRoutes.registerApp(server, ExampleActivity.ENV,
                RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Drops the app config that the SDK stored at an earlier start of this run (the SDK's runtime
     * outlives each test), so the next start reads the app's config as a first launch does.
     */
    public static void forgetStoredConfig() {
        SDKRuntime.getInstance().getApplicationContext().getSharedPreferences("login_data_save", 0).edit()
                .remove("parkway_info_" + ExampleActivity.ENV).remove("report_json_info_" + ExampleActivity.ENV).commit();
    }

    /** Destroys this run's live activities (as the end of its process would), so they receive nothing more. */
    private void end() {
        for (Launched l : launched()) {
            if (!l.destroyed) {
                l.destroyed = true;
                try {
                    l.controller.pause().stop().destroy();
                } catch (Throwable t) {
                    host("teardown of " + l.activity().getClass().getName() + " failed: " + t);
                }
            }
        }
    }

    /** start(), then waits (the user accepting the agreement) until the game got its init result. */
    public static ExampleHost startInitialized() {
        int seen = ExampleActivity.RECEIVED.size();
        int fetches = StandInServer.startShared().requests(CoreRoutes.PARKWAY_PREFIX + "*").size();
        ExampleHost host = start();
        host.waitFor(() -> {
            host.acceptAgreement();
            return ExampleActivity.RECEIVED.stream().skip(seen).anyMatch(l -> l.startsWith("initSuccess") || l.startsWith("initFail"));
        }, 60000);
        // A start from the stored config fetches the new one in the background; the SDK pairs the two answers of a
        // fetch in one counter, so the next start waits until both have come (a game starts the SDK once).
        host.waitFor(() -> {
            List<StandInServer.Request> sent = host.server.requests(CoreRoutes.PARKWAY_PREFIX + "*");
            return sent.size() >= fetches + 2 && sent.stream().allMatch(r -> r.response != null)
                    && ParkWayInitHelper.getInstance().completedCount == 0;
        }, 10000);
        return host;
    }

    /** Clears the game's log, startInitialized(), then a new device logs in as a guest until the game gets the login (event 3). */
    public static ExampleHost startLoggedIn() {
        ExampleActivity.RECEIVED.clear();
        ExampleHost host = startInitialized();
        if (!host.login() || !host.waitFor(() -> ExampleActivity.RECEIVED.stream().anyMatch(l -> l.startsWith("event 3 ")), 10000)) {
            throw new IllegalStateException("the guest's login did not reach the game");
        }
        return host;
    }

    /** The game starts the SDK's login (a new device logs in as a guest); true once the SDK holds a user. */
    public boolean login() {
        LilithSDK.getInstance().startLogin(game);
        // the login flag is set before the user is built: wait for both
        return waitFor(() -> LilithSDK.getInstance().isLogin() && LilithSDK.getInstance().queryCurrentUser() != null, 30000);
    }

    public ExampleActivity game() {
        return game;
    }

    /** The activities launched so far, oldest first (the game's first). */
    public List<Launched> launched() {
        return new ArrayList<>(launched);
    }

    /** The newest launched activity that is still alive. */
    public Activity top() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            Launched l = launched.get(i);
            if (!l.destroyed && !l.activity().isFinishing()) {
                return l.activity();
            }
        }
        return null;
    }

    /** Idles the main looper, launches started activities and finishes finished ones, until nothing is left to do. */
    public void pump() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = launchStarted() | finishFinished();
            if (!changed) {
                return;
            }
        }
    }

    /** Pumps until condition holds or timeoutMs passes; true when it holds. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** waitFor, with the main looper's clock moving on 100 ms a round (so delayed results come too). */
    public boolean waitWhileTimePasses(BooleanSupplier condition, long timeoutMs) {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    /** Pumps for ms milliseconds. */
    public void run(long ms) {
        waitFor(() -> false, ms);
    }

    private boolean launchStarted() {
        boolean any = false;
        while (true) {
            ShadowActivity.IntentForResult next = nextStarted();
            if (next == null) {
                return any;
            }
            any = true;
            Intent intent = next.intent;
            String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (cls == null) {
                host("not launched (no app here for it): " + intent);
                continue;
            }
            try {
                Class<?> c = Class.forName(cls);
                if (!Activity.class.isAssignableFrom(c)) {
                    host("not launched (not an activity): " + cls);
                    continue;
                }
                launch(intent, next.requestCode, top());
            } catch (Throwable t) {
                host("launch of " + cls + " failed: " + t);
                t.printStackTrace(System.out);
            }
        }
    }

    private ShadowActivity.IntentForResult nextStarted() {
        // Robolectric keeps every start twice, as an intent and as an intent with its request code.
        if (game == null) {
            return null;
        }
        ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
        if (next != null) {
            shadowOf(application).getNextStartedActivity();
            return next;
        }
        Intent fromSdk = nextStartedFromSdkContext();
        return fromSdk == null ? null : new ShadowActivity.IntentForResult(fromSdk, -1);
    }

    /**
     * The SDK keeps the Application of the first test in this JVM (its statics outlive a test), and
     * Robolectric files an activity started from that context with that test's instrumentation:
     * takes the start from there, as Android would start it in this one process.
     */
    private Intent nextStartedFromSdkContext() {
        android.content.Context sdk = com.galnotra.sdk.base.SDKRuntime.getInstance().getApplicationContext();
        if (!(sdk instanceof Application) || sdk == application) {
            return null;
        }
        try {
            android.content.Context base = ((Application) sdk).getBaseContext();
            java.lang.reflect.Field thread = base.getClass().getDeclaredField("mMainThread");
            thread.setAccessible(true);
            android.app.Instrumentation old = ((android.app.ActivityThread) thread.get(base)).getInstrumentation();
            java.lang.reflect.Method next = org.robolectric.shadows.ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivity");
            next.setAccessible(true);
            return (Intent) next.invoke(shadowOf(old));
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private Launched launch(Intent intent, int requestCode, Activity caller) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        host("launch " + cls.getName() + (requestCode >= 0 ? " for result " + requestCode : ""));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        Launched l = new Launched(controller, intent, requestCode, caller);
        launched.add(l);
        controller.setup();
        return l;
    }

    private boolean finishFinished() {
        boolean any = false;
        for (Launched l : launched()) {
            if (l.destroyed || !l.activity().isFinishing()) {
                continue;
            }
            any = true;
            l.destroyed = true;
            ShadowActivity shadow = shadowOf(l.activity());
            host("finished " + l.activity().getClass().getName() + " result " + shadow.getResultCode());
            try {
                l.controller.pause().stop().destroy();
            } catch (Throwable t) {
                host("teardown of " + l.activity().getClass().getName() + " failed: " + t);
            }
            if (l.requestCode >= 0 && l.caller != null && !l.caller.isFinishing()) {
                shadowOf(l.caller).receiveResult(l.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
        }
        return any;
    }

    /** The user taps the view with this id on the top screen, if that screen is a cls and shows it; true when tapped. */
    public boolean tap(Class<? extends Activity> cls, int id) {
        Activity top = top();
        if (!cls.isInstance(top)) {
            return false;
        }
        android.view.View view = top.findViewById(id);
        if (view == null || !view.isShown()) {
            return false;
        }
        System.out.println("[user] taps " + top.getResources().getResourceEntryName(id) + " on " + cls.getSimpleName());
        view.performClick();
        return true;
    }

    /** The user accepts the user agreement when the SDK shows it. */
    public boolean acceptAgreement() {
        return tap(com.galnotra.sdk.abroad.activity.ProtocolV2Activity.class, com.galnotra.sdk.R.id.btn_abroad_protocol_g2_confirm);
    }

    /** Prints the requests that reached the stand-in server. */
    public void printRequests() {
        for (StandInServer.Request r : server.requests()) {
            host("server got " + r.method + " " + r.path
                    + (r.response == null ? "" : " -> " + r.response.status));
        }
    }

    public static void host(String line) {
        System.out.println("[host] " + line);
    }
}
