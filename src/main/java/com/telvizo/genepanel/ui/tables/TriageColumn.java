package com.telvizo.genepanel.ui.tables;

/**
 * An info column of a VCF file and the type of its values.
 */
public class TriageColumn {

	/**
	 * The info key as it is written in the VCF, such as AF.
	 */
	private final String vcfColName;

	/**
	 * The type the values are read as; with Double, AF=0.5 gives 0.5.
	 */
	private final Class<?> columnClass;

	public TriageColumn(String vcfColName, Class<?> columnClass) {
		this.vcfColName = vcfColName;
		this.columnClass = columnClass;
	}

	public String getVcfColName() {
		return vcfColName;
	}

	public Class<?> getColumnClass() {
		return columnClass;
	}
}
