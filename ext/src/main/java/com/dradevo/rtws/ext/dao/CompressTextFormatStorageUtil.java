package com.dradevo.rtws.ext.dao;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The text format, gzip-compressed (files end in .gz, which Hive reads as compressed text).
 */
public class CompressTextFormatStorageUtil extends TextFormatStorageUtil {

	/**
	 * Only the stream wrapping and the file extension differ from the text format.
	 */
	@Override
	protected OutputStream wrap(OutputStream file) throws IOException {
		// Sync-flushed, so what has been stored is readable before the file is closed.
		return new GZIPOutputStream(file, true);
	}

	@Override
	protected String getExtension() {
		return ".json.gz";
	}
}
