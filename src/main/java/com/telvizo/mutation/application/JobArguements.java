/*
 * Holds a job's id, folder and data file, fixed at construction, plus a map of job properties;
 * getJobProperties returns that same map, so callers add entries through it.
 */
package com.telvizo.mutation.application;

import com.telvizo.genepanel.utility.ISureCallDataFile;

import java.util.HashMap;

/**
 * The arguments of a job: its id, its folder, its data file and its properties.
 */
public class JobArguements {

	private final String jobID;

	private final String jobFolder;

	private final ISureCallDataFile sureCallDataFile;

	/**
	 * Created empty with each instance and never replaced, so entries put in through the getter
	 * stay with the job.
	 */
	private final HashMap<String, Object> jobProperties = new HashMap<>();

	public JobArguements(String jobID, String jobFolder, ISureCallDataFile sureCallDataFile) {
		this.jobID = jobID;
		this.jobFolder = jobFolder;
		this.sureCallDataFile = sureCallDataFile;
	}

	public String getJobID() {
		return jobID;
	}

	public String getJobFolder() {
		return jobFolder;
	}

	public ISureCallDataFile getSureCallDataFile() {
		return sureCallDataFile;
	}

	public HashMap<String, Object> getJobProperties() {
		return jobProperties;
	}
}
