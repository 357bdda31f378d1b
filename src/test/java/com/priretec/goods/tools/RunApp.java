package com.priretec.goods.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import shopserver.ShopServer;

/**
 * "Starts" the app outside a test run: starts the backend stand-in on this machine (unless
 * -Dgoods.server points elsewhere), boots Robolectric (through its JUnit runner, the supported way to
 * get a sandbox), launches the launcher activity from the manifest and prints the screen it ends on.
 * Run: mvn -B -q test-compile exec:exec@run-app
 * Optional: -Dlaunch.activity=fully.qualified.ActivityClass -Dlaunch.extras="key=value;n=int:1".
 */
public final class RunApp {
    private RunApp() {}

    public static void main(String[] args) throws Exception {
        ShopServer server = null;
        if (System.getProperty("goods.server", "").isEmpty()) {
            server = ShopServer.start(0);
            System.setProperty("goods.server", server.url());
        }
        Result result = new JUnitCore().run(LaunchActivity.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        if (server != null) server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
