package app.task2;

/**
 * Options of the archive tasks. The tasks read them while they run and TaskStateManager hands
 * pathListMode and skipRepackage to the archiver library when a task starts.
 */
public class ExtractOptions {
    // Extraction goes through the process-wide root shell (C2JBridge.sharedContext).
    public static boolean useShell;
    // Shell extraction keeps owners and permissions.
    public static boolean preserveAttributes;
    // Copy and move ask before they replace a file; otherwise they replace every one.
    public static boolean askOnOverwrite = true;
    // Copy and move may use the process-wide root shell.
    public static boolean sharedShellEnabled;
    // Library option 1.
    public static int pathListMode;
    // Library option 4.
    public static boolean skipRepackage;
}
