/*
 * Reads a tab-separated copy-number result file, turns each data row into a column-to-value map,
 * then into a CNVVariantEntity and finally a VcfCnvEntry. convertAndSaveCNVVariantEntries saves
 * these through the DAO in batches of 5000, while convertCNVEnteriesToQuery keeps all rows in
 * memory and renders them as multi-row SQL INSERT statements for vcf_cnv. Both entry points reset
 * and then reuse the same fields (sampleId, analysisType, headers, allEntriesMap), which the
 * row-level methods read, so calls on one instance share that state.
 */
package com.telvizo.utilities.converter.core;

import com.telvizo.entity.basic.CNVVariantEntity;
import com.telvizo.framework.converter.ICNVResultConvertor;
import com.telvizo.genepanel.entities.VcfCnvEntry;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.job.AnalysisType;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CNVResultsConvertor implements ICNVResultConvertor{
	
	static Logger objLogger = Logger.getLogger(CNVResultsConvertor.class
			.getName());
	
	private IGPREntityDao dao;
	private String sampleId;
	private AnalysisType analysisType;
	
	private ArrayList<HashMap<String, String>> allEntriesMap = new ArrayList<>();
	private String[] headers;
	/**
	 * Column names used when the file has no header line; organizeTokens picks one by analysis
	 * type, using the PAIR_CNV list for any type other than AIO and CYTOSEQ.
	 */
	private String defaultHeader_ONE_SEQ = "CHROM,START,STOP,LOGRATIO,POINTS,COPY_NUMBER,TYPE,SIZE,GENE,STATE,SUPPRESS,NOTES,HIGHLIGHT,CHR_INDEL_ARM";
	private String defaultHeader_PAIR_CNV = "ID,CHROM,START,END,ABERRATION,READDEPTH,SCORE,LOGRATIO,GENE,STATE,SUPPRESS,NOTES,HIGHLIGHT,CHR_INDEL_ARM";
	private String defaultHeader_AIO = "CHROM,START,STOP,LOGRATIO,SCALEDLOGRATIO,CLONE,COPY_NUMBER,TYPE,SIZE,GENE,CONFIDENCE,STATE,SUPPRESS,NOTES,HIGHLIGHT,CHR_INDEL_ARM";
	private boolean isEntitiesSaved = true;
	
	
	public IGPREntityDao getDao() {
		return dao;
	}

	public void setDao(IGPREntityDao dao) {
		this.dao = dao;
	}
	
	public boolean convertAndSaveCNVVariantEntries(String cnvResultFile, String sampleId, AnalysisType analysisType){
		this.sampleId = sampleId;
		this.analysisType = analysisType;
		allEntriesMap.clear();
		headers = null;
		isEntitiesSaved = true;
		// When there is no DAO or checkConnection fails, the file is not read and the reset value
		// true is returned.
		if(dao!=null && dao.checkConnection()) {
			try(FileReader fileReader = new FileReader(cnvResultFile);
					BufferedReader reader = new BufferedReader(fileReader);) {
				String currLine = "";
				
				char INFO = '#';
				char HEADER = '\'';
				while ((currLine = reader.readLine()) != null) {
					
					// Lines starting with '#' are skipped, and a line starting with a single quote
					// is the header; its remaining text, split on tabs, replaces the default
					// header for the rows after it.
					if(currLine.isEmpty() || INFO == currLine.charAt(0)){
						continue;
					}

					if(HEADER == currLine.charAt(0)){
						String subLine = currLine.substring(1, currLine.length());
						headers = subLine.split("\t");
						continue;
					}
					objLogger.debug("line::"+currLine);
					String[] arrTokens = currLine.split("\t");
					organizeTokens(arrTokens);
					
					// Each full batch of 5000 is saved even after an earlier batch failed; only
					// the final flush checks isEntitiesSaved, and the return value is false if any
					// batch failed.
					if(allEntriesMap.size() >= 5000){
						convertToCNVEntries();
						allEntriesMap.clear();	
					}
				}
				
				if(isEntitiesSaved){
					convertToCNVEntries();
					allEntriesMap.clear();	
				}
				
				reader.close();
				fileReader.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return isEntitiesSaved;
	}
	
	/**
	 * Saves entries in list order and stops at the first exception from building or saving a
	 * VcfCnvEntry, so the rest of that batch is not passed to saveEntity.
	 */
	protected boolean convertToCNVEntries() {
		for (HashMap<String, String> mapCNVEntry : allEntriesMap ) {
			CNVVariantEntity cnvEntry = getCNVEntry(mapCNVEntry);
			try{
				VcfCnvEntry cnvEntity = createVcfCnvEntry(cnvEntry);
				getDao().saveEntity(cnvEntity);
			} catch(Exception e) {
				e.printStackTrace();
				isEntitiesSaved = false;
				return false;
			}
			
		}
		return true;
	}
	
	/**
	 * Fills the numeric fields from the info map, using 0 for a missing log ratio, copy number or
	 * point count, stop minus start for a missing size (start 100, stop 500 gives 400) and 1 for a
	 * missing clone; each default is written back into the info map so the stored info JSON shows
	 * the same values.
	 */
	private VcfCnvEntry createVcfCnvEntry(CNVVariantEntity cnvEntry) {
		VcfCnvEntry vcfCnvEntry = new VcfCnvEntry();
		vcfCnvEntry.setSampleid(cnvEntry.getSampleID());
		vcfCnvEntry.setChr(cnvEntry.getChrom());
		vcfCnvEntry.setStart(cnvEntry.getPos());
		vcfCnvEntry.setStop(cnvEntry.getStop());
		vcfCnvEntry.setType(cnvEntry.getType());
		vcfCnvEntry.setClone(1);
		Map<Object, Object> cnvEntryInfoMap = cnvEntry.getInfo();
		if(cnvEntryInfoMap != null) {
			if(cnvEntryInfoMap.get("infoLOGRATIO") == null ) {
				vcfCnvEntry.setLogscore(0.0);
				cnvEntryInfoMap.put("infoLOGRATIO", 0.0);
			} else {
				// The value is turned into a string before parsing, so non-numeric text throws
				// NumberFormatException.
				vcfCnvEntry.setLogscore(Double.parseDouble(cnvEntryInfoMap
						.get("infoLOGRATIO") + ""));
			}

			if(cnvEntryInfoMap.get("infoCOPY_NUMBER") == null) {
				vcfCnvEntry.setCopynumber(0.0);
				cnvEntryInfoMap.put("infoCOPY_NUMBER", 0.0);
			} else {
				vcfCnvEntry.setCopynumber(Double.parseDouble(cnvEntryInfoMap
						.get("infoCOPY_NUMBER") + ""));
			}
			
			if(cnvEntryInfoMap.get("infoPOINTS") == null) {
				vcfCnvEntry.setProbecount(0);
				cnvEntryInfoMap.put("infoPOINTS", 0);
			} else {
				vcfCnvEntry.setProbecount(Integer.parseInt(cnvEntryInfoMap.get("infoPOINTS") 
						+ ""));
			}

			if(cnvEntryInfoMap.get("infoSIZE") == null) {
				vcfCnvEntry.setAbersize(vcfCnvEntry.getStop() - vcfCnvEntry.getStart());
				cnvEntryInfoMap.put("infoSIZE", vcfCnvEntry.getAbersize());
			} else {
				vcfCnvEntry.setAbersize(Double.parseDouble(cnvEntryInfoMap
						.get("infoSIZE") + ""));
			}

			if(cnvEntryInfoMap.get("infoCLONE") == null) {
				vcfCnvEntry.setClone(1);
				cnvEntryInfoMap.put("infoCLONE", vcfCnvEntry.getClone());
			} else {
				vcfCnvEntry.setClone(Integer.parseInt(cnvEntryInfoMap
						.get("infoCLONE") + ""));
			}
		}

		vcfCnvEntry.setGeneinfo(cnvEntryInfoMap);
		vcfCnvEntry.setSuppressed(cnvEntry.isSuppress());
		vcfCnvEntry.setNotes(cnvEntry.getNotes());
		// A null, empty or blank infoSTATE is stored as ALGORITHM_GENERATED.
		Object objState = cnvEntryInfoMap.get("infoSTATE");
		if(objState != null && !objState.toString().trim().isEmpty()) {
			vcfCnvEntry.setState(objState.toString());
		} else {
			vcfCnvEntry.setState("ALGORITHM_GENERATED");
		}
		return vcfCnvEntry;
	}

	/**
	 * START sets the position, STOP or END the stop, and TYPE or ABERRATION the type; every other
	 * column goes into the info map under an "info" prefix, for example LOGRATIO as infoLOGRATIO.
	 */
	private CNVVariantEntity getCNVEntry(HashMap<String, String> mapCNVEntry) {
		
		CNVVariantEntity cnvEntry = new CNVVariantEntity();
		
		HashMap<Object, Object> infoMap = new HashMap<>();
		
		Iterator<String> iterator = mapCNVEntry.keySet().iterator();
		while(iterator.hasNext()){ 
			
			String column = iterator.next();
			String val = mapCNVEntry.get(column);
			
			switch (column) {
			
			case "CHROM":
				cnvEntry.setChrom(val);
				break;
				
			case "START":
				cnvEntry.setPos(Integer.parseInt(val));
				break;
				
			case "STOP":
				cnvEntry.setStop(Integer.parseInt(val));
				break;
				
			case "END":
				cnvEntry.setStop(Integer.parseInt(val));
				break;	
				
			case "TYPE":
				cnvEntry.setType(val);
				break;
				
			case "ABERRATION":
				cnvEntry.setType(val);
				break;	
				
			case "SUPPRESS":
				if(val!=null){
					// Boolean.valueOf gives true only for "true" in any letter case, so "1" or
					// "yes" become false.
					cnvEntry.setSuppress(Boolean.valueOf(val));
				}else{
					cnvEntry.setSuppress(false);
				}
				break;	
				
			case "NOTES":
				if(val!=null){
					cnvEntry.setNotes(val);
				} else{
					cnvEntry.setNotes(" ");
				}
				break;	


			default:
				infoMap.put("info" + column, val);
			}	
		}
		
		cnvEntry.setInfo(infoMap);
		
		cnvEntry.setSampleID(sampleId);
		return cnvEntry;
	}

	/**
	 * Tokens pair with header names by index up to the shorter of the two, so extra tokens are
	 * dropped and a short row lacks the later keys; names are upper-cased, so chrom becomes CHROM.
	 */
	protected void organizeTokens(String[] arrTokens) {
		
		if(headers==null){
			String defaultHeaders = "";
			if(AnalysisType.AIO.equals(analysisType)){
				defaultHeaders = this.defaultHeader_AIO;
			}
			else if(AnalysisType.CYTOSEQ.equals(analysisType)){
				defaultHeaders = this.defaultHeader_ONE_SEQ;
			}
			else{
				defaultHeaders = this.defaultHeader_PAIR_CNV;
			}
			
			headers = defaultHeaders.split(",");
		}
		
		HashMap<String, String> mapEntry = new HashMap<>();
		
		for(int i = 0; i < headers.length && i < arrTokens.length; i++){
			String column = headers[i];
			String val = arrTokens[i];
			mapEntry.put(column.toUpperCase(), val);
		}
		allEntriesMap.add(mapEntry);
		
	}

	/**
	 * Reads the whole file into allEntriesMap without batching or any DAO use, and returns null if
	 * reading fails.
	 */
	public List<String> convertCNVEnteriesToQuery(String cnvResultFile, String sampleId, AnalysisType analysisType, Date now) {
		this.sampleId = sampleId;
		this.analysisType = analysisType;
		allEntriesMap.clear();
		headers = null;
		try(FileReader fileReader = new FileReader(cnvResultFile);
				BufferedReader reader = new BufferedReader(fileReader);) {
			String currLine = "";
			
			char INFO = '#';
			char HEADER = '\'';
			while ((currLine = reader.readLine()) != null) {
				
				if(currLine.isEmpty() || INFO == currLine.charAt(0)){
					continue;
				}

				if(HEADER == currLine.charAt(0)){
					String subLine = currLine.substring(1, currLine.length());
					headers = subLine.split("\t");
					continue;
				}
				String[] arrTokens = currLine.split("\t");
				organizeTokens(arrTokens);
			}

			reader.close();
			fileReader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return createInsertValues(now);
	}

	/**
	 * A statement opens with the INSERT header and appends rows while its counter is below 1000;
	 * the next row closes it with a semicolon, so each full statement holds 1001 rows: 2500 rows
	 * give statements of 1001, 1001 and a final 498 closed after the loop.
	 */
	private List<String> createInsertValues(Date now) {
		List<String> allInsertStrings = new ArrayList<>();
		String insertHeader = "INSERT INTO vcf_cnv values ";
		int insertCount = 0;
		StringBuilder insertString = new StringBuilder();
		for(HashMap<String, String> mapCNVEntry : allEntriesMap) {
			VcfCnvEntry vcfCnvEntry = createVcfCnvEntry(getCNVEntry(mapCNVEntry));
			String notes = (vcfCnvEntry.getNotes() != null && !vcfCnvEntry.getNotes().isEmpty())? vcfCnvEntry.getNotes(): "";
			// NaN is written as the quoted text 'NaN' because a bare NaN is not a valid SQL
			// number.
			String logScore = Double.isNaN(vcfCnvEntry.getLogscore()) 
					? "'NaN'"
					: vcfCnvEntry.getLogscore() + "";
			// Text fields pass through escapeSql, the info map is embedded as a JSON literal cast
			// with the PostgreSQL ::json syntax, and now is rendered by Date.toString.
			String tempString = "(" + "'" + escapeSql(vcfCnvEntry.getSampleid()) + "'" + ","//sample ID
					+ "'" + escapeSql(vcfCnvEntry.getChr()) + "'" + ","	//chr
					+ vcfCnvEntry.getStart() + ","	//start
					+ vcfCnvEntry.getStop() + ","	//stop
					+ vcfCnvEntry.getClone() + "," //clone 
					+ logScore + ","// log score
					+ "'" + escapeSql(vcfCnvEntry.getType()) + "'" + ","	//type
					+ vcfCnvEntry.getCopynumber() + "," //copy number
					+ vcfCnvEntry.getProbecount() + "," //points
					+ vcfCnvEntry.getAbersize() + "," //size
					+ vcfCnvEntry.isSuppressed() + ","	//suppressed
					+ "'" + escapeSql(notes)	+ "'" + ","  //notes
					+ "to_json(" + "'" + getInfoJsonStringFromInfo(vcfCnvEntry)  + "'" + "::json)" + ","
					+ "'" + escapeSql(vcfCnvEntry.getState()) + "'" + "," //state
					+ "'" + now + "'" // modified timestamp
					+ ")";
			if(insertCount == 0) {
				insertString.append(insertHeader + tempString);
				insertCount++;
			} else if (insertCount < 1000){
				insertString.append("," + tempString);
				insertCount++;
			} else {
				insertString.append("," + tempString + ";");
				allInsertStrings.add(insertString.toString());
				insertString = new StringBuilder();
				insertCount = 0;
			}
		}
		if(insertCount > 0) {
			insertString.append(";");
			allInsertStrings.add(insertString.toString());
		}
		return allInsertStrings;
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds a JSON object by hand in which every value becomes a JSON string, for example 0.0 as
	 * "0.0"; values get backslashes and double quotes escaped for JSON and then single quotes
	 * doubled for SQL, while keys only get single quotes doubled.
	 */
	private String getInfoJsonStringFromInfo(VcfCnvEntry vcfCnvEntry) {
		Map<Object, Object> infoMap = vcfCnvEntry.getGeneinfo();
		StringBuilder infoString = new StringBuilder();
		infoString.append("{ ");
		for(Map.Entry<Object, Object> infoEntry : infoMap.entrySet()) {
			String infoValue = String.valueOf(infoEntry.getValue()).replace("\\", "\\\\").replace("\"", "\\\"");
			infoString.append("\"" + escapeSql(String.valueOf(infoEntry.getKey())) + "\"" + " : " + "\"" + infoValue.replace("\'", "\'\'") + "\"" + ",");
		}
		// Drops the last character, which is the trailing comma, or the space after the brace when
		// the map is empty, giving {}.
		return infoString.subSequence(0, infoString.length() - 1).toString() + "}";
	}

}
