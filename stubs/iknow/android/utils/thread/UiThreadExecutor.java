// Stand-in for iknow's Android-Video-Trimmer utils UiThreadExecutor: cancels the main-thread tasks posted under an id.
package iknow.android.utils.thread;

public final class UiThreadExecutor {

    private UiThreadExecutor() {
    }

    /** The app posts no main-thread tasks through this class, so there are none to cancel. */
    public static void cancelAll(String id) {
    }
}
