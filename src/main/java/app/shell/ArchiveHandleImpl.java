package app.shell;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The plain shell (sh): one process that runs the commands one after another. Each command is
 * followed by an echo of END and the command's exit status, which marks the end of its output.
 */
public class ArchiveHandleImpl extends Shell {

    static final String END = "ZA-END-7c1f9:";

    // Queued by the reader when the process output ends.
    private static final String CLOSED = new String("");

    private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private Process process;
    private OutputStream input;
    private volatile boolean alive;
    private boolean running;
    private int timeout;
    private int exitStatus = -1;

    public ArchiveHandleImpl() {
        this("sh");
    }

    /** Starts the shell; a command that does not start (or null) leaves it unavailable. */
    ArchiveHandleImpl(String command) {
        if (command == null)
            return;
        try {
            // stderr joins stdout, so that a full error pipe never stalls a command
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            return;
        }
        input = process.getOutputStream();
        alive = true;
        final DataInputStream output = new DataInputStream(new BufferedInputStream(process.getInputStream()));
        // A reader thread lets readResponse wait for a line with a timeout.
        Thread reader = new Thread("shell output") {
            @Override
            public void run() {
                try {
                    for (String line; (line = readLine(output)) != null; )
                        lines.add(line);
                } catch (Exception e) {
                }
                alive = false;
                lines.add(CLOSED);
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Sends the command. The command is given up, and the shell closed, when it prints nothing
     * for timeoutSec seconds.
     */
    @Override
    public boolean runWithTimeout(String command, int timeoutSec) {
        // The braces keep a cd in this shell, and the shell reads the end echo before the command
        // runs, so that a command reading its input gets only the answers.
        if (!write("{ " + command + "\n}; echo " + END + "$?"))
            return false;
        timeout = timeoutSec;
        running = true;
        return true;
    }

    @Override
    public String readResponse(boolean lineByLine) {
        while (running) {
            String line = null;
            try {
                line = lines.poll(timeout, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            if (line == null || line == CLOSED) {
                close();
                exitStatus = -1;
                return null;
            }
            int end = line.indexOf(END);
            if (end >= 0) {
                running = false;
                exitStatus = Integer.parseInt(line.substring(end + END.length()).trim());
                // Output without a final newline shares its last line with the end echo.
                line = line.substring(0, end);
                if (line.isEmpty())
                    return null;
            }
            if (lineByLine)
                return line;
        }
        return null;
    }

    @Override
    public int exitValue() {
        return exitStatus;
    }

    @Override
    public boolean isAvailable() {
        return alive;
    }

    @Override
    public void close() {
        alive = false;
        running = false;
        if (process != null)
            process.destroy();
    }

    @Override
    public boolean sendAnswer(String answer) {
        return write(answer);
    }

    // Called by the task thread and by a stop request from another thread.
    private synchronized boolean write(String text) {
        if (!alive)
            return false;
        try {
            input.write((text + "\n").getBytes("UTF-8"));
            input.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
