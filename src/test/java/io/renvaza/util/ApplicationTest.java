/*
 * Starts one App on a daemon thread from a temporary config file and checks it through its init
 * future, its handler and its HTTP port. The checks are that the configuration is read and
 * validated, that posts run on the thread that called start, and that Prometheus metrics are
 * served tagged with the application name. Two further tests cover launches that stop early: an
 * unknown option puts a ParseException in the init future and leaves no handler, and -h given to
 * ExampleService in its own JVM prints usage and exits with 0. The shared tests wait on
 * getInitFuture and expect null after a good start.
 */
package io.renvaza.util;

import io.renvaza.os.Future;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.apache.commons.cli.ParseException;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class ApplicationTest {
    public static class Config extends RenvazaApplication.Configuration {
        public String name;
        /**
         * Set only by validate, so the test can tell that validate ran on the loaded
         * configuration.
         */
        boolean mValidated;

        @Override
        public void validate() {
            mValidated = true;
        }
    }

    static class App extends RenvazaApplication<Config> {
        App() {
            super(Config.class);
        }

        @Override
        public String getApplicationName() {
            return "test-app";
        }
    }

    private static App sApp;
    private static Thread sThread;
    private static int sPort;

    @BeforeClass
    public static void startService() throws Exception {
        // Binds port 0 so the OS picks a free port, then closes the socket so the app can bind
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            sPort = socket.getLocalPort();
        }
        File file = File.createTempFile("config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), String.format("{\"httpServerPort\": %d, \"name\": \"alpha\"}", sPort).getBytes());
        sApp = new App();
        // start runs on its own daemon thread; the first test expects that same thread to run
        // posted runnables.
        sThread = new Thread(() -> sApp.start(new String[]{"-c", file.getPath()}));
        sThread.setDaemon(true);
        sThread.start();
    }

    @Test(timeout = 10000)
    public void startsWithConfigFileAndRunsPostsOnItsThread() {
        // Blocks until init has finished, and null means it succeeded.
        assertNull(sApp.getInitFuture().get());
        assertEquals("alpha", sApp.getConfiguration().name);
        assertEquals(sPort, sApp.getConfiguration().httpServerPort);
        assertTrue(sApp.getConfiguration().mValidated);
        Future<Thread> ran = new Future<>();
        sApp.getHandler().post(() -> ran.set(Thread.currentThread()));
        // get blocks until the looper has run the post, then the two threads are compared.
        assertSame(sThread, ran.get());
    }

    @Test(timeout = 10000)
    public void servesTaggedMetrics() throws Exception {
        assertNull(sApp.getInitFuture().get());
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + sPort + "/actuator/prometheus").openConnection();
        assertEquals(200, connection.getResponseCode());
        // The \A delimiter makes the Scanner return the whole stream as one token.
        String body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The application tag must carry the value from getApplicationName.
        assertTrue(body.contains("jvm_memory_used_bytes{application=\"test-app\""));
    }

    @Test(timeout = 10000)
    public void unknownOptionDoesNotLaunch() {
        App app = new App();
        // Called on the test thread, where the bad option makes start return instead of running.
        app.start(new String[]{"-x"});
        assertTrue(app.getInitFuture().get() instanceof ParseException);
        assertNull(app.getHandler());
    }

    @Test(timeout = 20000)
    public void helpExitsBeforeLaunching() throws Exception {
        // Uses a separate JVM, with the test's own java binary and class path, since -h ends the
        // process.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "io.renvaza.example.ExampleService", "-h").redirectErrorStream(true).start();
        try {
            assertTrue(process.waitFor(10, TimeUnit.SECONDS));
            assertEquals(0, process.exitValue());
            assertTrue(new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("usage: example"));
        } finally {
            // Kills the child if it is still running after a failed assertion.
            process.destroyForcibly();
        }
    }
}
