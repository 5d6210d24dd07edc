/*
 * Sets a file's modification time by running touch through the given shell, with su as the prefix
 * in root mode.
 */
package app.shell;

public class FileTouch extends ShellBase {
	public static boolean setModifiedTime(Shell shell, String path, long modifiedTime){
		if(path == null) return false;
		// escape single quotes so the path stays one single-quoted shell argument
		String quotedPath = path.replace("'", "'\\''");
		if(!isRootMode()){
			boolean success = false;
			// Formats the millisecond time as touch's yyyyMMddHHmm.ss stamp. Success requires both
			// a started command and exit status 0.
			if(shell.run(util.Strings.builder("touch -t ").append(android.text.format.DateFormat.format("yyyyMMddHHmm.ss", modifiedTime)).append(" '").append(quotedPath).append('\'').toString())){
				shell.readResponse(false);
				if(shell.exitValue() == 0) success = true;
			}
			return success;
		}
		else{
			// Here the time is divided by 1000 and cast to int; -c keeps touch from creating a
			// missing file.
			if(!shell.run(getSuPrefix() + " touch -c -t " + (int) (modifiedTime / 1000) + " '" + quotedPath + "'")) return false;
			shell.readResponse(false);
			return shell.exitValue() == 0;
		}
	}
}
