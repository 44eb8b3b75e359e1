/*
 * Streams a tar archive stored under an S3 key through a splitter and into a JMS bundler, one
 * message at a time. processTarFile records the transport service and calls handleRequest.
 * handleRequest has S3StreamingTarFileHandler extract the key into a temporary directory, then
 * walks the archive's entries. It feeds each entry's stream to the splitter and appends every
 * split message to the bundler.
 */
package com.dradevo.rtws.transport.Services.utils;

import com.dradevo.rtws.UploadUtil.Decompressors.TarTypeDecompressor;
import com.dradevo.rtws.commons.cloud.exception.StorageException;
import com.dradevo.rtws.commons.cloud.platform.StorageInterface;
import com.dradevo.rtws.core.net.jms.JMSBundler;
import com.dradevo.rtws.splitter.Splitter;
import com.dradevo.rtws.transport.AbstractTransportService;
import com.dradevo.rtws.transport.Services.exception.S3TransportInitializationException;
import com.dradevo.rtws.transport.Services.filehandler.S3StreamingTarFileHandler;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class S3TransportUtils {

    private final Logger log = Logger.getLogger(this.getClass());
    private AbstractTransportService s3Service = null;

    /**
     * An error while splitting or appending one entry is logged and the loop moves on to the next
     * entry; errors from extract or nextFile propagate to the caller.
     */
    private void handleRequest(String tmpDir, String S3Key,
            StorageInterface cloudStorage, Splitter splitter, JMSBundler jmsBundler) throws StorageException,
            IOException {
        int fileCounter = 0;
        S3StreamingTarFileHandler fileHandler = new S3StreamingTarFileHandler(cloudStorage);
        TarTypeDecompressor decompressor = fileHandler.extract(S3Key, tmpDir);
        
        // loop through entries using the entry iterator approach.
        InputStream mappedFile;
        while ((mappedFile = decompressor.nextFile()) != null) {
            // Counted before processing, so entries that failed still add to the total logged at
            // the end.
            fileCounter++;
            // The same splitter is reused for every entry; each entry replaces its input stream,
            // and split() returning null ends that entry.
            splitter.setInputStream(mappedFile);
            log.debug("Processing file: " + decompressor.entryName());
            try {
                String message;
                while ((message = splitter.split()) != null) {
                    jmsBundler.append(message);
                }
                log.debug("Enqueued file '" + decompressor.entryName() + "'.");
            }
            catch (Exception e) {
                log.error("Error putting file '" + decompressor.entryName() + "' onto queue. Message: " + e.getMessage());
            }
        }
        
        if (mappedFile != null) {
            mappedFile.close();
        }
        
        log.info(fileCounter + " files were enqueued.");
        log.info("Finished processing tar file " + tmpDir);
    }   

    public void processTarFile(String S3Key, String outputFileDir,
            StorageInterface cloudStorage, AbstractTransportService s3FileTransportService, Splitter splitter, 
            JMSBundler jmsBundler)
            throws StorageException, IOException {
        s3Service = s3FileTransportService;
        handleRequest(outputFileDir, S3Key, cloudStorage, splitter, jmsBundler);
    }

    /**
     * Throws S3TransportInitializationException when no service has been stored, which includes
     * processTarFile having been passed null.
     */
    private void send(String message) {
        if (s3Service != null) {
            s3Service.SendJMSRecord(message);
        } else {
            throw new S3TransportInitializationException("No suitable transports were configured.");
        }
    }
}
