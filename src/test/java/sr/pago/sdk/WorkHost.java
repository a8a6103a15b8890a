package sr.pago.sdk;

import static android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET;
import static android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Plays the host app's part under Robolectric: a validated network, and WorkManager initialized
 * as an app's manifest entry would.
 */
public final class WorkHost {

    public interface Condition {
        boolean met(WorkInfo.State state);
    }

    public static void start(Context context) throws ReflectiveOperationException {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // WorkManager is a static singleton that outlives a test, with the previous test's context.
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
    }

    /** Runs the main looper until the work's state meets the condition, for 30 s at most. */
    public static WorkInfo.State await(UUID id, Condition condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            WorkInfo.State state = WorkManager.getInstance().getWorkInfoById(id).get().getState();
            if (condition.met(state)) {
                return state;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("work " + id + " did not get there");
    }

    public static WorkInfo.State awaitFinished(UUID id) throws Exception {
        return await(id, state -> state.isFinished());
    }
}
