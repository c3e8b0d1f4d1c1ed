/*
 * Holds a player's id and point balance; only the balance, a long, can be changed after
 * construction.
 */
package nsl.tb.com.mymind.model;

public class User {

    private int id;
    private long points;

    public int getId() {
        return id;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }
}
