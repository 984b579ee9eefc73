package com.telvizo.genepanel.entities.factory;

import com.telvizo.genepanel.entities.dao.IGPREntityDao;

/**
 * Hands out the DAOs by name: "VcfVariantDao", "VcfCnvDao", "JobDao" and "AttrDao".
 */
public interface IGPRFactory {

	/**
	 * GPRFactory gives null for any other name.
	 */
	IGPREntityDao getGPREntityDao(String name);
}
