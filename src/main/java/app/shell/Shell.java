package app.shell;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Root-check and command-runner base used throughout the shell package.
 * Provides {@link #isRooted()}, {@link #readLine(DataInputStream)}, and
 * {@link #run(String)}.
 */
public class Shell {

    public int handle = 0;

    // What the running command is answered when its task is stopped.
    public String stopAnswer = null;

    // Cached root state
    public static byte rootState; // 0=unknown, 1=failed, 2=ok

    /**
     * Returns true if "su -v" can be run and exits with code 0.
     */
    public static boolean isRooted() {
        // The cached state short-circuits every later call, so the su probe runs at most once per
        // process unless rootState is reset.
        if (rootState != 0)
            return (rootState >= 2);
        // Set to failed before probing, so any early exit below, or a call made while probing,
        // reports not rooted.
        rootState = 1; // assume failed until proven otherwise
        ArchiveHandleImpl impl = new ArchiveHandleImpl();
        if (impl.isAvailable()) {
            if (impl.runWithTimeout("su -v", 5)) {
                impl.readResponse(false);
                if (impl.exitValue() == 0)
                    rootState = 2;
            }
        }
        // Closed on every path, whether or not the probe succeeded.
        impl.close();
        return (rootState >= 2);
    }

    /** Runs a command with the default timeout of 600. */
    public boolean run(String command) {
        return runWithTimeout(command, 600);
    }

    /** Reads one line from the stream (line ends with \n, \r is skipped). */
    public final String readLine(DataInputStream in) throws IOException {
        byte[] buf = new byte[1024];
        int p = 0;
        for (;;) {
            int ch = in.read();
            if (ch == -1)
                break;
            // Returns the line without its terminator; a \r is dropped wherever it appears, not
            // only before \n.
            if (ch == '\n')
                return new String(buf, 0, p, "UTF-8");
            else if (ch != '\r') {
                if (p == buf.length)
                    buf = Arrays.copyOf(buf, p * 2);
                buf[p++] = (byte) ch;
            }
        }
        // At end of stream an unterminated last line is still returned; null only when nothing was
        // collected.
        if (p == 0)
            return null;
        return new String(buf, 0, p, "UTF-8");
    }

    /** Subclasses override to provide the actual shell implementation. */
    public boolean runWithTimeout(String command, int timeoutSec) {
        // The base class cannot run anything, so run() and isRooted() report failure unless a
        // subclass overrides this.
        return false;
    }

    public String readResponse(boolean lineByLine) {
        return "";
    }

    public int exitValue() {
        return 0;
    }

    public boolean isAvailable() {
        return false;
    }

    public void close() {
    }

    public boolean sendAnswer(String answer) {
        return false;
    }
}
