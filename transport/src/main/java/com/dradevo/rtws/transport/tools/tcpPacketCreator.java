/*
 * Test tool that opens one TCP connection, writes a batch of Base64-encoded synthetic teller
 * transaction records one per line, and closes it. Each record is a fixed-layout string built from
 * random bank, teller, branch, transaction type, product, account and amount fields plus today's
 * date. The static counter and fraud fields persist across calls, so a fixed bank and account can
 * be injected periodically.
 */
package com.dradevo.rtws.transport.tools;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.net.SocketFactory;
import javax.xml.bind.DatatypeConverter;

public class tcpPacketCreator {

	private static Random rand;
	private static int packetsSent;
	/**
	 * Every record whose running count is a multiple of this uses the fraud bank and account with
	 * type 1750; with 10 records per run and a value of 99999, none of them does.
	 */
	private static int packetsBetweenFrauds;
	private static String fraudBank;
	private static String fraudAccount;

	public static void main(String[] args) throws UnknownHostException, IOException {
		try{
			packetsBetweenFrauds = 99999;
			int packetsToCreate = 10;
			rand = new Random();
			SocketFactory sf = SocketFactory.getDefault();
			
			InetAddress host = InetAddress.getByName("tcp-sink.example");
			Socket sock = sf.createSocket(host, 8080);
			StringBuilder bld = new StringBuilder();
			String newline = System.getProperty("line.separator");
			for(int i = 0; i < packetsToCreate; i++) {
				bld.append(createBase64EncodedTransaction());
				bld.append(newline);
			}
			// All records go out in one write, encoded with the platform default charset and
			// separated by the platform line separator.
			byte[] buf = bld.toString().getBytes();
			sock.getOutputStream().write(buf);
			sock.getOutputStream().flush();
			sock.close();
		}catch(Exception e){
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	private static String createBase64EncodedTransaction(){
		packetsSent += 1;
		String[] banks = {"001", "013", "018"};
		String[] transTypes = {"1010", "1750"};
		String[] prodTypes = {"01", "03", "04", "08", "22", "23"};
	
		//create random strings for ids
		String bank = banks[rand.nextInt(banks.length)]; //3
		// Zero-padded to five digits, so for example 42 becomes "00042".
		String teller = rand.nextInt(300) + "";
		while(teller.length() < 5){teller = "0" + teller;} //5
		String branch = rand.nextInt(100) + "";
		while(branch.length() < 5){branch = "0" + branch;} //5
		String transactionType = transTypes[rand.nextInt(transTypes.length)]; //4
		String product = prodTypes[rand.nextInt(prodTypes.length)]; //2
		// nextInt(2) gives 0 or 1, so the account is "00000000000" or "00000000001".
		String account = rand.nextInt(2) + "";
		while (account.length() < 11) {account = "0" + account;}
		
		//every packetsBetweenFrauds-th packet uses the same fraudulent bank and account
		if(fraudBank == null){
			fraudBank = banks[rand.nextInt(banks.length)];
			fraudAccount = "";
			for(int i = 0; i < 10; i++){
				fraudAccount = rand.nextInt(10) + fraudAccount;
			}
		}
		if (packetsSent % packetsBetweenFrauds == 0) {
			bank = fraudBank;
			account = fraudAccount;
			transactionType = "1750"; 
		}
		
		int amt = rand.nextInt(Integer.MAX_VALUE);
		// nextInt(Integer.MAX_VALUE) yields at most ten digits, so %011d always pads to eleven;
		// for example, 123 gives "00000000123".
		String amount = String.format("%011d", amt);
		Date d = new Date();
	
		SimpleDateFormat fmt = new SimpleDateFormat("MMddyy");
		String date = fmt.format(d);
		
		//less random values
		String seq = "12345"; //5
		String chkdig = ";56;43;21";
		
		//single string of data
		String transStr = "'A<TL01TELR0E" + 
				bank + teller + seq + branch + date + "091201" + transactionType + amount + 
				"7500000000000            02000.................." + product + "." + account + chkdig;
	
		
		//base64 encode the data
		return DatatypeConverter.printBase64Binary(transStr.getBytes());
	}
}
