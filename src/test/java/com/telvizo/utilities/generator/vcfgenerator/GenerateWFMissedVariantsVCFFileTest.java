/*
 * Checks GenerateWFMissedVariantsVCFFile, which works on the job folder's KnownVariantsResult.vcf.
 * The first getInputFileList call saves the file's rows to vcf_variant under the sample id joined
 * to the selected variant site and sets IS_JOB_MISSED_VAR_SAVED_IN_DB. Later calls rewrite the
 * file from those rows. The tests also cover the sample column name of a stamped sample. They
 * check that createTempKnownVarVCFfile writes a one-line template into a missing file and leaves a
 * non-empty one alone.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import static com.telvizo.TestData.VCF_HEADER;
import static com.telvizo.TestData.execute;
import static com.telvizo.TestData.job;
import static com.telvizo.TestData.query;
import static com.telvizo.TestData.uniqueId;
import static com.telvizo.TestData.vcf;
import static com.telvizo.TestData.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.utilities.converter.vcfconverter.CustomMissedVarEntriesConverter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateWFMissedVariantsVCFFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Parses the file with a fresh id and prints its entries, for example [1 : 100, 3 : 300].
	 */
	private static String readBack(File file) throws Exception {
		return new CustomMissedVarEntriesConverter().convertToCustomVcfEntries(uniqueId("READ"), file.getPath()).toString();
	}

	@Test
	public void savesTheKnownVariantsThenWritesThemAnewFromTheDatabase() throws Exception {
		String jobId = uniqueId("KVJOB");
		String sampleId = uniqueId("KVS");
		File knownVariants = vcf(folder.newFile("KnownVariantsResult.vcf"), sampleId,
				"1\t100\trs1\tA\tG\t50\tPASS\tDP=3\tGT\t0/1", "3\t300\t.\tC\tT\t50\tPASS\tDP=8\tGT\t1/1");
		SureCallJobArguements arguements = job(jobId, folder.getRoot(), sampleId);
		// Site SITEA makes the rows land under sampleId_SITEA, which is the id the query below
		// counts.
		arguements.getSureCallInputFile().getSampleProperties().put("SELECTED_VARIANT_SITE", "SITEA");
		arguements.getJobArguements().getJobProperties().put("SELECTED_VARIANT_RESULT_VCF_FILE_KEY",
				new File(folder.getRoot(), "selected.vcf").getPath());
		GenerateWFMissedVariantsVCFFile generator = new GenerateWFMissedVariantsVCFFile();
		generator.setSureCallJobArguments(arguements);
		generator.setConverter(new CustomMissedVarEntriesConverter());

		List<String> files = generator.getInputFileList();
		assertEquals(Collections.singletonList(knownVariants.getAbsolutePath()), files);
		// The result 2 true means that both VCF rows were saved and the job flag was set in the
		// same call.
		assertEquals(Arrays.asList("2 true"), query("SELECT concat_ws(' ', count(*), (SELECT value FROM job_properties WHERE"
				+ " jobid = ? AND property = 'IS_JOB_MISSED_VAR_SAVED_IN_DB')) FROM vcf_variant WHERE sampleid = ?",
				jobId, sampleId + "_SITEA"));
		assertEquals("[1 : 100, 3 : 300]", readBack(knownVariants));

		// Deleting the position 100 row leaves one row, so the next call's rewrite from the
		// database must drop that variant from the file.
		execute("DELETE FROM vcf_variant WHERE sampleid = ? AND pos = 100", sampleId + "_SITEA");
		assertEquals(Collections.singletonList(knownVariants.getAbsolutePath()), generator.getInputFileList());
		assertEquals("[3 : 300]", readBack(knownVariants));

		// generateFile takes the site-suffixed id, because that is the id the rows are stored
		// under.
		assertEquals("[3 : 300]", readBack(generator.generateFile(sampleId + "_SITEA", false)));

		// A second job with its own folder runs over the same stored sample, and the list returned
		// to the first job must still name only its own file.
		GenerateWFMissedVariantsVCFFile otherJob = new GenerateWFMissedVariantsVCFFile();
		otherJob.setSureCallJobArguments(job(uniqueId("KVJOB"), folder.newFolder(), sampleId));
		otherJob.generateInputFileList(Arrays.asList(sampleId + "_SITEA"), false, false, false);
		assertEquals(Collections.singletonList(knownVariants.getAbsolutePath()), files);
	}

	@Test
	public void namesTheSampleColumnOfAStampedSampleWithoutStampAndSite() throws Exception {
		String sampleName = uniqueId("KVT") + "_QC";
		// The sample id is the name plus a stamped suffix, while the VCF's sample column uses the
		// bare name.
		String sampleId = sampleName + "______17Jul2012";
		File knownVariants = vcf(folder.newFile("KnownVariantsResult.vcf"), sampleName,
				"1\t100\trs1\tA\tG\t50\tPASS\tDP=3\tGT\t0/1");
		SureCallJobArguements arguements = job(uniqueId("KVTJOB"), folder.getRoot(), sampleId);
		arguements.getSureCallInputFile().getSampleProperties().put("SELECTED_VARIANT_SITE", "SITEB");
		GenerateWFMissedVariantsVCFFile generator = new GenerateWFMissedVariantsVCFFile();
		generator.setSureCallJobArguments(arguements);
		generator.setConverter(new CustomMissedVarEntriesConverter());

		// The first call saves the file and the second writes it anew from the database, so the
		// header checked below is the generator's.
		generator.getInputFileList();
		generator.getInputFileList();

		List<String> lines = Files.readAllLines(knownVariants.toPath());
		// The last header row ends with the bare name, without the stamp or the site.
		assertEquals(VCF_HEADER + sampleName, lines.get(lines.size() - 2));
		assertTrue(lines.get(lines.size() - 1).endsWith("\tGT\t0/1"));
	}

	@Test
	public void fillsOnlyAMissingOrEmptyKnownVariantsFileWithTheTemplate() throws Exception {
		File missing = new File(folder.getRoot(), "missing.vcf");
		File kept = write(folder.newFile(), "kept");

		// The missing path gets the template, while the file that already holds a line is left as
		// it was.
		new GenerateWFMissedVariantsVCFFile().createTempKnownVarVCFfile(missing.getPath());
		new GenerateWFMissedVariantsVCFFile().createTempKnownVarVCFfile(kept.getPath());

		assertEquals("##fileformat=VCFv4.2", new String(Files.readAllBytes(missing.toPath())));
		assertEquals(Arrays.asList("kept"), Files.readAllLines(kept.toPath()));
	}
}
