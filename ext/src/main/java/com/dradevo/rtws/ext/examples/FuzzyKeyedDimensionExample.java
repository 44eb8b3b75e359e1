package com.dradevo.rtws.ext.examples;

import com.dradevo.rtws.core.framework.processor.EnrichmentAction;
import com.dradevo.rtws.core.framework.processor.ParameterList;
import com.dradevo.rtws.ext.processor.FuzzyKeyedDimension;

import net.sf.json.JSONObject;

/**
 * Runs a FuzzyKeyedDimension as the pipeline host does: each argument is enriched with its row
 * of DIMENSIONS.STOCK_NAMES in the dimension database of the h2.dim.connection.* settings, and
 * printed beside it.
 */
public class FuzzyKeyedDimensionExample {

	public static void main(String[] args) {
		// With passThroughOnNoMatch false, an argument with no accepted match is looked up as the
		// NO MATCH key. The dimension tables are built on the first call only.
		EnrichmentAction action = new EnrichmentAction(JSONObject.fromObject("{table: 'STOCK_NAMES', column: 'NAME',"
				+ " synonymTable: 'SYNONYMS', englishTable: 'ENGLISH_WORD_FREQUENCIES', decisionThreshold: 0.65, passThroughOnNoMatch: false}"));
		FuzzyKeyedDimension processor = new FuzzyKeyedDimension();
		for (String value : args) {
			// Each argument is passed as the only parameter, since the processor reads only the
			// first one.
			System.out.println(value + "\t" + processor.buildEnrichedElement(action, new ParameterList(new Object[] { value })));
		}
	}
}
