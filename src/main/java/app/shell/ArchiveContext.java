package app.shell;

/** The root shell (su). */
public class ArchiveContext extends Shell {
}
