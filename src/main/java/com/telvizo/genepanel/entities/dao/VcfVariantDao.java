package com.telvizo.genepanel.entities.dao;

import com.telvizo.entity.basic.CustomVcfEntry;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.VcfVariantEntry;
import com.telvizo.utilities.generator.vcfgenerator.ConverterUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * The variants of each sample, in vcf_variant.
 */
public class VcfVariantDao extends AbstractGPREntityDao {

	/** The info keys that stand in their own columns of a VCF data line, before INFO */
	private static final List<String> COLUMN_KEYS = Arrays.asList("ID", "REF", "ALT", "QUAL", "FILTER");

	public VcfVariantDao(Connection connection) {
		super(connection);
	}

	/**
	 * Saves a VcfVariantEntry, or a CustomVcfEntry, whose REF, ALT, ID, Notes and Suppress are in
	 * its info.
	 */
	@Override
	public boolean saveEntity(AbstractGPREntity entity) {
		// A CustomVcfEntry is converted first; any other entity that is not a VcfVariantEntry
		// throws ClassCastException.
		VcfVariantEntry row = entity instanceof CustomVcfEntry ? toVcfVariantEntry((CustomVcfEntry) entity)
				: (VcfVariantEntry) entity;
		return execute("INSERT INTO vcf_variant (sampleid, chr, pos, ref, alt, isindel, rsid, category, suppressed,"
				+ " transcripts, notes, interpretation, info, state) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?::json, ?)",
				row.getSampleid(), row.getChr(), row.getPos(), row.getRef(), row.getAlt(), row.isIsindel(),
				row.getRsid(), row.getCategory(), row.isSuppressed(), row.getTranscripts(), row.getNotes(),
				row.getInterpretation(), toJson(row.getInfo()), row.getState());
	}

	private static VcfVariantEntry toVcfVariantEntry(CustomVcfEntry entry) {
		Map<Object, Object> info = entry.getInfo();
		VcfVariantEntry row = new VcfVariantEntry();
		row.setSampleid(entry.getSampleID());
		row.setChr(entry.getChrom());
		row.setPos(entry.getPos());
		// REF, ALT and ID are cast, so a non-String value throws ClassCastException. A missing REF
		// or ALT is saved as null.
		row.setRef((String) info.get("REF"));
		row.setAlt((String) info.get("ALT"));
		row.setIsindel(entry.isIndel());
		row.setRsid((String) info.getOrDefault("ID", ""));
		row.setCategory(String.valueOf(info.getOrDefault("Category", "")));
		// Only a "true" in any case sets suppressed; a missing Suppress reads as "null", which is
		// false.
		row.setSuppressed(Boolean.parseBoolean(String.valueOf(info.get("Suppress"))));
		row.setTranscripts("");
		// A missing Notes is stored as the text "null".
		row.setNotes(String.valueOf(info.get("Notes")));
		row.setInterpretation(entry.getInterpretation());
		// The whole map, including REF, ALT, ID, Notes and Suppress, is saved in info as well.
		row.setInfo(info);
		row.setState(entry.getState());
		return row;
	}

	/**
	 * FOR_SAMPLE_ID: the VcfVariantEntry list of the sample sampleID, in the order saved.
	 */
	@Override
	public Object getAllEntitiesColumnData(String query, Map<?, ?> params) {
		if (!"FOR_SAMPLE_ID".equals(query)) {
			return null;
		}
		// The sample key here is "sampleID", while getEntityData reads "SAMPLE_ID". The result is
		// a List of VcfVariantEntry.
		return queryRows("SELECT * FROM vcf_variant WHERE sampleid = ? ORDER BY saveorder", resultSet -> {
			VcfVariantEntry row = new VcfVariantEntry();
			row.setSampleid(resultSet.getString("sampleid"));
			row.setChr(resultSet.getString("chr"));
			row.setPos(resultSet.getInt("pos"));
			row.setRef(resultSet.getString("ref"));
			row.setAlt(resultSet.getString("alt"));
			row.setIsindel(resultSet.getBoolean("isindel"));
			row.setRsid(resultSet.getString("rsid"));
			row.setCategory(resultSet.getString("category"));
			row.setSuppressed(resultSet.getBoolean("suppressed"));
			row.setTranscripts(resultSet.getString("transcripts"));
			row.setNotes(resultSet.getString("notes"));
			row.setInterpretation(resultSet.getString("interpretation"));
			row.setInfo(fromJson(resultSet.getString("info")));
			row.setState(resultSet.getString("state"));
			// Only this read fills the modified time; saveEntity never writes it.
			row.setLastModifiedTime(resultSet.getTimestamp("modified"));
			return row;
		}, params.get("sampleID"));
	}

	/**
	 * GET_ENTITY_BY_ID: appends the variants of sample SAMPLE_ID to the file FILE_PATH as VCF data
	 * lines under its header, with a column for each name in sampleName where a variant has a
	 * FORMAT. For a search result (IsSearchResultVCF) only the variants that
	 * searchVarientListForSampleId lists for the sample are written, named as
	 * CustomVcfEntry.toString() names them.
	 *
	 * @return the file, or null where there is no variant to write
	 */
	@Override
	public Object getEntityData(String id, String query, Map<?, ?> params) {
		if (!"GET_ENTITY_BY_ID".equals(query)) {
			return null;
		}
		// Only the sample id is passed on; the search keys stay here for keepSearchResult.
		Map<Object, Object> sample = new HashMap<>();
		sample.put("SAMPLE_ID", params.get("SAMPLE_ID"));
		List<CustomVcfEntry> variants = ConverterUtil.getVariantListFromPgDb(sample);
		// Filtering runs before the empty check, so a search that lists none of the variants
		// writes nothing.
		keepSearchResult(variants, params, "searchVarientListForSampleId");
		if (variants.isEmpty()) {
			return null;
		}
		File file = (File) params.get("FILE_PATH");
		// Without sampleName, lines get no sample columns after FORMAT.
		List<?> sampleNames = params.get("sampleName") == null ? Collections.emptyList() : (List<?>) params.get("sampleName");
		// Opened in append mode so the header already in the file stays, and each call adds its
		// lines again. The file is created when absent.
		try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
			for (CustomVcfEntry variant : variants) {
				writer.println(toVcfLine(variant, sampleNames));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file;
	}

	private static String toVcfLine(CustomVcfEntry variant, List<?> sampleNames) {
		Map<Object, Object> info = variant.getInfo();
		StringJoiner line = new StringJoiner("\t");
		line.add(variant.getChrom()).add(String.valueOf(variant.getPos()));
		for (String key : COLUMN_KEYS) {
			// A missing column is written as ".". For example, info {REF=A, ALT=G, DP=10} at
			// chr1:100 gives "chr1 100 . A G . . DP=10" with tabs.
			line.add(String.valueOf(info.getOrDefault(key, ".")));
		}
		StringJoiner infoColumn = new StringJoiner(";");
		// INFO keeps the info map's order. With no other keys it is an empty string.
		info.forEach((key, value) -> {
			if (!COLUMN_KEYS.contains(key) && !"FORMAT".equals(key) && !sampleNames.contains(key)) {
				infoColumn.add(key + "=" + value);
			}
		});
		line.add(infoColumn.toString());
		// Without a FORMAT entry no sample columns are written, even when names are given.
		if (info.containsKey("FORMAT")) {
			line.add(String.valueOf(info.get("FORMAT")));
			for (Object sampleName : sampleNames) {
				// A sample with no value in info gets ".".
				line.add(String.valueOf(info.getOrDefault(sampleName, ".")));
			}
		}
		return line.toString();
	}

	/**
	 * UPDATE_RECORD_STATUS: sets the record status of the sample's variants to value.
	 */
	@Override
	public boolean updateEntityData(String id, String query, Object value, Map<?, ?> params) {
		if ("UPDATE_RECORD_STATUS".equals(query)) {
			return execute("UPDATE vcf_variant SET recordstatus = ? WHERE sampleid = ?", value, id);
		}
		return false;
	}

	/**
	 * Deletes the sample's variants.
	 */
	@Override
	public boolean deleteEntityByID(String id) {
		// Returns false when the sample had no rows. vcf_cnv rows stay untouched.
		return execute("DELETE FROM vcf_variant WHERE sampleid = ?", id);
	}
}
