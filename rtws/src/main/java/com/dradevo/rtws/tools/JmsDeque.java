/*
 * Reads messages from a named ActiveMQ queue and prints each message ID and its text, passing the
 * text through format when its Data.Format property is json. main reads a fixed count, or keeps
 * going with ALL, and the finally block closes the connection even when a read fails.
 */
package com.dradevo.rtws.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

public class JmsDeque
{

    public static void main(String[] args) throws Exception
    {
        Connection connection = null;
    	if (args.length != 3)
    	{
            System.err.println("usage: java -cp dradevo-rtws-ingest.jar com.dradevo.rtws.tools.JmsDeque [count|'ALL'] [queue] [url]");
            System.exit(1);
    	}
    	
        String count = args[0];
        String queue = args[1];
        String url = args[2];
        String user = ActiveMQConnection.DEFAULT_USER;
        String password = ActiveMQConnection.DEFAULT_PASSWORD;
        // Create a ConnectionFactory
        ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(user, password, url);
        connection = connectionFactory.createConnection();
        try {
            connection.start();

            // Create a Session
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

            // Create the destination (Topic or Queue)
            Destination destination = session.createQueue(queue);

            // Create a MessageConsumer from the Session to the Topic or Queue
            MessageConsumer consumer = session.createConsumer(destination);

            // -1 means read until interrupted
            int max = (count.equalsIgnoreCase("ALL") ? -1 : Integer.parseInt(count));
            // The count -1 keeps this loop running until the process is stopped, so "-1" acts like
            // ALL, while 0 or any other negative count reads nothing. A receive that times out
            // still uses up one of the count.
            for (int i = 0; i < max || max == -1; i++) {
            	// Waits up to 5 seconds and returns null if nothing arrives. A message that is not
            	// a TextMessage throws ClassCastException and ends the run.
            	TextMessage message = (TextMessage) consumer.receive(5000L);
            	if (message != null) {
            		System.out.println(message.getJMSMessageID());
            		if ("json".equalsIgnoreCase(message.getStringProperty("Data.Format"))) {
            			System.out.println(format(message.getText()));
            		} else {
            			System.out.println(message.getText());
            		}
            	} else {
            		System.out.println("(Empty Queue)");
            	}
            }
            consumer.close();
        	session.close();
        } finally {
            connection.close();
        }
    }
    
    /**
     * Adds newlines and two-space indents to compact JSON by rewriting tokens with
     * appendReplacement. {" and :[ open a level, } and ] close one, ," starts a new line at the
     * current level, and {} is matched whole so it opens no level. For {"a":[1,2]} the result is
     * {, then "a":[ at two spaces, 1,2 at four, ] at two, and } at none.
     */
    protected static String format(String json) {

    	try {
	    	
	    	String indent = "";
	    	
	    	StringBuffer buffer = new StringBuffer();
	        Pattern p = Pattern.compile("(\\{\"|:\\[|,\"|\\{\\}|\\}|\\])");
	        Matcher m = p.matcher(json);
	        
	        while (m.find()) {
	        	String match = m.group();
	        	if (match.equals("{\"")) {
	        		indent += "  ";
	        		m.appendReplacement(buffer, "{\n" + indent + "\"");
	        	} else if (match.equals(":[")) {
	        		indent += "  ";
	        		m.appendReplacement(buffer, ":[\n" + indent);
	        	} else if (match.equals(",\"")) {
	        		m.appendReplacement(buffer, ",\n" + indent + "\"");
	        	} else if (match.equals("{}")) {
	        		m.appendReplacement(buffer, "{}");
	        	} else if (match.equals("}")) {
	        		// A close with no matching open, such as the ] of a top-level array, finds
	        		// indent too short for substring(2), and the catch returns the input as given.
	        		indent = indent.substring(2);
	        		m.appendReplacement(buffer, "\n" + indent + "}");
	        	} else if (match.equals("]")) {
	        		indent = indent.substring(2);
	        		m.appendReplacement(buffer, "\n" + indent + "]");		
	        	} 
	        }
	        
	        m.appendTail(buffer);
	        
	        return buffer.toString();
    	
    	} catch (StringIndexOutOfBoundsException e) {
    		// unbalanced brackets: return the input unformatted
    		return json;
    	}
    }

}
