package com.telvizo.genepanel.job;

/**
 * The kinds of analysis a job runs.
 */
public enum AnalysisType {
	/**
	 * SaveResult maps the ANALYSIS_TYPE property to these names after upper-casing it, so renaming
	 * a constant breaks that lookup.
	 */
	AIO(1), CYTOSEQ(2), PAIR(3);

	private final int value;

	AnalysisType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
