/*
 * Reads the variant rows stored for one sample through the VcfVariantDao and copies each
 * VcfVariantEntry into a new CustomVcfEntry. The copy covers position, chromosome, info,
 * interpretation, indel flag, ownership, state and timestamps. The result is a plain list, so
 * callers get no link back to the DAO's own entities.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import com.telvizo.entity.basic.CustomVcfEntry;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.VcfVariantEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ConverterUtil
 ****************************************************************
 * Converts the data from PG DB format to AG DB format.
 *
 */
public class ConverterUtil {

    /**
     * paramRows must carry the sample under "SAMPLE_ID". The result is an empty list, never null,
     * when the DAO gives back null or a non-List value.
     */
    public static List<CustomVcfEntry> getVariantListFromPgDb(Map<Object, Object> paramRows) {
        List<CustomVcfEntry> customvcfs = new ArrayList<>();
        // The caller's map is changed in place: the same sample value is added under "sampleID",
        // the key the FOR_SAMPLE_ID query reads.
        paramRows.put("sampleID", paramRows.get("SAMPLE_ID"));
        Object variantRows = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("VcfVariantDao").getAllEntitiesColumnData("FOR_SAMPLE_ID", paramRows);
        if (variantRows != null && variantRows instanceof List) {
            List list = (List) variantRows;
            for (Object variantRow : list) {
                // Null rows and rows of other types are skipped without notice, so the result can
                // be shorter than the row list.
                if (variantRow != null && variantRow instanceof VcfVariantEntry) {
                    VcfVariantEntry entry = (VcfVariantEntry) variantRow;
                    CustomVcfEntry vcfEntry = new CustomVcfEntry();
                    vcfEntry.setChrom(entry.getChr());
                    vcfEntry.setCreateTime(entry.getCreateTime());
                    vcfEntry.setEntityAttributes(entry.getEntityAttributes());
                    vcfEntry.setEntityType(entry.getEntityType());
                    vcfEntry.setInfo(entry.getInfo());
                    vcfEntry.setInterpretation(entry.getInterpretation());
                    vcfEntry.setIndel(entry.isIsindel());
                    vcfEntry.setLastModifiedTime(entry.getLastModifiedTime());
                    vcfEntry.setOwnerID(entry.getOwnerID());
                    vcfEntry.setPos(entry.getPos());
                    vcfEntry.setSampleID(entry.getSampleid());
                    vcfEntry.setState(entry.getState());
                    customvcfs.add(vcfEntry);
                }
            }
        }
        return customvcfs;
    }
}
