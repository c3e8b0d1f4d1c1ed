/*
 * Plain holder for one lottery entry: its number kept as text, a flag for whether it is the next
 * one, and its time slot as text.
 */
package nsl.tb.com.mymind.model;

public class Lottery {

    private String number;

    private boolean is_next;

    private String time_slot;


    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isIs_next() {
        return is_next;
    }

    public void setIs_next(boolean is_next) {
        this.is_next = is_next;
    }

    public String getTime_slot() {
        return time_slot;
    }

    public void setTime_slot(String time_slot) {
        this.time_slot = time_slot;
    }
}
