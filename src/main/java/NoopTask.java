/**
 * Runnable whose run does nothing and whose isEnabled returns false.
 */
public class NoopTask implements Runnable {
    public static boolean isEnabled() {
        return false;
    }

    public void run() {
    }
}
