package com.dradevo.rtws.core.management;

import java.util.Objects;

/**
 * Identifies a pipeline by the data format and data model it processes.
 */
public class ManagedPipelineName {
	private String dataFormat;
	private String dataModel;

	public ManagedPipelineName(String format, String model) {
		this.dataFormat = format;
		this.dataModel = model;
	}

	/**
	 * Gets the data format processed by the pipeline.
	 */
	public String getDataFormat() {
		return dataFormat;
	}

	/**
	 * Gets the data model name of the pipeline.
	 */
	public String getDataModel() {
		return dataModel;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ManagedPipelineName)) {
			return false;
		}
		ManagedPipelineName that = (ManagedPipelineName) obj;
		// Equal format and model give equal names, so the management context keeps one pipeline
		// per pair; a null field matches only null.
		return Objects.equals(dataFormat, that.dataFormat) && Objects.equals(dataModel, that.dataModel);
	}

	@Override
	public int hashCode() {
		// Built from the same fields as equals, as the Cache's HashMap keys require.
		return Objects.hash(dataFormat, dataModel);
	}
}
