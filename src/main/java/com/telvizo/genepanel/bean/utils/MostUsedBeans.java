package com.telvizo.genepanel.bean.utils;

import com.telvizo.genepanel.entities.factory.GPRFactory;
import com.telvizo.genepanel.entities.factory.IGPRFactory;

/**
 * The beans that the process shares.
 */
public class MostUsedBeans {

	/**
	 * The factory opens the database connection, so a second instance would open a second
	 * connection.
	 */
	private static IGPRFactory igprFactory;

	/**
	 * @return the process's one factory, made on the first call
	 */
	public static synchronized IGPRFactory getIgprFactoryInstance() {
		// The lock makes racing first calls share one factory.
		if (igprFactory == null) {
			igprFactory = new GPRFactory();
		}
		return igprFactory;
	}
}
