/*
 * Checks ResultList: today's draws, newest first with the coming one at the top. A date picked in
 * the dialog then reloads the list for that day.
 */
package nsl.tb.com.mymind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultListTest {

    @Before
    public void startService() {
        Service.start();
    }

    @Test
    public void showsTodaysDrawsWithTheComingOneMarkedAndAnotherDayOnRequest() {
        Service.await("the login", Service.login("Asha", "9800000001", "secret")::isFinishing);
        ResultList results = Robolectric.buildActivity(ResultList.class).setup().get();
        RecyclerView list = results.findViewById(R.id.rec_results);
        Service.await("today's draws", () -> list.getChildCount() > 2);
        // Written as 49 + 1 to set the coming 12:15 draw, at position 0, apart from the finished
        // ones.
        assertEquals(49 + 1, list.getAdapter().getItemCount());
        View next = list.findViewHolderForAdapterPosition(0).itemView, last = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("12:15 PM", Service.text(next, R.id.tv_time));
        assertEquals(View.VISIBLE, next.findViewById(R.id.tv_next).getVisibility());
        assertEquals("12:00 PM", Service.text(last, R.id.tv_time));
        // The finished 12:00 draw shows a two-digit number and no next mark.
        assertTrue(Service.text(last, R.id.tv_no).matches("\\d\\d"));
        assertEquals(View.GONE, last.findViewById(R.id.tv_next).getVisibility());

        results.findViewById(R.id.iv_cal).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Picks the day before today; Calendar rolls back the month or year when needed.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String day = new SimpleDateFormat("dd-MM-yyyy").format(yesterday.getTime());
        // The chosen day appears as dd-MM-yyyy before its draws load.
        Service.await("the chosen day", () -> day.equals(Service.text(results, R.id.tv_date)));
        // The server was created during this run, so it has no draws for the previous day.
        Service.await("yesterday's draws: none, before the service started", () -> list.getAdapter().getItemCount() == 0);
    }
}
