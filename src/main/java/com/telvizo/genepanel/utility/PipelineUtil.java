package com.telvizo.genepanel.utility;

import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the pipeline and helpers on its job arguments.
 */
public class PipelineUtil {

	/** The settings file on the classpath */
	private static final String SETTINGS_FILE = "pipeline.properties";

	/**
	 * Loaded once on first use, under the class lock that getProperty holds.
	 */
	private static Properties settings;

	/**
	 * Gets a setting; a JVM system property of the same name overrides the settings file. An empty
	 * APPLICATION_TEMP_DIR is the system temp folder.
	 *
	 * @param key the setting name
	 * @return the value, or null where there is none
	 */
	public static synchronized String getProperty(String key) {
		if (settings == null) {
			settings = new Properties();
			// The settings file has to be on the classpath.
			try (InputStream inputStream = PipelineUtil.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
				settings.load(inputStream);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + SETTINGS_FILE, e);
			}
		}
		// A system property given with -D wins over the value in the settings file.
		String value = System.getProperty(key, settings.getProperty(key));
		if ("APPLICATION_TEMP_DIR".equals(key) && (value == null || value.isEmpty())) {
			// Ends with the separator, so a file name can be appended straight on.
			value = System.getProperty("java.io.tmpdir") + File.separator;
		}
		return value;
	}

	/**
	 * Gets the sample id without its date stamp and what follows it: 1_QC______17Jul2012 and
	 * 1_QC______17Jul2012_SITEB give 1_QC.
	 */
	public static String getsampleIdWithoutTimeStamp(String sampleId) {
		// Drops any underscores, a one- or two-digit day, three letters, a four-digit year and all
		// that follows. An id with no stamp is returned unchanged.
		return sampleId.replaceFirst("_*[0-9]{1,2}[a-zA-Z]{3}[0-9]{4}.*", "");
	}

	/**
	 * Whether the job's analysis parameters turn translocation on.
	 */
	public static boolean runtransLocation(SureCallJobArguements sureCallJobArguements) {
		// An absent flag gives false, and so does any text other than "true" in any case.
		return Boolean.parseBoolean(sureCallJobArguements.getJobArguements().getSureCallDataFile().getAnalysisMethod()
				.getParamHashMap().get(IParameters.TRANSLOCATION_FLAG));
	}
}
