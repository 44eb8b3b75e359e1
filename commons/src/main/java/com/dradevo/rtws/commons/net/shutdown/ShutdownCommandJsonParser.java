/*
 * Runs one JSON command for a client connected by socket, answering over that same socket. The
 * caller first sets the socket and the request through the setters, may check the request with
 * isValidRequest, and then calls run or process. For the log commands, each requested name's
 * directory must match a directory listed in configuration. Each allowed file, listing or tail is
 * handed to a sender, and that sender runs on a one-thread executor that this class waits on. The
 * status and process checks run shell commands, gather their output as text, and send the text
 * back through a temporary file, just as a log is sent.
 */
package com.dradevo.rtws.commons.net.shutdown;

import com.dradevo.rtws.commons.config.RtwsConfig;
import com.dradevo.rtws.commons.util.LogDirectoryListingSender;
import com.dradevo.rtws.commons.util.LogSender;
import com.dradevo.rtws.commons.util.SimpleLogDirectoryListingSender;
import com.dradevo.rtws.commons.util.SimpleLogSender;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShutdownCommandJsonParser {

  private static final String GET_LOG_FILES_COMMAND = "RETRIEVE_LOG_FILES_LISTING";
  private static final String GET_LOGS_COMMAND = "RETRIEVE_LOGS"; 
  private static final String TAIL_LOG_COMMAND = "TAIL_LOG"; 
  private static final String GET_STATUS_COMMAND = "RETRIEVE_STATUS";
  private static final String PROCESS_CHECK_COMMAND = "PROCESS_CHECK";
  /**
   * Keys are directory strings exactly as written in configuration, and isAllowed only calls
   * containsKey on them, so the Boolean values are never read; a configured path must equal the
   * absolute path computed there, character for character.
   */
  private Map<String,Boolean> allowedDirectories = new HashMap<String, Boolean>(1024);
  private Socket client = null;
  private JSONObject jsonReq = null;
  private Logger logger = LoggerFactory.getLogger(getClass());

	public ShutdownCommandJsonParser() {
		try {
			// A value such as "/var/log/a;/var/log/b" yields two keys; if the lookup or split
			// throws, the map stays empty and isAllowed then refuses every name.
			String[] dirs = RtwsConfig.getInstance().getString("log.transport.allowed.directories").split(";");
			for (String dir: dirs) {
				// add directory:
				logger.info("Allowing transmission of files under: '{}'",dir);
				allowedDirectories.put(dir, new Boolean(true));
			}
			
		} catch (Throwable e) {
			logger.error("Failed to initialize source list of allowed log locations for transmission.  No logs will be allowed for tranmission."
					, e);
		}
	}
	/**
	  * @return the client socket
	  */
	public Socket getClient() {
	  return client;
	}

	/**
	  * @return the jsonRequest
	  */
	public JSONObject getJsonReq() {
	  return jsonReq;
	}
	
  /**
   * Returns true for the three log commands only when a "logs" entry exists, and for
   * RETRIEVE_STATUS always; PROCESS_CHECK, which process handles, is not accepted here, and a null
   * request gives false.
   */
  public boolean isValidRequest() {   
    boolean valid = false;
    try {
      if (jsonReq != null) {
        String command = (String) jsonReq.get("command");
        if (command != null) {
          if( command.equals(GET_LOGS_COMMAND) ||
        		  command.equals(GET_LOG_FILES_COMMAND)||
        		  command.equals(TAIL_LOG_COMMAND)) {
						JSONArray logs = (JSONArray) jsonReq.get("logs");
						if (logs != null)
							valid = true;
					}
          if( command.equals(GET_STATUS_COMMAND)) {
            valid=true;
          }
				}
			}
		} catch (JSONException e) {
			logger.error(e.getMessage(), e);
		}
		
		return valid;
	}
	
	private boolean isAllowed(String name) {
		File requestedLog = new File(name);
		String requestedLogDirectoryName = null;
		if (!requestedLog.isDirectory()) {
			requestedLogDirectoryName = requestedLog.getAbsoluteFile().getParentFile().getAbsolutePath();
		} else {
			requestedLogDirectoryName = requestedLog.getAbsolutePath();
		}
		logger.debug("Requested Log Directory: {"+requestedLogDirectoryName+"}");
		return allowedDirectories.containsKey(requestedLogDirectoryName);
	}
	
	@SuppressWarnings("resource")
  public void process() {
    
    // Requires jsonReq to be set and to hold a string "command"; each branch below reads "logs"
    // again itself rather than relying on isValidRequest.
    String command = (String) jsonReq.get("command");
    LogTransmissionInputParser requestParser = new LogTransmissionInputParser();
    ExecutorService logTransmitters = null;

    if(command.equals(GET_LOGS_COMMAND)) {

      Object logs = jsonReq.get("logs");
      if (logs != null) {
        try {
          List<LogTransmissionRequest> logRequest = requestParser.parse(logs);
          // One worker with an unbounded queue runs the senders strictly one after another, so
          // their writes to the shared client socket do not interleave.
          logTransmitters = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
          for(LogTransmissionRequest req : logRequest) {
        	  logger.debug("Processing request: {}",req.toString());
        	  // A "?" or "*" anywhere in the name switches to expansion by listing the parent
        	  // directory, with the last path component used as the pattern.
        	  boolean enableWildCardSupport = (req.getName().contains("?") || req.getName().contains("*"));
        	  File requestedLog = new File(req.getName());
        	  String requestedLogDirectoryName = requestedLog.getAbsoluteFile().getParentFile().getAbsolutePath();
        	  
        	  if (isAllowed(req.getName())) {
        		  if (enableWildCardSupport) {
        			  // For example "/var/log/app/app*.log" lists "/var/log/app" and submits one
        			  // sender per matching file such as app1.log and app2.log.
        			  FileFilter filter = new WildcardFileFilter(requestedLog.getName());
        			  File[] requestedFilesExpanded = new File(requestedLogDirectoryName).listFiles(filter);
        			  
        			  for (File evaluatedFile : requestedFilesExpanded) {
        				  LogSender sender = new SimpleLogSender();
                  sender.setLogFile(evaluatedFile, req.getStart(), req.getEnd(), client);
        				  logTransmitters.submit(sender);
        			  }
        			  
        		  } else {
        			LogSender sender = new SimpleLogSender();
              sender.setLogFile(requestedLog, req.getStart(), req.getEnd(), client);
        			logTransmitters.submit(sender);	  
        		  }
        	  } else {
        		  // log issue:
        		  String msg = "{\"directory\":" + JSONUtils.quote(req.getName()) + ",\"error\":\"Not Authorized\"}";
        		  // A refused name gets a JSON error object written to the client, and the loop
        		  // then continues with the remaining requests.
        		  ShutdownUtil.writeToSocketStream(msg, client.getOutputStream());
        		  logger.warn(msg);
        		  
        	  }
          }
          
          // shutdown stops new submissions, and the wait blocks until every queued sender has
          // finished, so the finally block below does not close the socket while senders still
          // write to it.
          logTransmitters.shutdown();
          logTransmitters.awaitTermination(Long.MAX_VALUE, TimeUnit.MINUTES);
          
        } catch (JSONException e) {
          String msg = "Invalid log retrieval request received, not processing.";
          try {
            ShutdownUtil.writeToSocketStream(msg, client.getOutputStream());
          } catch (IOException e1) {
            logger.error(e1.getMessage(), e1);
          } 
          logger.error(msg, e);
          
        } catch (InvalidLogFileRequest e) {
          logger.error(e.getMessage(), e);
          
        } catch (InterruptedException e) {
          logger.error(e.getMessage(), e);
          
        } catch (IOException e) {
          logger.error(e.getMessage(), e);          
          
        } finally {
          
          // This branch closes the socket itself; run closes it again after process returns.
          if (client != null) {
            try {
              client.getInputStream().close();
              client.getOutputStream().close();
              client.close();
            } catch (IOException e) {
              logger.error(e.getMessage(), e);
            }
          }
        }
      }      
         
    } else if(command.equals(GET_LOG_FILES_COMMAND)) {
    	
    	Object logs = jsonReq.get("logs");
      if (logs != null) {
        
        try {
          List<LogTransmissionRequest> logRequest = requestParser.parse(logs);
          // Unlike RETRIEVE_LOGS, a refused directory here is only logged and nothing is written
          // to the client.
          logTransmitters = Executors.newFixedThreadPool(1);
          for(LogTransmissionRequest req : logRequest) {
        	  if (isAllowed(req.getName())) {
                  LogDirectoryListingSender sender = new SimpleLogDirectoryListingSender();
                  sender.setLogDirectory(new File(req.getName()), client);
                  logTransmitters.submit(sender);	  
        	  } else {
        		  // log issue:
        		  String msg = "{\"directory\":\"" + req.getName() + "\",\"error\":\"Not Authorized\"}";
        		  logger.warn(msg);        		  
        	  }
                
          }
          logTransmitters.shutdown();
          logTransmitters.awaitTermination(Long.MAX_VALUE, TimeUnit.MINUTES);

        } catch (JSONException e) {
          String msg = "Invalid log retrieval request received, not processing.\n";
          try {
            ShutdownUtil.writeToSocketStream(msg, client.getOutputStream());
          } catch (IOException e1) {
            logger.error(e1.getMessage(), e1);
          }
          logger.error(msg, e);
        } catch (InterruptedException e) {
          logger.error(e.getMessage(), e);
        }
      }
    } else if(command.equals(TAIL_LOG_COMMAND)) {
      
      Object logs = jsonReq.get("logs");
      if (logs != null) {
        
        try {
          List<LogTransmissionRequest> logRequest = requestParser.parse(logs);
        
          ExecutorService pool = Executors.newFixedThreadPool(1);
          // Only the first request in the list is tailed; any further entries are ignored, and an
          // empty list sends nothing.
          if(logRequest.size() > 0) {
            LogTransmissionRequest req = logRequest.get(0);
            // extra precaution to ensure that we are tailing only intended logs:           
            if (isAllowed(req.getName())) {
              LogSender sender = new TailingLogSender();
              sender.setLogFile(new File(req.getName()), req.getStart(), req.getEnd(), client);
              
              pool.submit(sender);
              pool.shutdown();
              // Blocks until TailingLogSender.run returns, which happens after its line limit is
              // passed, the socket is seen closed, or a write fails.
              pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MINUTES);
              
              logger.info("Tailing has finished.");
            } else {
              // log problem:
              String msg = "{\"directory\":\"" + req.getName() + "\",\"error\":\"Not Authorized\"}";
              logger.warn(msg);
            }
          }
          
        } catch (InterruptedException e) {
          logger.error(e.getMessage(), e);
        } 
      }
      

    } else if( command.equals(GET_STATUS_COMMAND)) {

        sendStringAsLog( runStatusCheck());

    } else if( command.equals(PROCESS_CHECK_COMMAND)) {
      String pattern = "";
      String line = null;
      Process p = null;
      BufferedReader reader = null;
      Hashtable<Integer,String> processPorts = new Hashtable<Integer,String>();
      // The find runs through sudo over the whole filesystem; the node counts as correct if any
      // output line contains "ingest". Because pattern is fixed and non-empty, nullPattern is
      // always false here.
      String execCommand = "sudo find / -name ";
      execCommand += "ingest";
      pattern = "ingest";
      
      boolean correctNode = false;
      
      try {
        p = Runtime.getRuntime().exec(execCommand);
        
        reader = new BufferedReader( new InputStreamReader( p.getInputStream() ) );
        line = reader.readLine();
        
        Pattern patternObject = Pattern.compile(pattern);
        boolean nullPattern = (pattern.equals("")) ? true : false;
        
        while( line != null ) {
          if( !nullPattern ) {
            Matcher matchObject = patternObject.matcher(line);
            if( matchObject.find() ) correctNode=true;          
          }
          line = reader.readLine();
        }
      } catch (IOException e) {
          logger.error(e.getMessage(),e);
      }
      try {
        if (p != null) p.waitFor();
      } catch (InterruptedException e) {
          logger.error(e.getMessage(),e);
      }
      
      // On a node where nothing was found the map stays empty, goalProcCount is 0, procCount stays
      // 0, and the result is SUCCESS.
      if(correctNode) {
        processPorts.put(8089, "splunkd");
        processPorts.put(1099, "ingest java process");
        processPorts.put(61616, "ingest java process");
        processPorts.put(5555, "shutdown");
      }
      
      int goalProcCount = processPorts.size();
      
      // Retrieve listening ports:
      String status = runStatusCheck();
      // The status text is "PORTS", one port per line, "DISKCHECK", then the df lines; only the
      // lines that parse as integers are compared with the expected ports.
      String[] list = status.split("\\r?\\n");
      int procCount = 0;
      
      for ( String item : list ) {
        int port;
        try {
          port = Integer.parseInt(item);
        } catch (NumberFormatException e) {
          // skip section headers and disk check lines
          continue;
        }
        String process = processPorts.get(port);
        if ( process != null ) {
          procCount += 1;
          // Removing a port once it is matched means a port listed twice, for example 5555 on both
          // IPv4 and IPv6, counts only once, and it leaves behind exactly the ports that were not
          // seen.
          processPorts.remove(port);
        }
      }

      String result = "";
      
      // For example, if 3 of the 4 expected ports are found, the result is "FAILURE\n" followed by
      // the name of the missing one; ports 1099 and 61616 share a name, so that name can appear
      // twice.
      if(procCount == goalProcCount) {
        logger.debug("All processes in list were detected.");
        result += "SUCCESS\n";
      } else {
        result += "FAILURE\n";
        logger.debug("Could not find one or more processes.");
        for( String proc : processPorts.values() ) {
          result += proc + "\n"; 
        }
      }
      
      sendStringAsLog(result); 
    }
	}
	
	/**
	 * Wraps a string as a temporary file so it can be sent through the same SimpleLogSender path
	 * as real logs, passing 0 and 100 as start and end; deleteOnExit covers the case where an
	 * IOException skips the explicit delete.
	 */
	private void sendStringAsLog(String output) {
    try {
      File temp = File.createTempFile("listenPorts", "txt");
      temp.deleteOnExit();
      BufferedWriter out = new BufferedWriter(new FileWriter(temp));
      out.write(output);
      out.close();
      
      ExecutorService logTransmitters = Executors.newFixedThreadPool(1);
      LogSender sender = new SimpleLogSender();
      sender.setLogFile(temp, 0, 100 , client);
      logTransmitters.submit(sender);
      logTransmitters.shutdown();
      try {
        logTransmitters.awaitTermination(Long.MAX_VALUE, TimeUnit.MINUTES);
      } catch (InterruptedException e) {
        logger.error(e.getMessage(), e);
      }        
      temp.delete();
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
    }
	}
	
  /**
   * Returns "PORTS\n" plus one entry per line, then "DISKCHECK\n" plus each disk-usage line. On
   * Windows every tasklist line is kept unfiltered, and the disk section is empty.
   */
  private String runStatusCheck() {
    // Based on operating system, create the listening ports command.
    String cmdListPorts = "";
    String cmdDiskCheck = "";
    String patternList = "";
    String line = null;
    Process p = null;
    BufferedReader reader = null;
    String listenPortsStr = "PORTS\n";
    String diskSpaceStr = "DISKCHECK\n";
    
    if (System.getProperty("os.name").toLowerCase().contains("windows")) {
      cmdListPorts = "tasklist";
      cmdDiskCheck = "";
    } else {
      cmdListPorts = "sudo lsof -i";
      cmdDiskCheck = "df -k";
      // Captures the number just before " (LISTEN"; for an lsof line ending "TCP *:8089 (LISTEN)"
      // the group is "8089".
      patternList = "(\\d+) \\(LISTEN";
    }
    
    // Retrieve listening ports for this node.
    ArrayList<String> listenPorts = new ArrayList<String>();
    try {
      p = Runtime.getRuntime().exec(cmdListPorts);
      
      reader = new BufferedReader( new InputStreamReader( p.getInputStream() ) );
      line = reader.readLine();
      
      Pattern patternObject = Pattern.compile(patternList);
      boolean nullPattern = (patternList.equals("")) ? true : false;
      
      while( line != null ) {
        if( !nullPattern ) {
          Matcher matchObject = patternObject.matcher(line);
          if( matchObject.find() ) {
            listenPorts.add(matchObject.group(1));
          }          
        } else {
          // matching entire list:
          listenPorts.add(line);
        }
        line = reader.readLine();
      }
    } catch (IOException e) {
        logger.error(e.getMessage(),e);
    }
    try {
      if (p != null) p.waitFor();
    } catch (InterruptedException e) {
        logger.error(e.getMessage(),e);
    }
    
    // Retrieve disk space for this node.
    ArrayList<String> diskSpace = new ArrayList<String>();
    try {
      // On Windows cmdDiskCheck is empty, and Runtime.exec rejects an empty command with
      // IllegalArgumentException, which is why that exception is caught below; p then still refers
      // to the finished port-listing process.
      p = Runtime.getRuntime().exec(cmdDiskCheck);
      reader = new BufferedReader( new InputStreamReader( p.getInputStream() ) );
      line = reader.readLine();
      while( line != null ) {
        diskSpace.add(line);
        line = reader.readLine();
      }
    } catch (IOException | IllegalArgumentException e) {
      logger.error(e.getMessage(),e);
    }
    try {
      if (p != null) p.waitFor();
    } catch (InterruptedException e) {
      logger.error(e.getMessage(),e);
    }
    
    // Logging the output.
    logger.info("Ran '" + cmdListPorts);
    for( String port : listenPorts) {
      listenPortsStr += port + "\n";
      logger.info("Port " + port + " is listening.");
    }
    logger.info("Ran '" + cmdDiskCheck + "' in linux.");
    
    for(String commandLine : diskSpace) {
      diskSpaceStr += commandLine + "\n";
      logger.info(commandLine);
    } 
    return listenPortsStr+diskSpaceStr;
  }
	
	/**
	 * Process the command (in the JSON object).
	 * 
	 * All valid commands result in the command's output to be written to the socket.
	 */
	public void run() {
	  // The socket is closed here after process returns, whichever branch ran.
	  process();
    try {
      if (client != null) {
        client.getInputStream().close();
        client.getOutputStream().close();
        client.close();
      }
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
    }
	}
	
	/**
	 * Must be set before run or process; every sender, and every error message written directly,
	 * uses this socket.
	 */
	public void setClient(Socket client) {
	  this.client = client;
	}
	
	/**
	 * Must be set before process, which reads "command" without a null check on the request.
	 */
	public void setJsonReq(JSONObject jsonReq) {
	  this.jsonReq = jsonReq;
	}
}
