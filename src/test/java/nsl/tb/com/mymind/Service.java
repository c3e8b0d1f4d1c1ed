/*
 * Test helper that runs a LotteryServer on a clock it chooses and routes the app's HTTPS traffic
 * to it through the proxy system properties. It also drives Robolectric's main looper until the
 * app reacts. The phone's default zone and the server's clock share one offset, so both read about
 * 12:10 at start, while later moves only the server's clock. The login, dashboard, field and
 * dialog helpers build on await, which every test uses to wait for replies posted by background
 * threads.
 */
package nsl.tb.com.mymind;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import lotteryservice.LotteryServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the lottery web service stand-in and points the app's HTTPS clients at it. The phone's time
 * zone is set so that each test starts at about 12:10 local time: the next draw is at 12:15.
 */
final class Service {

    private static LotteryServer server;
    /**
     * How far the server clock runs ahead of real time; start resets it and later adds to it.
     */
    private static Duration ahead = Duration.ZERO;

    static synchronized void start() {
        // Minutes since midnight UTC, from 0 to 1439.
        long utcMinute = Instant.now().getEpochSecond() / 60 % 1440;
        // The offset that makes local time 12:10, kept within -720 to +719 minutes. At 10:00 UTC
        // (minute 600): floorMod(730 - 600 + 720, 1440) - 720 = 130, giving +02:10. At 23:20 UTC
        // (minute 1400): 50 - 720 = -670, giving -11:10.
        ZoneOffset zone = ZoneOffset.ofTotalSeconds((int) (Math.floorMod(12 * 60 + 10 - utcMinute + 720, 1440) - 720) * 60);
        // The phone's zone, which the app's date formats read, gets the same offset as the
        // server's clock.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        ahead = Duration.ZERO;
        serve(new Clock() {
            @Override
            public ZoneId getZone() {
                return zone;
            }

            @Override
            public Clock withZone(ZoneId zoneId) {
                // This clock keeps its one zone; asking for any other zone throws.
                throw new UnsupportedOperationException();
            }

            @Override
            public Instant instant() {
                // Real time plus ahead, so later moves the server past draws while the phone clock
                // stays put.
                return Instant.now().plus(ahead);
            }
        });
    }

    /** A fresh stand-in on this clock, which the app's HTTPS clients are pointed at. */
    static synchronized void serve(Clock clock) {
        try {
            if (server != null) {
                // Any previous server is stopped first, so each test gets a new one.
                server.stop();
            }
            server = new LotteryServer(clock);
            // start returns the port the server listens on; that port becomes the HTTPS proxy
            // port, and the host is set to loopback below.
            System.setProperty("https.proxyPort", String.valueOf(server.start()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
    }

    /** The web service goes away: requests to it are refused. */
    static synchronized void stop() {
        try {
            server.stop();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Cleared so that the next serve does not try to stop it again.
        server = null;
    }

    /** Moves the stand-in's clock on, past draws. */
    static void later(Duration duration) {
        ahead = ahead.plus(duration);
    }

    /** Runs the main looper and its clock until the app has what it waited for, as a phone would: 10 s at most. */
    static void await(String what, BooleanSupplier done) {
        // Each round idles the looper 10 ms and sleeps 10 ms of real time so network threads can
        // post their replies; 1000 rounds give 10 s of looper time.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (!done.getAsBoolean()) {
            // The message of any dialog still showing usually tells why the app stopped.
            fail("Waited in vain for " + what + "; the dialog shown: " + shownMessage());
        }
    }

    /** Runs the main looper and its clock on by this long, a second at a time, with time between for replies to come in. */
    static void pass(Duration duration) {
        // One round per whole second, so any fraction of a second in duration is dropped. The 30
        // ms of real sleep per round gives replies time to arrive.
        for (long second = 0; second < duration.getSeconds(); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Logs in (or registers) through LoginActivity, which stores the user. */
    static LoginActivity login(String name, String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.email)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Returns right after the click; callers wait for the outcome themselves.
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    /** A new player's dashboard, once its data has arrived. */
    static MainActivity dashboard() {
        // Logs in as a fixed player and waits for the login screen to finish before opening the
        // dashboard.
        LoginActivity login = login("Player", "9800000000", "secret");
        await("the login reply", login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty next-draw text means the dashboard's data has not arrived yet.
        await("the dashboard", () -> text(main, R.id.tv_next_dr).length() > 0);
        return main;
    }

    /** The stake field of a digit on a side (R.id.ll_a or R.id.ll_b) of the dashboard. */
    static EditText stake(MainActivity main, int side, int digit) {
        // Child 0 of the side layout is skipped, so digit 3 is child 4; within each digit's row
        // the field is child 1.
        return (EditText) ((LinearLayout) ((LinearLayout) main.findViewById(side)).getChildAt(digit + 1)).getChildAt(1);
    }

    /** The seconds left on a screen's countdown to the next draw. */
    static int countdownSeconds(android.app.Activity activity) {
        // Minutes and seconds as shown: 04 and 37 give 4 * 60 + 37 = 277.
        return Integer.parseInt(text(activity, R.id.tv_minutes)) * 60 + Integer.parseInt(text(activity, R.id.tv_seconds));
    }

    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits for a dialog with this message, then closes it. */
    static void awaitMessage(String message) {
        await("the message " + message, () -> message.equals(shownMessage()));
        // Dismissed so that a later wait for the same text cannot match this dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown or the latest one is closed.
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }
}
