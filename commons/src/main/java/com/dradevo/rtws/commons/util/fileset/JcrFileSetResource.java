/*
 * Stores versioned file sets in a JCR repository as a node tree: under the root node, or under its
 * child named by rootName, each file set is a node and each version is a child of that node. Each
 * stored resource is an nt:file node whose jcr:content holds the data, while an image sits in a
 * jcr:content node directly on the file set node. Every operation locks the passed Session while
 * it reads or changes nodes, and writes end with session.save(). Resource filenames come from the
 * "rootName.jcr" patterns, so setRootName must be called before initialize().
 */
package com.dradevo.rtws.commons.util.fileset;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import javax.jcr.Binary;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.ValueFactory;

/**
 * JCR implementation of a file set resource. Each method synchronizes on the
 * session passed in.
 *
 */

public class JcrFileSetResource extends AbstractJcrFileSetResource {
    /**
     * Used as implName, so patterns are looked up under "<rootName>.jcr".
     */
    public static final String NAME = "jcr";

    public JcrFileSetResource() {
        // Set here so the base initialize() finds implName non-null and the registry lookup uses
        // the "jcr" key.
        implName = NAME;
    }


    /**
     * Idempotent: it reuses the rootName, file set and version nodes when they exist and adds only
     * what is missing, creating even the rootName node, whereas the read methods throw when that
     * node is absent.
     */
    @Override
    public void createFileSet(Session session, FileSetId fileSet, String description) throws FileSetResourceException {
        try {
            synchronized (session) {
                Node root = session.getRootNode();
                Node parent = null;
                // rootName must be set beforehand; "/" means file sets hang directly under the
                // repository root.
                if (this.rootName.equals("/")) {
                    parent = root;
                }
                else {
                    if (root.hasNode(this.rootName)) {
                        parent = root.getNode(this.rootName);
                    }
                    else {
                        parent = root.addNode(this.rootName);
                    }
                }
                Node fileSetNode = null;
                if (parent.hasNode(fileSet.getName())) {
                    fileSetNode = parent.getNode(fileSet.getName());
                }
                else {
                    fileSetNode = parent.addNode(fileSet.getName());
                }
                // A null description leaves any earlier description in place.
                if (description != null) {
                    fileSetNode.setProperty(Property.JCR_DESCRIPTION, description);
                }
                if (!fileSetNode.hasNode(fileSet.getVersion().toString())) {
                    fileSetNode.addNode(fileSet.getVersion().toString());
                }
                // The nodes added above stay pending until this save; a RepositoryException here
                // or earlier is rethrown as FileSetResourceException.
                session.save();
            }
        } catch (RepositoryException e) {
            throw new FileSetResourceException("createFileSet failed", e);
        }
    }

    /**
     * Removes one version, and removes the file set node too once no version child is left;
     * nothing is thrown when the set or the version is absent.
     */
    @Override
    public void deleteFileSet(Session session, FileSetId fileSet) throws FileSetResourceException {
        try {
            synchronized (session) {
                Node root = session.getRootNode();
                Node parent = null;
                // Unlike createFileSet, a missing rootName node is not created here; parent stays
                // null and there is nothing to delete.
                if (this.rootName.equals("/")) {
                    parent = root;
                }
                else {
                    if (root.hasNode(this.rootName)) {
                        parent = root.getNode(this.rootName);
                    }
                }
                if (parent != null && parent.hasNode(fileSet.getName())) {
                    Node fileSetNode = parent.getNode(fileSet.getName());
                    if (fileSetNode.hasNode(fileSet.getVersion().toString())) {
                        Node versionNode = fileSetNode.getNode(fileSet.getVersion().toString());
                        versionNode.remove();
                    }
                   
                    /*
                     * This next section is used to determine whether to delete the fileSetnode (if it no longer contains 
                     *   version information)
                     *   
                     */
                    boolean doesVersionNodeExist = false;
                                    	
                	//get all of the nodes for the fileSetNode and match the version pattern to each
                	//if the version pattern matches, set flag to true
					NodeIterator ni = fileSetNode.getNodes();

					// Runs after the version node was removed, so only the remaining children
					// whose name contains a VERSION_PATTERN match count; other children, such as
					// an image's jcr:content, do not keep the set alive.
					while (ni.hasNext()) {
						Node node = ni.nextNode();
						Matcher m = FileSetId.VERSION_PATTERN.matcher(node.getName());
						if(m.find()){
							doesVersionNodeExist = true;
						}
					}
					// if there are not version nodes under the fileSetNode, delete the fileSetNode.
					if(!doesVersionNodeExist){
						// Removes the whole subtree, including any stored image.
						fileSetNode.remove();
					}
                    // Saved only when the file set node exists, so a call for an unknown set
                    // changes nothing.
                    session.save();
                }
            }
        } catch (RepositoryException e) {
            throw new FileSetResourceException("deleteFileSet failed", e);
        }
    }

    /**
     * As in create/delete, "/" is the root node itself; any other rootName must name an existing
     * child of the root node.
     */
    private Node getParentNode(Session session) throws RepositoryException {
        Node root = session.getRootNode();
        if (this.rootName.equals("/")) {
            return root;
        }
        if (!root.hasNode(this.rootName)) {
            // Unchecked, so it passes through the callers' RepositoryException handlers without
            // being wrapped.
            throw new FileSetResourceException("Root path '" + this.rootName + "' does not exist");
        }
        return root.getNode(this.rootName);
    }

    private Node getFileSetNode(Node parent, String name) throws RepositoryException {
        if (!parent.hasNode(name)) {
            throw new FileSetResourceException("File set " + name + " does not exist");
        }
        return parent.getNode(name);
    }

    /**
     * Walks rootName, file set name and version string in turn, and fails with a message naming
     * the first level that is missing.
     */
    private Node getFileSetVersionNode(Session session, FileSetId fileSet) throws RepositoryException {
        Node parent = getParentNode(session);
        Node fileSetNode = getFileSetNode(parent, fileSet.getName());
        if (!fileSetNode.hasNode(fileSet.getVersion().toString())) {
            throw new FileSetResourceException("Version " + fileSet.getVersion() + " of file set " + fileSet.getName()
                    + " does not exist");
        }
        return fileSetNode.getNode(fileSet.getVersion().toString());

    }


    /**
     * Lists the file set children of the parent node, skipping names that contain a
     * VERSION_PATTERN match, keeping only names that contain filterPattern (null keeps all), and
     * sorting them.
     */
    @Override
    public List<FileSetEntry> listFileSets(Session session, String filterPattern) throws FileSetResourceException {
        ArrayList<FileSetEntry> result = new ArrayList<FileSetEntry>();
        try {
            synchronized (session) {
                Node parentNode = getParentNode(session);

                NodeIterator ni = parentNode.getNodes();
                while (ni.hasNext()) {
                    Node n = ni.nextNode();
                    String name = n.getName();
                    Matcher m = FileSetId.VERSION_PATTERN.matcher(name);
                    if (!m.find() && (filterPattern == null || name.contains(filterPattern))) {
                        FileSetEntry entry = new FileSetEntry();
                        entry.name = name;
                        try {
                            // A file set created without a description has no jcr:description
                            // property; reading it throws PathNotFoundException, which becomes a
                            // null description.
                            Property property = n.getProperty(Property.JCR_DESCRIPTION);
                            entry.description = property.getString();
                        } catch (PathNotFoundException pnfe) {
                            entry.description = null;
                        }
                        result.add(entry);
                    }
                }
                // FileSetEntry compares by name only.
                Collections.sort(result);
            }
        } catch (RepositoryException e) {
            throw new FileSetResourceException("listFileSets failed", e);
        }
        return result;
    }

    /**
     * Each child whose name contains a VERSION_PATTERN match becomes a FileSetId built from that
     * name, while other children are skipped; the list is sorted by FileSetId's own order.
     */
    @Override
    public List<FileSetId> listFileSetVersions(Session session, String fileSetName) throws FileSetResourceException {
        ArrayList<FileSetId> result = new ArrayList<FileSetId>();
        try {
            synchronized (session) {
                Node parentNode = getParentNode(session);
                Node fileSetNode = getFileSetNode(parentNode, fileSetName);

                NodeIterator ni = fileSetNode.getNodes();
                while (ni.hasNext()) {
                    Node n = ni.nextNode();
                    Matcher m = FileSetId.VERSION_PATTERN.matcher(n.getName());
                    if (m.find()) {
                        result.add(new FileSetId(fileSetName, n.getName()));
                    }
                }
                Collections.sort(result);
            }
        } catch (RepositoryException e) {
            throw new FileSetResourceException("listFileSetVersions failed", e);
        }
        return result;
    }

    /**
     * Retrieves the "extensions" for all the versions available.
     */
    
    @Override
    public List<FileSetIdWithExtension> listFileSetVersionsAndExtension(Session session, String fileSetName) throws FileSetResourceException {
        ArrayList<FileSetIdWithExtension> result = new ArrayList<FileSetIdWithExtension>();
        try {
            synchronized (session) {
                Node parentNode = getParentNode(session);
                Node fileSetNode = getFileSetNode(parentNode, fileSetName);

                NodeIterator ni = fileSetNode.getNodes();
                while (ni.hasNext()) {
                    Node n = ni.nextNode();
                    Matcher m = FileSetId.VERSION_PATTERN.matcher(n.getName());
                    if (m.find()) {
                        String version = n.getName();

                        NodeIterator fileNodes = n.getNodes();
                        while (fileNodes.hasNext()) {
                            String extension;
                            Node fileNode = fileNodes.nextNode();
                            // Only files whose names contain both the set name and the version
                            // string count, as with the "repository.jcr" pattern
                            // "@FSNAME@-@VERSION@.@PARAM0@": "foo-1.2.zip" in set "foo", version
                            // "1.2", gives extension "zip".
                            if (fileNode.getName().contains(fileSetName) && fileNode.getName().contains(version)) {
                                // With no dot, lastIndexOf returns -1 and the whole file name
                                // becomes the extension.
                                extension = fileNode.getName().substring(fileNode.getName().lastIndexOf(".") + 1);
                                result.add(new FileSetIdWithExtension(fileSetName, version, extension));
                            }
                        }
                    }
                }
                // Sorted by id, then by extension through FileSetIdWithExtension.compareTo.
                Collections.sort(result);
            }
        } catch (RepositoryException e) {
            throw new FileSetResourceException("listFileSetVersions failed", e);
        }
        return result;
    }
    
    

    /**
     * The filename is computed before locking, so an unknown resource name fails without touching
     * the repository.
     */
    @Override
    public InputStream retrieve(Session session, FileSetId fileSet, String resourceName, String ... params) throws FileSetResourceException {
        InputStream result = null;
        String filename = computeFilename(fileSet, resourceName, params);
        try {
            synchronized (session) {
                Node fileSetVersionNode = getFileSetVersionNode(session, fileSet);
                // A missing file node makes getNode throw PathNotFoundException, which is wrapped
                // like any RepositoryException.
                Node fileNode = fileSetVersionNode.getNode(filename);
                // An nt:file node keeps its bytes in the jcr:data property of its jcr:content
                // child, as store writes them.
                Node contentNode = fileNode.getNode (Property.JCR_CONTENT);
                Property prop = contentNode.getProperty(Property.JCR_DATA);
                Binary contents = prop.getBinary();
                // The caller gets the binary's stream and must close it; inputStream2String in the
                // base class reads and closes one.
                result = contents.getStream();
            }
        } catch (RepositoryException e) {
            throw new FileSetResourceException("getDescription failed", e);
        }
        return result;
    }
    
    /**
     * Reads the jcr:content that storeImage wrote directly on the file set node; the version of
     * fileSet is not used, so all versions share one image. Node names and every content property
     * are printed to standard output.
     */
    @Override
    public InputStream retrieveImage(Session session, FileSetId fileSet, String imagename) {
        InputStream result = null;
        try {
            synchronized (session) {
            	Node parent = getParentNode(session);
            	System.out.println("parent Node Name: " + parent.getName());
            	Node fileNode = getFileSetNode(parent, fileSet.getName());
            	System.out.println("file Node Name: " + fileNode.getName());
				Node contentNode = fileNode.getNode (Property.JCR_CONTENT);
				System.out.println("Content Node Name: " + contentNode.getName());
				PropertyIterator pi = contentNode.getProperties();

				while(pi.hasNext()){
					Property property = pi.nextProperty();
					System.out.println(property.getName() + " " + property.getValue());
				}
				
                Property prop = contentNode.getProperty(Property.JCR_DATA);
                Binary contents = prop.getBinary();
                result = contents.getStream();
            }
        } catch (RepositoryException e) {
            throw new FileSetResourceException("Failed to retreive image: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Store a resource in the file set.
     * @param session
     * @param fileSet
     * @param data
     * @param resourceName
     * @throws FileSetResourceException
     */

    @Override
    public void store(Session session, FileSetId fileSet, InputStream data, String resourceName, String ... params) throws FileSetResourceException {
        // Fails before any repository work when resourceName has no pattern for this rootName.
        String filename = computeFilename(fileSet, resourceName, params);
        try {
            ValueFactory valueFactory = session.getValueFactory();

            synchronized (session) {
                Node fileSetVersionNode = getFileSetVersionNode(session, fileSet);
                // Storing to an existing filename replaces that file node and its content instead
                // of adding a second one.
                if (fileSetVersionNode.hasNode(filename)) {
                    fileSetVersionNode.getNode(filename).remove();
                }
                Node fileNode = fileSetVersionNode.addNode(filename, "nt:file");
                Node contentNode = fileNode.addNode(Property.JCR_CONTENT, "nt:resource");
                // Reads the data stream into the repository; the stream is not closed here, so the
                // caller still has to close it.
                Binary contents = valueFactory.createBinary(data);
                contentNode.setProperty(Property.JCR_DATA, contents);
                // jcr:lastModified records the time of this store call.
                Calendar lastModified = Calendar.getInstance();
                lastModified.setTimeInMillis(System.currentTimeMillis());
                contentNode.setProperty(Property.JCR_LAST_MODIFIED, lastModified);
                session.save();
            }
        } catch (RepositoryException e) {
            throw new FileSetResourceException("store failed", e);
        }
    }


    /**
     * Like store, but keyed by the file set only: any earlier jcr:content on the set node is
     * removed and replaced. Unlike createFileSet, this requires the file set node to exist
     * already.
     */
    @Override
    public void storeImage(Session session, FileSetId fileSet, InputStream data, String imagename) throws FileSetResourceException {
        try {
            ValueFactory valueFactory = session.getValueFactory();

            synchronized (session) {
                Node parent = getParentNode(session);
                Node fileSetNode = getFileSetNode(parent, fileSet.getName());
                if (fileSetNode.hasNode(Property.JCR_CONTENT)) {
                    fileSetNode.getNode(Property.JCR_CONTENT).remove();
                }
                // nt:resource node that holds the image bytes and the modification time, laid out
                // as in store.
                Node contentNode = fileSetNode.addNode(Property.JCR_CONTENT, "nt:resource");
                System.out.println("Path: " + fileSetNode.getPath());
                Binary contents = valueFactory.createBinary(data);
                contentNode.setProperty(Property.JCR_DATA, contents);
                Calendar lastModified = Calendar.getInstance();
                lastModified.setTimeInMillis(System.currentTimeMillis());
                contentNode.setProperty(Property.JCR_LAST_MODIFIED, lastModified);
                session.save();
            }
        } catch (RepositoryException e) {
            throw new FileSetResourceException("storeImage failed", e);
        }
    }
}
