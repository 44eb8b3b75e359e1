/*
 * Unchecked exception that the HdfsStorageUtil store methods declare for failed writes; each
 * constructor only passes its message and cause on to RuntimeException.
 */
package com.dradevo.rtws.ext.dao;

public class DataSinkStorageException extends RuntimeException {

  private static final long serialVersionUID = -1521148160255738666L;

  public DataSinkStorageException() {
    super();
  }

  public DataSinkStorageException(String message, Throwable cause) {
    super(message, cause);
  }

  public DataSinkStorageException(String message) {
    super(message);
  }

  public DataSinkStorageException(Throwable cause) {
    super(cause);
  }
}
