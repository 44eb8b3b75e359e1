package com.dradevo.rtws.tools;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.activemq.broker.BrokerService;
import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class JmsToolsTest {

	@Test
	public void enqueuedFileIsDequeuedPrettyPrinted() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		String url = broker.addConnector("tcp://localhost:0").getPublishableConnectString();
		broker.start();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			File file = File.createTempFile("message", ".json");
			file.deleteOnExit();
			FileUtils.writeStringToFile(file, "{\"id\":7,\"tags\":[1,2],\"meta\":{\"empty\":{}}}", "UTF-8");
			JmsEnque.main(new String[] {"JSON", file.getPath(), "tools.test", url});
			System.setOut(new PrintStream(printed, true));
			JmsDeque.main(new String[] {"2", "tools.test", url});
		} finally {
			System.setOut(out);
			broker.stop();
		}
		String[] lines = printed.toString().split("\n", 2);
		assertEquals(true, lines[0].startsWith("ID:"));
		assertEquals("{\n  \"id\":7,\n  \"tags\":[\n    1,2\n  ],\n  \"meta\":{\n    \"empty\":{}\n  }\n}\n(Empty Queue)\n", lines[1]);
	}

	@Test
	public void unbalancedJsonIsLeftAsIs() {
		assertEquals("{\"a\":1}}", JmsDeque.format("{\"a\":1}}"));
		assertEquals("]", JmsDeque.format("]"));
	}
}
