/*
 * Command-line entry point that logs to the console and runs the inherited repository download
 * with an XML config and a retry interval. The first argument must end in ".xml"; the optional
 * second gives the retry interval in seconds, which is converted to milliseconds.
 */
package com.dradevo.rtws.transport.tools;

import com.dradevo.rtws.commons.repository.tools.ContentDownloader;

import java.io.OutputStreamWriter;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Downloads content from a transport service repository
 * to a local directory.
 */
public class TransportContentDownloader extends ContentDownloader {
	
	private static final Logger log = Logger.getLogger(TransportContentDownloader.class);
	
	public static void main(String[] args) {
		// turn on console logging
		ConsoleAppender ca = new ConsoleAppender();
        ca.setWriter(new OutputStreamWriter(System.out));
        ca.setLayout(new PatternLayout("%-5p [%t]: %m%n"));
        log.addAppender(ca);
		
		// Exit codes are 1 for no arguments, 2 for a config not ending in ".xml" and 3 for any
		// failure during download.
		if (args.length<1) {
			System.err.println("Usage: java TransportContentDownloader <xmlConfig>");
			System.exit(1);
		}
		if(!(args[0].endsWith(".xml"))) {
			System.err.println("Invalid input: Please enter the xml input file");
			System.exit(2);
		}
		String configFileName = args[0];
		Integer retryInterval = 5000;
		if (args.length>1) {
			// For example, "10" becomes 10000 ms; without it the interval is 5000 ms, and a
			// non-numeric value throws NumberFormatException before the download starts.
			retryInterval = Integer.parseInt(args[1])*1000;
		}
		
        try {
        	TransportContentDownloader client = new TransportContentDownloader();
            client.downloadRepositoryFiles(configFileName, retryInterval);
        } catch(Exception e) {
            e.printStackTrace();
            System.exit(3);
        }
    }

}
