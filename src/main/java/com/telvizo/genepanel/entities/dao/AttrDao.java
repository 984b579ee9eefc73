package com.telvizo.genepanel.entities.dao;

import java.sql.Connection;
import java.util.Map;

/**
 * The attributes and their values for each sample.
 */
public class AttrDao extends AbstractGPREntityDao {

	public AttrDao(Connection connection) {
		super(connection);
	}

	/**
	 * GET_ATTR_ID: the id of the attribute named COLUMN_NAME.
	 */
	@Override
	public Object getEntityData(String id, String query, Map<?, ?> params) {
		if ("GET_ATTR_ID".equals(query)) {
			// Null where no attribute has that column name.
			return queryValue("SELECT id FROM attributes WHERE column_name = ?", params.get("COLUMN_NAME"));
		}
		return null;
	}

	/**
	 * INSERT_INTO_ATTR_MAPPING: stores VAL as the value of attribute ATTR_ID for sample SAMPLEIDS,
	 * in place of an earlier one.
	 */
	@Override
	public boolean updateEntityData(String id, String query, Object value, Map<?, ?> params) {
		if ("INSERT_INTO_ATTR_MAPPING".equals(query)) {
			// The upsert needs a unique key on (sampleid, attr_id). A repeat call replaces the
			// value and still affects one row, so it returns true.
			return execute("INSERT INTO attribute_values (sampleid, attr_id, value) VALUES (?, ?, ?)"
					+ " ON CONFLICT (sampleid, attr_id) DO UPDATE SET value = excluded.value",
					params.get("SAMPLEIDS"), params.get("ATTR_ID"), params.get("VAL"));
		}
		return false;
	}
}
