package app.shell;

/** The plain shell (sh). */
public class ArchiveHandleImpl extends Shell {
}
