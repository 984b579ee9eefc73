package com.telvizo.genepanel.entities.dao;

import com.telvizo.entity.basic.CNVVariantEntity;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.VcfCnvEntry;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * The copy-number variants of each sample, in vcf_cnv.
 */
public class VcfCnvDao extends AbstractGPREntityDao {

	/** The header line of a written CNV file: the CYTOSEQ columns that CNVResultsConvertor reads */
	private static final String CNV_FILE_HEADER = "'CHROM\tSTART\tSTOP\tLOGRATIO\tPOINTS\tCOPY_NUMBER\tTYPE\tSIZE\tGENE"
			+ "\tSTATE\tSUPPRESS\tNOTES\tHIGHLIGHT\tCHR_INDEL_ARM";

	public VcfCnvDao(Connection connection) {
		super(connection);
	}

	/**
	 * Saves a VcfCnvEntry.
	 */
	@Override
	public boolean saveEntity(AbstractGPREntity entity) {
		// Any other entity type throws ClassCastException.
		VcfCnvEntry row = (VcfCnvEntry) entity;
		// geneinfo is cast to json in the statement, and a null geneinfo throws before the INSERT
		// runs.
		return execute("INSERT INTO vcf_cnv (sampleid, chr, start, stop, clone, logscore, type, copynumber, probecount,"
				+ " abersize, suppressed, notes, geneinfo, state) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?::json, ?)",
				row.getSampleid(), row.getChr(), row.getStart(), row.getStop(), row.getClone(), row.getLogscore(),
				row.getType(), row.getCopynumber(), row.getProbecount(), row.getAbersize(), row.isSuppressed(),
				row.getNotes(), toJson(row.getGeneinfo()), row.getState());
	}

	/**
	 * GET_ENTITY_BY_ID: writes the CNVs of sample SAMPLE_ID into the file FILE_PATH, a
	 * CNVVariantEntity.toString() line each under the header line. For a search result
	 * (IsSearchResultVCF) only the CNVs that searchCNVVarientListForSampleId lists for the sample
	 * are written, named by their toString().
	 *
	 * @return the file, or null where there is no CNV to write
	 */
	@Override
	public Object getEntityData(String id, String query, Map<?, ?> params) {
		if (!"GET_ENTITY_BY_ID".equals(query)) {
			return null;
		}
		// Ordering by saveorder keeps the lines of the written file in the order in which the rows
		// were saved.
		List<CNVVariantEntity> cnvs = queryRows("SELECT * FROM vcf_cnv WHERE sampleid = ? ORDER BY saveorder",
				resultSet -> {
					CNVVariantEntity cnv = new CNVVariantEntity();
					cnv.setSampleID(resultSet.getString("sampleid"));
					cnv.setChrom(resultSet.getString("chr"));
					cnv.setPos(resultSet.getInt("start"));
					cnv.setStop(resultSet.getInt("stop"));
					cnv.setType(resultSet.getString("type"));
					cnv.setSuppress(resultSet.getBoolean("suppressed"));
					cnv.setNotes(resultSet.getString("notes"));
					cnv.setInfo(fromJson(resultSet.getString("geneinfo")));
					// state travels in the info map, so it reaches the file through toString.
					cnv.getInfo().put("infoSTATE", resultSet.getString("state"));
					return cnv;
				}, params.get("SAMPLE_ID"));
		// Filtering runs before the empty check, so a search that lists none of the sample's CNVs
		// writes no file.
		keepSearchResult(cnvs, params, "searchCNVVarientListForSampleId");
		if (cnvs.isEmpty()) {
			return null;
		}
		File file = (File) params.get("FILE_PATH");
		// PrintWriter(File) creates or truncates the file, so earlier content is replaced.
		// VcfVariantDao appends instead.
		try (PrintWriter writer = new PrintWriter(file)) {
			writer.println(CNV_FILE_HEADER);
			for (CNVVariantEntity cnv : cnvs) {
				writer.println(cnv.toString());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file;
	}

	/**
	 * UPDATE_RECORD_STATUS: sets the record status of the sample's CNVs to value.
	 */
	@Override
	public boolean updateEntityData(String id, String query, Object value, Map<?, ?> params) {
		if ("UPDATE_RECORD_STATUS".equals(query)) {
			// Returns true if any of the sample's rows changed.
			return execute("UPDATE vcf_cnv SET recordstatus = ? WHERE sampleid = ?", value, id);
		}
		return false;
	}
}
