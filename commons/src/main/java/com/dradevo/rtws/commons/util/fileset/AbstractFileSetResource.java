/*
 * Declares the file set operations that a store outside JCR provides: create and delete a named,
 * versioned file set, store and retrieve resources and images in it, and list sets and their
 * versions. Resource names become filenames through the patterns that the base class loads in
 * initialize().
 */
package com.dradevo.rtws.commons.util.fileset;

import java.io.InputStream;
import java.util.List;

public abstract class AbstractFileSetResource extends AbstractBaseFileSetResource {
    public abstract void createFileSet(FileSetId fileSet, String description)
            throws FileSetResourceException;
    public abstract void deleteFileSet(FileSetId fileSet)
            throws FileSetResourceException;
    public abstract void store(FileSetId fileSet, InputStream data, String resourceName, String... params)
            throws FileSetResourceException;
    public abstract void storeImage(FileSetId fileSet, InputStream data, String imagename)
            throws FileSetResourceException;
    public abstract InputStream retrieve(FileSetId fileSet, String resourceName, String... params)
                throws FileSetResourceException;
    /**
     * Unlike its neighbours this declares no exception, though FileSetResourceException is
     * unchecked, so it can still be thrown.
     */
    public abstract InputStream retrieveImage(FileSetId fileSet, String imagename);
    public abstract List<FileSetEntry> listFileSets(String filterPattern)
            throws FileSetResourceException;
    public abstract List<FileSetId> listFileSetVersions(String fileSetName)
            throws FileSetResourceException;
}
