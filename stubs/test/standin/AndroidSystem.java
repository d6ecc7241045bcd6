package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the parts of the Android system that Robolectric, the host here, leaves out: it
 * only records startService, so this runs the app's started intent services as the system would,
 * in the order they were started, and the main looper between them.
 */
public final class AndroidSystem {

    private AndroidSystem() {
    }

    /** AsyncTasks run their background work at once on the calling thread. */
    public static void runAsyncTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Runs the main looper and each service of this app that was started, until none is left;
     * returns the intents started for other apps' services.
     */
    public static List<Intent> runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> others = new ArrayList<>();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return others;
            }
            ComponentName component = intent.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                others.add(intent);
                continue;
            }
            Class<? extends IntentService> service =
                    Class.forName(component.getClassName()).asSubclass(IntentService.class);
            Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        }
    }

    /** Runs the main looper until the condition holds, for work that answers on another thread. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
