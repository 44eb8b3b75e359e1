package com.dradevo.rtws.commons.dao.jdbc.spatial;

import com.dradevo.rtws.commons.dao.SpatialDao;
import com.dradevo.rtws.commons.dao.jdbc.DataAccessUtil;
import com.dradevo.rtws.commons.model.geo.Coordinate;
import com.dradevo.rtws.commons.util.index.CoordinateIndex;

import java.util.Collection;

import javax.sql.DataSource;

/**
 * A data access object that uses a given query to load records associated
 * with coordinates into a coordinate index. The implementation performs
 * spatial queries against the indexed coordinates to find the nearest records
 * or the records within a distance or bounding box.
 *
 */
public abstract class AbstractSpatialDao<T> implements SpatialDao<T> {

    private DataSource dataSource;
    /**
     * The default handler starts with its own empty CoordinateIndex, which initialize fills and
     * adopts as this DAO's index.
     */
    private SpatialIndexResultHandler<T> indexHandler = new SpatialIndexResultHandler<T>();

    private CoordinateIndex<T> index;

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public SpatialIndexResultHandler<T> getIndexHandler() {
        return indexHandler;
    }

    /**
     * The handler decides which index initialize produces, so set it before initialize.
     */
    public void setIndexHandler(SpatialIndexResultHandler<T> indexHandler) {
        this.indexHandler = indexHandler;
    }

    /**
     * Must run before any find method. Until then, and after dispose, the index is null and every
     * query throws NullPointerException.
     */
    public void initialize() {
        index = DataAccessUtil.session(dataSource).executeQuery(buildSql(), null,
                indexHandler);
    }

    public void dispose() {
        index = null;
    }

    
    /**
     * {@inheritDoc}
     */
    public T findNearest(Coordinate location) {
        return index.findNearest(location);    
    }
    
    /**
     * {@inheritDoc}
     */
    public T findNearest(Coordinate location, double max) {
        return index.findNearest(location, max);
    }
    
    
    /**
     * {@inheritDoc}
     */
    public Collection<T> findNear(Coordinate location, double distance) {
        return index.findNear(location, distance);
    }
    
    /**
     * {@inheritDoc}
     */
    public Collection<T> findWithin(double north, double south, double east, double west) {
        // The bounds are passed on in north, south, east, west order, so callers must use that
        // order.
        return index.findWithin(north, south, east, west);
    }
    
    /**
     * Builds the SQL statement used to load the records of the coordinate
     * index.
     *
     * @return The configured SQL string.
     */
    protected abstract String buildSql();

}
