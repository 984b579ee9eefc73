/*
 * Checks that ChromosomeVCFSorter orders entries by chromosome: numeric names by value, then X, Y,
 * MT and other contigs, and by position within a chromosome.
 */
package com.telvizo.utilities.sorter;

import static org.junit.Assert.assertEquals;

import com.telvizo.entity.basic.CustomVcfEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ChromosomeVCFSorterTest {

	private static CustomVcfEntry entry(String chrom, int pos) {
		CustomVcfEntry entry = new CustomVcfEntry();
		entry.setChrom(chrom);
		entry.setPos(pos);
		return entry;
	}

	@Test
	public void ordersByChromosomeWithXYMTAndOtherContigsAfterTheNumbersThenByPosition() {
		List<CustomVcfEntry> entries = new ArrayList<>(Arrays.asList(entry("MT", 5), entry("10", 1), entry("Y", 9),
				entry("2", 7), entry("GL000220.1", 2), entry("X", 3), entry("1", 200), entry("1", 100)));

		entries.sort(new ChromosomeVCFSorter());

		// 10 after 2 shows numeric rather than text order, and the two chromosome 1 entries come
		// out by position.
		assertEquals("[1 : 100, 1 : 200, 2 : 7, 10 : 1, X : 3, Y : 9, MT : 5, GL000220.1 : 2]", entries.toString());
	}
}
