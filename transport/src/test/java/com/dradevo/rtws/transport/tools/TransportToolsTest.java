/*
 * Runs the command-line tools' main methods end to end: the content downloader against a file-URL
 * repository, and the UDP packet creator against a local socket.
 */
package com.dradevo.rtws.transport.tools;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradevo.rtws.commons.config.RtwsConfig;
import com.dradevo.rtws.commons.repository.tools.ContentDownloader;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransportToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void downloadsTheConfiguredObjectThenWritesTheCompletionFile() throws Exception {
		File repository = tmp.newFolder("repository");
		FileUtils.write(new File(repository, "models/1.0/models-1.0.zip"), "content", UTF_8);
		// RtwsConfig is a shared singleton, so this repository URL stays set for any later test in
		// the same JVM.
		RtwsConfig.getInstance().setString("repository.url", repository.toURI().toString());
		File target = new File(tmp.getRoot(), "target");
		File config = tmp.newFile("download.xml");
		FileUtils.write(config, "<download><object name=\"models\" version=\"1.0\" extension=\"zip\" directory=\"" + target
				+ "\"/></download>", UTF_8);
		File completion = new File(ContentDownloader.COMPLETION_FILE_PATH);
		// Any old completion file is removed first, so the assertion below only passes if this run
		// wrote it.
		completion.delete();

		TransportContentDownloader.main(new String[] { config.getPath(), "1" });
		assertEquals("content", FileUtils.readFileToString(new File(target, "models-1.0.zip"), UTF_8));
		// delete returns true only if the file existed, so this both checks that it was written
		// and cleans it up.
		assertTrue(completion.delete());
	}

	@Test
	public void packetCreatorSendsOneDatagramToPort8001() throws Exception {
		try (DatagramSocket receiver = new DatagramSocket(8001, InetAddress.getLoopbackAddress())) {
			// The timeout makes receive throw instead of hanging the build if no datagram arrives.
			receiver.setSoTimeout(5000);
			udpPacketCreator.main(new String[0]);
			DatagramPacket packet = new DatagramPacket(new byte[100], 100);
			receiver.receive(packet);
			assertEquals("this comes from the datagram sender!", new String(packet.getData(), 0, packet.getLength(), UTF_8));
		}
	}
}
