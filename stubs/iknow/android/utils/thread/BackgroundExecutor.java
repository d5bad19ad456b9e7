// Stand-in for iknow's Android-Video-Trimmer utils BackgroundExecutor: cancels the background tasks queued under an id.
package iknow.android.utils.thread;

public final class BackgroundExecutor {

    private BackgroundExecutor() {
    }

    /** The app queues no background tasks through this class, so there are none to cancel. */
    public static void cancelAll(String id, boolean mayInterruptIfRunning) {
    }
}
