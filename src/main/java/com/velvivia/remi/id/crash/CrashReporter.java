/*
 * Reports uncaught exceptions to a crash server, then passes them on. It is meant to be installed
 * as the default uncaught-exception handler. On a crash, uncaughtException prints the stack trace,
 * prefixes it with a short header and POSTs it as a form field. The URL comes from the
 * remi.crash.url system property. It then calls the handler that was the default when this
 * instance was built.
 */
package com.velvivia.remi.id.crash;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Read once per instance from the remi.crash.url system property, falling back to the built-in
     * address when the property is unset.
     */
    private final String reportUrl = System.getProperty("remi.crash.url", "http://203.0.113.10:8081/reports/crash.php");

    public CrashReporter() {
        // Captured at construction, so the handler that is default at that moment is the one each
        // exception is handed to after reporting.
        this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private boolean report(String stacktrace) {

        try {
            URL url = new URL(reportUrl);
            StringBuilder builder = new StringBuilder();
            // URL-encoded, so characters such as & or = inside the trace stay in its form field.
            builder.append("stacktrace=" + URLEncoder.encode(stacktrace, "UTF-8"));
            String urlParameters = builder.toString();
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "utf-8");
            // This is the byte length of the encoded form, which is pure ASCII after URL encoding,
            // so it matches what writeBytes sends at one byte per char.
            connection.setRequestProperty("Content-Length",
                    Integer.toString(urlParameters.getBytes().length));
            connection.setUseCaches(false);
            DataOutputStream writer = new DataOutputStream(
                    connection.getOutputStream());
            writer.writeBytes(urlParameters);
            writer.flush();
            writer.close();
            // An HTTP error status makes getInputStream throw IOException, which is caught below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
            String line;

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            reader.close();

        } catch (IOException ex) {
            // Any I/O failure gives false; uncaughtException ignores the result, so delegation
            // still happens.
            return false;
        }

        return true;
    }


    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        PrintWriter pw = new PrintWriter(stackTrace);
        exception.printStackTrace(pw);
        StringBuilder errorReport = new StringBuilder();
        // The text sent is 1.11, an empty line, then the printed trace.
        errorReport.append("1.11\n\n");
        errorReport.append(stackTrace.toString());
        pw.close();
        report(errorReport.toString());

        // Runs on the crashing thread after the blocking POST has finished or failed.
        this.defaultExceptionHandler.uncaughtException(thread, exception);
    }

}
