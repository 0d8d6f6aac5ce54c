/*
 * Shared Runnable that throws the tester's RuntimeException when run, so crash handling can be
 * exercised.
 */
package app.crash;

/**
 * 由 CrashHandler.CrashTester.crashOnMainThread 投递到主线程，用于触发测试崩溃
 */
public final class CrashTestRunner implements Runnable {

    public static final CrashTestRunner INSTANCE = new CrashTestRunner();

    @Override
    public final void run() {
        CrashHandler.CrashTester.triggerCrash();
    }
}
