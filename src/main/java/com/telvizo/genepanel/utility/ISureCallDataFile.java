package com.telvizo.genepanel.utility;

import java.util.List;

/**
 * The data file of a job: its samples and its analysis method.
 */
public interface ISureCallDataFile {

	/**
	 * The entries of the job; the test jobs list the data file itself.
	 */
	List<ISureCallDataFile> getDataList();

	AnalysisMethod getAnalysisMethod();
}
