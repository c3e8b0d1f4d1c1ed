/*
 * Plays three tickets through the dashboard and the Double screen, then checks how the Tickets
 * screen lists them and which of them it lets a user cancel. Setup waits for each confirmation
 * before going on, so every ticket is booked before Tickets loads and the tests can read rows at
 * fixed adapter positions.
 */
package nsl.tb.com.mymind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import nsl.tb.com.mymind.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics lay text out for real, which the one-line check on each ticket column relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TicketsTest {

    private RecyclerView list;

    /** Side A 3 for 5 points and Side B 8 for 7 on the dashboard, then Double 12 for 4; then the tickets. */
    @Before
    public void playAndOpenTickets() {
        Service.start();
        MainActivity main = Service.dashboard();
        Service.stake(main, R.id.ll_a, 3).setText("5");
        Service.stake(main, R.id.ll_b, 8).setText("7");
        main.findViewById(R.id.btn_submit).performClick();
        // 12 is the sum of the two stakes, 5 on Side A and 7 on Side B.
        Service.awaitMessage("Your 12 points are played in the draw at 12:15.");
        main.findViewById(R.id.btn_double).performClick();
        // Robolectric starts no activity by itself, so the Double screen is built from the intent
        // the dashboard's button recorded; the row at adapter position 12 is then given 4 points.
        DoubleActivity double_ = Robolectric.buildActivity(DoubleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((RecyclerView) double_.findViewById(R.id.rec_main)).findViewHolderForAdapterPosition(12).itemView
                .<EditText>findViewById(R.id.et_no).setText("4");
        double_.findViewById(R.id.btn_submit).performClick();
        Service.awaitMessage("Your 4 points are played in the draw at 12:15.");

        Tickets tickets = Robolectric.buildActivity(Tickets.class).setup().get();
        list = tickets.findViewById(R.id.rec_tickets);
        Service.await("the tickets", () -> list.getAdapter() != null);
        // Six rows: a header and one ticket for each of Side A, Side B and Double.
        Service.await("the rows", () -> list.getChildCount() == 6);
    }

    /**
     * Reads a view's text in the row at a position; a row with no view holder there makes this
     * throw a NullPointerException.
     */
    private String row(int position, int id) {
        return Service.text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    @Test
    public void showsTheHistoryUnderSideAndDoubleHeaders() {
        assertEquals("Side A", row(0, R.id.tv_type));
        assertEquals("3", row(1, R.id.tv_selected_no));
        assertEquals("5", row(1, R.id.tv_points));
        assertEquals("12:15 PM", row(1, R.id.tv_time));
        assertEquals("Side B", row(2, R.id.tv_type));
        assertEquals("8", row(3, R.id.tv_selected_no));
        assertEquals("Double", row(4, R.id.tv_type));
        assertEquals("12", row(5, R.id.tv_selected_no));
        ViewGroup ticket = (ViewGroup) list.findViewHolderForAdapterPosition(1).itemView;
        // Every child of a ticket row is cast to TextView, so adding another kind of view to the
        // row breaks this loop.
        for (int column = 0; column < ticket.getChildCount(); column++) {
            assertEquals("column " + column + " on one line", 1, ((TextView) ticket.getChildAt(column)).getLineCount());
        }
    }

    @Test
    public void cancelRefundsAnUndrawnTicketAndRemovesItsRowButNotADrawnOne() {
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_cancel).performClick();
        // 89 is 100 less the stakes 12 and 4, plus the 5 refunded, so the test expects a starting
        // balance of 100.
        Service.await("the refund", () -> CommonUtil.getSharedPref(list.getContext()).getLong("points", 0) == 89);
        Service.await("the row to go", () -> list.getAdapter().getItemCount() == 5);
        // The Side A header stays after its only ticket goes, so the Side B ticket moves from
        // position 3 to 2.
        assertEquals("8", row(2, R.id.tv_selected_no));

        // Moving on 15 minutes puts the 12:15 draw in the past, so the remaining tickets of that
        // draw can no longer be cancelled.
        Service.later(Duration.ofMinutes(15));
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_cancel).performClick();
        Service.awaitMessage("This draw is over: its tickets can't be cancelled.");
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
