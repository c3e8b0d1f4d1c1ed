/*
 * Holds one ticket row. Every field is read-only except type, which setType can change.
 */
package nsl.tb.com.mymind.model;

public class TicketDto {

    private int id;
    /** 0 Side A, 1 Side B, 2 Double. */
    private int type;
    private String slot;
    private String number;
    /** 0 marks a header row. */
    private int points;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSlot() {
        return slot;
    }

    public String getNumber() {
        return number;
    }

    public int getPoints() {
        return points;
    }
}
