package com.telvizo.genepanel.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A job's data file, filled by the caller's subclass: the sample ids in the order of the job's
 * output files, an entry for each sample, the sample properties and the analysis method.
 */
public abstract class AbstractSureCallDataFile implements ISureCallDataFile {

	/**
	 * The list is handed out as is; subclasses fill it in place.
	 */
	protected ArrayList<String> sampleIDs = new ArrayList<>();

	protected SampleInfo sampleInfo;

	protected HashMap<String, Object> sampleProperties = new HashMap<>();

	/**
	 * May hold this file itself as its only entry, as the test jobs do.
	 */
	protected List<ISureCallDataFile> dataList = new ArrayList<>();

	protected AnalysisMethod analysisMethod = new AnalysisMethod();

	public ArrayList<String> getSampleIDs() {
		return sampleIDs;
	}

	public SampleInfo getSampleInfo() {
		return sampleInfo;
	}

	public HashMap<String, Object> getSampleProperties() {
		return sampleProperties;
	}

	/**
	 * Null where the key is absent or mapped to null.
	 */
	public Object getProperty(String key) {
		return getSampleProperties().get(key);
	}

	@Override
	public List<ISureCallDataFile> getDataList() {
		return dataList;
	}

	@Override
	public AnalysisMethod getAnalysisMethod() {
		return analysisMethod;
	}
}
