package com.dradevo.rtws.tools.repository;

import com.dradevo.rtws.commons.repository.tools.ContentDownloader;

import java.io.OutputStreamWriter;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Utility application to interface with the Ingest agent and download
 * repository objects. This application will read the download
 * configuration files to determine which objects to pull from the
 * ingest repository.
 */
public class IngestContentDownloader extends ContentDownloader {

    private static final Logger log = Logger.getLogger(IngestContentDownloader.class);
    
	/**
	 * Downloads a set of repository files as described by the download
	 * configuration file(s).
	 */
	public static void main(String[] args) {

		ConsoleAppender appender = new ConsoleAppender();
		appender.setWriter(new OutputStreamWriter(System.out));
		appender.setLayout(new PatternLayout("%-5p [%t]: %m%n"));
		log.addAppender(appender);
		
		if (args.length < 1) {
			System.err.println("Usage: java IngestServiceDownloader <xmlConfig>");
			System.exit(1);
		}
		
		// The suffix check is case-sensitive, so "config.XML" exits with code 2.
		if (!args[0].endsWith(".xml")) {
            System.err.println("Invalid input: Please enter the xml input file");
            System.exit(2);
		}
		
		String configFileName = args[0];
		// Retry interval is read in seconds and kept in milliseconds; the default of 5 seconds
		// gives 5000.
		Integer retryInterval = 5 * 1000;
		if (args.length > 1) {
		    // A non-numeric second argument throws here, outside the try, so the run ends without
		    // exit code 3.
		    retryInterval = Integer.parseInt(args[1]) * 1000;
		}
		
		try {
		    IngestContentDownloader client = new IngestContentDownloader();
		    client.downloadRepositoryFiles(configFileName, retryInterval);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(3);
		}
	}
}
