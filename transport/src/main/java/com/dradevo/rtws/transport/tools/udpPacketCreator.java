/*
 * Sends a single fixed text datagram to port 8001 on the loopback address.
 */
package com.dradevo.rtws.transport.tools;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class udpPacketCreator {


	public static void main(String[] args) throws IOException {
		DatagramSocket socket = new DatagramSocket();
		String out = "this comes from the datagram sender!" ;
		byte[] buf = out.getBytes();
		DatagramPacket pkt = new DatagramPacket(buf, buf.length, InetAddress.getByName("127.0.0.1"), 8001);
		socket.send(pkt);
	}

}
