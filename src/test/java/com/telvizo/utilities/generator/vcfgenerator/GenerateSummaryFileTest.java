/*
 * Checks that GenerateSummaryFile, given a job whose folder is the temporary root, lists
 * Summary.txt in that folder and creates it as an empty file.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import static com.telvizo.TestData.job;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateSummaryFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsTheJobFoldersSummaryCreatedEmpty() throws Exception {
		GenerateSummaryFile generator = new GenerateSummaryFile();
		generator.setSureCallJobArguments(job("SUMMARYJOB", folder.getRoot(), "S1"));

		File summary = new File(folder.getRoot(), "Summary.txt");
		assertEquals(Collections.singletonList(summary.getPath()), generator.getInputFileList());
		assertTrue(summary.isFile());
		// A zero length shows that the call only creates the file and writes nothing into it.
		assertEquals(0, summary.length());
	}
}
