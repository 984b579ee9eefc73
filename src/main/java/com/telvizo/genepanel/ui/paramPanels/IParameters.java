package com.telvizo.genepanel.ui.paramPanels;

/**
 * Names of the entries in an analysis method's parameter map.
 */
public interface IParameters {

	/**
	 * Read by PipelineUtil.runtransLocation; only the text "true", in any case, turns
	 * translocation on.
	 */
	String CNV_CALLER_FLAG = "CNV_CALLER_FLAG";

	String TUMOR_NORMAL_SAMPLES_FLAG = "TUMOR_NORMAL_SAMPLES_FLAG";

	String TRANSLOCATION_FLAG = "TRANSLOCATION_FLAG";
}
