package com.telvizo.genepanel.entities.dao;

import com.telvizo.genepanel.entities.AbstractGPREntity;

import java.util.Map;

/**
 * Reads and writes one kind of entity; each query is named by a string that the DAO knows.
 */
public interface IGPREntityDao {

	/**
	 * AbstractGPREntityDao waits at most 5 seconds and gives false on failure.
	 */
	boolean checkConnection();

	boolean saveEntity(AbstractGPREntity entity);

	/**
	 * The result's type depends on the query name, and the caller casts it.
	 */
	Object getAllEntitiesColumnData(String query, Map<?, ?> params);

	Object getEntityData(String id, String query, Map<?, ?> params);

	boolean updateEntityData(String id, String query, Object value, Map<?, ?> params);

	boolean deleteEntityByID(String id);
}
