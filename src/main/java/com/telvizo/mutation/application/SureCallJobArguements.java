package com.telvizo.mutation.application;

import com.telvizo.genepanel.utility.AbstractSureCallDataFile;

import java.util.ArrayList;
import java.util.List;

/**
 * What a generator is handed of the job it works for: the job's arguments, its analysis type and
 * its output files.
 */
public class SureCallJobArguements {

	private final JobArguements jobArguements;

	/**
	 * Zero until setAnalysisType is called.
	 */
	private int analysisType;

	/**
	 * Starts empty; the setter stores the given list itself, not a copy.
	 */
	private List<String> outputVCFList = new ArrayList<>();

	private List<String> outputCNVList = new ArrayList<>();

	public SureCallJobArguements(JobArguements jobArguements) {
		this.jobArguements = jobArguements;
	}

	public JobArguements getJobArguements() {
		return jobArguements;
	}

	/**
	 * @return the value of the job's AnalysisType
	 */
	public int getAnalysisType() {
		return analysisType;
	}

	public void setAnalysisType(int analysisType) {
		this.analysisType = analysisType;
	}

	public List<String> getOutputVCFList() {
		return outputVCFList;
	}

	public void setOutputVCFList(List<String> outputVCFList) {
		this.outputVCFList = outputVCFList;
	}

	public List<String> getOutputCNVList() {
		return outputCNVList;
	}

	public void setOutputCNVList(List<String> outputCNVList) {
		this.outputCNVList = outputCNVList;
	}

	/**
	 * @return the job's data file
	 */
	public AbstractSureCallDataFile getSureCallInputFile() {
		// Throws ClassCastException where the data file is not an AbstractSureCallDataFile.
		return (AbstractSureCallDataFile) jobArguements.getSureCallDataFile();
	}
}
