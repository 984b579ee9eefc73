/*
 * Tests that ConverterUtil.getVariantListFromPgDb reads the variants saved under the params map's
 * SAMPLE_ID back as CustomVcfEntry objects, and gives an empty list for a sample with none.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import static com.telvizo.TestData.uniqueId;
import static com.telvizo.TestData.vcf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.entity.basic.CustomVcfEntry;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.utilities.converter.vcfconverter.CustomVCFEntriesConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConverterUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTheSamplesSavedVariantsWithTheirInfo() throws Exception {
		String sampleId = uniqueId("UTIL");
		// Lines are saved with chromosome 7 first. The read-back keeps that order rather than
		// position order, as the expected [7 : 700, 1 : 100] shows.
		new CustomVCFEntriesConverter().convertAndSaveCustomVCFEntries(sampleId, vcf(folder.newFile(), "S1",
				"7\t700\trs7\tG\tGA\t50\tPASS\tDP=9\tGT\t0/1", "1\t100\t.\tA\tT\t50\tPASS\tDP=3;State=Moved\tGT\t1/1").getPath(),
				MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("VcfVariantDao"));
		Map<Object, Object> params = new HashMap<>();
		params.put("SAMPLE_ID", sampleId);

		List<CustomVcfEntry> variants = ConverterUtil.getVariantListFromPgDb(params);

		assertEquals("[7 : 700, 1 : 100]", variants.toString());
		assertEquals(sampleId, variants.get(0).getSampleID());
		assertTrue(variants.get(0).isIndel());
		// Info values come back as text, so DP is "9", and the ID column's rs7 sits under ID. A
		// State info key sets the entry's state, as Moved shows.
		assertEquals("9", variants.get(0).getInfo().get("DP"));
		assertEquals("rs7", variants.get(0).getInfo().get("ID"));
		assertEquals("Moved", variants.get(1).getState());
		params.put("SAMPLE_ID", uniqueId("NONE"));
		assertTrue(ConverterUtil.getVariantListFromPgDb(params).isEmpty());
	}
}
