package nsl.tb.com.mymind;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Clock;
import java.util.function.BooleanSupplier;

import lotteryservice.LotteryServer;

/** Starts the lottery web service stand-in for the test JVM and points the app's HTTP clients at it. */
final class Service {

    private static LotteryServer server;

    static synchronized void start() {
        if (server == null) {
            restart(Clock.systemDefaultZone());
        }
    }

    static synchronized void restart(Clock clock) {
        if (server != null) {
            server.stop();
        }
        server = new LotteryServer(clock);
        try {
            System.setProperty("http.proxyPort", String.valueOf(server.start()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    /** Runs the main looper until the app has what it waited for, as a phone would: 10 s at most. */
    static void await(String what, BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (!done.getAsBoolean()) {
            fail("Waited in vain for " + what);
        }
    }
}
