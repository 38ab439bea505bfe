/*
 * Shared report server for the tests, started lazily. start writes the movements file once per
 * JVM, serves it with a ReportServer, and records the port and the canteen.server property. stop
 * shuts the server down but keeps the file and the port. The next start therefore serves the same
 * data at the address UrlApi already holds. waitFor lets a test poll for asynchronous replies
 * while main-looper tasks keep running.
 */
package com.lorrabex.canteen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import reportserver.ReportServer;

/**
 * The report server replacement for the tests: one per test run, on a free local port, serving
 * movements of canteen "t1" dated today, since the report tabs' ranges follow today's date.
 * canteen.server points UrlApi at it before UrlApi is first loaded.
 */
public final class TestServer {
    public static final String CANTEEN = "t1";
    /**
     * Fixed when the class loads, so the dates served and the dates tests expect agree within a
     * run.
     */
    public static final String TODAY = LocalDate.now().toString();
    private static Path file;
    private static int port;
    private static ReportServer server;

    public static synchronized void start() throws IOException {
        // Repeated starts do nothing while the server runs, so any test can call start without
        // knowing whether another already did.
        if (server == null) {
            // The file is written only once and outlives a stop; deleteOnExit removes it when the
            // JVM ends.
            if (file == null) {
                file = Files.createTempFile("moves", ".csv");
                file.toFile().deleteOnExit();
                Files.write(file, movements(), StandardCharsets.UTF_8);
            }
            // port is 0 on the very first start, which picks a free port. Later starts reuse the
            // recorded port, so the server's address never changes.
            server = new ReportServer(port, file);
            port = server.getPort();
            System.setProperty("canteen.server", "http://127.0.0.1:" + port);
        }
    }

    /**
     * Stops the server until the next start(), which takes the same port again.
     */
    public static synchronized void stop() {
        server.stop();
        server = null;
    }

    /**
     * Today: supplier Sk delivers goods Gk (k = 1..12) for (13 - k) x 10, S1 takes half a G1 back;
     * goods G1..G10 are counted in (11 - k) and G1 counted out 0.5; G1 is handed out and G2 disposed
     * of.
     */
    private static List<String> movements() {
        String time = TODAY + " 09:00:00,";
        List<String> lines = new ArrayList<>();
        for (int k = 1; k <= 12; k++) {
            String type = k % 2 == 1 ? "odd" : "even";
            lines.add(CANTEEN + "," + time + "DH" + k + ",DH,S" + k + ",G" + k + "," + type + ",box,kg," + (13 - k) + ",10");
            if (k <= 10) {
                lines.add(CANTEEN + "," + time + "PR" + k + ",PR,S" + k + ",G" + k + "," + type + ",box,kg," + (11 - k) + ",10");
            }
        }
        // At price 10, the 0.5 returned here is the 5 that the order reports take off 780.
        lines.add(CANTEEN + "," + time + "TH1,TH,S1,G1,odd,box,kg,0.5,10");
        lines.add(CANTEEN + "," + time + "PC1,PC,S1,G1,odd,box,kg,0.5,10");
        lines.add(CANTEEN + "," + time + "LY1,LY,S1,G1,odd,box,kg,4,10");
        lines.add(CANTEEN + "," + time + "XH1,XH,S2,G2,even,box,kg,2,10");
        return lines;
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs reply callbacks that background threads have posted to the main looper
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep gives background requests time to finish between checks.
            Thread.sleep(20);
        }
    }
}
