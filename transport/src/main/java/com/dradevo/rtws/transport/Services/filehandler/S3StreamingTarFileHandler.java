package com.dradevo.rtws.transport.Services.filehandler;

import com.dradevo.rtws.UploadUtil.Decompressors.TarTypeDecompressor;
import com.dradevo.rtws.commons.cloud.exception.StorageException;
import com.dradevo.rtws.commons.cloud.platform.StorageInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Fetches a tar object from cloud storage into a temporary file and opens it for reading entry by
 * entry.
 */
public class S3StreamingTarFileHandler {

	private StorageInterface cloudStorage;

	public S3StreamingTarFileHandler(StorageInterface cloudStorage) {
		this.cloudStorage = cloudStorage;
	}

	/**
	 * Copies the object stored under key into a temporary file in tmpDir, which is removed when
	 * the JVM exits.
	 */
	public TarTypeDecompressor extract(String key, String tmpDir) throws StorageException, IOException {
		// Throws IOException when tmpDir does not exist.
		File tmpFile = File.createTempFile("s3transport", ".tar", new File(tmpDir));
		// The copy stays on disk until the JVM exits, even after the archive has been read.
		tmpFile.deleteOnExit();
		cloudStorage.getObject(key, tmpFile);
		// The file stream is closed when nextFile runs past the last entry.
		return new TarTypeDecompressor(new FileInputStream(tmpFile));
	}
}
