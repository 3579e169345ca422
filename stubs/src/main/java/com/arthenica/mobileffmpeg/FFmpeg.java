/*
 * Stand-in for mobile-ffmpeg, whose Android native library cannot run here. It hands the same
 * arguments to the machine's ffmpeg program on a background thread and reports ffmpeg's exit
 * code to the callback on the main thread; a missing program reports a failure code.
 */
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final AtomicLong executions = new AtomicLong();

    public static long executeAsync(String[] arguments, final ExecuteCallback callback) {
        final long executionId = executions.incrementAndGet();
        final List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-loglevel", "error"));
        command.addAll(Arrays.asList(arguments));
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true)
                            .redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
                    code = process.waitFor();
                } catch (Exception e) {
                    Log.e(Config.TAG, e.toString());
                    code = 1;
                }
                final int returnCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.apply(executionId, returnCode);
                    }
                });
            }
        }).start();
        return executionId;
    }
}
