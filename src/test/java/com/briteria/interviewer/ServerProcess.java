package com.briteria.interviewer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The interview server stand-in (stubs/server) run on 127.0.0.1 at a free port, for tests and StartApp. */
public final class ServerProcess {
    public final Process process;
    public final String address;
    public final File uploads;

    public ServerProcess() throws IOException {
        this("stubs/server/interviews.json");
    }

    /** The server answering from the given data file. */
    public ServerProcess(String dataFile) throws IOException {
        uploads = new File(Files.createTempDirectory("interview-server").toFile(), "uploads");
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/server/InterviewServer.java", "0", dataFile, uploads.getPath())
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        address = line.substring(line.indexOf("http://"));
    }

    /** The server answering from the given data. */
    public static ServerProcess serving(String json) throws IOException {
        File data = File.createTempFile("interviews", ".json");
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return new ServerProcess(data.getPath());
    }

    public void stop() {
        process.destroy();
    }
}
