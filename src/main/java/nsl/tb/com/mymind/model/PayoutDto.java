/*
 * Carries one payout row keyed by a date string. It holds the points staked and the points won,
 * once for ordinary tickets and once for doubles. Every value is kept as text, so callers parse
 * any numbers themselves.
 */
package nsl.tb.com.mymind.model;

public class PayoutDto {

    /**
     * The date stays a raw string; no format is checked or parsed here.
     */
    private String date;
    private String ticket_points;
    private String ticket_won_points;
    private String double_points;
    private String double_won_points;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTicket_points() {
        return ticket_points;
    }

    public void setTicket_points(String ticket_points) {
        this.ticket_points = ticket_points;
    }

    public String getTicket_won_points() {
        return ticket_won_points;
    }

    public void setTicket_won_points(String ticket_won_points) {
        this.ticket_won_points = ticket_won_points;
    }

    public String getDouble_points() {
        return double_points;
    }

    public void setDouble_points(String double_points) {
        this.double_points = double_points;
    }

    public String getDouble_won_points() {
        return double_won_points;
    }

    public void setDouble_won_points(String double_won_points) {
        this.double_won_points = double_won_points;
    }
}
