package com.dradevo.rtws.commons.util;

/**
 * Names derived from a data model's short name and version: the full model name, for example
 * "sales_v4.0", and the repository zip file name "sales_v4.0.zip".
 */
public class DataModelBasedNames {

	private final String fullModelName;

	/**
	 * @param modelName
	 *            Short model name such as 'sim/agis'
	 * @param modelVersion
	 *            Model version
	 */
	public DataModelBasedNames(String modelName, String modelVersion) {
		// For example, 'sim/agis' and "4.0" give "sim/agis_v4.0". A slash in the short name
		// carries into both names.
		this.fullModelName = modelName + "_v" + modelVersion;
	}

	public String getFullModelName() {
		return fullModelName;
	}

	public String getFullModeZipFilename() {
		return fullModelName + ".zip";
	}
}
