package app.shell;

/**
 * The root shell (su), found on the PATH as Shell.isRooted() finds it; unavailable where su -v
 * does not succeed.
 */
public class ArchiveContext extends ArchiveHandleImpl {

    public ArchiveContext() {
        super(isRooted() ? "su" : null);
    }
}
