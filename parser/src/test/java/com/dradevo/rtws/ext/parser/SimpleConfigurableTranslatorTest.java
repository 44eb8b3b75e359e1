/*
 * Checks that SimpleConfigurableTranslator, configured from the translation-config.json test
 * resource, nests output values under their dotted paths and drops input fields that the
 * configuration does not use.
 */
package com.dradevo.rtws.ext.parser;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class SimpleConfigurableTranslatorTest {

	@Test
	public void mapsRecordByConfiguration() throws Exception {
		String configuration = IOUtils.toString(getClass().getResourceAsStream("/translation-config.json"), "UTF-8");
		Map<String, String> record = new HashMap<String, String>();
		record.put("NAME", "Ann");
		record.put("ACCT", "0001");
		record.put("AMT", "12.50");
		record.put("UNMAPPED", "x");

		// Nested paths; an input field that is absent (TYPE) or not configured is left out.
		SimpleConfigurableTranslator translator = new SimpleConfigurableTranslator();
		translator.setConfiguration(configuration);
		// The whole JSON text is compared, so key order is fixed too, and the output holds no
		// accessLabel field because this record gets no access label.
		assertEquals("{\"customer\":{\"name\":\"Ann\",\"account\":\"0001\"},\"transaction\":{\"amount\":\"12.50\"}}",
				translator.translate(record).toString());
	}
}
