package app.shell;

import app.settings.Settings;

import com.mivivex.ziparchiver.rar7z.ZApp;

import java.io.File;

/**
 * What the shell commands share: the app's own helper executable and lenient number parsing.
 */
public class ShellBase {

    /**
     * The helper executable, put before ls, cp, mv, rm and touch. It ships as a library so that
     * it is installed executable. Its ls prints tab-separated fields (mode, owner, group, size,
     * mtime in seconds, name[, link type and target]); its cp and mv print "~\t" messages.
     */
    public static String commandPrefix() {
        return ZApp.applicationContext.getApplicationInfo().nativeLibraryDir + "/libzahelper.so";
    }

    public static boolean isHelperAvailable() {
        return new File(commandPrefix()).canExecute();
    }

    public static boolean hasCommandPrefix() {
        return isHelperAvailable();
    }

    /** Root shells are in use and the helper serves them. */
    public static boolean isRootMode() {
        return Settings.rootAccess && Shell.isRooted() && isHelperAvailable();
    }

    /** Prefix of the commands run as root: the helper, whose touch -t takes epoch seconds. */
    public static String getSuPrefix() {
        return commandPrefix();
    }

    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
