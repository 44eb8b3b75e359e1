package com.dradevo.rtws.commons.dao.jdbc;

import java.sql.PreparedStatement;

/**
 * Interface that defines an object which can manipulate
 * a statement before it is used for query or storage 
 * operations. 
 *
 */
public interface StatementHandler {
	
	/**
	 * Manipulate the statement in some way. It is possible
	 * that the StatementHandler object may not do anything
	 * to the statement in some cases by design. 
	 * @param statement the statement that should be modified
	 */
	public void handle(PreparedStatement statement);
}
