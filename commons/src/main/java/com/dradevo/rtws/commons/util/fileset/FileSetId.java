package com.dradevo.rtws.commons.util.fileset;

import java.util.regex.Pattern;

/**
 * Identifies one version of a file set: its name plus a "major.minor" version. Ids sort by name,
 * then by version number; toString gives "name-major.minor".
 */
public class FileSetId implements Comparable<FileSetId> {
    /**
     * Matches the names of version nodes, e.g. "1.0" or "2.13".
     */
    public static final Pattern VERSION_PATTERN = Pattern.compile("^\\d+\\.\\d+$");

    private final String name;
    private final Version version;

    /**
     * @param version "major.minor"
     */
    public FileSetId(String name, String version) {
        this.name = name;
        this.version = new Version(version);
    }

    public FileSetId(String name, int major, int minor) {
        this.name = name;
        this.version = new Version(major, minor);
    }

    public String getName() {
        return name;
    }

    public Version getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // For example, "models-1.0".
        return name + "-" + version;
    }

    @Override
    public int compareTo(FileSetId o) {
        int result = name.compareTo(o.name);
        if (result == 0) {
            result = version.compareTo(o.version);
        }
        return result;
    }

    /**
     * A version with major and minor numbers, ordered numerically; toString gives "major.minor".
     */
    public static class Version implements Comparable<Version> {
        private final int major;
        private final int minor;

        public Version(int major, int minor) {
            this.major = major;
            this.minor = minor;
        }

        /**
         * @param s "major.minor"
         */
        public Version(String s) {
            // Needs exactly one dot. Without one, substring throws; "2.13.1" fails parsing the
            // minor part "13.1".
            int dot = s.indexOf('.');
            this.major = Integer.parseInt(s.substring(0, dot));
            // Leading zeros are lost: "1.05" prints as "1.5".
            this.minor = Integer.parseInt(s.substring(dot + 1));
        }

        @Override
        public String toString() {
            return major + "." + minor;
        }

        @Override
        public int compareTo(Version o) {
            // Numeric order puts "1.9" before "1.10", unlike string order.
            int result = Integer.compare(major, o.major);
            if (result == 0) {
                result = Integer.compare(minor, o.minor);
            }
            return result;
        }
    }
}
