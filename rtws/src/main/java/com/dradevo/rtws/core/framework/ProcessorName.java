package com.dradevo.rtws.core.framework;

import java.util.Objects;

/**
 * Identifies a processor of a pipeline by its position, name and type.
 * The index orders the processors within the pipeline, so statistics
 * may be reported in processing order.
 */
public class ProcessorName {
	/**
	 * Need not be unique or non-negative; the pipeline total uses -1.
	 */
	private int index;
	private String name;
	/**
	 * Kept as the class name rather than the class, so the name stays a valid
	 * open type when it is reported as an MXBean attribute.
	 */
	private String type;

	public ProcessorName(int index, String name, Class<?> type) {
		// getName() needs a class, so a null type throws NullPointerException here; the String
		// constructor accepts null.
		this(index, name, type.getName());
	}

	public ProcessorName(int index, String name, String type) {
		this.index = index;
		this.name = name;
		this.type = type;
	}

	/**
	 * Gets the position of the processor within the pipeline.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Gets the name of the processor.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the class name of the processor.
	 */
	public String getType() {
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ProcessorName)) {
			return false;
		}
		ProcessorName that = (ProcessorName) obj;
		// All three fields take part, so processors with the same name at different positions are
		// distinct cache keys.
		return index == that.index && Objects.equals(name, that.name) && Objects.equals(type, that.type);
	}

	@Override
	public int hashCode() {
		return Objects.hash(index, name, type);
	}
}
