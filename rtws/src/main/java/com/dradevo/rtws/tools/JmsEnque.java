/*
 * Sends the whole contents of one file as a single persistent text message to a named ActiveMQ
 * queue. The message is tagged with a Data.Format property from the first argument, which JmsDeque
 * checks to decide whether to pretty-print. The connection is closed in a finally block whether or
 * not the send succeeds.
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

public class JmsEnque
{

    public static void main(String[] args) throws Exception
    {
        Connection connection = null;
    	if (args.length != 4)
    	{
            System.err.println("usage: java -cp dradevo-rtws-ingest.jar com.dradevo.rtws.tools.JmsEnque [format] [file] [queue] [url]");
            System.exit(1);
    	}
    	
        String format = args[0];
        String file = args[1];
        String queue = args[2];
        String url = args[3];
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

            // Create a MessageProducer from the Session to the Topic or Queue
            MessageProducer producer = session.createProducer(destination);
            // Persistent delivery asks the broker to keep the message across a broker restart.
            producer.setDeliveryMode(DeliveryMode.PERSISTENT);

            // Create the message from the file contents
            String text = FileUtils.readFileToString(new File(file));
            // The text was read with FileUtils.readFileToString without a charset, so the file is
            // decoded with the platform default encoding. A missing file throws before any message
            // is built.
            TextMessage message = session.createTextMessage(text);
            message.setStringProperty("Data.Format", format);
        
            producer.send(message);
            session.close();
        } finally {
            connection.close();
        }
    }
    
}
