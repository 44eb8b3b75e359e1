package com.dradevo.rtws.commons.net.shutdown;

import com.dradevo.rtws.commons.util.LogSender;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import net.sf.json.util.JSONUtils;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.Tailer;
import org.apache.commons.io.input.TailerListenerAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to transmit logs to the caller OutputStream (really a socket).
 */
public class TailingLogSender extends TailerListenerAdapter implements LogSender {
    
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    private File logFileOrDirectory = null;
    private Socket socket = null;
    private OutputStream os = null;
    
    private Tailer tailer = null;
    private int lineCounter = 0;
    private int currentLineCounter = 0;
    /**
     * Lines per flush: output reaches the socket every 10 lines.
     */
    private int batchSize = 10;
    
    private BufferedOutputStream out = null;
    
    private int maxLines = 100;
    /**
     * volatile because handle runs on the Tailer's thread while run polls this flag.
     */
    private volatile boolean continueTailing = true;
    
    private boolean sentFirstEntry = false;
    
	  /**
	   * Starts the tailing process.  Writes the tailed lines of the file back as a JSON object
	   * until the maximum line count is reached.
	   */
    @Override
    public void run() {
      if (logFileOrDirectory!=null) {
        logger.info("Starting tailing of '{}'",logFileOrDirectory.getAbsolutePath());
        try {
            // A socket takes precedence over a stream when both are set.
            out = socket!=null?new BufferedOutputStream(socket.getOutputStream()):new BufferedOutputStream(os);
            
            // Start response by setting a container, and setting attribute that matches the file name:
            out.write("{".getBytes("UTF-8"));
            out.write(("\"log\":"+JSONUtils.quote(logFileOrDirectory.getAbsolutePath())+",").getBytes("UTF-8"));
            out.flush();
                        
            // Polls every 2000 ms, starting at the end of the file. Only lines written after this
            // point are sent; the request's start and end are not used.
            tailer = Tailer.create(logFileOrDirectory, this, 2000, true);
            
            // Checked once a second, so run returns up to a second after tailing stops.
            while(continueTailing) {
                Thread.sleep(1000);
            }
            // Close the JSONObject:
            out.write("}".getBytes("UTF-8"));
            out.flush();
            logger.info("Tailing of '{}' has completed.",logFileOrDirectory.getAbsolutePath());
        } catch (IOException e) {
          logger.error(e.getMessage(), e);
          if (tailer!=null) {
              tailer.stop();
          }
        } catch (InterruptedException e) {
          logger.error(e.getMessage(), e);
          if (tailer!=null) {
              tailer.stop();
          }
          Thread.currentThread().interrupt();
        } finally {
          IOUtils.closeQuietly(out);
        }
        
      }
    }
	   
    @Override
    public void setLogFile(File log, int start, int end, OutputStream os) {
      this.os = os;
      setLogFile(log);
    }

    @Override
    public void setLogFile(File log, int start, int end, Socket socket) {
      this.socket = socket;
      setLogFile(log);
    }

    private void setLogFile(File log) {
        // Anything but a readable regular file leaves logFileOrDirectory null, so run writes
        // nothing; the caller gets this message instead.
        if(log.isFile() && log.canRead()) {
            logFileOrDirectory = log;
        } else {
            String msg = "Unable to transmit log: " + log.getAbsolutePath()+ "\n" ;
            logger.warn(msg);
            try {
              IOUtils.write(msg, socket!=null?socket.getOutputStream():os);
            } catch (IOException e) {
              logger.error(e.getMessage(), e);
              if (tailer!=null) {
                  tailer.stop();
              }
            }            
        }
  }

  @Override
  public void handle(String line)  {
    try {
      // Only a socket is checked for closure; with a plain stream, tailing ends only on a failed
      // write or the line limit.
      if (socket!=null && socket.isClosed()) { 
                
        // Socket closed, stop tailing:
        continueTailing=false;
        tailer.stop();
      } else {
                
        String mapEntry = null;
                
        // Make sure line is escape so we don't create invalid JSON:
        String entry = JSONUtils.valueToString(line);
                
        // Keys are the 0-based line count as text; a comma precedes every entry but the first.
        if (!sentFirstEntry) {
          // Make sure the first entry is properly formatted as a JSON map entry:
          mapEntry = "\""+lineCounter+"\":"+entry;
          sentFirstEntry = true;
        } else {
          // Now, add ",", to support a growing JSON map:
          mapEntry = ",\""+lineCounter+"\":"+entry;
        }
        out.write(mapEntry.getBytes("UTF-8"));
        
        
        lineCounter++;
        currentLineCounter++;
        if (currentLineCounter>=batchSize) {
					
          // Flush chars to socket when we read in 'batchSize' lines:
          out.flush();
					currentLineCounter = 0;
				} else if (lineCounter>maxLines) {
					logger.info("Max line count reched, stopping the tail....");
					// Stop once the maximum number of lines has been sent
					continueTailing=false;
					if (tailer!=null) {
						tailer.stop();
					}
				}
			}					
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			continueTailing=false;
			if (tailer!=null) {
				tailer.stop();
			}
		}
	}
}
