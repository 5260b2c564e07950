package selnozo.com.disturb;

/**
 * Holds the full name of the app's C2D_MESSAGE permission as a constant.
 */
public final class Manifest {

    public static final class permission {

        public final static String C2D_MESSAGE = "selnozo.com.disturb.permission.C2D_MESSAGE";

    }

}
