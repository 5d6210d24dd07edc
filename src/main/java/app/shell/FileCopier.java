/*
 * Builds an mv or cp command line for a Shell, runs it, and reports success from the command's
 * exit value. When isHelperAvailable() is false, it runs a plain forced mv or cp and ignores the
 * overwrite, attribute and recursion flags. Otherwise it puts commandPrefix() in front, adds
 * option letters, and hands the output to readMessages. readMessages reads output lines until the
 * stream ends and forwards "~"-prefixed text, percent, overwrite-question and error messages to
 * C2JBridge with the shell's handle. It writes overwrite answers back through sendAnswer.
 */
package app.shell;

import ui.helpers.TextUtils;

import com.mivivex.ziparchiver.rar7z.archiver.C2JBridge;

/**
 * Move or copy files using the shell.
 */
public class FileCopier extends ShellBase {

    /**
     * Returns false at once for a null path; otherwise it returns true only when the command
     * starts and exits with 0.
     */
    public static boolean moveOrCopy(Shell sh, boolean isMove, boolean overwrite, boolean preserveAttrs, boolean recursive, String srcPath, String dstPath) {
        if (srcPath == null || dstPath == null) {
            return false;
        }
        // Escape single quotes so the paths stay inside the quoted shell arguments
        srcPath = srcPath.replace("'", "'\\''");
        // Each quote becomes '\'', which closes the quoted argument, adds an escaped quote and
        // reopens it, so a'b is passed as 'a'\''b'.
        dstPath = dstPath.replace("'", "'\\''");
        // Without the helper, mv -f and cp -Rf always overwrite, and cp always copies recursively,
        // whatever the flags say.
        if (!isHelperAvailable()) {
            StringBuilder cmd = new StringBuilder();
            if (isMove) {
                cmd.append("mv -f '").append(srcPath).append("' '").append(dstPath).append("'");
            } else {
                cmd.append("cp -Rf '").append(srcPath).append("' '").append(dstPath).append("'");
            }
            if (sh.run(cmd.toString())) {
                // The output is read before exitValue is checked, and a nonzero exit gives false.
                sh.readResponse(false);
                if(sh.exitValue() != 0) return false;
            } else {
                return false;
            }
            return true;
        }
        StringBuilder cmd = new StringBuilder();
        cmd.append(commandPrefix());
        if (isMove) {
            // With the helper, overwrite false picks -i instead of -f for both mv and cp.
            cmd.append(overwrite ? " mv -f" : " mv -i");
        } else {
            cmd.append(overwrite ? " cp -Rf" : " cp -Ri");
        }
        // The recursive and preserveAttrs letters join the same option cluster, so a move with
        // overwrite, recursive and preserveAttrs gives " mv -fdp".
        if (recursive) {
            cmd.append("d");
        }
        if (preserveAttrs) {
            cmd.append("p");
        }
        cmd.append(" '").append(srcPath).append("' '").append(dstPath).append("'");
        // The && skips readMessages when run reports that the command could not be started.
        return sh.run(cmd.toString()) && readMessages(sh);
    }

    /**
     * Reads the running command's output to its end and serves its "~\t" messages (also for
     * ArchiveRunner); true when the command exited with 0.
     */
    static boolean readMessages(Shell sh) {
            // An exception thrown while handling any line ends the loop silently; the result then
            // still comes from exitValue.
            try {
                while (true) {
                    String line = sh.readResponse(true);
                    // A null from readResponse(true) marks the end of the command's output.
                    if (line == null) {
                        break;
                    } else if (line.length() > 0 && line.charAt(0) == '~') {
                        String[] parts = TextUtils.split(line, '\t');
                        if (parts.length >= 2 && parts[1] != null) {
                            // 8 stays as the action when jAskOverwrite throws, so a failed
                            // question is answered "$C".
                            int action = 8;
                            String answer;
                            switch (parts[1]) {
                                case "PT":
                                    C2JBridge.jSetProcessText(sh.handle, parts[2]);
                                    break;
                                case "PP":
                                    C2JBridge.jSetProcessPercent(sh.handle, parseInt(parts[2]));
                                    break;
                                case "AO":
                                    if (parts.length >= 7) {
                                        try {
                                            action = C2JBridge.jAskOverwrite(sh.handle, parts[6],
                                                parseLong(parts[2]), parseInt(parts[3]), parts[6],
                                                parseLong(parts[4]), parseInt(parts[5]));
                                        } catch (Exception e1) {
                                        }
                                        // The answer is "$" followed by one letter per set bit, in
                                        // the order Y, N, C, R, A: action 17 (1|16) gives "$YA",
                                        // and action 10 (2|8) gives "$NC".
                                        answer = "$";
                                        if ((action & 1) != 0) {
                                            answer = "$Y";
                                        }
                                        if ((action & 2) != 0) {
                                            answer = answer + "N";
                                        }
                                        if ((action & 8) != 0) {
                                            answer = answer + "C";
                                        }
                                        if ((action & 4) != 0) {
                                            answer = answer + "R";
                                        }
                                        if ((action & 16) != 0) {
                                            answer = answer + "A";
                                        }
                                        sh.sendAnswer(answer);
                                        break;
                                    } else {
                                        // AO lines with fewer than seven fields get no answer sent
                                        // back.
                                        break;
                                    }
                                case "ER":
                                    // ~\tER\t<code>\t<message>: an error for the slot's result
                                    if (parts.length >= 4)
                                        C2JBridge.jReportError(sh.handle, parseInt(parts[2]), parts[3]);
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e2) {
            }
            // The exit value is read once the output has ended or reading stopped on an exception.
            return sh.exitValue() == 0;
    }
}
