/*
 * Turns the tab-separated data lines of a VCF-style file into CustomVcfEntry entities for one
 * sample id. Each data line goes through organizeTokens, which stores one map per line in the
 * inherited allEntriesMap. The INFO column is split into its own keys by parseToken.
 * convertToCustomVcfEntries(boolean) then builds one entity per map with getCustomVCFEntry and
 * either returns the list or saves each entity through the dao. The public entry points set the id
 * field (and sometimes the dao) before calling the inherited init, because entity building and the
 * header save both read that shared state.
 */
package com.telvizo.utilities.converter.vcfconverter;

import com.telvizo.entity.basic.CustomVcfEntry;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.utilities.converter.core.AbstractVcfConverter;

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
 * A custom VCF entries converter that reads and parses variants from a custom
 * VCF entry file
 */
public class CustomMissedVarEntriesConverter extends AbstractVcfConverter {
	/** The objLogger */
	static Logger objLogger = Logger.getLogger(CustomMissedVarEntriesConverter.class.getName());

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
		// Keys come from the inherited headers array, not from the line, so each header gives one
		// entry; keys from header names are upper-cased, while INFO sub-keys keep their case.
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < headers.length; i++) {
			if (headers[i].equalsIgnoreCase("INFO")) {
				// The INFO text is always taken from index 7, wherever the INFO header sits; a
				// line with 7 or fewer tokens gives an empty INFO, and parseToken then adds
				// nothing.
				parseToken(map, tokens.length > 7 ? tokens[7] : "");
			} else if (i > 8) {
				// Columns after index 8 (sample columns) are wrapped in double quotes, which
				// getCustomVCFEntry strips again; a header with no matching token maps to "".
				if (i >= tokens.length) {
					map.put(headers[i].toUpperCase(), "");
				} else {
					map.put(headers[i].toUpperCase(), "\"" + tokens[i] + "\"");
				}
			} else {
				if (i >= tokens.length) {
					// A line cut short before the FORMAT column still gets the value GT:PL:GQ;
					// other missing fixed columns map to "".
					if (headers[i].toUpperCase().equalsIgnoreCase("FORMAT")) {
						map.put(headers[i].toUpperCase(), "GT:PL:GQ");
					} else {
						map.put(headers[i].toUpperCase(), "");
					}
				} else {
					map.put(headers[i].toUpperCase(), tokens[i]);
				}
			}
		}
		// Each call adds one row; conversion later walks allEntriesMap in that order.
		allEntriesMap.add(map);
	}

	/**
	 * Parses the data and updates the hash map variable
	 *
	 * @param map
	 *            the map
	 * @param val
	 *            the val
	 */
	private static void parseToken(HashMap<String, String> map, String val) {
		// Example: "DP=10;INDEL;SOMATIC" gives DP -> "\"10\"", INDEL -> "\"INDEL\"" and
		// INTERPRETATION -> "\"SOMATIC\"".
		String[] tokens = val.split(";");
		for (int i = 0; i < tokens.length; i++) {
			String[] token_attr = tokens[i].split("=");
			// Only exact key=value pairs are kept: "A=b=c" splits into 3 parts and is dropped, and
			// "AF=" splits into just ["AF"], so it is kept only if it is one of the flags below.
			if (token_attr.length == 2) {
				map.put(token_attr[0], "\"" + token_attr[1] + "\"");
			} else if (token_attr.length == 1) {
				if (token_attr[0].equalsIgnoreCase("INDEL")) {
					map.put("INDEL", "\"" + token_attr[0] + "\"");
				} else if (token_attr[0].equalsIgnoreCase("SOMATIC") || token_attr[0].equalsIgnoreCase("DENOVO")) {
					// SOMATIC and DENOVO share one key, so when both flags appear, the later one
					// in the INFO text wins.
					map.put("INTERPRETATION", "\"" + token_attr[0] + "\"");
				}
			}
		}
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
		// The list is filled only when saveInDB is false; in save mode an empty list is returned
		// and the result is read from isEntitiesSaved.
		List<AbstractGPREntity> customVcfEntries = new ArrayList<AbstractGPREntity>();
		for (HashMap<String, String> row : allEntriesMap) {
			CustomVcfEntry customVcfEntry = getCustomVCFEntry(row, allColumnsmap);
			if (!saveInDB) {
				// Whatever State the row carried is replaced with "uservcf" for returned entities.
				customVcfEntry.setState("uservcf");
				customVcfEntries.add(customVcfEntry);
			} else {
				// Because of the && short-circuit, saveEntity is no longer called once a save has
				// failed, and the loop stops at the first false result.
				isEntitiesSaved = isEntitiesSaved && getDao().saveEntity(customVcfEntry);
				if (!isEntitiesSaved) {
					break;
				}
			}
		}
		return customVcfEntries;
	}

	/**
	 * Updates and fetches all required values for CustomVcfEntry entity
	 *
	 * @param map
	 *            the map
	 * @param allColumnsmapVal
	 *            the all columnsmap val
	 * @return the custom vcf entry
	 */
	private CustomVcfEntry getCustomVCFEntry(HashMap<String, String> map, Map<String, Class<?>> allColumnsmapVal) {

		// A LinkedHashMap keeps insertion order, so Notes, Suppress and IsKnownVariant, which are
		// added after the loop, always come last.
		Map<Object, Object> infoMap = new LinkedHashMap<Object, Object>();
		String pos = "";
		String chrom = "";
		String interpretation = "";
		boolean suppress = false;
		boolean indel = false;
		String isKnownVariant = "";
		String state = "";

		Iterator<Entry<String, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String val = entry.getValue();
			if (val != null) {
				// This removes every double quote, both the ones added by organizeTokens and
				// parseToken and any inside the original value.
				val = val.replace("\"", "");
			} else {
				val = "";
			}

			// These keys are pulled out into entity fields and never reach infoMap; INDEL sets
			// indel to true whatever its value.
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
				continue;
			} else if (key.toUpperCase().equalsIgnoreCase("SUPPRESS")) {
				suppress = Boolean.valueOf(val);
				continue;
			} else if (key.toUpperCase().equalsIgnoreCase("IsKnownVariant")) {
				isKnownVariant = val;
				continue;
			} else if (key.equalsIgnoreCase("INTERPRETATION")) {
				interpretation = val;
				continue;
			}

			// TYPE, stop and COMMENTS are stored as raw strings without a type lookup in
			// allColumnsmapVal.
			if (key.equalsIgnoreCase("TYPE")) {
				infoMap.put(key, val);
				continue;
			}
			if (key.equalsIgnoreCase("stop")) {
				infoMap.put(key, val);
				continue;
			}
			if (key.equalsIgnoreCase("COMMENTS")) {
				infoMap.put(key, val);
				continue;
			}
			// Keys with no entry in the column-type map are treated as String.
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
					// Double is checked before the PUBMED_CITATIONS rule, so a PUBMED_CITATIONS
					// column typed Double stays a double; for any other non-String type it is
					// parsed as an int.
					if (type.equals(Double.class)) {
						infoMap.put(key, Double.parseDouble(val));
					} else if (key.equalsIgnoreCase("PUBMED_CITATIONS")) {
						infoMap.put(key, Integer.parseInt(val));
					} else if (type.equals(Boolean.class)) {
						infoMap.put(key, Boolean.parseBoolean(val));
					} else if (type.equals(Integer.class)) {
						infoMap.put(key, Integer.parseInt(val));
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
				objLogger.error("Problem with saving key : " + key + " with value " + val);
				if (key.equalsIgnoreCase("PUBMED_CITATIONS")) {
					infoMap.put(key, 0);
				} else if (type.equals(Double.class)) {
					infoMap.put(key, 0.0);
				} else if (type.equals(Float.class)) {
					infoMap.put(key, 0.0f);
				} else if (type.equals(Boolean.class)) {
					infoMap.put(key, false);
				} else if (type.equals(Integer.class)) {
					infoMap.put(key, 0);
				} else {
					objLogger.debug("This was unexpected. Here is the key: value for the anomaly :" + key + val);
					infoMap.put(key, "");
				}
			}
		}
		// Notes is always reset to an empty string, replacing any value the row supplied under the
		// exact key Notes.
		infoMap.put("Notes", "");
		infoMap.put("Suppress", suppress);
		// When IsKnownVariant is absent or empty, it is stored as the string "0".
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
		// POS must hold an integer; an empty or missing POS makes Integer.valueOf throw a
		// NumberFormatException, which leaves this method.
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
		// The id is set before init and the header save because getCustomVCFEntry and
		// saveVCFHeaderInDB both read it.
		this.id = id;

		init(filePath);
		saveVCFHeaderInDB();

		return convertToCustomVcfEntries(false);
	}

	/**
	 * Here we save the VCF header in the DB
	 */
	private void saveVCFHeaderInDB() {
		// Looks up the attribute id registered for the column name VCF_HEADER, then stores an
		// attribute mapping of this sample id, that attribute id and the inherited vcfHeader text.
		IGPREntityDao igprEntityDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("AttrDao");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("COLUMN_NAME", "VCF_HEADER");
		Integer attr_id = (Integer) igprEntityDao.getEntityData(null, "GET_ATTR_ID", map);
		// The map is cleared so that COLUMN_NAME is not passed along with the insert parameters.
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
		// The dao is set before init because the save path of convertToCustomVcfEntries reads it
		// through getDao().
		setDao(dao);
		init(inputFile, true);

		return isEntitiesSaved;
	}

	/* (non-Javadoc)
	 * @see com.telvizo.utilities.converter.core.AbstractVcfConverter#convertAndSaveCustomVcfEntries(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean convertAndSaveCustomVcfEntries(String id, String filePath) throws IOException {
		// No dao is set here, so saving uses whatever was passed earlier to setDao.
		this.id = id;
		init(filePath, true);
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

	public List<String> convertCVFEnteriesToQuery(String filePath, String sampleIds, Date uploadDate) {
		return null;
	}

}
