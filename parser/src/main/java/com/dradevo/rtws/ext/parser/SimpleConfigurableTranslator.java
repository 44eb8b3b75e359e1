/*
 * Extends AbstractConfigurableTranslator with both overridden hooks, access label and custom field
 * translation, ignoring their arguments and returning null for every record.
 */
package com.dradevo.rtws.ext.parser;

import com.dradevo.rtws.core.framework.translator.AbstractConfigurableTranslator;

import java.util.Map;

public class SimpleConfigurableTranslator extends AbstractConfigurableTranslator  {

	@Override
	public String getAccessLabel(Map<String, String> recordMap) {
		return null;
	}

	@Override
	public String customFieldTranslator(String outputFieldPath,
			String outputFieldKey, Map<String, String> recordMap) {
		return null;
	}

}
