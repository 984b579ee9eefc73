/*
 * Converts VCF-style lines for one sample id into CustomVcfEntry objects and VcfVariantEntry rows,
 * which it returns, saves through a dao or turns into SQL insert text. organizeTokens and
 * parseToken turn each tab-split line into a map in the inherited allEntriesMap. getCustomVCFEntry
 * types that map's values into an ordered info map, and createVcfVariantEntry copies the result
 * onto a VcfVariantEntry. convertCVFEnteriesToQuery reads the file itself and hands the rows to
 * createInsertValues, which builds batched INSERT statements with an embedded JSON info column.
 * The id, dao, headers and allEntriesMap fields are shared between calls, so the id must be set
 * before entries are built.
 */
package com.telvizo.utilities.converter.vcfconverter;

import com.telvizo.entity.basic.CustomVcfEntry;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.VcfVariantEntry;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.utilities.converter.core.AbstractVcfConverter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;

/**
 * Shares the id and dao fields across calls, so one instance serves one sample at a time.
 */
public class CustomVCFEntriesConverter extends AbstractVcfConverter {
	/** The objLogger */
	static Logger objLogger = Logger.getLogger(CustomVCFEntriesConverter.class.getName());

	/** The id */
	private String id;

	/** The dao */
	private IGPREntityDao dao;

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.telvizo.utilities.converter.core.AbstractVcfConverter#organizeTokens
	 * ()
	 */
	@Override
	protected void organizeTokens(String[] tokens) {
		// Builds one map per line from the headers array, following the same column rules as the
		// INFO, sample and FORMAT cases below.
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < headers.length; i++) {
			if (headers[i].equalsIgnoreCase("INFO")) {
				// INFO is always read from token index 7; if there are too few tokens, an empty
				// string is parsed.
				parseToken(map, tokens.length > 7 ? tokens[7] : "");
			} else if (i > 8) {
				if (i >= tokens.length) {
					map.put(headers[i].toUpperCase(), "");
				} else {
					map.put(headers[i].toUpperCase(), "\"" + tokens[i] + "\"");
				}
			} else {
				if (i >= tokens.length) {
					if (headers[i].toUpperCase().equalsIgnoreCase("FORMAT")) {
						// A line that ends before the FORMAT column still gets GT:PL:GQ as its
						// FORMAT value.
						map.put(headers[i].toUpperCase(), "GT:PL:GQ");
					} else {
						map.put(headers[i].toUpperCase(), "");
					}
				} else {
					map.put(headers[i].toUpperCase(), tokens[i]);
				}
			}
		}
		allEntriesMap.add(map);
	}

	/**
	 * Parses the data and updates the hash map variable.
	 *
	 * @param map            the map
	 * @param val            the val
	 */
	private static void parseToken(HashMap<String, String> map, String val) {
		// Example: "DP=10;QUAL=30;DENOVO" gives DP -> "\"10\"", INFO_QUAL -> "\"30\"" and
		// INTERPRETATION -> "\"DENOVO\"".
		String[] tokens = val.split(";");
		for (int i = 0; i < tokens.length; i++) {
			String[] token_attr = tokens[i].split("=");
			if (token_attr.length == 2) {
				// An INFO key named QUAL would otherwise overwrite the QUAL column at index 5,
				// which was stored earlier in the header loop under the same upper-cased key.
				if(token_attr[0].equals("QUAL")) {
					token_attr[0]="INFO_"+token_attr[0];
				}
				map.put(token_attr[0], "\"" + token_attr[1] + "\"");
			} else if (token_attr.length == 1) {
				if (token_attr[0].equalsIgnoreCase("INDEL")) {
					map.put("INDEL", "\"" + token_attr[0] + "\"");
				} else if (token_attr[0].equalsIgnoreCase("SOMATIC") || token_attr[0].equalsIgnoreCase("DENOVO")) {
					map.put("INTERPRETATION", "\"" + token_attr[0] + "\"");
				}
			}
		}
	}

	private String getInfoJsonStringFromInfo(Map<Object, Object> infomap) {
		// Every value is written as a JSON string, whatever its type, so numbers and booleans
		// become quoted text.
		StringBuilder infoString = new StringBuilder("{ ");
		Iterator<Entry<Object, Object>> it = infomap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Object, Object> pair = it.next();
			// Backslashes and double quotes are escaped for JSON, and single quotes are doubled
			// because the result is placed inside a SQL literal in createInsertValues; keys only
			// get the quote doubling.
			String value = String.valueOf(pair.getValue()).replace("\\", "\\\\").replace("\"", "\\\"")
					.replace("'", "''");
			String key = escapeSqlValue(String.valueOf(pair.getKey()));
			infoString.append("\"" + key + "\" : \"" + value + "\",");
		}
		// Drops the last character, normally the trailing comma; for an empty map it drops the
		// space, giving "{}". Example: DP=10 and Notes="" give { "DP" : "10","Notes" : ""}.
		return infoString.subSequence(0, infoString.length() - 1).toString() + "}";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.telvizo.utilities.converter.core.AbstractVcfConverter#convertToCustomVcfEntries
	 * (boolean)
	 */
	@Override
	protected List<AbstractGPREntity> convertToCustomVcfEntries(boolean saveInDB) {
		// When saving, nothing is added to the list, and success is reported through
		// isEntitiesSaved.
		List<AbstractGPREntity> customVcfEntries = new ArrayList<AbstractGPREntity>();
		for (HashMap<String, String> row : allEntriesMap) {
			CustomVcfEntry customVcfEntry = getCustomVCFEntry(row, allColumnsmap);

			if (!saveInDB) {
				customVcfEntries.add(customVcfEntry);
			} else {
				try {
					// REF and ALT come straight from the row; they are fixed columns below index
					// 9, so they carry no added quotes.
					getDao().saveEntity(createVcfVariantEntry(customVcfEntry, row.get("REF"), row.get("ALT")));
				} catch (Exception e) {
					e.printStackTrace();
					isEntitiesSaved = false;
					break;
				}
			}
		}
		return customVcfEntries;
	}

	/**
	 * The same infoMap instance is shared with the CustomVcfEntry, not copied; ID and Category are
	 * read from it, or an empty string is used when they are absent.
	 */
	private VcfVariantEntry createVcfVariantEntry(CustomVcfEntry customVcfEntry, String ref, String alt) {
		VcfVariantEntry vcfVariantEntry = new VcfVariantEntry();
		vcfVariantEntry.setSampleid(customVcfEntry.getSampleID());
		vcfVariantEntry.setChr(customVcfEntry.getChrom());
		vcfVariantEntry.setPos(customVcfEntry.getPos());
		vcfVariantEntry.setIsindel(customVcfEntry.isIndel());
		Map<Object, Object> infoMap = customVcfEntry.getInfo();
		// Suppress is stored as a Boolean, so String.valueOf and Boolean.valueOf turn it back into
		// the same flag; a missing key gives "null", and so false.
		vcfVariantEntry.setSuppressed(Boolean.valueOf(String.valueOf(infoMap.get("Suppress"))));
		vcfVariantEntry.setInterpretation(customVcfEntry.getInterpretation());
		vcfVariantEntry.setInfo(infoMap);
		vcfVariantEntry.setState(customVcfEntry.getState());
		vcfVariantEntry.setRef(ref);
		vcfVariantEntry.setAlt(alt);
		vcfVariantEntry.setRsid((String) (infoMap.containsKey("ID") ? infoMap.get("ID") : ""));
		vcfVariantEntry.setCategory(String.valueOf(infoMap.containsKey("Category") ? infoMap.get("Category") : ""));
		vcfVariantEntry.setTranscripts("");
		vcfVariantEntry.setNotes(String.valueOf(infoMap.get("Notes")));

		return vcfVariantEntry;
	}

	/**
	 * A length difference counts as an indel: REF "A" with ALT "AT" gives true, and "A" with "G"
	 * gives false. Both arguments must be non-null.
	 */
	private boolean isIndel(String ref, String alt) {
		if (ref.length() != alt.length()) {
			return true;
		}
		return false;
	}

	/**
	 * Updates and fetches all required values for CustomVcfEntry entity.
	 *
	 * @param tokens            the tokens
	 * @param allColumnsmapVal            the all columnsmap val
	 *
	 * @return the custom vcf entry
	 */
	private CustomVcfEntry getCustomVCFEntry(HashMap<String, String> tokens, Map<String, Class<?>> allColumnsmapVal) {
		// Unlike the parsed values, the special keys below are taken out into entity fields,
		// except State, which is also kept in the info map.
		Map<Object, Object> infoMap = new LinkedHashMap<Object, Object>();
		String pos = "";
		String chrom = "";
		String interpretation = "";
		String notes = "";
		boolean suppress = false;
		boolean indel = false;
		String isKnownVariant = "";
		String state = "";

		Iterator<Entry<String, String>> it = tokens.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String val = entry.getValue();
			if (val != null) {
				val = val.replace("\"", "");
			} else {
				val = "";
			}

			if (key.equalsIgnoreCase("POS")) {
				pos = val;
				continue;
			} else if (key.equalsIgnoreCase("CHROM")) {
				chrom = val;
				continue;
			} else if (key.equalsIgnoreCase("INDEL")) {
				indel = true;
				continue;
			} else if (key.equalsIgnoreCase("State")) {
				state = val;
				// State is stored both on the entity and in the info map, so it also appears in
				// the JSON info column.
				infoMap.put("State", state);
				continue;
			} else if (key.toUpperCase().equalsIgnoreCase("SUPPRESS")) {
				suppress = Boolean.valueOf(val);
				continue;
			} else if (key.toUpperCase().equalsIgnoreCase("Notes")) {
				notes = val;
				continue;
			} else if (key.toUpperCase().equalsIgnoreCase("IsKnownVariant")) {
				isKnownVariant = val;
				continue;
			} else if (key.equalsIgnoreCase("INTERPRETATION")) {
				interpretation = val;
				continue;
			}

			// Without a column-type map, every remaining value is kept as a plain string.
			if (allColumnsmapVal == null) {
				infoMap.put(key, val);
				continue;
			}

			Class<?> type = allColumnsmapVal.get(key);
			if (key.equalsIgnoreCase("DP4") || key.equalsIgnoreCase("STDP4")) {
				// These are some exceptions where data type is wrongly
				// identified as integer sometimes, though column values contain
				// comma separated values
				type = String.class;
			}
			if (type == null) {
				type = String.class;
			}
			try {
				if (!type.equals(String.class)) {
					if (type.equals(Double.class)) {
						infoMap.put(key, Double.parseDouble(val));
					} else if (key.equalsIgnoreCase("PUBMED_CITATIONS")) {
						infoMap.put(key, Integer.parseInt(val));
					} else if (type.equals(Boolean.class)) {
						infoMap.put(key, Boolean.parseBoolean(val));
					} else if (type.equals(Integer.class)) {
						int number = 0;
						// Integer columns accept decimals by rounding: "12.6" gives 13 and "12.4"
						// gives 12.
						if(val.contains(".")) {
							Double doubleVal=Double.parseDouble(val);
							number=(int) Math.round(doubleVal);
						}else {
							number=Integer.parseInt(val);
						}
						infoMap.put(key, number);
					} else if (type.equals(Float.class)) {
						infoMap.put(key, Float.parseFloat(val));
					} else {
						objLogger.debug("This was unexpected. Here is the key: value for the anomaly :" + key + val);
						infoMap.put(key, val);
					}
				} else {
					infoMap.put(key, val);
				}
			} catch (NumberFormatException nfe) {
				if (key.equalsIgnoreCase("PUBMED_CITATIONS")) {
					infoMap.put(key, 0);
				} else if (type.equals(Double.class) || type.equals(Float.class) || type.equals(Integer.class)) {
					infoMap.put(key, "");
				} else if (type.equals(Boolean.class)) {
					infoMap.put(key, false);
				} else {
					objLogger.debug("This was unexpected. Here is the key: value for the anomaly :" + key + val);
					infoMap.put(key, "");
				}
			}
		}

		// indel is also set by REF and ALT lengths, so every row passed here must contain REF and
		// ALT keys; a header without them leads to a NullPointerException in isIndel.
		if (isIndel(tokens.get("REF"), tokens.get("ALT"))) {
			indel = true;
		}

		// Notes taken from the row replaces its loop value, and it is written even when empty so
		// that createVcfVariantEntry always finds the key.
		infoMap.put("Notes", notes);
		infoMap.put("Suppress", suppress);
		if (isKnownVariant == null || isKnownVariant.isEmpty()) {
			infoMap.put("IsKnownVariant", "0");
		} else {
			infoMap.put("IsKnownVariant", isKnownVariant);
		}

		CustomVcfEntry customVcfEntry = new CustomVcfEntry();
		customVcfEntry.setChrom(chrom);
		customVcfEntry.setSampleID(id);
		customVcfEntry.setInterpretation(interpretation);
		customVcfEntry.setIndel(indel);
		customVcfEntry.setSignedOff(false);
		customVcfEntry.setState(state);
		// POS must be an integer string; an empty POS throws a NumberFormatException here.
		customVcfEntry.setPos(Integer.valueOf(pos));
		customVcfEntry.setInfo(infoMap);

		return customVcfEntry;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.telvizo.utilities.converter.core.AbstractVcfConverter#convertToCustomVcfEntries
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public List<AbstractGPREntity> convertToCustomVcfEntries(String id, String filePath) throws IOException {
		// id is set before init, since entity building and saveVCFHeaderInDB read it.
		this.id = id;
		init(filePath);
		saveVCFHeaderInDB();

		return convertToCustomVcfEntries(false);
	}

	/**
	 * Here we save the VCF header in the DB
	 */
	private void saveVCFHeaderInDB() {
		IGPREntityDao igprEntityDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("AttrDao");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("COLUMN_NAME", "VCF_HEADER");
		Integer attr_id = (Integer) igprEntityDao.getEntityData(null, "GET_ATTR_ID", map);
		map.clear();
		map.put("SAMPLEIDS", id);
		map.put("ATTR_ID", attr_id);
		map.put("VAL", vcfHeader);
		igprEntityDao.updateEntityData(null, "INSERT_INTO_ATTR_MAPPING", null, map);
	}

	/**
	 * Convert and save custom vcf entries.
	 *
	 * @param id
	 *            the id
	 * @param inputFile
	 *            the input file
	 * @param dao
	 *            the dao
	 * @return true, if successful
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public boolean convertAndSaveCustomVCFEntries(String id, String inputFile, IGPREntityDao dao) throws IOException {
		this.id = id;
		setDao(dao);
		init(inputFile, true);

		return isEntitiesSaved;
	}

	/**
	 * Reads the file itself rather than through init, and returns INSERT statement text instead of
	 * saving anything.
	 */
	public List<String> convertCVFEnteriesToQuery(String id, String inputFile, Date uploadDate) throws IOException {
		this.id = id;
		// Rows left from an earlier call are cleared so that each call yields only this file's
		// variants.
		allEntriesMap.clear();
		super.setColumnType();

		try (FileReader fileReader = new FileReader(inputFile);
				BufferedReader bufferedReader = new BufferedReader(fileReader);) {
			// The first line is read and discarded before the loop, so it is never parsed as data
			// or as a header.
			String dataLine = bufferedReader.readLine();
			while ((dataLine = bufferedReader.readLine()) != null) {
				// Lines shorter than two characters and lines whose second character is '#' (such
				// as ## metadata) are skipped.
				if (dataLine.length() < 2 || '#' == dataLine.charAt(1)) {
					continue;
				} else if ('#' == dataLine.charAt(0) && '#' != dataLine.charAt(1)) {
					// A single-# line sets headers for the lines that follow; the leading '#' is
					// dropped, so the first header is CHROM, not #CHROM.
					headers = dataLine.substring(1, dataLine.length()).split("\t");
					continue;
				}
				String[] tokens = dataLine.split("\t");
				organizeTokens(tokens);
			}
			bufferedReader.close();
			fileReader.close();
		}
		// Rows are turned into entities only now, using the column types prepared by
		// setColumnType.
		return createInsertValues(uploadDate);
	}

	/**
	 * Doubles single quotes so the value can be placed inside a SQL string
	 * literal.
	 */
	private static String escapeSqlValue(String value) {
		// A null input gives null, which the string concatenation in createInsertValues writes as
		// the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Rows are grouped into multi-row INSERT statements of up to 1001 rows each. For example, 2500
	 * rows give statements of 1001, 1001 and 498 rows, and no rows give an empty list.
	 */
	private List<String> createInsertValues(Date uploadedDate) {
		List<String> queries = new ArrayList<>();
		int count = 0;
		String queryString = "INSERT INTO vcf_variant values ";
		StringBuilder insertQuery = new StringBuilder();
		for (HashMap<String, String> row : allEntriesMap) {
			CustomVcfEntry customVcfEntry = getCustomVCFEntry(row, allColumnsmap);
			VcfVariantEntry vcfVariantEntry = createVcfVariantEntry(customVcfEntry, row.get("REF"), row.get("ALT"));
			String transcript = vcfVariantEntry.getTranscripts() == null || vcfVariantEntry.getTranscripts().isEmpty() ? ""
					: vcfVariantEntry.getTranscripts();
			String interpretation = vcfVariantEntry.getInterpretation() == null
					|| vcfVariantEntry.getInterpretation().isEmpty() ? ""
							: vcfVariantEntry.getInterpretation();
			String note = vcfVariantEntry.getNotes() == null || vcfVariantEntry.getNotes().isEmpty() ? "" : vcfVariantEntry.getNotes();

			// Value order must match the vcf_variant column order: sample id, chr, pos, ref, alt,
			// isindel, rsid, category, suppressed, transcripts, notes, interpretation, JSON info,
			// state and upload date; the date is written with Date.toString.
			String currentRow = "('" + escapeSqlValue(vcfVariantEntry.getSampleid()) + "','"
					+ escapeSqlValue(vcfVariantEntry.getChr()) + "',"
					+ vcfVariantEntry.getPos() + ",'" + escapeSqlValue(vcfVariantEntry.getRef()) + "','"
					+ escapeSqlValue(vcfVariantEntry.getAlt())
					+ "'," + vcfVariantEntry.isIsindel() + ",'" + escapeSqlValue(vcfVariantEntry.getRsid()) + "','"
					+ escapeSqlValue(vcfVariantEntry.getCategory()) + "'," + vcfVariantEntry.isSuppressed() + ",'"
					+ escapeSqlValue(transcript) + "','"
					+ escapeSqlValue(note) + "','" + escapeSqlValue(interpretation) + "',to_json('"
					+ getInfoJsonStringFromInfo(vcfVariantEntry.getInfo()) + "'::json),'"
					+ escapeSqlValue(vcfVariantEntry.getState()) + "','"+uploadedDate+"')";
			// count is the number of rows in the open statement. Once it reaches 1000, the next
			// row is added with a closing semicolon, the statement is stored and count restarts at
			// 0.
			if (count == 0) {
				insertQuery.append(queryString + currentRow);
				count++;
			} else if (count < 1000) {
				insertQuery.append("," + currentRow);
				count++;
			} else {
				insertQuery.append("," + currentRow + ";");
				queries.add(insertQuery.toString());
				insertQuery = new StringBuilder();
				count = 0;
			}
		}
		// Closes and stores the last, partly filled statement; if the last row closed a batch,
		// count is 0 and nothing is added.
		if (count > 0) {
			insertQuery.append(";");
			queries.add(insertQuery.toString());
		}
		return queries;
	}

	/* (non-Javadoc)
	 * @see com.telvizo.utilities.converter.core.AbstractVcfConverter#convertAndSaveCustomVcfEntries(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean convertAndSaveCustomVcfEntries(String id, String filePath) throws IOException {
		// The header is saved after init, with the same id that the entities use.
		this.id = id;
		init(filePath, true);
		saveVCFHeaderInDB();
		return isEntitiesSaved;
	}

	/**
	 * Gets the dao.
	 *
	 * @return the dao
	 */
	public IGPREntityDao getDao() {
		return dao;
	}

	/**
	 * Sets the dao.
	 *
	 * @param dao
	 *            the new dao
	 */
	public void setDao(IGPREntityDao dao) {
		this.dao = dao;
	}

	/**
	 * Parses a single tab-separated line with the current headers and saves it only if a dao has
	 * been set; nothing is returned either way.
	 */
	public void saveVCFEntry(String sampleId, String vcfEntry) {
		if (headers == null || headers.length == 0) {
			// When no headers have been read, the ten default columns are used, so REF and ALT
			// exist for the indel check.
			setDefaultHeaders();
		}
		// Clearing first means only this line is converted; rows from earlier calls are dropped.
		allEntriesMap.clear();
		organizeTokens(vcfEntry.split("\t"));
		for (HashMap<String, String> row : allEntriesMap) {
			CustomVcfEntry customVcfEntry = getCustomVCFEntry(row, allColumnsmap);
			// The sampleId argument replaces the id field set by earlier calls.
			customVcfEntry.setSampleID(sampleId);
			VcfVariantEntry vcfVariantEntry = createVcfVariantEntry(customVcfEntry, row.get("REF"), row.get("ALT"));
			if (getDao() != null) {
				getDao().saveEntity(vcfVariantEntry);
			}
		}
	}

	/**
	 * Ten fixed columns; the last, "sample", is at index 9, so its value is quoted like any other
	 * sample column.
	 */
	public void setDefaultHeaders() {
		// Default headers
		headers = "CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tsample".split("\t");
	}

}
