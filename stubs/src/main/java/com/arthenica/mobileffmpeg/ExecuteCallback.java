/* Stand-in for mobile-ffmpeg, whose Android native library cannot run here: see FFmpeg. */
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
