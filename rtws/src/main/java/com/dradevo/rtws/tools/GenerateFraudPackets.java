package com.dradevo.rtws.tools;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Sends two transaction packets that share bank, transaction type, product and account but differ
 * in branch, so the pair forms a fraud case.
 */
public class GenerateFraudPackets
{
	static Random rand;
	static byte[] nextSequenceNumber = null;

    public static void main(String[] args) throws Exception
    {
    	boolean testDriver = false;
        Connection connection = null;
    	// Four arguments are required even though args[0] is never read here; only format, queue
    	// and url are used.
    	if (args.length != 4)
    	{
            System.err.println("JMS usage: java -cp dradevo-rtws-ingest.jar com.dradevo.rtws.tools.UDPPacketTestGeneratorWithEnque [numPackets | test] [format] [queue] [url]");
            System.exit(1);
    	}
    	
    	rand = new Random();
    	
    	// Also used as the index into branch, so it must not exceed branch.length; the first
    	// packet uses branch[1], the second branch[0].
    	int packetsToGenerate = 2;
    	// Guarantee fraud
    	String bank = "018";
    	String transTypes = "1750";
    	String prodTypes = "01";
    	String account = "7987654321";
    	String [] branch = {"12345", "09876"};
    	
        String format = args[1];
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
            producer.setDeliveryMode(DeliveryMode.PERSISTENT);

            // Create the message
            // First into a byte array in UDP format, including sequence number as  part of message
            while (packetsToGenerate > 0)
            {
                packetsToGenerate--;
            	// Create a message
    			TextMessage message = null;
    			try {
    				// ISO-8859-1 maps each packet byte to one char, so the 12 random prefix bytes
    				// survive as the same values.
    				message = session.createTextMessage(new String(createTransactionUDPPacket(bank, transTypes, prodTypes, account, branch[packetsToGenerate]), "ISO-8859-1"));
    			}
    			catch (IllegalStateException e) {
    				// do nothing
    			}
    	        // If createTextMessage threw IllegalStateException, message is still null here and this
    	        // line throws NullPointerException.
    	        message.setStringProperty("Data.Format", format);
	        
    			producer.send(message);
    			// testDriver is always false in this class, so no delay is ever applied.
    			if (testDriver)
    				Thread.sleep(500);
            }
            session.close();
        } finally {
            connection.close();
        }
        System.exit(0);
    }


	/**
	 * Builds a 12-byte prefix (previous sequence number, next sequence number, random size)
	 * followed by the UTF-8 transaction text.
	 */
	private static byte[] createTransactionUDPPacket(String bank, String transactionType, String product, String account, String branch) {
		
	    if (nextSequenceNumber == null)
	    {
    		nextSequenceNumber = new byte[4];
    		rand.nextBytes(nextSequenceNumber);
	    }
	    // seqNum keeps a copy of the previous sequence number before nextSequenceNumber is refilled.
	    byte[] seqNum = nextSequenceNumber.clone();
		rand.nextBytes(nextSequenceNumber);
		
		byte[] size = new byte[4];
		rand.nextBytes(size);

		// create prefix: two sequence numbers followed by the size field
		byte[] prefbytes = new byte[12];
	    for (int i = 0; i < 4; i++)
	    {
	    	prefbytes[i] = seqNum[i];
	    	prefbytes[i+4] = nextSequenceNumber[i];
	    	prefbytes[i+8] = size[i];
	    }
	    
	    // Teller is zero-padded to exactly five digits, e.g. 427 becomes "00427", because the
	    // record is fixed-width.
	    String teller = "" + rand.nextInt(100000);
	    while (teller.length() < 5)
	    	teller = "0" + teller;

	    // Fields are positional: bank must be 3 characters, branch 5, transaction type 4, product
	    // 2 and account 10, or every later field shifts.
	    String transStr = "'A<TL01TELR0E" + bank + teller + "12345" + branch + "123811091201" +
	    		transactionType + "000000021107500000000000            02000.................." 
	    		+ product + "." + account + ".56432135135406354103540";

	    byte[] msgBytes = null;
			try
			{
				msgBytes = transStr.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}
	    // If UTF-8 were unsupported, msgBytes would stay null and this line would throw.
	    byte[] bytes = new byte[msgBytes.length + 12];
	    
	    for (int i = 0; i < 12; i++)
	    	bytes[i] = prefbytes[i];
	    for (int i = 12; i < bytes.length; i++)
	    	bytes[i] = msgBytes[i-12];

	    return bytes;
	}
}
