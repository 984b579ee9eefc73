package com.telvizo.genepanel.entities.dao;

import com.google.gson.Gson;
import com.telvizo.genepanel.entities.AbstractGPREntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A DAO on the factory's JDBC connection. A query that a DAO does not know reads as null and
 * changes nothing.
 */
public abstract class AbstractGPREntityDao implements IGPREntityDao {

	/** Reads one row of a result set */
	protected interface RowReader<T> {
		/**
		 * Called once per row with the cursor already on it; it must not move the cursor.
		 */
		T read(ResultSet resultSet) throws SQLException;
	}

	/**
	 * Gson instances are thread-safe, so all DAOs share this one.
	 */
	private static final Gson GSON = new Gson();

	/** The connection */
	protected final Connection connection;

	/**
	 * The factory hands the same connection to all of its DAOs; no DAO closes it.
	 */
	protected AbstractGPREntityDao(Connection connection) {
		this.connection = connection;
	}

	@Override
	public boolean checkConnection() {
		try {
			// The timeout is in seconds. A failing check reads as not connected rather than
			// throwing.
			return connection.isValid(5);
		} catch (SQLException e) {
			return false;
		}
	}

	@Override
	public boolean saveEntity(AbstractGPREntity entity) {
		// These defaults make an unknown query give false or null and change nothing.
		return false;
	}

	@Override
	public Object getAllEntitiesColumnData(String query, Map<?, ?> params) {
		return null;
	}

	@Override
	public Object getEntityData(String id, String query, Map<?, ?> params) {
		return null;
	}

	@Override
	public boolean updateEntityData(String id, String query, Object value, Map<?, ?> params) {
		return false;
	}

	@Override
	public boolean deleteEntityByID(String id) {
		return false;
	}

	/**
	 * Prepares the statement with its parameters in order.
	 */
	protected PreparedStatement prepare(String sql, Object... params) throws SQLException {
		// JDBC parameters count from 1, so params[0] binds the first "?".
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	/**
	 * Runs an INSERT, UPDATE or DELETE.
	 *
	 * @return true, if a row changed
	 */
	protected boolean execute(String sql, Object... params) {
		// The statement is closed even on failure. SQL errors surface as IllegalStateException,
		// never as a false return.
		try (PreparedStatement statement = prepare(sql, params)) {
			return statement.executeUpdate() > 0;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs a query.
	 *
	 * @return what the reader makes of each row, in order
	 */
	protected <T> List<T> queryRows(String sql, RowReader<T> reader, Object... params) {
		List<T> rows = new ArrayList<>();
		// The result set is closed before its statement.
		try (PreparedStatement statement = prepare(sql, params); ResultSet resultSet = statement.executeQuery()) {
			while (resultSet.next()) {
				rows.add(reader.read(resultSet));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	/**
	 * Runs a query that gives one value.
	 *
	 * @return the first column of the first row, or null where there is no row
	 */
	protected Object queryValue(String sql, Object... params) {
		// Where several rows match, the first one the database returns is taken.
		List<Object> values = queryRows(sql, resultSet -> resultSet.getObject(1), params);
		return values.isEmpty() ? null : values.get(0);
	}

	/**
	 * For a search result (IsSearchResultVCF), keeps only the entities that the map under
	 * searchResultKey lists for sample SAMPLE_ID, named by their toString().
	 */
	protected static void keepSearchResult(List<?> entities, Map<?, ?> params, String searchResultKey) {
		// Only a Boolean true turns filtering on; the string "true", null or a missing flag leaves
		// the list whole. params itself must not be null.
		if (Boolean.TRUE.equals(params.get("IsSearchResultVCF"))) {
			Map<?, ?> searchResult = (Map<?, ?>) params.get(searchResultKey);
			// Where the map or the sample's entry is missing, listed is null and every entity is
			// removed.
			Object listed = searchResult == null ? null : searchResult.get(params.get("SAMPLE_ID"));
			// listed must be a List. Matching uses toString equality, so changing an entity's
			// toString changes what a search keeps.
			entities.removeIf(entity -> listed == null || !((List<?>) listed).contains(entity.toString()));
		}
	}

	/**
	 * Writes an info map as a JSON object of text values, as the converters' INSERT statements do.
	 */
	protected static String toJson(Map<Object, Object> info) {
		Map<String, String> json = new LinkedHashMap<>();
		// Every key and value goes through String.valueOf: 12 becomes "12" and a null value
		// becomes "null". A null map throws NullPointerException.
		info.forEach((key, value) -> json.put(String.valueOf(key), String.valueOf(value)));
		return GSON.toJson(json);
	}

	/**
	 * Reads an info map, in the order of its JSON object.
	 */
	@SuppressWarnings("unchecked")
	protected static Map<Object, Object> fromJson(String json) {
		// Values saved by toJson are all strings, so they come back as strings in saved order.
		return GSON.fromJson(json, LinkedHashMap.class);
	}
}
