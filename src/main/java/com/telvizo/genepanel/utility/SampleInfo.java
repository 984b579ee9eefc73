package com.telvizo.genepanel.utility;

/**
 * The sample of a data file entry.
 */
public class SampleInfo {

	/**
	 * The test jobs set this to their first sample id.
	 */
	private final String sampleID;

	public SampleInfo(String sampleID) {
		this.sampleID = sampleID;
	}

	public String getSampleID() {
		return sampleID;
	}
}
