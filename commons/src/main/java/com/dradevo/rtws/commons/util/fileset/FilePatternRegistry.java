/*
 * Holds one process-wide table that maps a key "rootName.implName" to a map from resource name to
 * filename pattern. Patterns use @FSNAME@, @VERSION@ and @PARAMn@ slots that the base file set
 * resource fills in. The table is filled once in the static block and read through get().
 */
package com.dradevo.rtws.commons.util.fileset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class FilePatternRegistry {
    private HashMap<String, HashMap<String, String>> registry = new HashMap<String, HashMap<String, String>>();

    /**
     * Default constructor.
     */

    protected FilePatternRegistry() {
    }

    /**
     * Returns null when nothing is registered; rootName "models" with implName "jcr" looks up
     * "models.jcr".
     */
    public HashMap<String, String> getPatterns(String rootName, String implName) {
        return registry.get(rootName + "." + implName);
    }

    /**
     * Arguments alternate key and value; an odd count makes strings[i + 1] read past the end and
     * throw.
     */
    public HashMap<String, String> makePatterns(String ... strings) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < strings.length; i += 2) {
            map.put(strings[i], strings[i + 1]);
        }
        return map;
    }

    public List<String> fileRegexPatterns(HashMap<String, String> patterns) {
        ArrayList<String> result = new ArrayList<String>();

        Collection<String> filenamePatterns = patterns.values();

        for (String filenamePattern : filenamePatterns) {
            String[] parts = filenamePattern.split("@");
            String regex = "";
            // Split parts alternate literal text and slot names, so even indices are kept and odd
            // ones become ".*": "canonical_@FSNAME@_v@VERSION@.json" gives
            // "canonical_.*_v.*.json".
            for (int i = 0; i < parts.length; i++) {
                if (i % 2 == 0) {
                    regex += parts[i];
                }
                else {
                    regex += ".*";
                }
            }
            result.add(regex);
        }

        return result;
    }

    static FilePatternRegistry instance = null;

    static {
        instance = new FilePatternRegistry();

        instance.registry.put("models.config", instance.makePatterns(
                "canonical", "canonical_@FSNAME@_v@VERSION@.json",
                "enriched", "enriched_@FSNAME@_v@VERSION@.json",
                "xlate", "xlate_@PARAM0@_to_@FSNAME@_v@VERSION@.json"
        ));

        instance.registry.put("models.jcr", instance.makePatterns(
                "canonical", "canonical.json",
                "enriched", "enriched.json",
                "xlate", "xlate_@PARAM0@.json"
        ));

       instance.registry.put("repository.jcr", instance.makePatterns(
               "content", "@FSNAME@-@VERSION@.@PARAM0@"
       ));
    }



    public static FilePatternRegistry get() {
        return instance;
    }
}
