/*
 * A file set id that also carries the extension of a stored file, as built by
 * listFileSetVersionsAndExtension from JCR file names. It orders by the base id first, then by
 * extension, so ids of one version sort by extension. A nested Version type parses "major.minor"
 * strings and orders them numerically.
 */
package com.dradevo.rtws.commons.util.fileset;

public class FileSetIdWithExtension extends FileSetId {
    private String extension;
    
    public FileSetIdWithExtension(String name, String version, String extension) {
        super(name, version);
        this.extension = extension;
    }

    public FileSetIdWithExtension(String name, int major, int minor, String extension) {
        super(name, major, minor);
        this.extension = extension;
    }

    public String getExtension() {
        return this.extension;
    }

    @Override
    public String toString() {
        // Appends a dot and the extension to the base id's text.
        return super.toString() + "." + extension;
    }

    /**
     * Two-way comparison counting extension.
     * 
     * @param o other object
     */

    public int compareTo(FileSetId o) {
        int result = super.compareTo(o);
        if (result == 0) {
            // Reached only on a tie in the base comparison; o is cast here, so it must be a
            // FileSetIdWithExtension.
            result = this.extension.compareTo(((FileSetIdWithExtension) o).extension);
        }
        return result;
    }

    /**
     * Inner class representing a version with major and minor numbers.
     *
     */
    
    public class Version implements Comparable<Version> {
        private int major;
        private int minor;
        private String versionString;

        public Version(int major, int minor) {
            this.major = major;
            this.minor = minor;
            versionString = major + "." + minor;
        }

        public Version(String s) {
            // Needs at least two dot-separated integers: "2.10" gives major 2 and minor 10, and
            // the given string is kept for toString.
            String[] parts = s.split("\\.");
            this.major = Integer.parseInt(parts[0]);
            this.minor = Integer.parseInt(parts[1]);
            versionString = s;
        }

        public String toString() {
            return versionString;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        @Override
        public int compareTo(Version o) {
            // Numeric rather than text order, so 2.10 sorts after 2.9.
            int result = Integer.signum(this.major - o.major);
            if (result == 0) {
                result = Integer.signum(this.minor - o.minor);
            }
            return result;
        }
    }
}
