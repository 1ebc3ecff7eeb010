package tornetro.lib;

/**
 * Wall-clock time source (used to build unique environment names).
 */
public class ATimer {

    public static long timems() {
        return System.currentTimeMillis();
    }
}
