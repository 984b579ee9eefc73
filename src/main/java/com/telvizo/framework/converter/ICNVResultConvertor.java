package com.telvizo.framework.converter;

import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.job.AnalysisType;

/**
 * A converter that saves a CNV result file into the database.
 */
public interface ICNVResultConvertor {

	/**
	 * Saves each line of the file under the sample id; the analysis type picks the default header
	 * of a file that has none.
	 *
	 * @return true, if every line was saved
	 */
	boolean convertAndSaveCNVVariantEntries(String cnvResultFile, String sampleId, AnalysisType analysisType);

	/**
	 * SaveResult calls this with the VcfCnvDao before each batch of saves.
	 */
	void setDao(IGPREntityDao dao);
}
