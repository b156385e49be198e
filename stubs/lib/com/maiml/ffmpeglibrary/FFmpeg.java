package com.maiml.ffmpeglibrary;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the outside FFmpeg library, which no registry serves. executeCommand runs Debian's
 * ffmpeg binary with the caller's arguments (args[0] is "ffmpeg") and waits for it.
 */
public class FFmpeg {
    private static FFmpeg sInstance;

    public static synchronized FFmpeg getsInstance() {
        if (sInstance == null) {
            sInstance = new FFmpeg();
        }
        return sInstance;
    }

    /**
     * Returns ffmpeg's exit code, or -1 if it could not be run. Its output is dropped, and its
     * input is empty, so it answers no to an overwrite question.
     */
    public int executeCommand(String[] command) {
        try {
            return new ProcessBuilder(command)
                    .redirectInput(new File("/dev/null"))
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start().waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
