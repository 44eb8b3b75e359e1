/*
 * Holds three sample records of the sales 4.0 model as JSON text for use within the package.
 */
package com.dradevo.rtws.ext.examples;

/**
 * Records of the example data model "sales" 4.0 (ext/src/main/resources/examples/sales_v4.0).
 */
class ExampleRecords {

	/**
	 * Each record has its own uuid, from s1 to s3; two of them share the city Springfield.
	 */
	static final String[] SALES = {
			"{standardHeader: {dataModel: 'sales', dataModelVersion: '4.0', uuid: 's1'}, city: 'Springfield', amount: 12, sold: '2024-03-01 09:30', note: 'paid in cash at the front desk'}",
			"{standardHeader: {dataModel: 'sales', dataModelVersion: '4.0', uuid: 's2'}, city: 'Shelbyville', amount: 7, sold: '2024-03-01 10:05', note: 'card'}",
			"{standardHeader: {dataModel: 'sales', dataModelVersion: '4.0', uuid: 's3'}, city: 'Springfield', amount: 30, sold: '2024-03-02 16:45', note: 'card'}" };
}
