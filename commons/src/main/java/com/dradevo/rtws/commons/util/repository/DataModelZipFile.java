package com.dradevo.rtws.commons.util.repository;

import com.dradevo.rtws.commons.util.fileset.FilePatternRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

/**
 * A data model zip: the canonical model and the enrichment configuration as JSON text, in the
 * entries that the "models.jcr" file patterns name (canonical.json and enriched.json).
 */
public class DataModelZipFile {

	/**
	 * Keyed by entry name. A later entry with the same name replaces the earlier one.
	 */
	private final Map<String, String> entries = new HashMap<String, String>();

	/**
	 * Reads every entry of the zip and closes the stream.
	 */
	public DataModelZipFile(InputStream in) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		try {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				// ZipInputStream signals end of stream at the end of each entry, so this reads
				// just the current entry. Directory entries yield empty text.
				entries.put(entry.getName(), IOUtils.toString(zip, StandardCharsets.UTF_8));
			}
		} finally {
			// Closing the zip stream closes the given stream too, even when a read fails.
			zip.close();
		}
	}

	public String getCanonicalModel() throws IOException {
		return getEntry("canonical");
	}

	public String getEnrichmentConfig() throws IOException {
		return getEntry("enriched");
	}

	private String getEntry(String resource) throws IOException {
		// If the registry gives no name for the resource, name is null and the lookup fails like a
		// missing entry.
		String name = FilePatternRegistry.get().getPatterns("models", "jcr").get(resource);
		String text = entries.get(name);
		if (text == null) {
			throw new IOException("The data model zip has no " + name);
		}
		return text;
	}
}
