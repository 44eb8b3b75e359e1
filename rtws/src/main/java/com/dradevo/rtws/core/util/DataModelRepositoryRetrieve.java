package com.dradevo.rtws.core.util;

import com.dradevo.rtws.commons.config.RtwsConfig;
import com.dradevo.rtws.commons.util.repository.DataModelZipFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Fetches data model zips from the model repository, the folder that the setting
 * "datamodel.repository.location" names.
 */
public class DataModelRepositoryRetrieve {

	public static final String REPOSITORY_LOCATION_KEY = "datamodel.repository.location";

	/**
	 * @param zipFilename
	 *            Zip file name relative to the repository, as DataModelBasedNames gives it
	 */
	public static DataModelZipFile getDataModelFromRepository(String zipFilename) throws IOException {
		String location = RtwsConfig.getInstance().getString(REPOSITORY_LOCATION_KEY);
		// The name is resolved against the repository folder. A missing file throws
		// FileNotFoundException, which is an IOException.
		return new DataModelZipFile(new FileInputStream(new File(location, zipFilename)));
	}
}
