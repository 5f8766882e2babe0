/*
 * Creates threads that first set their own Android thread priority to the value given at
 * construction and then run the submitted task. A failure to set the priority is printed and
 * ignored, so the task still runs.
 */
package com.fenmevo.yxd.tools;

import java.util.concurrent.ThreadFactory;

public class BackgroundThreadFactory  implements ThreadFactory {
    private final int mThreadPriority;

    public BackgroundThreadFactory(int mThreadPriority) {
        this.mThreadPriority = mThreadPriority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        Runnable wrapperRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // setThreadPriority acts on the calling thread, so it must run inside the new
                    // thread and not in newThread.
                    android.os.Process.setThreadPriority(mThreadPriority);
                } catch (Throwable t) {
                    // Ignore all exception for preventing crash
                    t.printStackTrace();
                }
                runnable.run();
            }
        };
        return new Thread(wrapperRunnable);
    }
}
