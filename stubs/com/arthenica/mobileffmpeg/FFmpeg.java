// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg.FFmpeg): runs the machine's ffmpeg with the same arguments.
package com.arthenica.mobileffmpeg;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    /** what an interrupted run returns, as the library's cancel does */
    private static final int RETURN_CODE_CANCEL = 255;

    private static volatile String lastCommandOutput = "";

    /**
     * Runs ffmpeg and waits for it, on the caller's thread; each line it prints goes to Config's
     * callbacks as it comes. Returns ffmpeg's exit code, 0 on success.
     */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        Config.putEnvironment(builder.environment());
        StringBuilder output = new StringBuilder();
        try {
            Process process = builder.start();
            process.getOutputStream().close();
            try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                // progress lines end with '\r', the others with '\n'
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = reader.read()) != -1) {
                    output.append((char) c);
                    if (c == '\r' || c == '\n') {
                        Config.onOutputLine(line.toString());
                        line.setLength(0);
                    } else {
                        line.append((char) c);
                    }
                }
                Config.onOutputLine(line.toString());
            }
            int returnCode = process.waitFor();
            lastCommandOutput = output.toString();
            return returnCode;
        } catch (IOException e) {
            lastCommandOutput = output + e.toString();
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            lastCommandOutput = output.toString();
            return RETURN_CODE_CANCEL;
        }
    }

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }
}
