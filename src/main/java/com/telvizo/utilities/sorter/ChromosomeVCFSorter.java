/*
 * Orders VCF entries by chromosome and then by position. Each chromosome name becomes an integer:
 * X, Y and M names are first replaced by 23, 24 or 25. A prefix found through the message table is
 * then cut off by a fixed length, and the rest is parsed. Entries with equal numbers compare by
 * position. The class keeps no fields, so one instance can be shared.
 */
package com.telvizo.utilities.sorter;

import com.telvizo.entity.basic.CustomVcfEntry;
import com.telvizo.genepanel.utility.Messages;

import java.io.Serializable;
import java.util.Comparator;

public class ChromosomeVCFSorter implements Comparator<CustomVcfEntry>, Serializable
{
    @Override
    public int compare(CustomVcfEntry v1, CustomVcfEntry v2)
    {
        String chrom1 = v1.getChrom();
        String chrom2 = v2.getChrom();
        // X, Y and mitochondrial chromosomes are ordered after the autosomes
        if (chrom1.contains("X")) {
            chrom1 = "23";
        }
        else if (chrom1.contains("Y")) {
            chrom1 = "24";
        }
        else if (chrom1.contains("MT")) {
            chrom1 = "25";
        }
        else if (chrom1.contains("M")) {
            chrom1 = "25";
        }
        if (chrom2.contains("X")) {
            chrom2 = "23";
        }
        else if (chrom2.contains("Y")) {
            chrom2 = "24";
        }
        else if (chrom2.contains("MT")) {
            chrom2 = "25";
        }
        else if (chrom2.contains("M")) {
            chrom2 = "25";
        }
        // Each flag records whether the name contains one of three message-table strings. The
        // three-character group is tested first, so a name matching both groups loses three
        // characters.
        boolean chrom1HasThreeCharPrefix = chrom1.contains(Messages.getMessage(150560)) || chrom1.contains(Messages.getMessage(150562)) || chrom1.contains(Messages.getMessage(150561));
        boolean chrom1HasTenCharPrefix = chrom1.contains(Messages.getMessage(150563)) || chrom1.contains(Messages.getMessage(150564)) || chrom1.contains(Messages.getMessage(150565));
        boolean chrom2HasThreeCharPrefix = chrom2.contains(Messages.getMessage(150560)) || chrom2.contains(Messages.getMessage(150562)) || chrom2.contains(Messages.getMessage(150561));
        boolean chrom2HasTenCharPrefix = chrom2.contains(Messages.getMessage(150563)) || chrom2.contains(Messages.getMessage(150564)) || chrom2.contains(Messages.getMessage(150565));
        int chr1Int;
        // Only the leading characters are removed, and what remains must be plain digits or the
        // entry sorts last.
        if (chrom1HasThreeCharPrefix) {
            // A name that matches neither group is read as plain digits.
            chr1Int = getChromosomeNumber(chrom1.substring(3));
        }
        else if (chrom1HasTenCharPrefix) {
            chr1Int = getChromosomeNumber(chrom1.substring(10));
        }
        else {
            chr1Int = getChromosomeNumber(chrom1);
        }
        int chr2Int;
        if (chrom2HasThreeCharPrefix) {
            chr2Int = getChromosomeNumber(chrom2.substring(3));
        }
        else if (chrom2HasTenCharPrefix) {
            chr2Int = getChromosomeNumber(chrom2.substring(10));
        }
        else {
            chr2Int = getChromosomeNumber(chrom2);
        }
        // Comparing numbers puts "7" before "12", where string order would put "12" first.
        if (chr1Int > chr2Int) {
            return 1;
        }
        if (chr1Int < chr2Int) {
            return -1;
        }
        // Positions are compared rather than subtracted, so large values cannot overflow the
        // result.
        int start1 = v1.getPos();
        int start2 = v2.getPos();
        if (start1 > start2) {
            return 1;
        }
        if (start1 < start2) {
            return -1;
        }
        return 0;
    }

    // Contigs without a number, such as unplaced or alternate ones, follow every chromosome.
    private static int getChromosomeNumber(String chromosome)
    {
        try {
            return Integer.parseInt(chromosome);
        }
        catch (NumberFormatException e) {
            // Two unparsable names tie here, so their order comes only from position.
            return Integer.MAX_VALUE;
        }
    }
}
