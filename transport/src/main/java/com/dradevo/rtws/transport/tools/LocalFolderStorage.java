package com.dradevo.rtws.transport.tools;

import com.dradevo.rtws.commons.cloud.exception.StorageException;
import com.dradevo.rtws.commons.cloud.platform.StorageInterface;
import com.dradevo.rtws.core.net.jms.JMSBundler;
import com.dradevo.rtws.splitter.Splitter;
import com.dradevo.rtws.transport.Services.utils.S3TransportUtils;

import java.io.File;
import java.io.IOException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.io.FileUtils;

/**
 * Cloud storage over a local folder, where an object's key is its path in the folder. Its main is
 * an example that sends every line of the files in a stored tar to a queue, as the S3 transport
 * does.
 */
public class LocalFolderStorage implements StorageInterface {

	/**
	 * Root folder. Each key is resolved as a path relative to it.
	 */
	private File folder;

	public LocalFolderStorage(File folder) {
		this.folder = folder;
	}

	public void getObject(String key, File destination) throws StorageException {
		try {
			// A missing object or a failed copy is reported as StorageException with the key in
			// the message.
			FileUtils.copyFile(new File(folder, key), destination);
		}
		catch (IOException e) {
			throw new StorageException("Cannot read object " + key, e);
		}
	}

	/**
	 * Arguments: storage folder, tar key, temporary directory, queue and broker url.
	 */
	public static void main(String[] args) throws Exception {
		// Exactly five arguments are required, otherwise it exits with status 1.
		if (args.length != 5) {
			System.err.println("usage: java com.dradevo.rtws.transport.tools.LocalFolderStorage [folder] [key] [tmpDir] [queue] [url]");
			System.exit(1);
		}
		JMSBundler jmsBundler = new JMSBundler();
		jmsBundler.setConnectionFactory(new ActiveMQConnectionFactory(args[4]));
		jmsBundler.setQueues(new String[] { args[3] });
		jmsBundler.initialize();
		try {
			// Passes null as the transport service, which processTarFile accepts.
			new S3TransportUtils().processTarFile(args[1], args[2], new LocalFolderStorage(new File(args[0])), null,
					new Splitter(), jmsBundler);
		} finally {
			// dispose runs even when processing throws.
			jmsBundler.dispose();
		}
	}
}
