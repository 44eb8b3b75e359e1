package com.dradevo.rtws.commons.model.tmsdb;

/**
 * Maps a tenant to the account it may access; a row of TENANT_ACCOUNT_ACCESS.
 */
public class TenantAccountAccess {
	/**
	 * Integer, so an unset account id reads as null rather than 0.
	 */
	private Integer accountId;
	private String tenantId;

	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
