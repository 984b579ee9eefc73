/*
 * Produces the VCF files of a job's known or missed variants and returns their paths.
 * getInputFileList asks JobDao whether the missed variants are already saved in the database. If
 * they are not, it makes sure the job's KnownVariantsResult.vcf exists, saves the results through
 * SaveResult and checks again. Once they are saved, it builds a single key from the first sample
 * id and the selected site, then runs generateInputFileList. That method fills a temporary VCF
 * (template plus header) through VcfVariantDao and merges it into the job-folder result file. The
 * header builders store column names in sampleNamesList, which is later handed to the DAO.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import com.telvizo.auth.utility.AuthUtility;
import com.telvizo.framework.converter.IVcfConverter;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.telvizo.genepanel.job.SaveResult;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.IGenerateFile;
import com.telvizo.genepanel.utility.ISureCallJobArgumentsSetter;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.PropertyFileReaderWriter;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * setSureCallJobArguments must be called before generateInputFileList or getInputFileList, because
 * both read the job arguments without a null check.
 */
public class GenerateWFMissedVariantsVCFFile implements IGenerateFile,
		ISureCallJobArgumentsSetter {

	/**
	 * Static, so every instance shares one list; generateInputFileList clears it on each call and
	 * returns a copy of it, and getVCFList returns that live shared list.
	 */
	protected static List<String> vcfFilePaths = new ArrayList<String>();
	/**
	 * generateInputFileList treats the first element as the job id; getMissedVariantsVCFList
	 * replaces the list with the data file's sample ids.
	 */
	protected List<String> sampleIDList = new ArrayList<String>();
	/**
	 * Filled by whichever header builder ran last, and passed to the DAO under "sampleName";
	 * setSampleNames replaces this object rather than refilling it.
	 */
	protected List<String> sampleNamesList = new ArrayList<String>();
	protected String jobID;
	private SureCallJobArguements sureCallJobArguements;
	private IVcfConverter converter;
	protected String sample_id;

	/**
	 * Writes the variants of each given sample into the job's
	 * KnownVariantsResult.vcf and returns the list of resulting VCF paths.
	 */
	public List<String> generateInputFileList(List<String> sampleIDs,
			boolean isKnownVariants, boolean variantFile,
			boolean isBackwardCompatableWF) {

		// The first id doubles as the job id, so the first sample becomes the result file, named
		// "knownvariants", and a multi-sample header is built for it.
		sampleIDList = sampleIDs;
		jobID = sampleIDList.get(0);
		vcfFilePaths.clear();

		IGPRFactory igprFactory = MostUsedBeans.getIgprFactoryInstance();
		IGPREntityDao vcfVariantListInstance = igprFactory
				.getGPREntityDao("VcfVariantDao");
		IGPREntityDao jobPropertiesInstance = igprFactory
				.getGPREntityDao("JobDao");
		for (String sampleID : sampleIDList) {
			sample_id = sampleID;
			boolean isResultFile = false;
			// Example: with ids ["J1", "S1_run2", "S2"], only "J1" is a result file, and its built
			// header ends "\tS1\tS2".
			if (sampleID.equals(jobID))
				isResultFile = true;

			// This must come before the map is filled, because building the header is what sets
			// sampleNamesList.
			File vcfFile = createTempFile(sampleID, variantFile, isResultFile);
			try {

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("FILE_PATH", vcfFile);
				map.put("sampleName", sampleNamesList);
				map.put("SAMPLE_ID", sampleID);

				// The DAO writes the sample's variants into vcfFile; a non-null result means there
				// is data to merge into the job folder's result file.
				Object resultFile = vcfVariantListInstance.getEntityData(
						sampleID, "GET_ENTITY_BY_ID", map);

				final SureCallJobArguements arguements = getSureCallJobArguements();
				File missedVariantResultFile = new File(arguements
						.getJobArguements().getJobFolder()
						+ File.separator + "KnownVariantsResult.vcf");

				String sureCallJOBId = arguements.getJobArguements().getJobID();
				if (resultFile != null)
					GenePanelUtility.updateJobFolderFile(vcfFile,
							missedVariantResultFile, jobPropertiesInstance,
							null, sureCallJOBId);

				// Every sample resolves to the same job-folder path, so the contains check keeps a
				// single entry in the list.
				if (missedVariantResultFile != null
						&& !vcfFilePaths
								.contains(missedVariantResultFile
										.getAbsolutePath()))
					vcfFilePaths.add(missedVariantResultFile.getAbsolutePath());
			} catch (Exception exception) {
				// Any failure abandons the remaining samples and returns null; entries added for
				// earlier samples stay in the shared list.
				exception.printStackTrace();
				return null;
			}
		}

		// Only the first id has its record status updated, and only when isKnownVariants is set.
		if (isKnownVariants)
			vcfVariantListInstance
					.updateEntityData(sampleIDList.get(0),
							"UPDATE_RECORD_STATUS",
							Boolean.TRUE, null);
		// A copy is returned so that the next call's clear() does not empty the caller's list.
		return new ArrayList<String>(vcfFilePaths);
	}

	/**
	 * Runs the same DAO fill as one loop pass but with no merge or result-file naming, and returns
	 * whatever the DAO returns, cast to File.
	 */
	public File generateFile(String sampleId, boolean variantFile) {
		IGPREntityDao vcfVariantListInstance = MostUsedBeans
				.getIgprFactoryInstance().getGPREntityDao("VcfVariantDao");
		File vcfFile = createTempFile(sampleId, variantFile, false);
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("FILE_PATH", vcfFile);
			map.put("sampleName", sampleNamesList);
			map.put("SAMPLE_ID", sampleId);

			return (File) vcfVariantListInstance.getEntityData(sampleId,
					"GET_ENTITY_BY_ID", map);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies the empty VCF template to a temporary file named after the sample
	 * id (or "knownvariants" for the result file) and the current time, then
	 * appends the VCF header to it.
	 */
	private File createTempFile(String sampleId, boolean variantFile,
			boolean isResultFile) {
		File tmpFile = null;
		try (InputStream inputStream = PropertyFileReaderWriter
				.getStream("EMPTY_VCF")) {

			// The millisecond timestamp keeps names distinct between calls; two calls for the same
			// sample in the same millisecond share a name, and REPLACE_EXISTING overwrites the
			// earlier file.
			long vcfFileIndex = System.currentTimeMillis();
			String fileName = sampleId;
			if (isResultFile)
				fileName = "knownvariants";

			String tempVcfFileNamePrefix = PipelineUtil
					.getProperty("APPLICATION_TEMP_DIR") + fileName
					+ "_" + vcfFileIndex;

			// On Windows the prefix is cut to 250 characters, so with ".vcf" the name stays under
			// the 260-character path limit.
			if ((tempVcfFileNamePrefix.length() > 250) && (AuthUtility.isWin32))
				tempVcfFileNamePrefix = tempVcfFileNamePrefix.substring(0, 250);

			String vcfHeader = "";
			tmpFile = new File(tempVcfFileNamePrefix + ".vcf");
			// The file is removed when the JVM exits, not when the caller is done with it.
			tmpFile.deleteOnExit();
			Files.copy(inputStream, Paths.get(tmpFile.getAbsolutePath()),
					StandardCopyOption.REPLACE_EXISTING);

			// variantFile chooses the header stored in the database, which also sets the sample
			// names from its columns, over one built from the sample ids.
			if (variantFile) {
				vcfHeader = getVCFHeaderfromDB(sampleId);
			} else {
				vcfHeader = getVCFHeader(sampleId);
			}

			// A blank header leaves the copied template as it is.
			if (!vcfHeader.trim().isEmpty())
				addHeader(tmpFile, vcfHeader);

			return tmpFile;
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		return null;
	}

	/**
	 * Two lookups: first the attribute id of the VCF_HEADER column, then that attribute's value
	 * for this sample id.
	 */
	private String getVCFHeaderfromDB(String sampleId) {
		String vcfHeader = "";
		IGPRFactory igprFactory = MostUsedBeans.getIgprFactoryInstance();
		IGPREntityDao jobInstance = igprFactory
				.getGPREntityDao("JobDao");
		IGPREntityDao attrInstance = igprFactory
				.getGPREntityDao("AttrDao");
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("COLUMN_NAME", "VCF_HEADER");
		Integer attrId = (Integer) attrInstance.getEntityData(null,
				"GET_ATTR_ID", paramMap);
		paramMap.clear();
		paramMap.put("SAMPLEIDS", sampleId);
		paramMap.put("ATTR_ID", attrId);
		vcfHeader = (String) jobInstance.getEntityData(null,
				"GET_ATTR_VALUE", paramMap);
		setSampleNames(vcfHeader);
		return vcfHeader;
	}

	/**
	 * Takes the tab-separated names after the fixed column line as sample names, e.g.
	 * "...FORMAT\tA\tB" gives [A, B]; the header must contain that line, or index 1 is out of
	 * bounds.
	 */
	private void setSampleNames(String vcfHeader) {
		sampleNamesList.clear();
		String[] headerContents = vcfHeader.split("#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT");
		sampleNamesList = new ArrayList<String>(
				Arrays.asList(headerContents[1].trim().split("\t")));
	}

	private static String getSampleName(String sampleId) {
		String sampleName = sampleId;

		// Ids without an underscore are used unchanged as the sample name.
		if (!sampleId.contains("_"))
			return sampleName;

		// This matches a day, month abbreviation and year such as "5Mar2021". When it is found,
		// the timestamp and what follows it are stripped through PipelineUtil. Otherwise the
		// text after the last underscore is dropped, so "S1_run2" becomes "S1".
		String timeStamppedRegEx = "[0-9]{1,2}[a-zA-Z]{3}[0-9]{4}";
		Pattern pattern = Pattern.compile(timeStamppedRegEx);
		Matcher matcher = pattern.matcher(sampleId);
		boolean match = matcher.find();

		if (!match) {
			int index = sampleId.lastIndexOf("_");

			if (index != -1)
				sampleName = sampleId.substring(0, index);
		} else
			sampleName = PipelineUtil.getsampleIdWithoutTimeStamp(sampleId);

		return sampleName;
	}

	/**
	 * Returns the live shared list, which the next generateInputFileList call clears.
	 */
	public static List<String> getVCFList() {
		return vcfFilePaths;
	}

	/**
	 * Constructs and returns the VCF header.
	 * 
	 * @return - VCF file header.
	 */

	private String getVCFHeader(String sampleID) {
		// The fixed VCF column line; sample columns are appended to it, each with a leading tab.
		String vcfHeader = "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT";
		sampleNamesList.clear();

		// Example: with sampleIDList ["J1"] and id "J1", the size check fails, so getHeader adds
		// the single column "\tJ1".
		if (sampleID.equals(jobID) && (sampleIDList.size() > 1))
			vcfHeader += getResultHeader();
		else
			vcfHeader += getHeader(sampleID);

		return vcfHeader;
	}

	private void addHeader(File vcfFile, String header) {
		try (FileWriter fileWriter = new FileWriter(vcfFile, true);
				PrintWriter printWriter = new PrintWriter(fileWriter);) {

			// The leading println starts the header on a new line after the template's content.
			printWriter.println();
			printWriter.println(header);
			fileWriter.close();
			printWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getHeader(String sampleID) {
		String header = "";
		sampleNamesList.clear();
		final String sampleName = getSampleName(sampleID);
		header += "\t" + sampleName;
		// The header keeps the name's original case, while the list passed to the DAO gets it
		// upper-cased.
		sampleNamesList.add(sampleName.toUpperCase());
		return header;
	}

	private String getResultHeader() {
		String header = "";
		sampleNamesList.clear();

		for (String sampleID : sampleIDList)
			if (!sampleID.equals(jobID)) {
				final String sampleName = getSampleName(sampleID);
				header += "\t" + sampleName;
				sampleNamesList.add(sampleName.toUpperCase());
			}

		return header;
	}

	@Override
	public List<String> getInputFileList() {
		// An IOException gives an empty list, never null.
		try {
			return getMissedVariantsVCFList();
		} catch (IOException ioException) {
			return new ArrayList<String>();
		}
	}

	public SureCallJobArguements getSureCallJobArguements() {
		return sureCallJobArguements;
	}

	@Override
	public void setSureCallJobArguments(
			SureCallJobArguements sureCallJobArguements) {
		this.sureCallJobArguements = sureCallJobArguements;
	}

	private List<String> getMissedVariantsVCFFromDB(List<String> vcfFileList,
			boolean variantFile) {
		// Builds the key as the first sample id, "_" and the selected site, e.g. "S1" and "chr1"
		// give "S1_chr1".
		String selectedSite = (String) sureCallJobArguements
				.getSureCallInputFile().getSampleProperties()
				.get("SELECTED_VARIANT_SITE");
		List<String> tempList = new ArrayList<String>();
		String sampleIDWithUniqueKey = sampleIDList.get(0);
		sampleIDWithUniqueKey += '_' + selectedSite;
		System.out.println("KNOWN_VAR_UNIQUE_KEY=" + sampleIDWithUniqueKey);
		// The one-element list becomes sampleIDList and jobID inside generateInputFileList, so the
		// key is handled as the result file with one header column.
		tempList.add(sampleIDWithUniqueKey);
		if(variantFile)
			vcfFileList = generateInputFileList(tempList, false, false, false);
		else
			vcfFileList = generateInputFileList(tempList, false, false, false);
		return vcfFileList;
	}

	private List<String> getMissedVariantsVCFList() throws IOException {
		final SureCallJobArguements arguements = getSureCallJobArguements();
		List<String> vcfFileList = new ArrayList<String>();
		// Default result path in the job folder, used as the save target and as the file to create
		// if missing.
		vcfFileList.add(arguements.getJobArguements().getJobFolder()
				+ File.separator + "KnownVariantsResult.vcf");

		IGPRFactory igprFactory = MostUsedBeans.getIgprFactoryInstance();
		AbstractSureCallDataFile sureCallDataFile = (AbstractSureCallDataFile) arguements
				.getJobArguements().getSureCallDataFile();

		sampleIDList = sureCallDataFile.getSampleIDs();
		IGPREntityDao jobDaoInstance = igprFactory
				.getGPREntityDao("JobDao");
		final String selectedVariantsGPlayerSaved = (String) arguements
				.getJobArguements().getJobProperties()
				.get("SELECTED_VARIANT_RESULT_VCF_FILE_KEY");
		jobID = arguements.getJobArguements().getJobID();
		// Three outcomes: null means the job has no record yet, false means it is not saved, true
		// means it is saved.
		Boolean isMissedVarSavedInDB = (Boolean) jobDaoInstance.getEntityData(
				getJobID(), "IS_JOB_MISSED_VAR_SAVED_IN_DB",
				null);
		if (isMissedVarSavedInDB != null && isMissedVarSavedInDB) {
			Boolean missedVarEntry = (Boolean) jobDaoInstance
					.getEntityData(
							getJobID(),
							"GET_MISSED_VAR_ENTRY_FROM_JOB_PROPERTIES",
							null);

			vcfFileList = getMissedVariantsVCFFromDB(vcfFileList, false);

			// A failed or empty generation falls back to the path stored under
			// SELECTED_VARIANT_RESULT_VCF_FILE_KEY.
			if (vcfFileList == null || vcfFileList.isEmpty()) {
				vcfFileList = new ArrayList<String>();
				vcfFileList.add(selectedVariantsGPlayerSaved);
			}
		} else {

			String query = "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE";
			// A non-null false means a row already exists, so it is updated rather than inserted.
			if (isMissedVarSavedInDB != null)
				query = "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE";

			// The file must exist, with at least the template, before the results are saved into
			// it.
			createTempKnownVarVCFfile(vcfFileList.get(0));

			IGPREntityDao vcfVariantListInstance = igprFactory
					.getGPREntityDao("VcfVariantDao");
			SaveResult.saveMissedVariantsResultInDB(
					arguements.getJobArguements().getSureCallDataFile(),
					jobDaoInstance, vcfVariantListInstance, vcfFileList,
					arguements.getJobArguements(), converter, query);
			// Checked again so the files are only built from the database when the save actually
			// stored the variants.
			Boolean isMissedVarSavedNow = (Boolean) jobDaoInstance
					.getEntityData(
							getJobID(),
							"IS_JOB_MISSED_VAR_SAVED_IN_DB",
							null);
			if (isMissedVarSavedNow != null && isMissedVarSavedNow) {
				vcfFileList = getMissedVariantsVCFFromDB(vcfFileList, true);
				if (vcfFileList == null || vcfFileList.isEmpty()) {
					vcfFileList = new ArrayList<String>();
					vcfFileList.add(selectedVariantsGPlayerSaved);
				}
			}
		}

		// isFlow is true only when a site is set and is neither "<NA>" nor "<<NA>>".
		boolean isFlow = false;
		String selectedSite = (String) sureCallDataFile
				.getProperty("SELECTED_VARIANT_SITE");
		if (null != selectedSite) {
			if (!selectedSite.equalsIgnoreCase("<NA>")
					&& !selectedSite.equalsIgnoreCase("<<NA>>"))
				isFlow = true;
			else
				isFlow = false;

		}

		// Any non-null, non-empty list is returned here; otherwise the saved-key path is used.
		if (!isFlow || vcfFileList != null) {
			if (vcfFileList != null && !vcfFileList.isEmpty())
				return vcfFileList;
		}
		// Ensures the fallback file exists before its path is returned.
		createTempKnownVarVCFfile(selectedVariantsGPlayerSaved);
		vcfFileList = new ArrayList<String>();
		vcfFileList.add(selectedVariantsGPlayerSaved);
		return vcfFileList;
	}

	/**
	 * Fills the given file with the empty VCF template if it is missing or
	 * empty.
	 */
	public void createTempKnownVarVCFfile(String tempFile) {

		try (InputStream inputStream = PropertyFileReaderWriter
				.getStream("EMPTY_VCF");) {

			File file = new File(tempFile);
			// length() is 0 for a missing file, so missing and empty files both get the template.
			long size = file.length();
			if (size <= 0) {
				try {
					FileUtils.copyInputStreamToFile(inputStream, new File(
							tempFile));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getJobID() {
		return jobID;
	}

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	public IVcfConverter getConverter() {
		return converter;
	}

	/**
	 * The converter is passed to SaveResult when getInputFileList saves the missed variants.
	 */
	public void setConverter(IVcfConverter converter) {
		this.converter = converter;
	}

}
