package com.telvizo.genepanel.entities.dao;

import java.sql.Connection;
import java.util.Map;

/**
 * The job properties, one value for each job and property name, and the attribute values of the
 * samples.
 */
public class JobDao extends AbstractGPREntityDao {

	public JobDao(Connection connection) {
		super(connection);
	}

	/**
	 * GET_ATTR_VALUE: the value of attribute ATTR_ID for sample SAMPLEIDS.
	 * GET_ENTRY_FROM_JOB_PROPERTIES and GET_MISSED_VAR_ENTRY_FROM_JOB_PROPERTIES: TRUE where the
	 * job's LATEST_RESULT_IN_FILE is false, so its result file holds what the database lacks. Any
	 * other query names a job property, read as Boolean. Each is null where there is no row.
	 */
	@Override
	public Object getEntityData(String jobId, String query, Map<?, ?> params) {
		// Returns the stored value as read, not parsed as Boolean.
		if ("GET_ATTR_VALUE".equals(query)) {
			return queryValue("SELECT value FROM attribute_values WHERE sampleid = ? AND attr_id = ?",
					params.get("SAMPLEIDS"), params.get("ATTR_ID"));
		}
		// These two queries read the same property and invert it.
		boolean isLatestResultQuery = "GET_ENTRY_FROM_JOB_PROPERTIES".equals(query)
				|| "GET_MISSED_VAR_ENTRY_FROM_JOB_PROPERTIES".equals(query);
		// Any other query name is taken as the property name itself.
		Object value = queryValue("SELECT value FROM job_properties WHERE jobid = ? AND property = ?", jobId,
				isLatestResultQuery ? "LATEST_RESULT_IN_FILE" : query);
		if (value == null) {
			return null;
		}
		// Anything other than "true", in any case, reads as false. For example, a stored "true"
		// for LATEST_RESULT_IN_FILE gives FALSE for both latest-result queries.
		boolean flag = Boolean.parseBoolean(value.toString());
		return isLatestResultQuery ? !flag : flag;
	}

	/**
	 * INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE and UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE:
	 * value is {job id, property, value}.
	 */
	@Override
	public boolean updateEntityData(String id, String query, Object value, Map<?, ?> params) {
		if ("INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE".equals(query)) {
			// value must be an Object[] of at least three items. Item 2 is stored as text, so
			// Boolean true becomes "true", which getEntityData parses back.
			Object[] property = (Object[]) value;
			return execute("INSERT INTO job_properties (jobid, property, value) VALUES (?, ?, ?)", property[0],
					property[1], String.valueOf(property[2]));
		}
		if ("UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE".equals(query)) {
			Object[] property = (Object[]) value;
			// Parameters follow the SQL order, value first. With no matching row nothing changes
			// and false is returned.
			return execute("UPDATE job_properties SET value = ? WHERE jobid = ? AND property = ?",
					String.valueOf(property[2]), property[0], property[1]);
		}
		return false;
	}
}
