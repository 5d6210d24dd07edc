// Stand-in for the native archiver library: the C2JBridge archive jobs, run with the served archive libraries.
package standin.archiver;

import com.mivivex.ziparchiver.rar7z.archiver.C2JBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.function.UnaryOperator;

/**
 * Each job reports through the C2JBridge callbacks: jSetProcessText (entry name), jSetProcessPercent,
 * jAskOverwrite, jAskPassword and jReportError (codes below). It returns false on any error, on a
 * stop (cSetStatus 15, checked between entries and inside copies) and on a cancelled question.
 */
@Implements(className = "com.mivivex.ziparchiver.rar7z.archiver.C2JBridge", isInAndroidSdk = false)
public class ShadowC2JBridge {
    // jReportError codes
    static final int E_OPEN = 1, E_PASSWORD = 2, E_DATA = 3, E_FILE = 4;

    private static final AtomicIntegerArray status = new AtomicIntegerArray(C2JBridge.SLOTS);
    private static final AtomicIntegerArray running = new AtomicIntegerArray(C2JBridge.SLOTS);
    // cSetOption values by id; kept for the jobs, none of which reads one yet
    static final ConcurrentHashMap<Integer, Integer> options = new ConcurrentHashMap<>();

    /** Where the jobs report: the app's C2JBridge; the archiver executable's stand-in prints instead. */
    interface Callbacks {
        default void jSetProcessText(int slot, String text) {
            C2JBridge.jSetProcessText(slot, text);
        }

        default void jSetProcessPercent(int slot, int percent) {
            C2JBridge.jSetProcessPercent(slot, percent);
        }

        default int jAskOverwrite(int slot, String path, long size, int time, String name, long newSize, int newTime) {
            return C2JBridge.jAskOverwrite(slot, path, size, time, name, newSize, newTime);
        }

        default String jAskPassword(int slot, String archive) {
            return C2JBridge.jAskPassword(slot, archive);
        }

        default void jReportError(int slot, int code, String message) {
            C2JBridge.jReportError(slot, code, message);
        }
    }

    static Callbacks callbacks = new Callbacks() {
    };

    @Implementation
    protected static void cSetStatus(int slot, byte code) {
        status.set(slot, code);
    }

    @Implementation
    protected static void cSetOption(int id, int value) {
        options.put(id, value);
    }

    // Nothing is held between jobs; a job still running on the slot is stopped.
    @Implementation
    protected static void closeTask(int slot) {
        if (running.get(slot) > 0) status.set(slot, 15);
    }

    @Implementation
    protected static boolean cExtract(int slot, String archive, String switches, String names, String destDir, int mode) {
        Job j = new Job(slot, switches);
        List<String> picked = names(names);
        return j.run(() -> {
            Arc a = j.open(archive, picked);
            if (a == null) return;
            for (Arc.Entry e : a.entries)
                if (Arc.picked(e.name, picked)) j.total += Math.max(e.size, 0);
            File dest = new File(destDir);
            a.each((e, d) -> {
                if (!Arc.picked(e.name, picked)) return;
                j.entry(e.name);
                String rel = safe(e.name);
                if (rel.isEmpty()) return;
                File f = new File(dest, rel);
                if (e.dir) {
                    f.mkdirs();
                    return;
                }
                f = j.target(f, e);
                if (f == null) return;
                f.getParentFile().mkdirs();
                OutputStream out;
                try {
                    out = new FileOutputStream(f);
                } catch (IOException ex) {
                    j.error(E_FILE, "Cannot create file: " + f);
                    return;
                }
                try (out) {
                    d.copyTo(j.track(out));
                } catch (Stop s) {
                    f.delete();
                    throw s;
                } catch (IOException ex) {
                    j.failed(e, ex);
                }
                if (e.mtime > 0) f.setLastModified(e.mtime);
            });
        });
    }

    @Implementation
    protected static boolean cTest(int slot, String archive, String switches) {
        Job j = new Job(slot, switches);
        return j.run(() -> {
            Arc a = j.open(archive, null);
            if (a == null) return;
            for (Arc.Entry e : a.entries) j.total += Math.max(e.size, 0);
            a.each((e, d) -> {
                j.entry(e.name);
                if (e.dir) return;
                try {
                    d.copyTo(j.track(OutputStream.nullOutputStream()));
                } catch (Stop s) {
                    throw s;
                } catch (IOException ex) {
                    j.failed(e, ex);
                }
            });
        });
    }

    @Implementation
    protected static boolean cCompres(int slot, String archive, String switches, String names, String baseDir) {
        Job j = new Job(slot, switches);
        return j.run(() -> update(j, archive, n -> n, collect(j, baseDir, names, "")));
    }

    // basePath holds the folder inside the archive and, prefixed with '-', switches.
    @Implementation
    protected static boolean cAddFiles(int slot, String archive, String basePath, String names, String sourceDir) {
        Job j = new Job(slot, basePath);
        return j.run(() -> update(j, archive, n -> n, collect(j, sourceDir, names, Arc.trim(j.folder))));
    }

    @Implementation
    protected static boolean cDelFiles(int slot, String archive, String switches, String names, String workDir) {
        Job j = new Job(slot, switches);
        List<String> picked = names(names);
        return j.run(() -> update(j, archive, n -> Arc.picked(n, picked) ? null : n, new ArrayList<>()));
    }

    // Full paths inside the archive, each as a one-name list; a folder takes its contents along.
    @Implementation
    protected static boolean cRename(int slot, String archive, String switches, String oldName, String newName) {
        Job j = new Job(slot, switches);
        String from = Arc.trim(String.join("/", names(oldName))), to = Arc.trim(String.join("/", names(newName)));
        return j.run(() -> update(j, archive,
                n -> n.equals(from) ? to : n.startsWith(from + "/") ? to + n.substring(from.length()) : n, new ArrayList<>()));
    }

    /**
     * Writes the archive anew: its entries mapped through rename (null drops one), then adds, which
     * replace entries of the same name. A missing archive is created with the -t type or the one its
     * name tells (7z by default). The old file stays until the new one is complete.
     */
    private static void update(Job j, String archive, UnaryOperator<String> rename, List<Object[]> adds) throws IOException {
        File file = new File(archive);
        Arc old = null;
        if (file.exists()) {
            old = j.open(archive, null);
            if (old == null) return;
        }
        String type = old != null ? old.type : ArcWriter.typeFor(j.type, archive);
        // rar and the single-file types are not rewritten
        if (type == null || (old != null && ArcWriter.isSingle(type))
                || (ArcWriter.isSingle(type) && (adds.size() != 1 || ((File) adds.get(0)[1]).isDirectory()))) {
            j.error(E_OPEN, "Operation is not supported for this archive: " + archive);
            return;
        }
        String password = old != null && old.password != null ? old.password : j.password;
        if (password != null && !type.equals("zip") && !type.equals("7z")) {
            j.error(E_OPEN, "Encryption is not supported for " + type + ": " + archive);
            return;
        }
        Set<String> added = new HashSet<>();
        for (Object[] a : adds) {
            added.add((String) a[0]);
            if (((File) a[1]).isFile()) j.total += ((File) a[1]).length();
        }
        if (old != null)
            for (Arc.Entry e : old.entries) j.total += Math.max(e.size, 0);
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        try (ArcWriter w = new ArcWriter(tmp, type, j.level, password, old != null ? old.comment : null)) {
            if (old != null)
                old.each((e, d) -> {
                    String n = rename.apply(e.name);
                    if (n == null || n.isEmpty() || added.contains(n)) return;
                    j.entry(n);
                    w.add(n, e.dir, e.size, e.mtime, e.encrypted, e.aes, out -> d.copyTo(j.track(out)));
                });
            for (Object[] a : adds) {
                File f = (File) a[1];
                j.entry((String) a[0]);
                w.add((String) a[0], f.isDirectory(), f.length(), f.lastModified(), j.password != null, j.aes, out -> {
                    try (InputStream in = new FileInputStream(f)) {
                        Arc.copy(in, j.track(out));
                    }
                });
            }
        } catch (IOException | RuntimeException ex) {
            tmp.delete();
            throw ex;
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new Disk(new IOException("Cannot write " + archive));
        }
    }

    // Each name relative to dir, folders with their contents, as {name in the archive, file}.
    private static List<Object[]> collect(Job j, String dir, String names, String folder) {
        List<Object[]> out = new ArrayList<>();
        for (String n : names(names)) collect(j, new File(dir, n), folder.isEmpty() ? n : folder + "/" + n, out);
        return out;
    }

    private static void collect(Job j, File f, String name, List<Object[]> out) {
        if (!f.exists()) {
            j.error(E_FILE, "Cannot find file: " + f);
            return;
        }
        out.add(new Object[]{name, f});
        File[] kids = f.listFiles();
        if (kids != null)
            for (File k : kids) collect(j, k, name + "/" + k.getName(), out);
    }

    /** The items of a backslash list ("\a\b"; a bare "a" is one item), slashes trimmed. */
    static List<String> names(String list) {
        List<String> out = new ArrayList<>();
        if (list != null)
            for (String s : list.split("\\\\")) {
                s = Arc.trim(s);
                if (!s.isEmpty()) out.add(s);
            }
        return out;
    }

    // An entry name as a path below the destination: no root, "." or "..".
    private static String safe(String name) {
        List<String> parts = new ArrayList<>();
        for (String p : name.split("/"))
            if (!p.isEmpty() && !p.equals(".") && !p.equals("..")) parts.add(p);
        return String.join("/", parts);
    }

    /** A stop request or a cancelled question. */
    static final class Stop extends IOException {
    }

    /** A failure to write (or create) a file on disk. */
    static final class Disk extends IOException {
        Disk(IOException cause) {
            super(cause.getMessage(), cause);
        }
    }

    interface Body {
        void run() throws IOException;
    }

    /** One c* call: its slot, switches, progress and errors. */
    static final class Job {
        final int slot;
        String type, password, folder = "";
        int level = 5, answer;
        boolean aes, failed;
        long total, done;
        String current = "";

        /**
         * Switches: -t{zip|7z|tar|gz|gzip|bz2|bzip2|xz|tgz|tar.gz|tbz|tbz2|tar.bz2|txz|tar.xz}, -mx{0-9}
         * (-mx=N), -m0=copy / -mm=store (no compression), -mem=AES256 (zip: AES, else ZipCrypto),
         * -p{password}, -y / -aoa (replace all), -aos (skip existing), -aou (rename new ones); an
         * item without '-' is a folder (cAddFiles). Others are ignored.
         */
        Job(int slot, String switches) {
            this.slot = slot;
            for (String a : (switches == null ? "" : switches).split("\\\\")) {
                String l = a.toLowerCase();
                if (l.startsWith("-t")) type = l.substring(2);
                else if (l.startsWith("-mx")) level = number(l.substring(l.startsWith("-mx=") ? 4 : 3));
                else if (l.startsWith("-m0=") || l.startsWith("-mm=")) level = l.endsWith("=copy") || l.endsWith("=store") ? 0 : level;
                else if (l.startsWith("-mem=")) aes = l.startsWith("-mem=aes");
                else if (l.startsWith("-p")) password = a.length() > 2 ? a.substring(2) : null;
                else if (l.equals("-y") || l.equals("-aoa")) answer = 1;
                else if (l.equals("-aos")) answer = 2;
                else if (l.equals("-aou")) answer = 4;
                else if (!l.startsWith("-") && !l.isEmpty()) folder = a;
            }
        }

        private int number(String s) {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                return level;
            }
        }

        boolean run(Body body) {
            running.incrementAndGet(slot);
            try {
                body.run();
            } catch (Stop s) {
                return false;
            } catch (Disk e) {
                error(E_FILE, "Cannot write: " + current + " (" + e.getMessage() + ")");
            } catch (Arc.PasswordException e) {
                error(E_PASSWORD, "Wrong password: " + current);
            } catch (IOException | RuntimeException e) {
                error(E_DATA, "Data error: " + current + " (" + e.getMessage() + ")");
            } finally {
                running.decrementAndGet(slot);
            }
            return !failed;
        }

        /**
         * Opens the archive. A password is asked through jAskPassword when one is needed (for the
         * entries picked by names, null = all) and none was given; null when it fails (reported)
         * or the question is cancelled.
         */
        Arc open(String path, List<String> names) throws Stop {
            current = path;
            String pwd = password;
            while (true) {
                try {
                    Arc a = Arc.open(path, pwd);
                    if (a.password != null || !a.encrypted(names)) {
                        password = a.password;
                        return a;
                    }
                } catch (Arc.PasswordException e) {
                    if (!e.missing) {
                        error(E_PASSWORD, "Wrong password: " + path);
                        return null;
                    }
                } catch (IOException | RuntimeException e) {
                    error(E_OPEN, "Cannot open the file as archive: " + path);
                    return null;
                }
                try {
                    pwd = callbacks.jAskPassword(slot, path);
                } catch (RuntimeException e) {
                    pwd = null;
                }
                if (pwd == null || pwd.isEmpty()) throw new Stop();
            }
        }

        void entry(String name) throws Stop {
            check();
            current = name;
            callbacks.jSetProcessText(slot, name);
        }

        void check() throws Stop {
            if (status.get(slot) == 15) throw new Stop();
        }

        void error(int code, String message) {
            failed = true;
            callbacks.jReportError(slot, code, message);
        }

        // A damaged entry: reported, and the job goes on with the next one.
        void failed(Arc.Entry e, IOException ex) throws IOException {
            if (ex instanceof Disk) throw ex;
            if (e.encrypted) error(E_PASSWORD, "Wrong password: " + e.name);
            else error(E_DATA, "Data error: " + e.name + " (" + ex.getMessage() + ")");
        }

        /** The file to extract to: f, another name, or null to skip, as the overwrite answer says. */
        File target(File f, Arc.Entry e) throws Stop {
            if (!f.exists()) return f;
            int a = answer;
            if (a == 0) {
                try {
                    a = callbacks.jAskOverwrite(slot, f.getPath(), f.length(), (int) (f.lastModified() / 1000),
                            e.name, e.size, (int) (e.mtime / 1000));
                } catch (RuntimeException ex) {
                    a = 8;
                }
                if ((a & 8) != 0) throw new Stop();
                if ((a & 16) != 0) answer = a & 7;
            }
            if ((a & 1) != 0) return f;
            if ((a & 4) == 0) return null;
            String n = f.getName();
            int dot = n.lastIndexOf('.');
            for (int i = 1; ; i++) {
                File r = new File(f.getParentFile(), dot > 0 ? n.substring(0, dot) + "_" + i + n.substring(dot) : n + "_" + i);
                if (!r.exists()) return r;
            }
        }

        /** out, counting progress and checking for a stop; its write failures are Disk errors. */
        OutputStream track(OutputStream out) {
            return new FilterOutputStream(out) {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int o, int l) throws IOException {
                    check();
                    try {
                        out.write(b, o, l);
                    } catch (IOException e) {
                        throw e instanceof Stop || e instanceof Disk ? e : new Disk(e);
                    }
                    done += l;
                    if (total > 0) callbacks.jSetProcessPercent(slot, (int) Math.min(100, done * 100 / total));
                }
            };
        }
    }
}
