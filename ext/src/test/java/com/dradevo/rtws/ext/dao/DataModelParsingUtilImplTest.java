/*
 * Writes a model zip for "sales" version 4.0 and checks that DataModelParsingUtilImpl finds it
 * from the dataModel and dataModelVersion in a record's standardHeader, reading canonical.json as
 * the field model and enriched.json as the enrichment definitions. writeSalesModel and record are
 * public static so the data sink tests share the same zip and record shape. A record naming a
 * model that has no zip gets an empty model and no enrichment definitions rather than an error.
 */
package com.dradevo.rtws.ext.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradevo.rtws.core.framework.parser.CanonicalFormat;
import com.dradevo.rtws.core.framework.parser.EnrichmentConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.json.JSONObject;

import org.junit.Test;

public class DataModelParsingUtilImplTest {

	/** Writes the "sales" 4.0 model zip into the test repository folder. */
	public static void writeSalesModel() throws Exception {
		// The lookup for model "sales" and version "4.0" reaches this file, so its folder and name
		// must match what the util derives from those two header fields.
		File zip = new File("target/test-models/sales_v4.0.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("canonical.json"));
			out.write(("{'standardHeader.uuid': {type: 'string'}, 'amount': {type: 'integer'},"
					+ " 'items[*].sold': {type: 'datestring', parameters: 'yyyy-MM-dd'}}").getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("enriched.json"));
			out.write("[{type: 'fuzzy_dimension_table', outputField: 'company.dimension'}]".getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Arguments are spliced into JSON text without escaping, so body must be a valid list of JSON
	 * members and none of the arguments may contain a quote.
	 */
	public static JSONObject record(String model, String uuid, String body) {
		return JSONObject.fromObject("{standardHeader: {dataModel: '" + model + "', dataModelVersion: '4.0', uuid: '" + uuid + "'}, " + body + "}");
	}

	@Test
	public void loadsModelZipFromRepositoryAndFallsBackWhenMissing() throws Exception {
		writeSalesModel();
		DataModelParsingUtilImpl util = new DataModelParsingUtilImpl();

		JSONObject sale = record("sales", "s1", "amount: 5");
		CanonicalFormat model = util.retrieveDataModel(sale);
		// Fields come back in the order canonical.json lists them.
		assertEquals("[standardHeader.uuid, amount, items[*].sold]", model.getFields().toString());
		assertEquals(CanonicalFormat.DataTypes.datestring, model.getDataType("items[*].sold"));
		assertEquals("yyyy-MM-dd", model.getParameterString("items[*].sold"));
		EnrichmentConfig.EnrichmentDef[] defs = util.retrieveEnrichmentConfig(sale).getEnrichmentDefs();
		assertEquals(1, defs.length);
		assertEquals("company.dimension", defs[0].getOutputField());

		JSONObject unknown = record("nosuch", "n1", "amount: 5");
		assertTrue(util.retrieveDataModel(unknown).getFields().isEmpty());
		assertEquals(0, util.retrieveEnrichmentConfig(unknown).getEnrichmentDefs().length);
	}
}
