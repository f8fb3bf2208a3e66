package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

/** Waits, running the main thread, until the engine has received a call. */
public final class EngineWait {
    private EngineWait() {
    }

    public static Object[] until(String method, int count) throws InterruptedException {
        for (int i = 0; i < 500 && Engine.count(method) < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return Engine.last(method);
    }
}
