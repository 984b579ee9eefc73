package com.telvizo.genepanel.utility;

import com.telvizo.mutation.application.SureCallJobArguements;

/**
 * A generator that is handed the arguments of the job it works for.
 */
public interface ISureCallJobArgumentsSetter {

	/**
	 * Hands over the job's arguments, analysis type and output file lists.
	 */
	void setSureCallJobArguments(SureCallJobArguements sureCallJobArguements);
}
