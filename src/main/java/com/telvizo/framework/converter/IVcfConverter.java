package com.telvizo.framework.converter;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A converter that reads a VCF file into entities or into the database.
 */
public interface IVcfConverter {

	AbstractGPREntity convertToGPREntity(String vcfFile, String vcfType, LinkedHashMap<String, String> mappedColumns,
			ArrayList<String> genesList, String sampleId) throws IOException;

	/**
	 * Saves the entries of the file under the given id, through the DAO handed in by setDao.
	 *
	 * @return true, if every entry was saved
	 */
	boolean convertAndSaveCustomVcfEntries(String id, String filePath) throws IOException;

	/**
	 * SaveResult calls this with the VcfVariantDao before each batch of saves, so one converter
	 * can serve several DAOs in turn.
	 */
	void setDao(IGPREntityDao dao);
}
