package nsl.tb.com.mymind;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every screen that the manifest declares opens with its layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static void opens(Class<? extends Activity> screen, int viewId) {
        Intent intent = new Intent().putExtra("nextDraw", "15-12-2026 12:30:00");
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertNotNull(screen.getSimpleName(), activity.findViewById(viewId));
    }

    @Test
    public void everyScreenOpensWithItsLayout() {
        opens(LoginActivity.class, R.id.email_sign_in_button);
        opens(Instruction.class, R.id.btn_next);
        opens(MainActivity.class, R.id.ll_a);
        opens(DoubleActivity.class, R.id.rec_main);
        opens(Tickets.class, R.id.rec_tickets);
        opens(ResultList.class, R.id.rec_results);
        opens(Payout.class, R.id.rec_payout);
    }
}
