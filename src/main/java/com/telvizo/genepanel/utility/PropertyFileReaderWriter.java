package com.telvizo.genepanel.utility;

import java.io.InputStream;

/**
 * Reads the resources that the settings name.
 */
public class PropertyFileReaderWriter {

	/**
	 * Gets the stream of the classpath resource that the setting names.
	 */
	public static InputStream getStream(String key) {
		// The setting holds the path of a classpath resource, not the data itself.
		return PropertyFileReaderWriter.class.getClassLoader().getResourceAsStream(PipelineUtil.getProperty(key));
	}
}
