// Stand-in for the app's archiver executable (nativeLibraryDir/libza7z.so, run by stubs/bin/libza7z.so): 7-Zip's commands, done by the native library's stand-in.
package standin.archiver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Takes `a|x|xp|t|d|rn ARCHIVE [switches] [-oDIR] -- [names]` in the folder the shell is in (what
 * a adds is relative to it; a word of a's without '-' is the folder inside the archive). Reports
 * in "~\t" lines: PT name, PP percent, ER code message, and AO sizes and times, whose answer ("$"
 * and the letters Y N C R A) it reads from stdin, where "$C" stops the work. A password comes only
 * with -p. Exits with 0 when done, 2 on an error.
 */
public final class ArchiverCommand {

    public static void main(String[] args) throws Exception {
        LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
        Thread stdin = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; answers.add(line))
                    if (line.equals("$C"))
                        ShadowC2JBridge.cSetStatus(0, (byte) 15);
            } catch (Exception ignored) {
            }
        });
        stdin.setDaemon(true);
        stdin.start();
        ShadowC2JBridge.callbacks = new ShadowC2JBridge.Callbacks() {
            @Override
            public void jSetProcessText(int slot, String text) {
                System.out.println("~\tPT\t" + text);
            }

            @Override
            public void jSetProcessPercent(int slot, int percent) {
                System.out.println("~\tPP\t" + percent);
            }

            @Override
            public int jAskOverwrite(int slot, String path, long size, int time, String name, long newSize, int newTime) {
                System.out.println("~\tAO\t" + size + "\t" + time + "\t" + newSize + "\t" + newTime + "\t" + path);
                String answer;
                try {
                    answer = answers.take();
                } catch (InterruptedException e) {
                    return 8;
                }
                int bits = 0;
                for (char c : answer.toCharArray())
                    bits |= c == 'Y' ? 1 : c == 'N' ? 2 : c == 'R' ? 4 : c == 'C' ? 8 : c == 'A' ? 16 : 0;
                return bits;
            }

            @Override
            public String jAskPassword(int slot, String archive) {
                return null;
            }

            @Override
            public void jReportError(int slot, int code, String message) {
                System.out.println("~\tER\t" + code + "\t" + message);
            }
        };

        String archive = args[1], out = System.getProperty("user.dir");
        StringBuilder switches = new StringBuilder(), names = new StringBuilder();
        boolean listed = false;
        for (int i = 2; i < args.length; i++) {
            if (listed)
                names.append('\\').append(args[i]);
            else if (args[i].equals("--"))
                listed = true;
            else if (args[i].startsWith("-o"))
                out = args[i].substring(2);
            else
                switches.append('\\').append(args[i]);
        }
        String sw = switches.toString(), list = names.toString();
        boolean ok = false;
        switch (args[0]) {
            case "x":
            case "xp":
                ok = ShadowC2JBridge.cExtract(0, archive, sw, list, out, 0);
                break;
            case "t":
                ok = ShadowC2JBridge.cTest(0, archive, sw);
                break;
            case "a":
                ok = ShadowC2JBridge.cAddFiles(0, archive, sw, list, out);
                break;
            case "d":
                ok = ShadowC2JBridge.cDelFiles(0, archive, sw, list, out);
                break;
            case "rn":
                // old and new name in pairs
                String[] pairs = list.substring(Math.min(1, list.length())).split("\\\\");
                ok = pairs.length % 2 == 0;
                for (int i = 0; ok && i < pairs.length; i += 2)
                    ok = ShadowC2JBridge.cRename(0, archive, sw, pairs[i], pairs[i + 1]);
                break;
        }
        System.out.flush();
        System.exit(ok ? 0 : 2);
    }
}
