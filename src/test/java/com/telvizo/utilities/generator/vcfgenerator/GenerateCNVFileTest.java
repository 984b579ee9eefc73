/*
 * Checks that GenerateCNVFile first saves a job's CNV text file to the database and sets
 * IS_JOB_CNV_SAVED_IN_DB, then on the next getInputFileList call writes the file anew from the
 * sample's database rows. A row is deleted between the two calls, so only the rewrite can explain
 * the shorter file. The test then checks that generateFile and a search-result map produce the
 * same rows.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import static com.telvizo.TestData.execute;
import static com.telvizo.TestData.job;
import static com.telvizo.TestData.query;
import static com.telvizo.TestData.uniqueId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.utilities.converter.core.CNVResultsConvertor;
import com.telvizo.utilities.converter.core.CNVResultsConvertorTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateCNVFileTest {

	/** A folder under the relative path "target", so that the job's output is named by a relative path */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder(new File("target"));

	/**
	 * Drops the first line, the header, so files are compared by their data rows only; an empty
	 * file makes subList throw.
	 */
	private static List<String> dataLines(String path) throws Exception {
		List<String> lines = Files.readAllLines(new File(path).toPath());
		return lines.subList(1, lines.size());
	}

	@Test
	public void savesTheJobsCnvFileThenWritesItAnewFromTheDatabase() throws Exception {
		String jobId = uniqueId("CNVJOB");
		String sampleId = uniqueId("CNVS");
		File cnvFile = CNVResultsConvertorTest.cnvFile(folder.newFile("cnv.txt"));
		SureCallJobArguements arguements = job(jobId, folder.getRoot(), sampleId);
		arguements.setOutputCNVList(Collections.singletonList(cnvFile.getPath()));
		GenerateCNVFile generator = new GenerateCNVFile();
		generator.setSureCallJobArguments(arguements);
		generator.setCnvConverter(new CNVResultsConvertor());

		// The first call returns the path as given, which is relative because the folder sits
		// under target.
		assertEquals(Collections.singletonList(cnvFile.getPath()), generator.getInputFileList());
		assertEquals(Arrays.asList("true"), query("SELECT value FROM job_properties WHERE jobid = ? AND property = ?",
				jobId, "IS_JOB_CNV_SAVED_IN_DB"));
		// The rewritten file must show this removal of the chromosome 2 row in the database.
		execute("DELETE FROM vcf_cnv WHERE sampleid = ? AND chr = '2'", sampleId);

		// Now the path comes back absolute, which marks the rewrite from the database rather than
		// the first save.
		assertEquals(Collections.singletonList(cnvFile.getAbsolutePath()), generator.getInputFileList());
		List<String> lines = dataLines(cnvFile.getPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).startsWith("1\t1000\t5000\t0.8\t12\t3.0\tGain\t4000\tGENE1\tConfirmed\tfalse\tfirst note\t"));
		assertTrue(lines.get(1).startsWith("X\t100\t900\t0.5\t5\t2.5\tGain\t800\tGENE3\tALGORITHM_GENERATED\tfalse\tthird\t"));

		File sampleFile = generator.generateFile(sampleId, false);
		assertEquals(lines, dataLines(sampleFile.getPath()));

		Map<String, List<String>> searchResult = new HashMap<>();
		searchResult.put(sampleId, Collections.singletonList(lines.get(1)));
		// The search map holds only the X row for the sample, so the written file holds that one
		// data line.
		List<String> found = generator.generateInputFileList(Arrays.asList(sampleId), false, false, true, searchResult);
		assertEquals(Collections.singletonList(lines.get(1)), dataLines(found.get(0)));
	}
}
