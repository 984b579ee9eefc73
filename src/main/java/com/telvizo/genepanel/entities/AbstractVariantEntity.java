package com.telvizo.genepanel.entities;

/**
 * Parent of the variant entities read from VCF and CNV result files.
 */
public abstract class AbstractVariantEntity extends AbstractGPREntity {

	/**
	 * Adds no state of its own.
	 */
	private static final long serialVersionUID = 1L;
}
