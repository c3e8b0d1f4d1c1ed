/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package nsl.tb.com.mymind;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "nsl.tb.com.mymind.permission.C2D_MESSAGE";
    }
}
