/*
 * Sends the same file contents to an ActiveMQ queue over and over, aiming for one non-persistent
 * message every sleepTime milliseconds, with Data.Format fixed to tpch_csv. The loop never ends by
 * itself. Any exception, including a sleepTime that is not a number, is printed as an error, and
 * then the finally block closes whatever session and connection were opened.
 */
package com.dradevo.rtws.tools;

import java.io.File;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.io.FileUtils;

public class JmsEnqueRepeater {
    public static void main(String[] args) throws Exception {
    	// Marks the start of the first interval, so the time spent connecting and reading the file
    	// counts against the first wait.
    	long startTime = System.currentTimeMillis();
        Connection connection = null;
        Session session = null;
        
        try {

            if (args.length != 4)
            {
                System.err.println("usage: java -cp dradevo-rtws-ingest.jar com.dradevo.rtws.tools.JmsControlEnque [sleepTime] [file] [queue] [url]");
                System.exit(1);
            }
        	
            long sleepTime = new Long(args[0]);
            String file = args[1];
            String queue = args[2];
            String url = args[3];
            String user = ActiveMQConnection.DEFAULT_USER;
            String password = ActiveMQConnection.DEFAULT_PASSWORD;
            // Create a ConnectionFactory
            ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(user, password, url);
            connection = connectionFactory.createConnection();
            connection.start();

            // Create a Session
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

            // Create the destination (Topic or Queue)
            Destination destination = session.createQueue(queue);

            // Create a MessageProducer from the Session to the Topic or Queue
            MessageProducer producer = session.createProducer(destination);
            producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

            // Create the message from the file contents
            String text = FileUtils.readFileToString(new File(file));
            TextMessage message = session.createTextMessage(text);
            message.setStringProperty("Data.Format", "tpch_csv");
            
            // Resend the same message once per sleepTime milliseconds
            while (true) {
	            producer.send(message);
	            // Sleeps only for what is left of the interval after the send. With sleepTime 1000
	            // and 150 ms gone since startTime, it sleeps 850 ms. If more than 1000 ms have
	            // passed, max clamps the wait to 0 instead of a negative value, which Thread.sleep
	            // rejects.
	            Thread.sleep(Math.max(0L, sleepTime - (System.currentTimeMillis() - startTime)));
	            // Restarting the clock after the sleep makes the time the next send takes count
	            // toward the next interval.
	            startTime = System.currentTimeMillis();
            }
            
        } catch (Exception ex) {
        	System.out.println("Error: " + ex.getMessage());
        } finally {
            if (session != null)
                session.close();
            if (connection != null)
                connection.close();
        }
    }
}
