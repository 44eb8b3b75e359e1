package com.dradevo.rtws.commons.dao.jdbc.range;

import com.dradevo.rtws.commons.dao.jdbc.DataAccessUtil;
import com.dradevo.rtws.commons.util.index.RangeIndex;

import java.util.Collection;

import javax.sql.DataSource;

/**
 * An abstract containment DAO that performs a SQL query to construct a range
 * index and to provide methods to find the containers of a value. The SQL query
 * string is created by implementors.
 * 
 */
public abstract class AbstractContainerDao<T extends Comparable<T>, E> implements ContainerDao<T, E> {
    private DataSource dataSource;
    private RangeIndexResultHandler<T, E> indexHandler;

    private RangeIndex<T, E> index;
    
    public AbstractContainerDao() {
        indexHandler = new RangeIndexResultHandler<T, E>();
    }
    
    /**
     * The given index goes to the handler to be filled. The index field itself stays null until
     * initialize or setIndex.
     */
    public AbstractContainerDao(RangeIndex<T, E> index) {
        indexHandler = new RangeIndexResultHandler<T, E>(index);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
    
    public RangeIndexResultHandler<T, E> getIndexHandler() {
        return indexHandler;
    }

    public void setIndexHandler(RangeIndexResultHandler<T, E> indexHandler) {
        this.indexHandler = indexHandler;
    }

    /**
     * Replaces the index with the one the handler fills from the query rows. It must run before
     * findContainers, which otherwise hits a null index.
     */
    public void initialize() {
        index = DataAccessUtil.session(dataSource).executeQuery(buildSql(), null, indexHandler);
    }

    public void dispose() {
        index = null;
    }
    
    /**
     * Throws NullPointerException if called before initialize or after dispose.
     */
    public Collection<E> findContainers(T value) {
        return index.find(value);      
    }
    
    protected abstract String buildSql();
    
    protected void setIndex(RangeIndex<T, E> idx) {
    	index = idx;
    }
}
