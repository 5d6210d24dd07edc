/*
 * Holds a location as a scheme, an optional host, a path, an in-archive fragment and an entryId,
 * and navigates that location. When the scheme is "arch" and the fragment is non-empty, append,
 * goUp and the child constructor edit the fragment and leave path on the archive file; otherwise
 * they edit path. Identity is the string form scheme:/host/path#fragment, which drives both equals
 * and compareTo and leaves entryId out. The class is Parcelable: the reading constructor and
 * writeToParcel use the same field order.
 */
package app.archive2;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import ui.helpers.TextUtils;
import ui.helpers.UiUtils;

import java.io.File;

public class ArchivePath implements Comparable<ArchivePath>, Parcelable {
    public String path;
    public String scheme;
    public String host;
    /**
     * Only appendWithName and the copy and parcel constructors set this; the other constructors
     * leave it null, and every goUp that returns true clears it.
     */
    public String entryId;
    /**
     * Used only while scheme is "arch". The value "/" is special-cased: a child of it gets just
     * the name, with no leading slash.
     */
    public String fragment;

    public ArchivePath(String path) {
        if (path.startsWith(""))
            this.scheme = "storage";
        else
            this.scheme = "file";
        this.path = path;
        this.fragment = "";
        this.host = null;
        this.entryId = null;
    }

    public ArchivePath(String scheme, String path, String fragment, String host) {
        this.scheme = scheme;
        this.path = path;
        this.fragment = fragment;
        this.host = host;
        this.entryId = null;
    }

    public ArchivePath(String scheme, String path, String fragment) {
        this.scheme = scheme;
        this.path = path;
        this.fragment = fragment;
        this.host = null;
        this.entryId = null;
    }

    public ArchivePath(String scheme, String path) {
        this.scheme = scheme;
        this.path = path;
        this.fragment = "";
        this.host = null;
        this.entryId = null;
    }

    /**
     * Inside an archive, the name joins the fragment ("/" plus "a" gives "a", "dir" plus "a" gives
     * "dir/a") and path stays on the archive file. Elsewhere, path is joined with "/" and the
     * fragment is copied unchanged. entryId stays null.
     */
    public ArchivePath(ArchivePath parent, String name) {
        this.scheme = parent.scheme;
        this.host = parent.host;
        if (!TextUtils.isEmpty(parent.fragment) && parent.isArch()) {
            this.path = parent.path;
            if ("/".equals(parent.fragment)) {
                this.fragment = "" + name;
            } else {
                this.fragment = parent.fragment + "/" + name;
            }
        } else {
            this.path = parent.path + "/" + name;
            this.fragment = parent.fragment;
        }
    }

    public ArchivePath(ArchivePath copy) {
        this.scheme = copy.scheme;
        this.host = copy.host;
        this.path = copy.path;
        this.entryId = copy.entryId;
        this.fragment = copy.fragment;
    }

    public ArchivePath(Uri uri) {
        this.scheme = uri.getScheme();
        this.host = uri.getHost();
        this.path = uri.getSchemeSpecificPart();
        this.entryId = null;
        // A missing fragment becomes "" so that later emptiness checks and concatenations see a
        // string.
        this.fragment = uri.getFragment();
        if (this.fragment == null)
            this.fragment = "";
    }

    public ArchivePath(Parcel in) {

        // The five strings are read in the order writeToParcel writes them; changing one order
        // without the other would swap the fields.
        this.scheme = in.readString();
        this.host = in.readString();
        this.path = in.readString();
        this.entryId = in.readString();
        this.fragment = in.readString();
    }

    /**
     * Joins name onto the fragment (inside an archive) or onto path, adjusting the seam by one
     * slash. "/a" plus "b" gives "/a/b", "/a/" plus "/b" gives "/a/b", and "/a/" plus "b" is
     * joined as is. An empty name changes nothing, and ".." delegates to goUp, which is the only
     * case that can return false.
     */
    public boolean append(String name) {
        if (TextUtils.isEmpty(name)) return true;
        if (name.equals("..")) {
            return this.goUp();
        }
        if (this.isArch() && !TextUtils.isEmpty(fragment)) {
            if (fragment.endsWith("/") == name.startsWith("/")) {
                if (name.charAt(0) == '/')
                    name = name.substring(1);
                else
                    fragment += "/";
            }
            fragment += name;
        } else {
            if (path.endsWith("/") == name.startsWith("/")) {
                if (name.charAt(0) == '/')
                    name = name.substring(1);
                else
                    path += "/";
            }
            this.path += name;
        }
        return true;
    }

    public boolean appendWithName(String name, String entryId) {
        // entryId is set only after a successful append, so a ".." that cannot go up leaves it
        // unchanged.
        if (this.append(name)) {
            this.entryId = entryId;
            return true;
        } else return false;
    }

    @Override
    public int compareTo(ArchivePath another) {
        return toString().compareTo(another.toString());
    }

    public boolean goUp() {
        // Inside an archive, the last fragment segment is trimmed: "dir/x" becomes "dir" and "/x"
        // becomes "/". When the fragment empties (from "x" or "/"), the scheme is moved off "arch"
        // and control falls through to trim path too, so "/sdcard/a.zip#x" goes up to "/sdcard".
        if (this.isArch() && !TextUtils.isEmpty(fragment)) {
            int pos = fragment.lastIndexOf('/');
            if (pos < 0 || fragment.equals("/"))
                fragment = "";
            else {
                fragment = fragment.substring(0, pos);
                if (fragment.length() <= 0)
                    fragment = "/";
            }
            if (fragment.length() <= 0) {
                if (scheme.equals("arch")) {
                    if (path.startsWith("")) {
                        scheme = "storage";
                    } else
                        scheme = "file";

                }
            }
            if (fragment.length() > 0) {
                entryId = null;
                return true;
            }
        }
        // On path, "/a/b" becomes "/a" and "/a" becomes "/". A path of "/" is left as is and
        // returns false, and a path without a slash becomes "" and returns false.
        int slash = path.lastIndexOf('/');
        if (slash >= 0) {
            if (path.equals("/")) {
                return false;
            }
            path = path.substring(0, slash);
            if (path.length() <= 0)
                path = "/";
        } else {
            path = "";
            return false;
        }
        entryId = null;
        return true;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ArchivePath)) return false;
        ArchivePath o = (ArchivePath) other;
        // This uses the same string form as compareTo, so entryId never affects equality.
        return (this.toString().equals(o.toString()));
    }


    public String getDisplayPath() {
        // Inside an archive with a fragment, the name comes from the fragment; otherwise it comes
        // from path. Both go through UiUtils.getFileName.
        if (isArch()) {
            if (!TextUtils.isEmpty(fragment))
                return UiUtils.getFileName(fragment);
        }


        return UiUtils.getFileName(path);
    }

    public boolean isArch() {
        return ("arch".equals(scheme));
    }

    public boolean isStorage() {
        return ("storage".equals(scheme));
    }

    /**
     * "root" counts as a file scheme here and in isLocal, so toFile and getLocalPath treat it like
     * "file".
     */
    public boolean isFile() {
        return ("file".equals(scheme) || "root".equals(scheme));
    }

    public boolean isPlugin() {
        return ("plugin".equals(scheme));
    }

    public boolean isRoot() {
        return ("root".equals(scheme));
    }

    public boolean isLocal() {
        return ("file".equals(scheme) || "root".equals(scheme) || "storage".equals(scheme));
    }

    /**
     * Checks only the path prefix, whatever the scheme.
     */
    public boolean isUri() {
        return (path != null) && path.startsWith("/uri/");
    }

    public File toFile() {
        // Any other scheme, or a file path that carries a fragment, gives null.
        if (isFile() && TextUtils.isEmpty(fragment)) {
            return new File(path);
        } else
            return null;
    }

    /**
     * Storage, file and root schemes give path; any other scheme, such as arch, gives "".
     */
    public String getLocalPath() {
        if (isStorage())
            return path;
        else if (!isFile())
            return "";
        return path;
    }


    public String getFullPath() {
        String fullPath = path;

        // Adds "/" between path and fragment unless the fragment already starts with one:
        // "/sdcard/a.zip" and "dir/x" give "/sdcard/a.zip/dir/x". Other schemes return path alone.
        if (isArch()) {
            if (!TextUtils.isEmpty(fragment))
                fullPath += ((fragment.isEmpty() || fragment.charAt(0) != '/') ? "/" + fragment : fragment);
        }

        return fullPath;

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(scheme);

        sb.append(":/");
        if (!TextUtils.isEmpty(host)) {
            sb.append(host);
            sb.append('/');
        }
        sb.append(path);

        if (!TextUtils.isEmpty(fragment)) {
            sb.append('#');
            sb.append(fragment);
        }

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.scheme);
        dest.writeString(this.host);
        dest.writeString(this.path);
        dest.writeString(this.entryId);
        dest.writeString(this.fragment);
    }


    /**
     * CREATOR is the static field that Android's Parcel uses to rebuild ArchivePath objects; it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ArchivePath> CREATOR = new Parcelable.Creator<ArchivePath>() {
        public ArchivePath createFromParcel(Parcel in) {
            return new ArchivePath(in);
        }

        public ArchivePath[] newArray(int size) {
            return new ArchivePath[size];
        }
    };
}
