/*
 * Drives DoubleActivity under Robolectric as a player reaches it from the dashboard. It checks the
 * 100-cell grid and countdown, validation and charging on submit, clearing, and the navigation
 * buttons. Each test restarts the server and logs in afresh before opening the screen. Fields are
 * found by grid position, so only cells that are laid out can be used.
 */
package nsl.tb.com.mymind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import nsl.tb.com.mymind.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoubleActivityTest {

    private DoubleActivity double_;

    @Before
    public void openFromTheDashboard() {
        Service.start();
        MainActivity main = Service.dashboard();
        main.findViewById(R.id.btn_double).performClick();
        // The screen is built from the intent the dashboard button actually started, so any extras
        // it carries reach DoubleActivity just as in the app.
        double_ = Robolectric.buildActivity(DoubleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private EditText stake(int number) {
        RecyclerView grid = double_.findViewById(R.id.rec_main);
        // Position equals the number, so stake(7) is the field of cell 07.
        // findViewHolderForAdapterPosition gives null for cells that are not laid out.
        return grid.findViewHolderForAdapterPosition(number).itemView.findViewById(R.id.et_no);
    }

    @Test
    public void showsTheGridAndCountsDownToTheNextDraw() {
        RecyclerView grid = double_.findViewById(R.id.rec_main);
        assertEquals(100, grid.getAdapter().getItemCount());
        assertEquals("07", Service.text(grid.findViewHolderForAdapterPosition(7).itemView, R.id.tv_no));
        int left = Service.countdownSeconds(double_);
        // The phone clock starts at about 12:10, so at most 300 seconds remain before the 12:15
        // draw.
        assertTrue("countdown " + left, left > 0 && left <= 300);
    }

    @Test
    public void submitPlaysThePickedNumbersAndLowersTheBalance() {
        double_.findViewById(R.id.btn_submit).performClick();
        Service.awaitMessage("Please select number first");
        stake(7).setText("101");
        double_.findViewById(R.id.btn_submit).performClick();
        // A stake of 101 exceeds the new player's 100 points.
        Service.awaitMessage("You have not enough points. Please click on offers to get more points.");

        stake(7).setText("10");
        stake(12).setText("5");
        double_.findViewById(R.id.btn_submit).performClick();
        // 10 on 07 plus 5 on 12 makes 15, which leaves 100 - 15 = 85 stored under points.
        Service.awaitMessage("Your 15 points are played in the draw at 12:15.");
        assertEquals(85, CommonUtil.getSharedPref(double_).getLong("points", 0));
    }

    @Test
    public void clearEmptiesTheGrid() {
        stake(7).setText("10");
        double_.findViewById(R.id.btn_clear).performClick();
        RecyclerView grid = double_.findViewById(R.id.rec_main);
        // Clearing lays the grid out again, so the test waits for position 7's holder before
        // reading its field.
        Service.await("the grid to be laid out again", () -> grid.findViewHolderForAdapterPosition(7) != null);
        assertEquals(0, stake(7).length());
        double_.findViewById(R.id.btn_submit).performClick();
        Service.awaitMessage("Please select number first");
    }

    @Test
    public void payoutTicketAndBackGoWhereTheySay() {
        double_.findViewById(R.id.btn_payout).performClick();
        assertEquals(Payout.class.getName(), shadowOf(double_).getNextStartedActivity().getComponent().getClassName());
        double_.findViewById(R.id.btn_ticket).performClick();
        assertEquals(Tickets.class.getName(), shadowOf(double_).getNextStartedActivity().getComponent().getClassName());
        double_.findViewById(R.id.btn_back).performClick();
        assertTrue(double_.isFinishing());
    }
}
