package com.telvizo.genepanel.utility;

import java.util.HashMap;

/**
 * The analysis method of a data file; its parameters are named in IParameters.
 */
public class AnalysisMethod {

	/**
	 * Values are text; flags are read with Boolean.parseBoolean, so an absent flag means false.
	 */
	private final HashMap<String, String> paramHashMap = new HashMap<>();

	public HashMap<String, String> getParamHashMap() {
		return paramHashMap;
	}
}
