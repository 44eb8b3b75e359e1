package com.dradevo.rtws.core.framework.service;

/**
 * Base of the services that take their inbound data from a JMS queue.
 * Such a service may report its statistics through a
 * {@link com.dradevo.rtws.core.management.ManagedDataSource}.
 */
public abstract class AbstractJMSProcessingService {
}
