package com.dradevo.rtws.commons.net.listener.process;

import com.dradevo.rtws.commons.monitor.pipeline.PipelineStatus;
import com.dradevo.rtws.commons.net.listener.exception.ServerException;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The ingest server (see ControlledProcess; settings key ingest.control). Its control command also
 * takes the action "pipeline" and prints the pipeline status (ACTIVE or INACTIVE).
 */
public class IngestProcess extends ControlledProcess {

	/**
	 * Held while a restart runs, so that the status reads Restarting meanwhile to other threads.
	 */
	private static final ReentrantLock restarting = new ReentrantLock();

	private IngestProcess(boolean debug) {
		super("ingest", "Ingest", debug);
	}

	public static IngestProcess newInstance(boolean debug) {
		return new IngestProcess(debug);
	}

	@Override
	public ProcessStatus getStatus() throws ServerException {
		// The thread running the restart still sees the real status, so its own status checks are
		// not masked.
		if (restarting.isLocked() && !restarting.isHeldByCurrentThread()) {
			return ProcessStatus.Restarting;
		}
		return super.getStatus();
	}

	@Override
	public boolean restart() throws ServerException {
		// tryLock makes a second restart fail at once instead of queuing behind the first.
		if (!restarting.tryLock()) {
			throw new ServerException("Ingest server is already restarting.");
		}
		try {
			return super.restart();
		} finally {
			restarting.unlock();
		}
	}

	/**
	 * @return the printed pipeline status, or null when the text is none
	 */
	public PipelineStatus getPipelineStatus() throws ServerException {
		StringBuilder output = new StringBuilder();
		control(output, "pipeline");
		// Trimmed so surrounding whitespace in the printed output does not spoil the match.
		return PipelineStatus.fromString(output.toString().trim());
	}
}
