/*
 * Checks that a crash on another thread is posted over HTTP and then passed on. The crash URL
 * property points at a local socket, a recording handler is set as the default, the app is started
 * and a new thread throws. A background task acts as a minimal HTTP server: it reads headers up to
 * the blank line, reads exactly Content-Length body characters and answers 200. The body and the
 * handed-on count are then checked, and the property and handler are restored.
 */
package com.velvivia.remi.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CrashReportTest {

    @Test
    public void uncaughtExceptionIsPostedThenHandedToThePreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        String url = System.getProperty("remi.crash.url");
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        // Port 0 asks for any free port; the socket is bound to loopback with a backlog of 1.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("remi.crash.url", "http://127.0.0.1:" + listener.getLocalPort() + "/reports/crash.php");
            // Set before the app starts, so this recorder is already the default when onCreate
            // installs the crash reporter.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
            new Phone().start();

            FutureTask<String> posted = new FutureTask<>(() -> {
                try (Socket client = listener.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                    int length = 0;
                    // Headers end at the first empty line, since readLine strips the line ending.
                    for (String line; !(line = in.readLine()).isEmpty();) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            // 15 is the length of "content-length:", so the rest of the line is
                            // the number; the header name is matched in any case.
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    char[] body = new char[length];
                    // A single read may return fewer characters than asked for, so it loops until
                    // length is reached.
                    for (int read = 0; read < length;) {
                        read += in.read(body, read, length - read);
                    }
                    OutputStream out = client.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    return new String(body);
                }
            });
            new Thread(posted).start();

            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("table broke");
            });
            crashing.start();
            // The join is capped at 10 seconds, so a stuck reporter makes the test fail at
            // posted.get instead of hanging.
            crashing.join(10000);

            String body = posted.get(10, TimeUnit.SECONDS);
            assertTrue(body, body.startsWith("stacktrace=")
                    && URLDecoder.decode(body.substring(11), "UTF-8").startsWith("1.11\n\njava.lang.IllegalStateException: table broke"));
            assertEquals(1, handedOn.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            System.setProperty("remi.crash.url", url);
        }
    }
}
