/*
 * Tests that CNVResultsConvertor reads tab-separated CNV result files into vcf_cnv rows, checked
 * by querying the database that the settings name. Each test takes fresh sample ids from uniqueId,
 * so rows from other runs don't mix in. savedCnvs flattens each saved row into one space-separated
 * string in save order. The cases cover a file with its own header, files without one that are
 * read by the analysis type's default column order, SQL statements built and then run directly,
 * and a failed save followed by a good one.
 */
package com.telvizo.utilities.converter.core;

import static com.telvizo.TestData.execute;
import static com.telvizo.TestData.query;
import static com.telvizo.TestData.uniqueId;
import static com.telvizo.TestData.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.job.AnalysisType;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CNVResultsConvertorTest {

	public static final String CNV_HEADER = "'CHROM\tSTART\tSTOP\tLOGRATIO\tPOINTS\tCOPY_NUMBER\tTYPE\tSIZE\tGENE\tSTATE\tSUPPRESS\tNOTES";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A CNV result file with a header line and three CNVs, each with a state and notes.
	 */
	public static File cnvFile(File file) throws Exception {
		// The second CNV has suppress true and an apostrophe in its notes; the third has the state
		// ALGORITHM_GENERATED, which the tests expect to be saved as it is.
		return write(file, "#CNV results", CNV_HEADER,
				"1\t1000\t5000\t0.8\t12\t3.0\tGain\t4000\tGENE1\tConfirmed\tfalse\tfirst note",
				"2\t2000\t9000\t-0.9\t20\t1.0\tLoss\t7000\tGENE2\tRejected\ttrue\tit's second",
				"X\t100\t900\t0.5\t5\t2.5\tGain\t800\tGENE3\tALGORITHM_GENERATED\tfalse\tthird");
	}

	private static CNVResultsConvertor convertor() {
		CNVResultsConvertor convertor = new CNVResultsConvertor();
		// convertAndSaveCNVVariantEntries saves through this dao; the statement test instead
		// builds its convertor without one and runs the statements itself.
		convertor.setDao(MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("VcfCnvDao"));
		return convertor;
	}

	private static List<String> savedCnvs(String sampleId) throws Exception {
		// concat_ws skips nulls, and PostgreSQL prints booleans as t or f, which is why suppressed
		// reads f or t in the expected strings.
		return query("SELECT concat_ws(' ', chr, start, stop, type, logscore, copynumber, probecount, suppressed, state, notes)"
				+ " FROM vcf_cnv WHERE sampleid = ? ORDER BY saveorder", sampleId);
	}

	@Test
	public void savesARowForEachLineWithTheFilesStateAndNotes() throws Exception {
		String sampleId = uniqueId("CNV");

		assertTrue(convertor().convertAndSaveCNVVariantEntries(cnvFile(folder.newFile()).getPath(), sampleId, AnalysisType.CYTOSEQ));

		// The column order is that of savedCnvs, so copy number 3.0 comes back as 3 and suppress
		// false as f: 1 1000 5000 Gain 0.8 3 12 f Confirmed first note.
		assertEquals(Arrays.asList("1 1000 5000 Gain 0.8 3 12 f Confirmed first note",
				"2 2000 9000 Loss -0.9 1 20 t Rejected it's second",
				"X 100 900 Gain 0.5 2.5 5 f ALGORITHM_GENERATED third"), savedCnvs(sampleId));
	}

	@Test
	public void readsAFileWithoutHeaderByTheAnalysisTypesDefaultHeaderAfterAFileWithOne() throws Exception {
		String aioSample = uniqueId("CNVAIO");
		String pairSample = uniqueId("CNVPAIR");
		// AIO: CHROM,START,STOP,LOGRATIO,SCALEDLOGRATIO,CLONE,COPY_NUMBER,TYPE,...
		File aio = write(folder.newFile(), "3\t300\t800\t-0.4\t-0.2\t2\t1.5\tLoss\t500");
		// PAIR: ID,CHROM,START,END,ABERRATION,READDEPTH,SCORE,LOGRATIO,GENE,STATE,SUPPRESS,NOTES
		File pair = write(folder.newFile(), "c1\t4\t400\t900\tGain\t30\t0.9\t0.7\tGENE4\tConfirmed\tfalse\tpaired");

		CNVResultsConvertor convertor = convertor();
		// A CYTOSEQ file with a header goes through the same convertor first, so the two
		// headerless files that follow show that the earlier header doesn't carry over to them.
		assertTrue(convertor.convertAndSaveCNVVariantEntries(cnvFile(folder.newFile()).getPath(), uniqueId("CNV"), AnalysisType.CYTOSEQ));
		assertTrue(convertor.convertAndSaveCNVVariantEntries(aio.getPath(), aioSample, AnalysisType.AIO));
		assertTrue(convertor.convertAndSaveCNVVariantEntries(pair.getPath(), pairSample, AnalysisType.PAIR));

		// The AIO line is read by its default order: LOGRATIO -0.4, COPY_NUMBER 1.5, TYPE Loss.
		// With no points column, probecount is 0, and with no state, the state is
		// ALGORITHM_GENERATED.
		assertEquals(Arrays.asList("3 300 800 Loss -0.4 1.5 0 f ALGORITHM_GENERATED"), savedCnvs(aioSample));
		// The SCALEDLOGRATIO-following CLONE value 2 goes to its own clone column.
		assertEquals(Arrays.asList("2"), query("SELECT clone FROM vcf_cnv WHERE sampleid = ?", aioSample));
		// PAIR takes the log ratio from its eighth column, 0.7, not SCORE 0.9. Copy number and
		// probe count have no column there and come back as 0.
		assertEquals(Arrays.asList("4 400 900 Gain 0.7 0 0 f Confirmed paired"), savedCnvs(pairSample));
	}

	@Test
	public void givesInsertStatementsThatLoadAsTheyAre() throws Exception {
		String sampleId = uniqueId("CNVSQL");
		File file = cnvFile(folder.newFile());
		// Rewrites the file with its last line break trimmed, then adds a line with a NaN log
		// ratio and a gene holding quotes and a backslash, and ends with an empty line. The four
		// saved rows show that the blank line adds none.
		write(file, new String(java.nio.file.Files.readAllBytes(file.toPath())).trim(),
				"5\t10\t20\tNaN\t1\t2.0\tGain\t10\tGENE5 \"\\partial\"\tConfirmed\tfalse\tno ratio", "");

		for (String statement : new CNVResultsConvertor().convertCNVEnteriesToQuery(file.getPath(), sampleId, AnalysisType.CYTOSEQ, new Date())) {
			execute(statement);
		}

		List<String> saved = savedCnvs(sampleId);
		assertEquals(4, saved.size());
		assertEquals("2 2000 9000 Loss -0.9 1 20 t Rejected it's second", saved.get(1));
		// NaN stays NaN, copy number 2.0 comes back as 2, and the points value 1 becomes
		// probecount.
		assertEquals("5 10 20 Gain NaN 2 1 f Confirmed no ratio", saved.get(3));
		// The gene is stored under infoGENE in the geneinfo json with its quotes and backslash
		// intact.
		assertEquals(Arrays.asList("GENE5 \"\\partial\""), query("SELECT geneinfo->>'infoGENE' FROM vcf_cnv WHERE sampleid = ? AND chr = '5'", sampleId));
	}

	@Test
	public void reportsAFailedSaveAndSavesTheNextFile() throws Exception {
		// The file holds the header, one line whose log ratio NA is not a number, and 10001 copies
		// of a good line.
		String[] lines = new String[10003];
		Arrays.fill(lines, "1\t1000\t5000\t0.8\t12\t3.0\tGain\t4000");
		lines[0] = CNV_HEADER;
		lines[1] = "1\t1000\t5000\tNA\t12\t3.0\tGain\t4000";
		CNVResultsConvertor convertor = convertor();

		// The save reports false, and the next call on the same convertor must still save all
		// three CNVs of a fresh file.
		assertFalse(convertor.convertAndSaveCNVVariantEntries(write(folder.newFile(), lines).getPath(), uniqueId("CNVBAD"), AnalysisType.CYTOSEQ));
		String sampleId = uniqueId("CNVNEXT");
		assertTrue(convertor.convertAndSaveCNVVariantEntries(cnvFile(folder.newFile()).getPath(), sampleId, AnalysisType.CYTOSEQ));
		assertEquals(3, savedCnvs(sampleId).size());
	}
}
