/*
 * Stakes one point on each digit of both sides and lets the server pass the 12:15 draw. It then
 * checks the single row the Payout screen lists for today, and that each figure is centred under
 * its heading.
 */
package nsl.tb.com.mymind;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayoutTest {

    /** One point on every digit of both sides: exactly one digit wins on each side, 9 points each. */
    @Test
    public void showsTheDaysStakesAndWinningsAfterTheDraw() {
        Service.start();
        MainActivity main = Service.dashboard();
        for (int digit = 0; digit < 10; digit++) {
            Service.stake(main, R.id.ll_a, digit).setText("1");
            Service.stake(main, R.id.ll_b, digit).setText("1");
        }
        main.findViewById(R.id.btn_submit).performClick();
        // Ten digits on each of the two sides make 20 points.
        Service.awaitMessage("Your 20 points are played in the draw at 12:15.");
        Service.later(Duration.ofMinutes(15));

        Payout payout = Robolectric.buildActivity(Payout.class).setup().get();
        RecyclerView list = payout.findViewById(R.id.rec_payout);
        Service.await("the payouts", () -> list.getChildCount() == 1);
        View day = list.getChildAt(0);
        // Today's date as the phone shows it, in the zone Service set.
        assertEquals(new SimpleDateFormat("dd MMM").format(new Date()), Service.text(day, R.id.tv_date));
        assertEquals("20", Service.text(day, R.id.tv_tick_points));
        assertEquals("18", Service.text(day, R.id.tv_tick_win));
        assertEquals("0", Service.text(day, R.id.tv_double_points));
        assertEquals("0", Service.text(day, R.id.tv_double_win));
        // The headings row is the second child of the list's parent.
        ViewGroup heading = (ViewGroup) ((ViewGroup) list.getParent()).getChildAt(1);
        ViewGroup figures = (ViewGroup) day;
        for (int column = 0; column < heading.getChildCount(); column++) {
            View above = heading.getChildAt(column);
            View below = figures.getChildAt(column);
            // left + right is twice a view's centre, so equal sums mean the figure is centred
            // under its heading whatever their widths.
            assertEquals("column " + column + " under its heading", above.getLeft() + above.getRight(), below.getLeft() + below.getRight());
        }
    }
}
