/*
 * Polls on a background thread whether usage-access settings exist and usage stats are granted.
 * When both hold on Lollipop or later, it tells the registered listeners once, with status 1. A
 * lazily built singleton keeps the application context and a copy-on-write listener list. start
 * launches one polling thread guarded by a static running flag, and stop clears that flag so the
 * loop ends after its current sleep.
 */
package app.model;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PermissionLockMonitor {
    public interface PermissionListener {
        void onStatusChanged(int status);
    }

    private static PermissionLockMonitor instance;
    public static final String lockPath = Environment.getExternalStorageDirectory() + "/.permissionlock";
    private FileLock fileLock;
    private Context context;
    private List<PermissionListener> listeners;
    /**
     * Set on the first successful check and never cleared, so listeners hear status 1 at most once
     * per instance.
     */
    private boolean notified;

    private static int defaultInterval = 200;
    /**
     * Static and volatile so the poll thread sees the write from stop. start tests and sets it
     * under the instance lock, so two calls launch only one thread.
     */
    private static volatile boolean running;

    private int interval = defaultInterval;

    private PermissionLockMonitor(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
            // The list exists only when a non-null context was passed in; addListener and
            // removeListener do nothing while it is null.
            listeners = new CopyOnWriteArrayList<PermissionListener>();
        }
    }

    public synchronized static PermissionLockMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionLockMonitor(context);
        }
        return instance;
    }

    public synchronized void start() {
        if (!running) {
            running = true;
            new LockPollThread().start();
        }
    }

    public void stop() {
        running = false;
    }

    class LockPollThread extends Thread {
        private LockPollThread() {
        }

        @Override
        public void run() {
            while (running) {

                checkAndNotify();

                sleepInterval();
            }
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * An interrupt is only logged, so the loop keeps going until running turns false.
         */
        private void sleepInterval() {
            try {
                sleep(interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkAndNotify() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ScreenUtils.hasUsageAccessSettings()) {
                if (ScreenUtils.hasUsageStats()) {
                    if (!notified) {
                        notified = true;
                        for (PermissionListener listener : listeners) {
                            listener.onStatusChanged(1);
                        }
                    }
                }
            }
        }
    }

    public void addListener(PermissionListener listener) {
        if (listener != null && listeners != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(PermissionListener listener) {
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
    }
}
