/*
 * Tests that CustomMissedVarEntriesConverter reads a VCF of known variants into CustomVcfEntry
 * objects with the state uservcf. It also checks that both save paths, with a dao set on the
 * converter or with one handed to the call, write the same vcf_variant rows. knownVariants gives
 * two lines: an SNV with AF 0.5 and a TYPE key, and an indel from AT to A whose AF is not a
 * number.
 */
package com.telvizo.utilities.converter.vcfconverter;

import static com.telvizo.TestData.query;
import static com.telvizo.TestData.uniqueId;
import static com.telvizo.TestData.vcf;
import static org.junit.Assert.assertEquals;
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
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CustomMissedVarEntriesConverterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final IGPREntityDao vcfVariantDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("VcfVariantDao");

	private File knownVariants() throws Exception {
		return vcf(folder.newFile(), "S1", "1\t100\trs1\tA\tG\t50\tPASS\tAF=0.5;TYPE=snv\tGT\t0/1",
				"2\t200\t.\tAT\tA\t40\tPASS\tAF=x;INDEL\tGT\t1/1");
	}

	private static List<String> saved(String sampleId) throws Exception {
		return query("SELECT concat_ws(' ', chr, pos, ref, alt, rsid, isindel, notes, state) FROM vcf_variant"
				+ " WHERE sampleid = ? ORDER BY pos", sampleId);
	}

	@Test
	public void readsKnownVariantsAsUserVcfEntries() throws Exception {
		CustomMissedVarEntriesConverter converter = new CustomMissedVarEntriesConverter();
		// Only AF is declared, as Double; TYPE has no column and is kept as the text snv.
		converter.setTriageAllColumns(new TriageColumns(Collections.singletonList(new TriageColumn("AF", Double.class))));

		List<AbstractGPREntity> entries = converter.convertToCustomVcfEntries(uniqueId("KNOWN"), knownVariants().getPath());

		// Each entry prints as chrom : pos, and the entries follow file order.
		assertEquals("[1 : 100, 2 : 200]", entries.toString());
		CustomVcfEntry snv = (CustomVcfEntry) entries.get(0);
		assertEquals("uservcf", snv.getState());
		assertEquals(0.5, snv.getInfo().get("AF"));
		assertEquals("snv", snv.getInfo().get("TYPE"));
		CustomVcfEntry indel = (CustomVcfEntry) entries.get(1);
		assertTrue(indel.isIndel());
		// a Double column whose value is no number is read as 0.0
		assertEquals(0.0, indel.getInfo().get("AF"));
	}

	@Test
	public void savesKnownVariantsThroughTheDao() throws Exception {
		String sampleId = uniqueId("KNOWNSAVE");
		String daoSampleId = uniqueId("KNOWNDAO");
		CustomMissedVarEntriesConverter converter = new CustomMissedVarEntriesConverter();
		converter.setDao(vcfVariantDao);

		assertTrue(converter.convertAndSaveCustomVcfEntries(sampleId, knownVariants().getPath()));
		// A fresh converter with no dao set saves by taking vcfVariantDao as an argument.
		assertTrue(new CustomMissedVarEntriesConverter().convertAndSaveCustomVCFEntries(daoSampleId, knownVariants().getPath(), vcfVariantDao));

		// Notes is empty, which gives the two spaces, and the saved state is ALGORITHM_GENERATED
		// even though the read entries carry uservcf. The indel row has isindel t and rsid ".".
		List<String> expected = Arrays.asList("1 100 A G rs1 f  ALGORITHM_GENERATED", "2 200 AT A . t  ALGORITHM_GENERATED");
		assertEquals(expected, saved(sampleId));
		assertEquals(expected, saved(daoSampleId));
	}
}
