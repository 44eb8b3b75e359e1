/*
 * Turns one received datagram into a text message and hands it to a transport service when run.
 * The encoding is fixed at construction: a UDPTransportService supplies its own, and any other
 * receiver gets Encoding.None.
 */
package com.dradevo.rtws.transport.Services.utils;

import com.dradevo.rtws.transport.AbstractTransportService;
import com.dradevo.rtws.transport.Services.UDPTransportService;
import com.dradevo.rtws.transport.model.Encoding;

import java.net.DatagramPacket;
import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

public class SimpleUDPMessageProcessor implements Runnable {

    private static final Logger log = Logger.getLogger(SimpleUDPMessageProcessor.class);
    private DatagramPacket packet;
    private AbstractTransportService reciever;
    private Encoding encoding = Encoding.None;

    public SimpleUDPMessageProcessor(DatagramPacket packet,
            AbstractTransportService recieverTask) {
        this.packet = packet;
        this.reciever = recieverTask;
        // Only a UDPTransportService carries an encoding; other services and null keep the None
        // default.
        if (recieverTask != null && recieverTask instanceof UDPTransportService) {
            encoding = ((UDPTransportService)recieverTask).getEncoding();
        }
    }

    public void run() {
        if (packet != null && reciever != null) {
            int length = packet.getLength();
            // Empty datagrams, and a null packet or receiver, are dropped without logging.
            if (length > 0) {
                byte[] data = packet.getData();
                // The backing array can be larger than the datagram, so only the range from offset
                // to offset plus length is used; for example, offset 0 and length 3 give six hex
                // characters in Base16 or four characters in Base64.
                int fromOffset = packet.getOffset();

                try {
                    String packetData = null;
                    switch (encoding) {
                        case Base16:
                            packetData = DatatypeConverter.printHexBinary(Arrays.copyOfRange(data, fromOffset, fromOffset + length));
                            break;
                        case Base64:
                            packetData = DatatypeConverter.printBase64Binary(Arrays.copyOfRange(data, fromOffset, fromOffset + length));
                            break;
                        case None:
                        default:
                            // Raw bytes are decoded with the platform default charset.
                            packetData  = new String(data, fromOffset, length);
                            break;
                    }
                    log.debug(String.format("processing packet: '%s'", packetData));
                    reciever.SendJMSMessage(packetData);
                }
                catch (Exception e) {
                    // Any failure, including one from SendJMSMessage, is logged and the packet is
                    // not retried.
                    log.error("Caught exception while processing a packet", e);
                }
            }
        }
    }
}
