/*
 * Connects eagerly in the constructor, so building the factory throws IllegalStateException,
 * carrying the URL and the SQLException, when the database cannot be reached. Every DAO then
 * shares that single connection.
 */
package com.telvizo.genepanel.entities.factory;

import com.telvizo.genepanel.entities.dao.AttrDao;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.dao.JobDao;
import com.telvizo.genepanel.entities.dao.VcfCnvDao;
import com.telvizo.genepanel.entities.dao.VcfVariantDao;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The DAOs on one connection to the database that the settings DB_URL, DB_USER and DB_PASSWORD
 * name.
 */
public class GPRFactory implements IGPRFactory {

	/**
	 * Filled only in the constructor and never changed afterwards, keyed by the names callers pass
	 * to getGPREntityDao.
	 */
	private final Map<String, IGPREntityDao> daos = new HashMap<>();

	public GPRFactory() {
		Connection connection;
		try {
			connection = DriverManager.getConnection(PipelineUtil.getProperty("DB_URL"),
					PipelineUtil.getProperty("DB_USER"), PipelineUtil.getProperty("DB_PASSWORD"));
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot connect to " + PipelineUtil.getProperty("DB_URL"), e);
		}
		daos.put("VcfVariantDao", new VcfVariantDao(connection));
		daos.put("VcfCnvDao", new VcfCnvDao(connection));
		daos.put("JobDao", new JobDao(connection));
		daos.put("AttrDao", new AttrDao(connection));
	}

	@Override
	public IGPREntityDao getGPREntityDao(String name) {
		// Names match exactly and case-sensitively; any name other than the four keys put above
		// returns null, so "vcfVariantDao" gives null.
		return daos.get(name);
	}
}
