/*
 * Registers management beans under the "rtws.test" domain and reads their attributes back through
 * the platform MBean server by object name. Asking twice for a pipeline or source with an equal
 * name must return the same bean. Two more tests check RollingThroughput's rate for each window
 * and TimingAccumulator's log lines.
 */
package com.dradevo.rtws.core.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dradevo.rtws.core.framework.ProcessorName;
import com.dradevo.rtws.core.metrics.TimingAccumulator;

import java.io.StringWriter;
import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class ManagementContextTest {
	private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

	private Object read(String name, String attribute) throws Exception {
		return server.getAttribute(new ObjectName("rtws.test:" + name), attribute);
	}

	/**
	 * Item names are used as the composite type spells them; with a delta, assertEquals treats NaN
	 * as equal to NaN and an infinity as equal to the same infinity.
	 */
	private static void assertStats(CompositeData stats, String name, long count, double min, double max, double avg, double moving) {
		assertEquals(name, stats.get("name"));
		assertEquals(count, stats.get("count"));
		assertEquals(min, (Double) stats.get("mininum"), 1e-9);
		assertEquals(max, (Double) stats.get("maximum"), 1e-9);
		assertEquals(avg, (Double) stats.get("average"), 1e-9);
		assertEquals(moving, (Double) stats.get("movingAverage"), 1e-9);
	}

	@Test
	public void beansReadBackThroughPlatformServer() throws Exception {
		ManagementContext context = new ManagementContext("rtws.test");
		ManagedPipeline pipeline = context.pipeline(new ManagedPipelineName("csv", "tpch"));
		assertSame(pipeline, context.pipeline(new ManagedPipelineName("csv", "tpch")));
		pipeline.total(30);
		// Enrich arrives before Parse but has index 1, and the array read below has Parse first,
		// so statistics come back in index order.
		pipeline.accumulate(new ProcessorName(1, "Enrich", "EnrichProcessor"), 5);
		for (long time : new long[] {10, 20, 40}) {
			pipeline.accumulate(new ProcessorName(0, "Parse", ProcessorName.class), time);
		}
		String pipelineName = "type=Pipeline,format=csv,model=tpch";
		CompositeData total = (CompositeData) read(pipelineName, "TotalElapsedTimeStats");
		assertStats(total, "Pipeline Total", 1, 30, 30, 30, 30);
		assertEquals(-1, total.get("index"));
		assertEquals(ManagedPipeline.class.getName(), total.get("type"));
		CompositeData[] each = (CompositeData[]) read(pipelineName, "IndividualElapsedTimeStats");
		assertEquals(2, each.length);
		// The times 10, 20 and 40 average 70/3, and the moving average 27.5 matches halving at
		// each step: (10+20)/2 = 15, then (15+40)/2 = 27.5.
		assertStats(each[0], "Parse", 3, 10, 40, 70 / 3d, 27.5);
		assertEquals(ProcessorName.class.getName(), each[0].get("type"));
		assertStats(each[1], "Enrich", 1, 5, 5, 5, 5);
		// Only elapsed times were accumulated on this pipeline, and its throughput reads NaN.
		assertTrue(Double.isNaN((Double) read(pipelineName, "AverageThroughput")));

		ManagedDataSource source = context.source("feed");
		assertSame(source, context.source("feed"));
		String sourceName = "type=DataSource,source=feed";
		CompositeData empty = (CompositeData) read(sourceName, "DeliveryTimeStats");
		// With no samples, the count is 0, the minimum +infinity, the maximum -infinity, and both
		// averages are NaN.
		assertStats(empty, "Deliver Message", 0, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NaN, Double.NaN);
		// The first argument feeds delivery and the second feeds processing: deliveries 4 and 8
		// give 4..8 averaging 6, and processing times 6 and 2 give 2..6 averaging 4.
		source.accumulate(4, 6);
		source.accumulate(8, 2);
		assertEquals("feed", read(sourceName, "Source"));
		assertStats((CompositeData) read(sourceName, "DeliveryTimeStats"), "Deliver Message", 2, 4, 8, 6, 6);
		assertStats((CompositeData) read(sourceName, "ProcessingTimeStats"), "Process Message", 2, 2, 6, 4, 4);
	}

	@Test
	public void throughputCountsEventsPerSecondOfEachWindow() throws Exception {
		long start = System.currentTimeMillis();
		RollingThroughput throughput = new RollingThroughput(3600000l);
		assertTrue(Double.isNaN(throughput.getAverage()));
		throughput.increment(300);
		Thread.sleep(100);
		throughput.update();
		double average = throughput.getAverage();
		long elapsed = System.currentTimeMillis() - start;
		// 300 events over at least 100 ms give at most 3000 per second, and the lower bound rates
		// the same 300 events over the measured elapsed time.
		assertTrue(average + " per second", average <= 3000 && average >= 300000d / elapsed);
		Thread.sleep(5);
		// A second update with no increments reports 0, so each update rates only the events
		// counted since the previous one, even though the window is an hour.
		throughput.update();
		assertEquals(0, throughput.getAverage(), 0);
	}

	@Test
	public void timingAccumulatorReportsEachIdOnceIntervalPassed() {
		StringWriter out = new StringWriter();
		Logger log = Logger.getLogger("timing-test");
		log.addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
		// With an interval of -1 every accumulate reports; the third line shows the Enrich report
		// covering Parse again, which has no new sample since its own line.
		TimingAccumulator timing = new TimingAccumulator(log, -1);
		timing.accumulate("Parse", 4);
		timing.accumulate("Enrich", 3);
		String[] lines = out.toString().split("\n");
		assertEquals(String.format("%-35s Min=4ms, Max=4ms, Avg=4.00ms", "Parse"), lines[0]);
		assertEquals(String.format("%-35s Min=3ms, Max=3ms, Avg=3.00ms", "Enrich"), lines[1]);
		assertEquals(String.format("%-35s %-26s", "Parse", "(Insufficient sample size)"), lines[2]);
	}
}
