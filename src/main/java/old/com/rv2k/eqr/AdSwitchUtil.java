/*
 * Holds one process-wide flag in a static field that starts false and changes only through
 * setSwitchOn.
 */
package old.com.rv2k.eqr;

/**
 * The app's global ad switch. It is off until the app's ad configuration turns it on.
 */
public final class AdSwitchUtil {
    private static boolean switchOn = false;

    public static boolean isSwitchOn() {
        return switchOn;
    }

    public static void setSwitchOn(boolean on) {
        switchOn = on;
    }
}
