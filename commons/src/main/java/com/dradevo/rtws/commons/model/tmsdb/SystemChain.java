package com.dradevo.rtws.commons.model.tmsdb;

/**
 * One member of a system chain, or a chain's current position; a row of SYSTEM_CHAINS or
 * SYSTEM_CHAINS_CURRENT_POSITION. Fields of columns a query does not select stay null.
 */
public class SystemChain {
	private String name;
	/**
	 * accountId, domain, region and cfgVersion have setters only, so this class never reads them
	 * back.
	 */
	private Integer accountId;
	private String domain;
	private String region;
	private String cfgVersion;
	/**
	 * Integer, so a position the query did not select stays null; unboxing it then throws
	 * NullPointerException.
	 */
	private Integer position;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setCfgVersion(String cfgVersion) {
		this.cfgVersion = cfgVersion;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}
}
