package com.dradevo.rtws.commons.net.shutdown;

/**
 * One entry of a request's "logs": a file (its name may hold ? and * wildcards) or directory,
 * and the lines from start (inclusive) to end (exclusive), counted from 0.
 */
public class LogTransmissionRequest {

	private final String name;
	private final int start;
	private final int end;

	public LogTransmissionRequest(String name, int start, int end) {
		this.name = name;
		this.start = start;
		this.end = end;
	}

	public String getName() {
		return name;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	@Override
	public String toString() {
		return name + " [" + start + ", " + end + ")";
	}
}
