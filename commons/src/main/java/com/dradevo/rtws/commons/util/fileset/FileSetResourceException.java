/*
 * Unchecked error for file set operations, optionally wrapping the exception that caused it.
 */
package com.dradevo.rtws.commons.util.fileset;

public class FileSetResourceException extends RuntimeException {
    private static final long serialVersionUID = -7221396522128247763L;

    public FileSetResourceException(String message) {
        super(message);
    }

    public FileSetResourceException(String message, Exception cause) {
        super(message, cause);
    }
}
