package com.sylalin.ssposult;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import stub.server.StubServer;

/**
 * The start (not a test): the server stand-in on loopback, then the app in Robolectric, its host.
 * Prints the screen and a PNG of the top window, then reads lines from standard input:
 * "scan CODE" (the HID barcode scanner), "tap NAME" (a tap on the view with id or text NAME), "taps N NAME"
 * (N quick taps), "relaunch" (the app started again), "alarm" (time passes to the app's next alarm).
 * Arguments: [port] [data dir]; -Dscreen=portrait runs the portrait panel.
 */
public class Start {
    static StubServer server;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 20100;
        server = StubServer.start(port, new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("server stand-in on 127.0.0.1:" + server.getPort());
        Result result = new JUnitCore().run(Request.method(Host.class, "run"));
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void run() throws Exception {
            if ("portrait".equals(System.getProperty("screen"))) {
                RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-xxhdpi"); // the kiosk's portrait panel, as PointsJobTest's
            }
            AppHost host = new AppHost().launch();
            show(host);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.startsWith("scan ")) {
                    host.scan(line.substring(5).trim());
                } else if (line.startsWith("tap ")) {
                    if (!host.tap(line.substring(4).trim())) {
                        System.out.println("no view with id " + line.substring(4).trim());
                    }
                } else if (line.matches("taps \\d+ .+")) {
                    host.tap(line.split(" ", 3)[2], Integer.parseInt(line.split(" ", 3)[1]));
                } else if (line.equals("relaunch")) {
                    host.relaunch();
                } else if (line.equals("alarm")) {
                    host.alarm();
                } else if (line.isEmpty()) {
                    host.settle();
                } else {
                    System.out.println("say: scan CODE | tap NAME | taps N NAME | relaunch | alarm | an empty line to wait");
                }
                show(host);
            }
        }

        private static void show(AppHost host) throws Exception {
            System.out.println("==== " + host.top().getClass().getSimpleName());
            System.out.print(host.screenText());
            System.out.println("screenshot: " + host.screenshot(new File("target/screen.png")).getAbsolutePath());
        }
    }
}
