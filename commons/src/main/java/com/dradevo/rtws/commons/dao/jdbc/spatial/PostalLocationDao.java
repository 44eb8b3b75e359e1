package com.dradevo.rtws.commons.dao.jdbc.spatial;

import net.sf.json.JSONObject;

/**
 * A geographic metadata loading implementation utilizing US zip code data.
 *
 */
public class PostalLocationDao extends AbstractSpatialDao<JSONObject> {

    @Override
    protected String buildSql() {
        // Column names must match the field names read by the handler's builders.
        return
                "SELECT latitude, longitude, zip_code, city, state FROM dimensions.zipcode_locations";
    }

}
