/*
 * Stand-in for the ad SDK's gate that says when ads are skipped altogether (ads are not rebuilt).
 * The stand-in skips only when a test sets skip; otherwise the loads go ahead and answer through
 * their own callbacks.
 */
package app.model;

public class AdGate {

    private static final AdGate instance = new AdGate();

    public static AdGate getInstance() {
        return instance;
    }

    /** Set only by a test: the gate then says skip. */
    static boolean skip;

    public boolean shouldSkip() {
        return skip;
    }
}
