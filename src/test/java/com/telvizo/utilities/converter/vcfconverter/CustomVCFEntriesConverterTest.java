/*
 * Tests that CustomVCFEntriesConverter reads VCF data lines into CustomVcfEntry objects with typed
 * info values. It saves them to vcf_variant through a dao that is either set on the converter or
 * passed to the call, builds insert statements that run as they are, and saves single lines.
 * Reading and saving also store the column header line in attribute_values under the sample id.
 * Each test uses a fresh sample id from uniqueId, so counts and orders see only its own rows.
 */
package com.telvizo.utilities.converter.vcfconverter;

import static com.telvizo.TestData.VCF_HEADER;
import static com.telvizo.TestData.execute;
import static com.telvizo.TestData.query;
import static com.telvizo.TestData.uniqueId;
import static com.telvizo.TestData.vcf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.entity.basic.CustomVcfEntry;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.tables.TriageColumns;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CustomVCFEntriesConverterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final IGPREntityDao vcfVariantDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("VcfVariantDao");

	private File sampleVcf() throws Exception {
		// The SNV carries AF, DP and an info key named QUAL; the indel has an AF that is not a
		// number and the valueless flag SOMATIC.
		return vcf(folder.newFile(), "S1", "1\t100\trs1\tA\tG\t50\tPASS\tAF=0.5;DP=12;QUAL=48\tGT\t0/1",
				"2\t200\t.\tAT\tA\t40\tPASS\tAF=x;SOMATIC\tGT\t1/1");
	}

	@Test
	public void readsEntriesWithTypedInfoAndStoresTheHeader() throws Exception {
		String sampleId = uniqueId("READ");
		CustomVCFEntriesConverter converter = new CustomVCFEntriesConverter();
		// AF is declared Double and DP Integer; any other key stays text.
		converter.setTriageAllColumns(new TriageColumns(
				Arrays.asList(new TriageColumn("AF", Double.class), new TriageColumn("DP", Integer.class))));

		List<AbstractGPREntity> entries = converter.convertToCustomVcfEntries(sampleId, sampleVcf().getPath());

		assertEquals(2, entries.size());
		CustomVcfEntry snv = (CustomVcfEntry) entries.get(0);
		assertEquals("1", snv.getChrom());
		assertEquals(100, snv.getPos());
		assertFalse(snv.isIndel());
		assertEquals("ALGORITHM_GENERATED", snv.getState());
		Map<Object, Object> info = snv.getInfo();
		assertEquals(0.5, info.get("AF"));
		// DP comes back as the Integer 12. The info QUAL is kept under INFO_QUAL, apart from the
		// QUAL column, and the sample column S1 holds its genotype.
		assertEquals(12, info.get("DP"));
		assertEquals("48", info.get("INFO_QUAL"));
		assertEquals("0/1", info.get("S1"));
		CustomVcfEntry indel = (CustomVcfEntry) entries.get(1);
		assertTrue(indel.isIndel());
		// The flag SOMATIC, having no value, becomes the entry's interpretation.
		assertEquals("SOMATIC", indel.getInterpretation());
		// a Double column whose value is no number is read as empty
		assertEquals("", indel.getInfo().get("AF"));
		assertEquals(Collections.singletonList(VCF_HEADER + "S1"), query("SELECT value FROM attribute_values WHERE sampleid = ?", sampleId));
	}

	@Test
	public void savesARowForEachDataLineInBatches() throws Exception {
		String sampleId = uniqueId("SAVE");
		// There are 5001 lines with positions 1 to 5001, so both the count and the max position
		// read 5001 only when every line is saved.
		String[] lines = new String[5001];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = "1\t" + (i + 1) + "\t.\tA\tG\t50\tPASS\tDP=5\tGT\t0/1";
		}
		CustomVCFEntriesConverter converter = new CustomVCFEntriesConverter();
		converter.setDao(vcfVariantDao);

		assertTrue(converter.convertAndSaveCustomVcfEntries(sampleId, vcf(folder.newFile(), "S1", lines).getPath()));

		assertEquals(Arrays.asList("5001 5001"), query("SELECT concat_ws(' ', count(*), max(pos)) FROM vcf_variant"
				+ " WHERE sampleid = ?", sampleId));
		assertEquals(Collections.singletonList(VCF_HEADER + "S1"), query("SELECT value FROM attribute_values WHERE sampleid = ?", sampleId));
	}

	@Test
	public void savesWithTheDaoHandedIn() throws Exception {
		String sampleId = uniqueId("SAVEDAO");

		assertTrue(new CustomVCFEntriesConverter().convertAndSaveCustomVCFEntries(sampleId, sampleVcf().getPath(), vcfVariantDao));

		assertEquals(Arrays.asList("1 100 A G rs1 f 0/1", "2 200 AT A . t 1/1"), query("SELECT concat_ws(' ', chr, pos, ref, alt,"
				+ " rsid, isindel, info->>'S1') FROM vcf_variant WHERE sampleid = ? ORDER BY pos", sampleId));
	}

	@Test
	public void givesInsertStatementsThatLoadAsTheyAre() throws Exception {
		// The sample id, every rsid and every NOTE value carry an apostrophe, and NOTE also
		// carries a backslash, so the built statements must quote them for the rows to load.
		String sampleId = uniqueId("SQL'");
		String[] lines = new String[1003];
		// The last line is empty and saves no row, leaving 1002 data lines.
		lines[1002] = "";
		for (int i = 0; i < 1002; i++) {
			lines[i] = "1\t" + (i + 1) + "\trs'" + i + "\tA\tG\t50\tPASS\tDP=5;NOTE=it's\\x\tGT\t0/1";
		}

		List<String> statements = new CustomVCFEntriesConverter().convertCVFEnteriesToQuery(sampleId,
				vcf(folder.newFile(), "S1", lines).getPath(), new Date());
		for (String statement : statements) {
			execute(statement);
		}

		// The 1002 rows are expected in exactly two statements.
		assertEquals(2, statements.size());
		assertEquals(Arrays.asList("1002"), query("SELECT count(*) FROM vcf_variant WHERE sampleid = ?", sampleId));
		// Apostrophe and backslash survive as single characters: rsid rs'0 and NOTE it's\x.
		assertEquals(Arrays.asList("rs'0 it's\\x ALGORITHM_GENERATED"), query("SELECT concat_ws(' ', rsid, info->>'NOTE', state)"
				+ " FROM vcf_variant WHERE sampleid = ? AND pos = 1", sampleId));
	}

	@Test
	public void savesOneRowForEachLineSaved() throws Exception {
		String sampleId = uniqueId("LINE");
		CustomVCFEntriesConverter converter = new CustomVCFEntriesConverter();
		converter.setDao(vcfVariantDao);

		// Each call saves one line with no header read first, and its sample column lands under
		// the info key SAMPLE, which the query below reads.
		converter.saveVCFEntry(sampleId, "3\t300\t.\tC\tT\t50\tPASS\tDP=5\tGT\t0/1");
		converter.saveVCFEntry(sampleId, "4\t400\t.\tC\tT\t50\tPASS\tDP=5\tGT\t0/1");

		assertEquals(Arrays.asList("3 300 0/1", "4 400 0/1"), query("SELECT concat_ws(' ', chr, pos, info->>'SAMPLE')"
				+ " FROM vcf_variant WHERE sampleid = ? ORDER BY pos", sampleId));
	}
}
