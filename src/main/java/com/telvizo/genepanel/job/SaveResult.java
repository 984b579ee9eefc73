package com.telvizo.genepanel.job;

import com.telvizo.framework.converter.ICNVResultConvertor;
import com.telvizo.framework.converter.IVcfConverter;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.ISureCallDataFile;
import com.telvizo.mutation.application.JobArguements;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Saves a job's result files into the database and records in the job properties that they are
 * saved. Each query is INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE or
 * UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE.
 */
public class SaveResult {

	/**
	 * Saves output VCF i under the data file's sample id i, then sets IS_JOB_SAVED_IN_DB. A pair-CNV
	 * job (ANALYSIS_TYPE PAIR, CNV caller on, tumor/normal flag off) saves its output under the
	 * second sample id.
	 */
	public static void saveResultInDB(ISureCallDataFile dataFile, IGPREntityDao jobDao, IGPREntityDao vcfVariantDao,
			List<String> vcfFileList, JobArguements jobArguements, IVcfConverter converter, String query,
			SureCallJobArguements sureCallJobArguements) throws IOException {
		// dataFile must be an AbstractSureCallDataFile, or this throws ClassCastException.
		List<String> sampleIDs = ((AbstractSureCallDataFile) dataFile).getSampleIDs();
		Map<String, String> params = sureCallJobArguements.getJobArguements().getSureCallDataFile().getAnalysisMethod()
				.getParamHashMap();
		// A missing ANALYSIS_TYPE reads as "null", which is not PAIR, and a missing flag parses as
		// false, so the default is the per-file sample id.
		boolean isPairCNV = "PAIR".equalsIgnoreCase(
				String.valueOf(sureCallJobArguements.getJobArguements().getJobProperties().get("ANALYSIS_TYPE")))
				&& Boolean.parseBoolean(params.get(IParameters.CNV_CALLER_FLAG))
				&& !Boolean.parseBoolean(params.get(IParameters.TUMOR_NORMAL_SAMPLES_FLAG));
		// Set before the loop so every file goes through the VcfVariantDao.
		converter.setDao(vcfVariantDao);
		boolean isSaved = true;
		// File i goes to sample id i, so there must be at least as many ids as files; a pair-CNV
		// job needs at least two. With two files and ids [S1, S2], the files are saved under S1
		// and S2, or both under S2 for a pair CNV.
		for (int i = 0; i < vcfFileList.size(); i++) {
			// "&=" does not short-circuit, so a failed file does not stop the later ones. Once one
			// file fails, isSaved stays false.
			isSaved &= converter.convertAndSaveCustomVcfEntries(sampleIDs.get(isPairCNV ? 1 : i), vcfFileList.get(i));
		}
		// Set even when a save failed, then to false.
		setJobProperty(jobDao, query, jobArguements, "IS_JOB_SAVED_IN_DB", isSaved);
	}

	/**
	 * Saves the CNV files under the sample id, read as the job's ANALYSIS_TYPE property names, then
	 * sets IS_JOB_CNV_SAVED_IN_DB.
	 */
	public static void saveCNVVariantsResultsInDB(List<String> cnvFileList, IGPREntityDao jobDao,
			IGPREntityDao vcfCnvDao, String sampleId, JobArguements jobArguements, ICNVResultConvertor converter,
			String query) {
		// Mapped per file after upper-casing, so "pair" becomes PAIR. An unknown name throws
		// IllegalArgumentException at the first file, and a missing one passes null.
		Object analysisType = jobArguements.getJobProperties().get("ANALYSIS_TYPE");
		converter.setDao(vcfCnvDao);
		boolean isSaved = true;
		for (String cnvFile : cnvFileList) {
			isSaved &= converter.convertAndSaveCNVVariantEntries(cnvFile, sampleId,
					analysisType == null ? null : AnalysisType.valueOf(analysisType.toString().toUpperCase()));
		}
		setJobProperty(jobDao, query, jobArguements, "IS_JOB_CNV_SAVED_IN_DB", isSaved);
	}

	/**
	 * Saves the translocation VCFs under the first data entry's sample id + "_TRANSLOCATION", then
	 * sets IS_JOB_TRANSLOCATION_SAVED_IN_DB.
	 */
	public static void saveTransResultsInDB(List<String> transFileList, IGPREntityDao jobDao,
			IGPREntityDao vcfVariantDao, String jobId, JobArguements jobArguements, IVcfConverter converter,
			String query) throws IOException {
		// The data list must hold at least one entry.
		String sampleId = ((AbstractSureCallDataFile) jobArguements.getSureCallDataFile().getDataList().get(0))
				.getSampleInfo().getSampleID() + "_TRANSLOCATION";
		saveVcfFiles(transFileList, jobDao, vcfVariantDao, sampleId, jobArguements, converter, query,
				"IS_JOB_TRANSLOCATION_SAVED_IN_DB");
	}

	/**
	 * Saves the known variants VCFs under the first sample id + "_" + the SELECTED_VARIANT_SITE of
	 * the data file, then sets IS_JOB_MISSED_VAR_SAVED_IN_DB.
	 */
	public static void saveMissedVariantsResultInDB(ISureCallDataFile dataFile, IGPREntityDao jobDao,
			IGPREntityDao vcfVariantDao, List<String> vcfFileList, JobArguements jobArguements,
			IVcfConverter converter, String query) throws IOException {
		AbstractSureCallDataFile sureCallDataFile = (AbstractSureCallDataFile) dataFile;
		// If the property is null, the id ends in "_null".
		String sampleId = sureCallDataFile.getSampleIDs().get(0) + "_" + sureCallDataFile.getProperty("SELECTED_VARIANT_SITE");
		saveVcfFiles(vcfFileList, jobDao, vcfVariantDao, sampleId, jobArguements, converter, query,
				"IS_JOB_MISSED_VAR_SAVED_IN_DB");
	}

	/**
	 * Every file goes under the one sample id, so later files add to the same sample.
	 */
	private static void saveVcfFiles(List<String> vcfFileList, IGPREntityDao jobDao, IGPREntityDao vcfVariantDao,
			String sampleId, JobArguements jobArguements, IVcfConverter converter, String query, String property)
			throws IOException {
		converter.setDao(vcfVariantDao);
		boolean isSaved = true;
		for (String vcfFile : vcfFileList) {
			isSaved &= converter.convertAndSaveCustomVcfEntries(sampleId, vcfFile);
		}
		setJobProperty(jobDao, query, jobArguements, property, isSaved);
	}

	private static void setJobProperty(IGPREntityDao jobDao, String query, JobArguements jobArguements,
			String property, boolean value) {
		// JobDao ignores the id and the params for these queries. The value Boolean is stored as
		// "true" or "false". The result is dropped, so an UPDATE that finds no row goes unnoticed.
		jobDao.updateEntityData(null, query, new Object[] { jobArguements.getJobID(), property, value }, null);
	}
}
