package com.dradevo.rtws.commons.repository.tools;

import com.dradevo.rtws.commons.config.RtwsConfig;
import com.dradevo.rtws.commons.util.fileset.FilePatternRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Downloads the repository objects that an XML download configuration lists, for example
 * <pre>
 * &lt;download&gt;
 *   &lt;object name="models" version="1.0" extension="zip" directory="/usr/local/rtws/ingest/models"/&gt;
 * &lt;/download&gt;
 * </pre>
 * Each object is named with the "content" pattern of "repository.jcr" in FilePatternRegistry
 * (models-1.0.zip) and fetched from &lt;repository.url&gt;/&lt;name&gt;/&lt;version&gt;/&lt;file&gt;,
 * the layout JcrFileSetResource keeps, where the setting repository.url is an http: or file: URL.
 * It is saved under its name in the directory. An object that cannot be had yet is tried again
 * every retry interval until it can. Once all are saved, COMPLETION_FILE_PATH is created.
 */
public class ContentDownloader {

	/**
	 * Created when a download has finished. It lies in the temporary directory, so a reboot, after
	 * which the content is downloaded again, clears it.
	 */
	public static final String COMPLETION_FILE_PATH = new File(System.getProperty("java.io.tmpdir"), "rtws-content-download.complete").getPath();

	private final Logger log = Logger.getLogger(getClass());

	public void downloadRepositoryFiles(String xmlConfig, Integer retryIntervalMs) throws Exception {
		String repository = RtwsConfig.getInstance().getString("repository.url");
		String pattern = FilePatternRegistry.get().getPatterns("repository", "jcr").get("content");
		// Every "object" element anywhere in the document is taken, in document order.
		NodeList objects = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlConfig)).getElementsByTagName("object");
		for (int i = 0; i < objects.getLength(); i++) {
			Element object = (Element) objects.item(i);
			String name = object.getAttribute("name");
			String version = object.getAttribute("version");
			// Uses the same placeholders as AbstractBaseFileSetResource.computeFilename, with the
			// extension as @PARAM0@.
			String file = pattern.replace("@FSNAME@", name).replace("@VERSION@", version).replace("@PARAM0@", object.getAttribute("extension"));
			// The segments are joined as given, with no URL encoding.
			URL url = new URL(repository + "/" + name + "/" + version + "/" + file);
			File target = new File(object.getAttribute("directory"), file);
			target.getParentFile().mkdirs();
			// There is no retry limit, so the method returns only after every object is saved.
			while (!download(url, target)) {
				log.info(url + " cannot be had yet, retrying in " + retryIntervalMs + " ms.");
				Thread.sleep(retryIntervalMs);
			}
		}
		// Reached only when every object is saved. If the file already exists, createNewFile
		// leaves it in place.
		new File(COMPLETION_FILE_PATH).createNewFile();
		log.info("Download complete: " + COMPLETION_FILE_PATH);
	}

	private boolean download(URL url, File target) {
		try (InputStream in = url.openStream()) {
			// REPLACE_EXISTING lets each retry overwrite what an earlier attempt left at the
			// target.
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			log.info("Downloaded " + url + " to " + target + ".");
			return true;
		} catch (IOException e) {
			// Details go to debug; the caller logs each retry at info.
			log.debug(e.getMessage(), e);
			return false;
		}
	}
}
