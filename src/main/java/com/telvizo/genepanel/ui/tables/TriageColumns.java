package com.telvizo.genepanel.ui.tables;

import java.util.List;

/**
 * The info columns whose types the VCF converters use.
 */
public class TriageColumns {

	/**
	 * Held as given; the getter returns this same list, not a copy.
	 */
	private final List<TriageColumn> triageAllColumns;

	public TriageColumns(List<TriageColumn> triageAllColumns) {
		this.triageAllColumns = triageAllColumns;
	}

	public List<TriageColumn> getTriageAllColumns() {
		return triageAllColumns;
	}
}
