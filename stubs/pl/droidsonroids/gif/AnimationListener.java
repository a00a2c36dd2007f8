/*
 * Stand-in for the android-gif-drawable library's AnimationListener (pl.droidsonroids.gif). The real
 * library needs its native GIF decoder, which cannot load on the JVM under Robolectric.
 */
package pl.droidsonroids.gif;

/**
 * A single callback given the number of the finished loop.
 */
public interface AnimationListener {

    /**
     * Called when a loop of the animation has completed.
     */
    void onAnimationCompleted(int loopNumber);
}
