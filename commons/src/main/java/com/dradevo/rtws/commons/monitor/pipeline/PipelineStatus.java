/*
 * Two pipeline states, each tied to its text form; fromString finds a state by exact,
 * case-sensitive text and toString returns that same text.
 */
package com.dradevo.rtws.commons.monitor.pipeline;

public enum PipelineStatus {

	INACTIVE("INACTIVE"),
	ACTIVE("ACTIVE");
	
	private String value;
	
	private PipelineStatus(String text) {
		this.value = text;
	}
	
	public static PipelineStatus fromString(String asString) {
		for(PipelineStatus status : PipelineStatus.values()) {
			if(status.value.equals(asString)) {
				return status;
			}
		}
		
		// Unknown text returns null rather than throwing; null input does too, since equals(null)
		// is false.
		return null;
	}
	
	@Override
	public String toString() {
		return this.value;
	}
	
}
