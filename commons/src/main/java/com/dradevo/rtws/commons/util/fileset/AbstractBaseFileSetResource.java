package com.dradevo.rtws.commons.util.fileset;

import com.dradevo.rtws.commons.exception.InitializationException;
import com.dradevo.rtws.commons.util.Initializable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

/**
 * Base for file set stores: resolves a resource name to a filename through patterns looked up by
 * rootName and implName in FilePatternRegistry.
 */
public abstract class AbstractBaseFileSetResource implements Initializable {

    protected HashMap<String, String> patterns;
    protected String rootName = null;
    protected String implName = null;

    public class FileSetEntry implements Comparable<FileSetEntry> {
        public String name;
        public String description;

        @Override
        public int compareTo(FileSetEntry o) {
            return this.name.compareTo(o.name);
        }
    }

    @Override
    public void initialize() throws InitializationException  {
        // Subclasses set implName in their constructor; without it the registry key cannot be
        // built.
        if (implName == null) {
            throw new InitializationException("implName is null - should be set by the implementing subclass");
        }
        // Null when no pattern set is registered for "rootName.implName"; computeFilename then
        // refuses every resource name.
        patterns = FilePatternRegistry.get().getPatterns(rootName, implName);
    }

    @Override
    public void dispose() {
    }

    /**
     * Sets the root name. This is usually the path but could be a
     * directory name or data source name, depending on the implementation.
     * @param rootName
     */
    public void setRootName(String rootName) {
        this.rootName = rootName;
    }

    /**
     * Gets the root name set with setRootName()
     * @return
     */
    public String getRootName() {
        return this.rootName;
    }

    protected String computeFilename(FileSetId fileSet, String resourceName, String... params) {
        String result = (patterns == null) ? null : patterns.get(resourceName);

        if (result != null && result.contains("@")) {
            result = result.replace("@FSNAME@", fileSet.getName());
            result = result.replace("@VERSION@", fileSet.getVersion().toString());

            for (int i = 0; i < params.length; i++) {
                String paramSpec = "@PARAM" + i + "@";
                result = result.replace(paramSpec, params[i]);
            }
        }
        // An unknown resource name fails here rather than returning null to the caller.
        if (result == null) {
            throw new FileSetResourceException("Resource name '" + resourceName + "' has no filename patterns defined");            
        }

        return result;
    }
    
    /**
     * Reads an input stream into a string and closes the stream.
     * @param in
     * @return String
     * @throws IOException
     */
    
    public String inputStream2String(InputStream in) throws IOException {
        int INPUT_BUFFER_SIZE = 4096;

        StringBuffer out = new StringBuffer();
        char[] b = new char[INPUT_BUFFER_SIZE];
        int n;
        try {
            // Decodes with the platform default charset; the reader keeps a character whose bytes
            // straddle two chunks whole.
            Reader reader = new InputStreamReader(in);
            while ((n = reader.read(b)) != -1) {
                out.append(b, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString();
    }
}
