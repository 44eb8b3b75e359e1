/*
 * Mirrors the plain file set contract for a JCR repository, with each operation taking the Session
 * to work in, so one resource object can serve many sessions. It adds
 * listFileSetVersionsAndExtension, which pairs each version with the extension of the files stored
 * under it.
 */
package com.dradevo.rtws.commons.util.fileset;

import java.io.InputStream;
import java.util.List;

import javax.jcr.Session;

public abstract class AbstractJcrFileSetResource extends AbstractBaseFileSetResource {
    public abstract void createFileSet(Session session, FileSetId fileSet, String description)
            throws FileSetResourceException;
    public abstract void deleteFileSet(Session session, FileSetId fileSet)
            throws FileSetResourceException;
    public abstract void store(Session session, FileSetId fileSet, InputStream data, String resourceName, String... params)
            throws FileSetResourceException;
    public abstract void storeImage(Session session, FileSetId fileSet, InputStream data, String imagename)
            throws FileSetResourceException;
    public abstract InputStream retrieve(Session session, FileSetId fileSet, String resourceName, String... params)
                throws FileSetResourceException;
    public abstract InputStream retrieveImage(Session session, FileSetId fileSet, String imagename);
    public abstract List<FileSetEntry> listFileSets(Session session, String filterPattern)
            throws FileSetResourceException;
    public abstract List<FileSetId> listFileSetVersions(Session session, String fileSetName)
            throws FileSetResourceException;
    public abstract List<FileSetIdWithExtension> listFileSetVersionsAndExtension(Session session, String fileSetName)
            throws FileSetResourceException;
}
