/*
 * Checks that ContentDownloader waits for a repository object that is not there yet. The
 * repository URL in RtwsConfig points at a temporary folder, and a download.xml asks for models
 * version 1.2 as a zip into a target folder. A publisher thread moves the finished object into
 * place after half a second. The download, called with 100, must return only after the file
 * reached the target and the publisher has finished.
 */
package com.dradevo.rtws.commons.repository.tools;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradevo.rtws.commons.config.RtwsConfig;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContentDownloaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void retriesUntilTheObjectIsThere() throws Exception {
		File repository = tmp.newFolder("repository");
		File target = new File(tmp.getRoot(), "target");
		RtwsConfig.getInstance().setString("repository.url", repository.toURI().toString());
		File config = tmp.newFile("download.xml");
		FileUtils.write(config, "<download><object name=\"models\" version=\"1.2\" extension=\"zip\" directory=\"" + target
				+ "\"/></download>", UTF_8);

		// The object is put into the repository, whole, only after a while.
		Thread publisher = new Thread(() -> {
			try {
				Thread.sleep(500);
				File ready = new File(repository, "ready");
				FileUtils.write(new File(ready, "models-1.2.zip"), "content", UTF_8);
				new File(repository, "models").mkdir();
				// The file is written under ready and the whole folder then moved to models/1.2,
				// so the object never appears half-written to a retry.
				Files.move(ready.toPath(), new File(repository, "models/1.2").toPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		publisher.start();
		// The call blocks until the object is found, so the publisher has to be done by the time
		// it returns.
		new ContentDownloader().downloadRepositoryFiles(config.getPath(), 100);
		assertFalse(publisher.isAlive());
		assertTrue(new File(target, "models-1.2.zip").exists());
		// The completion file written by the download is deleted so later runs start without it.
		new File(ContentDownloader.COMPLETION_FILE_PATH).delete();
	}
}
