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
 * Sends random transaction packets, and every 61st packet is forced to reuse a fixed bank and
 * account with type 1750 to simulate fraud.
 */
public class UDPPacketTestGeneratorWithEnque
{
	static Random rand;
	static byte[] nextSequenceNumber = null;
	static String usedAcctNum = "4987654321";
	static String usedBank = "018";
	/**
	 * Starts above timeToFraud so the very first packet is a fraud case.
	 */
	static float accumulatedTime = 9999999;
	static float timeToFraud = 60;

    public static void main(String[] args) throws Exception
    {
    	boolean testDriver = false;
        Connection connection = null;
    	if (args.length != 4)
    	{
            System.err.println("JMS usage: java -cp dradevo-rtws-ingest.jar com.dradevo.rtws.tools.UDPPacketTestGeneratorWithEnque [numPackets | test] [format] [queue] [url]");
            System.exit(1);
    	}
    	
    	rand = new Random();
    	
    	String numpkts = args[0];
    	int packetsToGenerate = 0;
    	// "test" makes the loop run forever; otherwise the given count of packets is sent.
    	if (numpkts.equalsIgnoreCase("test"))
    		testDriver = true;
    	else
    		packetsToGenerate = Integer.parseInt(numpkts);
    	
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
            while (packetsToGenerate > 0 || testDriver)
            {
                // In test mode this counter keeps decreasing, but the loop condition ignores it.
                packetsToGenerate--;
            	// Create a message
    			TextMessage message = null;
    			try {
    				// fraudRate is not used; the fraud frequency is set only by timeToFraud. ISO-8859-1
    				// maps each packet byte to one char, so the binary prefix bytes survive as the same values.
    				message = session.createTextMessage(new String(createTransactionUDPPacket(1), "ISO-8859-1"));
    			}
    			catch (IllegalStateException e) {
    				// do nothing
    			}
    	        // If createTextMessage threw, message is null here and the send fails with
    	        // NullPointerException.
    	        message.setStringProperty("Data.Format", format);
	        
    			producer.send(message);
            }
            session.close();
        } finally {
            connection.close();
        }
        System.exit(0);
    }


	private static byte[] createTransactionUDPPacket(float fraudRate)
	{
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
	    
	    String [] banks = {"001", "013", "018"};
	    String [] transTypes = {"1010", "1510", "1750"};
	    String [] prodTypes = {"01", "03", "04", "08", "22", "23"};
	    String bank = banks[rand.nextInt(banks.length)];
	    String teller = "" + rand.nextInt(100000);
	    while (teller.length() < 5)
	    	teller = "0" + teller;
	    // Branch is a random five-digit string with leading zeros, matching the fixed field width.
	    String branch = "" + rand.nextInt(100000);
	    while (branch.length() < 5)
	    	branch = "0" + branch;
	    String transactionType = transTypes[rand.nextInt(transTypes.length)];
	    String product = prodTypes[rand.nextInt(prodTypes.length)];
	    String account = "";
	    // Builds a 10-digit account by prepending random digits; leading zeros are possible.
	    for (int i = 0; i < 10; i++)
	    {
	    	account = rand.nextInt(10) + account;
	    }
	    // periodically reuse a fixed bank and account to produce a fraud case
	    if (accumulatedTime > timeToFraud)
	    {
	    	accumulatedTime = 0;
	    	bank = usedBank;
	    	account = usedAcctNum;
	    	transactionType = "1750";
	    }
	    accumulatedTime ++;

	    // The field widths must stay fixed (bank 3, teller 5, branch 5, type 4, product 2, account
	    // 10) because the record is parsed by position.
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
	    byte[] bytes = new byte[msgBytes.length + 12];
	    
	    for (int i = 0; i < 12; i++)
	    	bytes[i] = prefbytes[i];
	    for (int i = 12; i < bytes.length; i++)
	    	bytes[i] = msgBytes[i-12];

	    return bytes;
	}
}
