package com.dradevo.rtws.transport.Services.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryWatcherTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void handsOverFileOnlyAfterItStaysUnchanged() throws Exception {
		File dir = folder.newFolder();
		// A 100 ms scan interval makes each write reach fileMap quickly. The fixed 2000 ms quiet
		// time still decides when the file is handed over.
		DirectoryWatcher watcher = new DirectoryWatcher(dir.getPath(), 100);
		watcher.start();
		// The filepart comes first, so it would be handed over first if it were watched at all.
		FileUtils.write(new File(dir, "data.txt.filepart"), "partial", "UTF-8");
		File data = new File(dir, "data.txt");
		long lastWrite = 0;
		// The file keeps growing for longer than the quiet time.
		for (int i = 0; i < 10; i++) {
			lastWrite = System.currentTimeMillis();
			FileUtils.write(data, "line " + i + "\n", "UTF-8", true);
			// Each 300 ms gap is shorter than the quiet time, so the file cannot be queued while
			// the loop runs.
			Thread.sleep(300);
		}
		assertEquals(data, watcher.getNextFile());
		// Shows that the handover came more than the quiet time after the last write.
		assertTrue(System.currentTimeMillis() - lastWrite > 2000);
		watcher.stop();
	}

	@Test(timeout = 15000)
	public void goesOnAfterAFileIsDeletedBeforeItIsChecked() throws Exception {
		File dir = folder.newFolder();
		DirectoryWatcher watcher = new DirectoryWatcher(dir.getPath(), 100);
		watcher.start();
		File gone = new File(dir, "gone.txt");
		FileUtils.write(gone, "gone", "UTF-8");
		Thread.sleep(500);
		assertTrue(gone.delete());
		// The check at 4 s finds the deleted file quiet; the next file comes after it.
		Thread.sleep(4000);
		File data = new File(dir, "data.txt");
		FileUtils.write(data, "data", "UTF-8");
		// This passes only if the watcher keeps queuing new files while the deleted one stays in
		// its map.
		assertEquals(data, watcher.getNextFile());
		watcher.stop();
	}
}
