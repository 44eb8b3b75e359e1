package com.dradevo.rtws.UploadUtil.Decompressors;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * Reads the files of a tar archive one by one.
 */
public class TarTypeDecompressor {

	private TarArchiveInputStream tar;
	private TarArchiveEntry entry;

	public TarTypeDecompressor(InputStream in) {
		this.tar = new TarArchiveInputStream(new BufferedInputStream(in));
	}

	/**
	 * Moves to the next file and returns a stream over its contents, which ends with the file.
	 * Directories are skipped. Returns null, and closes the archive, after the last file.
	 */
	public InputStream nextFile() throws IOException {
		do {
			entry = tar.getNextEntry();
		} while (entry != null && entry.isDirectory());
		if (entry == null) {
			tar.close();
			return null;
		}
		// This is the archive stream itself. It ends with this entry, the next nextFile call skips
		// whatever is left unread, and closing it closes the whole archive.
		return tar;
	}

	/**
	 * The name of the current file.
	 */
	public String entryName() {
		// Throws NullPointerException before the first nextFile call and after nextFile has
		// returned null.
		return entry.getName();
	}
}
