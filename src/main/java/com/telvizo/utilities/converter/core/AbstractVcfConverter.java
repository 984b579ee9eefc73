/*
 * Base for converters that read a tab-separated VCF file line by line and pass each data row,
 * split into tokens, to the subclass's organizeTokens, which fills allEntriesMap. Before reading,
 * the column lookup is filled from the triage column set; while reading, the last single-hash line
 * is kept as the header. The batched init flushes allEntriesMap through
 * convertToCustomVcfEntries(boolean) every 5000 rows and once at the end; the conversion methods
 * here return null unless a subclass overrides them.
 */
package com.telvizo.utilities.converter.core;

import com.telvizo.framework.converter.IVcfConverter;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.ui.tables.TriageColumn;
import com.telvizo.genepanel.ui.tables.TriageColumns;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractVcfConverter implements IVcfConverter {

	/**
	 * Rows built by organizeTokens; cleared at the start of each read and after each flush.
	 */
	protected ArrayList<HashMap<String, String>> allEntriesMap = new ArrayList<>();
	private TriageColumns triageAllColumns;
	protected Map<String, Class<?>> allColumnsmap = new HashMap<>();
	protected String[] headers = null;
	protected String vcfHeader = null;
	/**
	 * Set to true at the start of each batched read and not changed in this class; when a subclass
	 * sets it to false, the final flush is skipped.
	 */
	protected boolean isEntitiesSaved = true;

	protected abstract void organizeTokens(String[] arrTokens);


	protected void init(String vcfFile) throws IOException {
		allEntriesMap.clear();
		setColumnType();
		try (FileReader fileReader = new FileReader(vcfFile);
				BufferedReader bufferedReader = new BufferedReader(fileReader);) {
			//skip first line
			bufferedReader.readLine();
			String currLine = "";
			while ((currLine = bufferedReader.readLine()) != null) {
				// Skips lines of one character or whose second character is '#', which drops ##
				// meta lines; a line with '#' only in front is the column header.
				if(currLine.length() < 2 || '#' == currLine.charAt(1))
					continue;

				if('#' == currLine.charAt(0) && '#' != currLine.charAt(1)) {
					vcfHeader = currLine;
					headers = currLine.substring(1, currLine.length()).split("\t");
					continue;
				}
				String[] arrTokens = currLine.split("\t");
				organizeTokens(arrTokens);
			}

			bufferedReader.close();
			fileReader.close();
		}
	}

	/**
	 * Maps each VCF column name to its column class; the map is not cleared, so names from earlier
	 * calls remain and a repeated name keeps the last class.
	 */
	protected void setColumnType() {
		if(getTriageAllColumns()!= null) {
			List<TriageColumn> arrAllColumns = getTriageAllColumns().getTriageAllColumns();
			for (TriageColumn triageColumn : arrAllColumns) {
				allColumnsmap.put(triageColumn.getVcfColName(), triageColumn.getColumnClass());
			}
		}
	}

	protected void init(String vcfFile, boolean isSaveInBatches) throws IOException {
		allEntriesMap.clear();
		isEntitiesSaved = true;
		setColumnType();
		try (FileReader fileReader = new FileReader(vcfFile);
				BufferedReader bufferedReader = new BufferedReader(fileReader);) {
			//skip first line
			bufferedReader.readLine();
			String currLine = "";
			while ((currLine = bufferedReader.readLine()) != null) {
				if(currLine.length() < 2 || '#' == currLine.charAt(1))
					continue;

				if('#' == currLine.charAt(0) && '#' != currLine.charAt(1)) {
					vcfHeader = currLine;
					headers = currLine.substring(1, currLine.length()).split("\t");
					continue;
				}
				String[] arrTokens = currLine.split("\t");
				organizeTokens(arrTokens);
				// Full batches are flushed regardless of isEntitiesSaved; for example 12000 rows
				// give flushes at 5000 and 10000 and a final one of 2000.
				if(isSaveInBatches && allEntriesMap.size() >= 5000) {
					convertToCustomVcfEntries(isSaveInBatches);
					allEntriesMap.clear();
				}
			}
			if(isSaveInBatches && isEntitiesSaved) {
				convertToCustomVcfEntries(isSaveInBatches);
				allEntriesMap.clear();
			}

			bufferedReader.close();
			fileReader.close();
		}
	}

	public Object convertToCustomVcfEntries(String vcfFile, String sampleId) throws IOException {
		return null;
	}

	@Override
	public AbstractGPREntity convertToGPREntity(String vcfFile, String vcfType,
			LinkedHashMap<String, String> mappedColumns, ArrayList<String> genesList, String sampleId) throws IOException {
		return null;
	}
	
	protected List<AbstractGPREntity> convertToCustomVcfEntries(boolean isSaveInBatches) {
		return null;
	}

	public TriageColumns getTriageAllColumns() {
		return triageAllColumns;
	}


	public void setTriageAllColumns(TriageColumns triageAllColumns) {
		this.triageAllColumns = triageAllColumns;
	}

}
