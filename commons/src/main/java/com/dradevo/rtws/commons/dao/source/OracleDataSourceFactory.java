package com.dradevo.rtws.commons.dao.source;

import com.dradevo.rtws.commons.config.RtwsConfig;

import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.log4j.Logger;

/**
 * Oracle DataSource Factory
 */
public class OracleDataSourceFactory {

	private Logger logger = Logger.getLogger(OracleDataSourceFactory.class);
	private OracleDataSource ds = null;

	/**
	 * Protected Constructor
	 */
	protected OracleDataSourceFactory() {
		initDataSource();
    }
	
	/**
	 * Holder of the lazily created OracleDataSourceFactory instance
	 */
    protected static final class OracleDataSourceFactoryHolder {
        /**
         * Built on the first getInstance call, and class initialization makes the creation happen
         * once and thread-safely.
         */
        protected static final OracleDataSourceFactory INSTANCE = 
        		new OracleDataSourceFactory();
    }
 
    /**
     * Get Instance of OracleDataSource Factory
     * 
     * @return OracleDataSourceFactory
     */
    public static OracleDataSourceFactory getInstance() {
        return OracleDataSourceFactoryHolder.INSTANCE;
    }
    
    /**
     * Get Data Source
     * 
     * @return DataSource
     */
	public DataSource getDataSource() {
		return ds;
	}

	/**
	 * Get Oracle Data Source
	 * 
	 * @return OracleDataSource
	 */
	public OracleDataSource getOracleDataSource() {
		return ds;
	}
	
	/**
	 * Initialize Data Source
	 */
	public void initDataSource() {
		// Calling this again replaces any source set through setDataSource with a fresh one from
		// configuration.
		try {
			// ds is assigned before the setters, so a setter failure is only logged and leaves a
			// partly configured source in place. A failure in the constructor keeps the previous
			// value.
			this.ds = new OracleDataSource();
			this.ds.setURL(RtwsConfig.getInstance().getString("oracle.connection.url"));
			this.ds.setUser(RtwsConfig.getInstance().getString("oracle.connection.user"));
			this.ds.setPassword(RtwsConfig.getInstance().getString("oracle.connection.password"));
		} catch (SQLException e) {
			logger.error(e);
		}
	}
	
	/**
	 * Set DataSource
	 * 
	 * @param dataSource
	 */
	public void setDataSource(DataSource dataSource) {
		// Throws ClassCastException for a DataSource that is not an OracleDataSource.
		this.ds = (OracleDataSource) dataSource;
	}

	/**
	 * Set Oracle DataSource
	 * 
	 * @param dataSource
	 */
	public void setDataSource(OracleDataSource dataSource) {
		this.ds = dataSource;
	}
}
