// Stand-in for the native library "gifnative" behind com.zalvatro.nativelib.Gifsicle (not built here): a Robolectric shadow that runs Debian's gifsicle program with the same arguments.
package com.zalvatro.nativelib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * nativeEdit(argc, argv) runs the gifsicle program found on the PATH with argv[1..argc-1] and
 * returns its exit status (0 on success). The error text of the last failed run (gifsicle's
 * messages without the "gifsicle:" prefix) is kept for nativeGetLastErr(). nativeRequestAbort() ends a
 * running program and makes its reason the last error.
 */
@Implements(value = Gifsicle.class, isInAndroidSdk = false)
public class ShadowGifsicle {
    private static final Object lock = new Object();
    private static Process running;
    private static boolean abortRequested;
    private static String lastError = "";

    @Implementation
    protected static int nativeEdit(int argc, String[] argv) {
        List<String> command = new ArrayList<>(Arrays.asList(argv).subList(0, argc));
        command.set(0, "gifsicle");
        Process process;
        synchronized (lock) {
            abortRequested = false;
            lastError = "";
            try {
                process = new ProcessBuilder(command).redirectInput(ProcessBuilder.Redirect.PIPE).start();
                process.getOutputStream().close();
            } catch (Exception e) {
                lastError = "cannot run gifsicle: " + e.getMessage();
                return -1;
            }
            running = process;
        }
        String errors;
        int status;
        try {
            // stdout is not used by the commands built in Gifsicle; both streams are drained so
            // the program never blocks on a full pipe.
            Thread drainOut = drain(process.getInputStream(), new ByteArrayOutputStream());
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            Thread drainErr = drain(process.getErrorStream(), err);
            status = process.waitFor();
            drainOut.join();
            drainErr.join();
            errors = err.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            process.destroy();
            errors = e.toString();
            status = -1;
        }
        synchronized (lock) {
            running = null;
            if (abortRequested) {
                return status == 0 ? -1 : status;
            }
            if (status != 0) {
                lastError = errors.trim().replaceAll("(?m)^gifsicle: ?", "");
                if (lastError.isEmpty()) {
                    lastError = "gifsicle exited with status " + status;
                }
            }
        }
        return status;
    }

    @Implementation
    protected static String nativeGetLastErr() {
        synchronized (lock) {
            return lastError;
        }
    }

    /**
     * The program reports no progress while it runs, so all values stay 0.
     */
    @Implementation
    protected static int[] nativeGetProgress() {
        return new int[]{0, 0, 0};
    }

    @Implementation
    protected static void nativeRequestAbort(String reason) {
        synchronized (lock) {
            abortRequested = true;
            lastError = reason;
            if (running != null) {
                running.destroy();
            }
        }
    }

    private static Thread drain(InputStream in, ByteArrayOutputStream out) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception ignored) {
                // the stream closes when the program ends or is destroyed
            }
        });
        thread.start();
        return thread;
    }
}
