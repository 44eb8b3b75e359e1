package com.dradevo.rtws.commons.cloud.platform;

import com.dradevo.rtws.commons.cloud.exception.StorageException;

import java.io.File;

/**
 * A cloud object store, such as S3, as the transports read from it.
 */
public interface StorageInterface {

	/**
	 * Copies the object stored under key into the local file.
	 */
	public void getObject(String key, File destination) throws StorageException;
}
