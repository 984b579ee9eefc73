/*
 * Checks GenerateWFVCFFile, which saves a job's output VCF to vcf_variant and later writes VCFs
 * anew from those rows. The first getInputFileList call saves the file and sets
 * IS_JOB_SAVED_IN_DB, and later calls rewrite it from the database. If LATEST_RESULT_IN_FILE is
 * false, the call saves the file again instead and the property turns true. Other tests save rows
 * straight through the converter and DAO, then ask for single-sample, search-result and per-sample
 * files. They also cover pair CNV jobs, output paths and stamped sample ids.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import static com.telvizo.TestData.VCF_HEADER;
import static com.telvizo.TestData.execute;
import static com.telvizo.TestData.job;
import static com.telvizo.TestData.query;
import static com.telvizo.TestData.uniqueId;
import static com.telvizo.TestData.vcf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.utilities.converter.vcfconverter.CustomVCFEntriesConverter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateWFVCFFileTest {

	/**
	 * Three variants on chromosomes 1, 2 and X with genotypes 0/1, 1/1 and 0/1; readBack prints
	 * them as 1 : 100 0/1;2 : 200 1/1;X : 300 0/1;.
	 */
	private static final String[] VARIANTS = { "1\t100\trs1\tA\tG\t50\tPASS\tDP=12\tGT\t0/1",
			"2\t200\t.\tAT\tA\t40\tPASS\tDP=7\tGT\t1/1", "X\t300\trs3\tC\tT\t60\tPASS\tDP=30\tGT\t0/1" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * This DAO is given to converters that save rows straight to vcf_variant without going through
	 * a generator.
	 */
	private final IGPREntityDao vcfVariantDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("VcfVariantDao");

	/**
	 * Reads the VCF back through the converter: its entries, and its sample column of each.
	 */
	private static String readBack(String path, String sampleName) throws Exception {
		StringBuilder entries = new StringBuilder();
		for (AbstractGPREntity entity : new CustomVCFEntriesConverter().convertToCustomVcfEntries(uniqueId("READ"), path)) {
			// Each entity prints as chromosome : position, followed by the value its info map
			// holds under the sample name, so the key must match the name as stored; some tests
			// upper-case it.
			entries.append(entity).append(' ').append(((com.telvizo.entity.basic.CustomVcfEntry) entity).getInfo().get(sampleName)).append(';');
		}
		return entries.toString();
	}

	@Test
	public void savesTheJobsVcfThenWritesItAnewFromTheDatabase() throws Exception {
		String jobId = uniqueId("WFJOB");
		String sampleId = uniqueId("WFS");
		String outputVcf = vcf(folder.newFile("out.vcf"), sampleId, VARIANTS).getAbsolutePath();
		SureCallJobArguements arguements = job(jobId, folder.getRoot(), sampleId);
		arguements.setOutputVCFList(Collections.singletonList(outputVcf));
		GenerateWFVCFFile generator = new GenerateWFVCFFile();
		generator.setSureCallJobArguments(arguements);
		generator.setConverter(new CustomVCFEntriesConverter());

		// The first call returns the output path and saves all three rows, setting the saved flag
		// in the same step.
		assertEquals(Collections.singletonList(outputVcf), generator.getInputFileList());
		assertEquals(Arrays.asList("3 true"), query("SELECT concat_ws(' ', count(*), (SELECT value FROM job_properties"
				+ " WHERE jobid = ? AND property = 'IS_JOB_SAVED_IN_DB')) FROM vcf_variant WHERE sampleid = ?", jobId, sampleId));

		// With the chromosome 2 row gone, the rewrite from the database leaves only the rows on 1
		// and X.
		execute("DELETE FROM vcf_variant WHERE sampleid = ? AND chr = '2'", sampleId);
		assertEquals(Collections.singletonList(outputVcf), generator.getInputFileList());
		assertEquals("1 : 100 0/1;X : 300 0/1;", readBack(outputVcf, sampleId));

		// Restoring all three rows in the file and marking LATEST_RESULT_IN_FILE false makes the
		// file the newer source. After the call the file still holds the three rows and the
		// property reads true.
		vcf(new File(outputVcf), sampleId, VARIANTS);
		execute("INSERT INTO job_properties VALUES (?, 'LATEST_RESULT_IN_FILE', 'false')", jobId);
		generator.getInputFileList();
		assertEquals("1 : 100 0/1;2 : 200 1/1;X : 300 0/1;", readBack(outputVcf, sampleId));
		assertEquals(Arrays.asList("true"), query("SELECT value FROM job_properties WHERE jobid = ?"
				+ " AND property = 'LATEST_RESULT_IN_FILE'", jobId));
	}

	@Test
	public void savesAndReloadsAPairCnvJobsVcfUnderTheSecondSample() throws Exception {
		String jobId = uniqueId("PAIRJOB");
		String first = uniqueId("PAIRA");
		String second = uniqueId("PAIRB");
		String outputVcf = vcf(folder.newFile("pair.vcf"), second, VARIANTS).getAbsolutePath();
		SureCallJobArguements arguements = job(jobId, folder.getRoot(), first, second);
		arguements.setOutputVCFList(Collections.singletonList(outputVcf));
		// A PAIR analysis with the CNV caller flag on stores the rows under the second sample and
		// none under the first, hence 0 3.
		arguements.getJobArguements().getJobProperties().put("ANALYSIS_TYPE", "PAIR");
		arguements.getJobArguements().getSureCallDataFile().getAnalysisMethod().getParamHashMap()
				.put(IParameters.CNV_CALLER_FLAG, "true");
		GenerateWFVCFFile generator = new GenerateWFVCFFile();
		generator.setSureCallJobArguments(arguements);
		generator.setConverter(new CustomVCFEntriesConverter());
		String rowsPerSample = "SELECT concat_ws(' ', (SELECT count(*) FROM vcf_variant WHERE sampleid = ?),"
				+ " (SELECT count(*) FROM vcf_variant WHERE sampleid = ?))";

		generator.getInputFileList();
		assertEquals(Arrays.asList("0 3"), query(rowsPerSample, first, second));
		assertEquals("1 : 100 0/1;2 : 200 1/1;X : 300 0/1;", readBack(outputVcf, second.toUpperCase()));

		// The file is cut to one variant and flagged as latest, and afterwards the second sample
		// holds one row, so the resave replaces the old rows instead of adding to them.
		execute("INSERT INTO job_properties VALUES (?, 'LATEST_RESULT_IN_FILE', 'false')", jobId);
		vcf(new File(outputVcf), second, VARIANTS[0]);
		generator.getInputFileList();
		assertEquals(Arrays.asList("0 1"), query(rowsPerSample, first, second));
	}

	@Test
	public void writesASamplesVcfASearchResultAndTheVariantMappingFile() throws Exception {
		String sampleId = uniqueId("WFGEN");
		CustomVCFEntriesConverter converter = new CustomVCFEntriesConverter();
		converter.setDao(vcfVariantDao);
		converter.convertAndSaveCustomVcfEntries(sampleId, vcf(folder.newFile(), sampleId, VARIANTS).getPath());

		// The second line of the written file is the header row ending with the sample id.
		File sampleVcf = new GenerateWFVCFFile().generateFile(sampleId, true);
		assertEquals(VCF_HEADER + sampleId, Files.readAllLines(sampleVcf.toPath()).get(1));
		assertEquals("1 : 100 0/1;2 : 200 1/1;X : 300 0/1;", readBack(sampleVcf.getPath(), sampleId));

		Map<String, List<String>> searchResult = new HashMap<>();
		// The search map lists only 2 : 200 for the sample, so the written file holds only that
		// variant.
		searchResult.put(sampleId, Arrays.asList("2 : 200"));
		List<String> found = new GenerateWFVCFFile().generateInputFileList(Arrays.asList(sampleId), false, false, true, searchResult);
		assertEquals("2 : 200 1/1;", readBack(found.get(0), sampleId));

		String otherId = uniqueId("WFGEN");
		converter.convertAndSaveCustomVcfEntries(otherId, vcf(folder.newFile(), otherId, VARIANTS[0]).getPath());
		// With the middle flag set, one file is written per sample in the order given: the first
		// with three variants, the second with one.
		List<String> mapping = new GenerateWFVCFFile().generateInputFileList(Arrays.asList(sampleId, otherId), false, true, false);
		assertEquals(VCF_HEADER + sampleId, Files.readAllLines(new File(mapping.get(0)).toPath()).get(1));
		assertEquals("1 : 100 0/1;2 : 200 1/1;X : 300 0/1;", readBack(mapping.get(0), sampleId));
		assertEquals("1 : 100 0/1;", readBack(mapping.get(1), otherId));
	}

	@Test
	public void writesAnewOnlyTheOutputVcfsThatAreInTheJobFolder() throws Exception {
		String first = uniqueId("WFA");
		String second = uniqueId("WFB");
		File firstVcf = vcf(folder.newFile(), first, VARIANTS);
		CustomVCFEntriesConverter converter = new CustomVCFEntriesConverter();
		converter.setDao(vcfVariantDao);
		converter.convertAndSaveCustomVcfEntries(first, firstVcf.getPath());
		converter.convertAndSaveCustomVcfEntries(second, vcf(folder.newFile(), second, VARIANTS).getPath());
		File secondVcf = new File(folder.getRoot(), "second.vcf");
		GenerateWFVCFFile generator = new GenerateWFVCFFile();
		// Only the first path exists; the second names a file in the folder that was never
		// written.
		generator.setOutputFileList(Arrays.asList(firstVcf.getAbsolutePath(), secondVcf.getAbsolutePath()));

		// Only the existing path comes back, and the missing one is not created.
		assertEquals(Arrays.asList(firstVcf.getAbsolutePath()),
				generator.generateInputFileList(new ArrayList<>(Arrays.asList(first, second)), false, false, false));
		assertFalse(secondVcf.exists());
	}

	@Test
	public void namesTheSampleColumnWithoutTheSampleIdsDateStamp() throws Exception {
		String sampleName = uniqueId("TS") + "_QC";
		// The stamped suffix is stripped from the sample column, so both the header and the info
		// key use the bare name.
		String sampleId = sampleName + "______17Jul2012";
		CustomVCFEntriesConverter converter = new CustomVCFEntriesConverter();
		converter.setDao(vcfVariantDao);
		converter.convertAndSaveCustomVcfEntries(sampleId, vcf(folder.newFile(), sampleName, VARIANTS).getPath());
		Map<String, List<String>> searchResult = new HashMap<>();
		searchResult.put(sampleId, Arrays.asList("X : 300"));

		String found = new GenerateWFVCFFile().generateInputFileList(Arrays.asList(sampleId), false, false, true, searchResult).get(0);

		assertEquals(VCF_HEADER + sampleName, Files.readAllLines(new File(found).toPath()).get(1));
		assertEquals("X : 300 0/1;", readBack(found, sampleName.toUpperCase()));
	}
}
