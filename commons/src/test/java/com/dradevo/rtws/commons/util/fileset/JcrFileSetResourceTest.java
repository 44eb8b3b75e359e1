/*
 * Tests a file-set store kept in a Jackrabbit TransientRepository under a JUnit temporary folder.
 * Each test logs in, sets a root name, initializes a JcrFileSetResource and then runs create,
 * store, retrieve, list and delete calls through the same session. tearDown logs that session out,
 * so every test must call login first.
 */
package com.dradevo.rtws.commons.util.fileset;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import org.apache.commons.io.IOUtils;
import org.apache.jackrabbit.core.TransientRepository;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JcrFileSetResourceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Session session;

	@After
	public void tearDown() {
		session.logout();
	}

	private void login() throws Exception {
		// Derby's error log goes into the temporary folder. The property is set before the
		// repository starts, so the log is not written to the working directory.
		System.setProperty("derby.stream.error.file", folder.newFile("derby.log").getPath());
		// The repository lives in the temporary folder, so each test starts from an empty
		// repository.
		session = new TransientRepository(folder.getRoot()).login(new SimpleCredentials("admin", "admin".toCharArray()));
	}

	@Test
	public void fileSetsAreCreatedStoredListedAndDeleted() throws Exception {
		login();
		JcrFileSetResource resource = new JcrFileSetResource();
		resource.setRootName("repository");
		resource.initialize();

		FileSetId v1 = new FileSetId("model", "1.10");
		resource.createFileSet(session, v1, "the model");
		// This version is built from its major and minor numbers and has no description; later
		// listings show it as model-1.2.
		resource.createFileSet(session, new FileSetId("model", 1, 2), null);
		// The same file set holds one file for each extension; the txt file stored next sits
		// beside this zip.
		resource.store(session, v1, new ByteArrayInputStream("content".getBytes()), "content", "zip");
		// characters of two bytes, one of them across the 4096-byte read chunks
		String notes = "n" + "\u00e9".repeat(3000);
		resource.store(session, v1, new ByteArrayInputStream(notes.getBytes()), "content", "txt");
		assertEquals("content", IOUtils.toString(resource.retrieve(session, v1, "content", "zip"), "UTF-8"));
		// The text is only equal if a two-byte character split between reads is joined again.
		assertEquals(notes, resource.inputStream2String(resource.retrieve(session, v1, "content", "txt")));
		// a second image replaces the first
		resource.storeImage(session, v1, new ByteArrayInputStream("old".getBytes()), "logo.png");
		resource.storeImage(session, v1, new ByteArrayInputStream("new".getBytes()), "logo.png");
		assertEquals("new", IOUtils.toString(resource.retrieveImage(session, v1, "logo.png"), "UTF-8"));

		// A null filter lists all file sets. The two versions of "model" come back as one entry
		// that carries the description given to 1.10.
		List<AbstractBaseFileSetResource.FileSetEntry> sets = resource.listFileSets(session, null);
		assertEquals(1, sets.size());
		assertEquals("the model", sets.get(0).description);
		// versions sort by number
		assertEquals("[model-1.2, model-1.10]", resource.listFileSetVersions(session, "model").toString());
		// one version's files sort by extension
		assertEquals("[model-1.10.txt, model-1.10.zip]", resource.listFileSetVersionsAndExtension(session, "model").toString());
		// Retrieving a name that was never stored must throw a FileSetResourceException whose
		// message names it.
		try {
			resource.retrieve(session, v1, "unknown");
			fail();
		} catch (FileSetResourceException e) {
			assertTrue(e.getMessage().contains("unknown"));
		}

		// Deleting one version leaves the other listed; after both are deleted no file set
		// remains.
		resource.deleteFileSet(session, v1);
		assertEquals("[model-1.2]", resource.listFileSetVersions(session, "model").toString());
		resource.deleteFileSet(session, new FileSetId("model", "1.2"));
		assertTrue(resource.listFileSets(session, null).isEmpty());
	}

	@Test
	public void rootSlashKeepsFileSetsInTheRepositoryRoot() throws Exception {
		login();
		JcrFileSetResource resource = new JcrFileSetResource();
		// With "/" as the root name, file sets are still created and listed, here with the name
		// filter "model".
		resource.setRootName("/");
		resource.initialize();
		resource.createFileSet(session, new FileSetId("model", "1.0"), "the model");
		assertEquals("the model", resource.listFileSets(session, "model").get(0).description);
		assertEquals("[model-1.0]", resource.listFileSetVersions(session, "model").toString());
	}
}
