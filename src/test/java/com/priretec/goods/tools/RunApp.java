package com.priretec.goods.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * "Starts" the app outside a test run: boots Robolectric (through its JUnit runner, the
 * supported way to get a sandbox), launches the launcher activity from the manifest and
 * prints the visible view tree. Run: mvn -B -q test-compile exec:exec@run-app
 * Optional: -Dlaunch.activity=fully.qualified.ActivityClass (passed on by the exec config).
 */
public final class RunApp {
    private RunApp() {}

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchActivity.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
