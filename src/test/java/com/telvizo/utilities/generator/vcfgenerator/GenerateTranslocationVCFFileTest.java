/*
 * Checks GenerateTranslocationVCFFile. With the translocation flag set, getInputFileList saves the
 * sample's translocation VCF to vcf_variant under the sample id plus _TRANSLOCATION and returns
 * the file's absolute path. With the flag cleared, it returns null. Clearing the saved rows and
 * the job's properties between calls makes a second call save the file again.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import static com.telvizo.TestData.execute;
import static com.telvizo.TestData.job;
import static com.telvizo.TestData.query;
import static com.telvizo.TestData.uniqueId;
import static com.telvizo.TestData.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.utilities.converter.vcfconverter.CustomVCFEntriesConverter;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateTranslocationVCFFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savesTheTranslocationVcfAndWritesItFromTheDatabase() throws Exception {
		String jobId = uniqueId("TRJOB");
		String sampleId = uniqueId("TRS");
		// The name joins the sample id with _translocation.vcf in the job folder, and this is the
		// path the generator must return.
		File translocations = write(folder.newFile(sampleId + "_translocation.vcf"), "##fileformat=VCFv4.2",
				"#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO", "1\t1000\tbnd1\tA\tA]5:2000]\t50\tPASS\tSVTYPE=BND",
				"5\t2000\tbnd2\tC\tC]1:1000]\t50\tPASS\tSVTYPE=BND");
		SureCallJobArguements arguements = job(jobId, folder.getRoot(), sampleId);
		arguements.getJobArguements().getJobProperties().put("SAMPLE_ID", sampleId);
		arguements.getJobArguements().getSureCallDataFile().getAnalysisMethod().getParamHashMap()
				.put(IParameters.TRANSLOCATION_FLAG, "true");
		GenerateTranslocationVCFFile generator = new GenerateTranslocationVCFFile();
		generator.setSureCallJobArguments(arguements);
		generator.setConverter(new CustomVCFEntriesConverter());

		assertEquals(Collections.singletonList(translocations.getAbsolutePath()), generator.getInputFileList());
		assertEquals("[1 : 1000, 5 : 2000]", new CustomVCFEntriesConverter().convertToCustomVcfEntries(uniqueId("READ"),
				translocations.getPath()).toString());

		// saving again reads the file that the generator wrote
		execute("DELETE FROM vcf_variant WHERE sampleid = ?", sampleId + "_TRANSLOCATION");
		// Setting every property of the job to false lets the next call save the file again, as
		// the query below shows.
		execute("UPDATE job_properties SET value = 'false' WHERE jobid = ?", jobId);
		generator.getInputFileList();
		// Each breakend comes back with its chromosome, its position and the SVTYPE from its INFO
		// column, ordered by position.
		assertEquals(Arrays.asList("1 1000 SVTYPE=BND", "5 2000 SVTYPE=BND"), query("SELECT concat_ws(' ', chr, pos,"
				+ " 'SVTYPE=' || (info->>'SVTYPE')) FROM vcf_variant WHERE sampleid = ? ORDER BY pos", sampleId + "_TRANSLOCATION"));

		arguements.getJobArguements().getSureCallDataFile().getAnalysisMethod().getParamHashMap()
				.put(IParameters.TRANSLOCATION_FLAG, "false");
		assertNull(generator.getInputFileList());
	}
}
