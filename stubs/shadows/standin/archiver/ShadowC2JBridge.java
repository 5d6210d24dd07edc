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
        Job job = new Job(slot, switches);
        List<String> picked = names(names);
        return job.run(() -> {
            Arc arc = job.open(archive, picked);
            if (arc == null) return;
            for (Arc.Entry entry : arc.entries)
                if (Arc.picked(entry.name, picked)) job.total += Math.max(entry.size, 0);
            File dest = new File(destDir);
            arc.each((entry, data) -> {
                if (!Arc.picked(entry.name, picked)) return;
                job.entry(entry.name);
                String rel = safe(entry.name);
                if (rel.isEmpty()) return;
                File f = new File(dest, rel);
                if (entry.dir) {
                    f.mkdirs();
                    return;
                }
                f = job.target(f, entry);
                if (f == null) return;
                f.getParentFile().mkdirs();
                OutputStream out;
                try {
                    out = new FileOutputStream(f);
                } catch (IOException ex) {
                    job.error(E_FILE, "Cannot create file: " + f);
                    return;
                }
                try (out) {
                    data.copyTo(job.track(out));
                } catch (Stop s) {
                    f.delete();
                    throw s;
                } catch (IOException ex) {
                    job.failed(entry, ex);
                }
                if (entry.mtime > 0) f.setLastModified(entry.mtime);
            });
        });
    }

    @Implementation
    protected static boolean cTest(int slot, String archive, String switches) {
        Job job = new Job(slot, switches);
        return job.run(() -> {
            Arc arc = job.open(archive, null);
            if (arc == null) return;
            for (Arc.Entry entry : arc.entries) job.total += Math.max(entry.size, 0);
            arc.each((entry, data) -> {
                job.entry(entry.name);
                if (entry.dir) return;
                try {
                    data.copyTo(job.track(OutputStream.nullOutputStream()));
                } catch (Stop s) {
                    throw s;
                } catch (IOException ex) {
                    job.failed(entry, ex);
                }
            });
        });
    }

    @Implementation
    protected static boolean cCompres(int slot, String archive, String switches, String names, String baseDir) {
        Job job = new Job(slot, switches);
        return job.run(() -> update(job, archive, name -> name, collect(job, baseDir, names, "")));
    }

    // basePath holds the folder inside the archive and, prefixed with '-', switches.
    @Implementation
    protected static boolean cAddFiles(int slot, String archive, String basePath, String names, String sourceDir) {
        Job job = new Job(slot, basePath);
        return job.run(() -> update(job, archive, name -> name, collect(job, sourceDir, names, Arc.trim(job.folder))));
    }

    @Implementation
    protected static boolean cDelFiles(int slot, String archive, String switches, String names, String workDir) {
        Job job = new Job(slot, switches);
        List<String> picked = names(names);
        return job.run(() -> update(job, archive, name -> Arc.picked(name, picked) ? null : name, new ArrayList<>()));
    }

    // Full paths inside the archive, each as a one-name list; a folder takes its contents along.
    @Implementation
    protected static boolean cRename(int slot, String archive, String switches, String oldName, String newName) {
        Job job = new Job(slot, switches);
        String from = Arc.trim(String.join("/", names(oldName))), to = Arc.trim(String.join("/", names(newName)));
        return job.run(() -> update(job, archive,
                name -> name.equals(from) ? to : name.startsWith(from + "/") ? to + name.substring(from.length()) : name, new ArrayList<>()));
    }

    /**
     * Writes the archive anew: its entries mapped through rename (null drops one), then adds, which
     * replace entries of the same name. A missing archive is created with the -t type or the one its
     * name tells (7z by default). The old file stays until the new one is complete.
     */
    private static void update(Job job, String archive, UnaryOperator<String> rename, List<Object[]> adds) throws IOException {
        File file = new File(archive);
        Arc old = null;
        if (file.exists()) {
            old = job.open(archive, null);
            if (old == null) return;
        }
        String type = old != null ? old.type : ArcWriter.typeFor(job.type, archive);
        // rar and the single-file types are not rewritten
        if (type == null || (old != null && ArcWriter.isSingle(type))
                || (ArcWriter.isSingle(type) && (adds.size() != 1 || ((File) adds.get(0)[1]).isDirectory()))) {
            job.error(E_OPEN, "Operation is not supported for this archive: " + archive);
            return;
        }
        String password = old != null && old.password != null ? old.password : job.password;
        if (password != null && !type.equals("zip") && !type.equals("7z")) {
            job.error(E_OPEN, "Encryption is not supported for " + type + ": " + archive);
            return;
        }
        Set<String> added = new HashSet<>();
        for (Object[] add : adds) {
            added.add((String) add[0]);
            if (((File) add[1]).isFile()) job.total += ((File) add[1]).length();
        }
        if (old != null)
            for (Arc.Entry entry : old.entries) job.total += Math.max(entry.size, 0);
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        try (ArcWriter writer = new ArcWriter(tmp, type, job.level, password, old != null ? old.comment : null)) {
            if (old != null)
                old.each((entry, data) -> {
                    String name = rename.apply(entry.name);
                    if (name == null || name.isEmpty() || added.contains(name)) return;
                    job.entry(name);
                    writer.add(name, entry.dir, entry.size, entry.mtime, entry.encrypted, entry.aes, out -> data.copyTo(job.track(out)));
                });
            for (Object[] add : adds) {
                File f = (File) add[1];
                job.entry((String) add[0]);
                writer.add((String) add[0], f.isDirectory(), f.length(), f.lastModified(), job.password != null, job.aes, out -> {
                    try (InputStream in = new FileInputStream(f)) {
                        Arc.copy(in, job.track(out));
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
    private static List<Object[]> collect(Job job, String dir, String names, String folder) {
        List<Object[]> out = new ArrayList<>();
        for (String name : names(names)) collect(job, new File(dir, name), folder.isEmpty() ? name : folder + "/" + name, out);
        return out;
    }

    private static void collect(Job job, File f, String name, List<Object[]> out) {
        if (!f.exists()) {
            job.error(E_FILE, "Cannot find file: " + f);
            return;
        }
        out.add(new Object[]{name, f});
        File[] kids = f.listFiles();
        if (kids != null)
            for (File kid : kids) collect(job, kid, name + "/" + kid.getName(), out);
    }

    /** The items of a backslash list ("\a\b"; a bare "a" is one item), slashes trimmed. */
    static List<String> names(String list) {
        List<String> out = new ArrayList<>();
        if (list != null)
            for (String item : list.split("\\\\")) {
                item = Arc.trim(item);
                if (!item.isEmpty()) out.add(item);
            }
        return out;
    }

    // An entry name as a path below the destination: no root, "." or "..".
    private static String safe(String name) {
        List<String> parts = new ArrayList<>();
        for (String part : name.split("/"))
            if (!part.isEmpty() && !part.equals(".") && !part.equals("..")) parts.add(part);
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
            for (String word : (switches == null ? "" : switches).split("\\\\")) {
                String lower = word.toLowerCase();
                if (lower.startsWith("-t")) type = lower.substring(2);
                else if (lower.startsWith("-mx")) level = number(lower.substring(lower.startsWith("-mx=") ? 4 : 3));
                else if (lower.startsWith("-m0=") || lower.startsWith("-mm=")) level = lower.endsWith("=copy") || lower.endsWith("=store") ? 0 : level;
                else if (lower.startsWith("-mem=")) aes = lower.startsWith("-mem=aes");
                else if (lower.startsWith("-p")) password = word.length() > 2 ? word.substring(2) : null;
                else if (lower.equals("-y") || lower.equals("-aoa")) answer = 1;
                else if (lower.equals("-aos")) answer = 2;
                else if (lower.equals("-aou")) answer = 4;
                else if (!lower.startsWith("-") && !lower.isEmpty()) folder = word;
            }
        }

        private int number(String text) {
            try {
                return Integer.parseInt(text);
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
                    Arc arc = Arc.open(path, pwd);
                    if (arc.password != null || !arc.encrypted(names)) {
                        password = arc.password;
                        return arc;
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
        void failed(Arc.Entry entry, IOException ex) throws IOException {
            if (ex instanceof Disk) throw ex;
            if (entry.encrypted) error(E_PASSWORD, "Wrong password: " + entry.name);
            else error(E_DATA, "Data error: " + entry.name + " (" + ex.getMessage() + ")");
        }

        /** The file to extract to: f, another name, or null to skip, as the overwrite answer says. */
        File target(File f, Arc.Entry entry) throws Stop {
            if (!f.exists()) return f;
            int reply = answer;
            if (reply == 0) {
                try {
                    reply = callbacks.jAskOverwrite(slot, f.getPath(), f.length(), (int) (f.lastModified() / 1000),
                            entry.name, entry.size, (int) (entry.mtime / 1000));
                } catch (RuntimeException ex) {
                    reply = 8;
                }
                if ((reply & 8) != 0) throw new Stop();
                if ((reply & 16) != 0) answer = reply & 7;
            }
            if ((reply & 1) != 0) return f;
            if ((reply & 4) == 0) return null;
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            for (int i = 1; ; i++) {
                File renamed = new File(f.getParentFile(), dot > 0 ? name.substring(0, dot) + "_" + i + name.substring(dot) : name + "_" + i);
                if (!renamed.exists()) return renamed;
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
                public void write(byte[] b, int offset, int length) throws IOException {
                    check();
                    try {
                        out.write(b, offset, length);
                    } catch (IOException e) {
                        throw e instanceof Stop || e instanceof Disk ? e : new Disk(e);
                    }
                    done += length;
                    if (total > 0) callbacks.jSetProcessPercent(slot, (int) Math.min(100, done * 100 / total));
                }
            };
        }
    }
}
