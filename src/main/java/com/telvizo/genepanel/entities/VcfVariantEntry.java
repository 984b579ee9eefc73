/*
 * Holds one variant row of vcf_variant. VcfVariantDao fills it either when it reads a sample's
 * variants or when it converts a CustomVcfEntry before saving. The fields map one to one to the
 * table's columns; info is stored as JSON and the others as plain values.
 */
package com.telvizo.genepanel.entities;

import java.util.Map;

/**
 * One row of the vcf_variant table.
 */
public class VcfVariantEntry extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String sampleid;

	private String chr;

	private int pos;

	private String ref;

	private String alt;

	private boolean isindel;

	/**
	 * When built from a CustomVcfEntry, this takes the info ID, or an empty string where there is
	 * none.
	 */
	private String rsid;

	private String category;

	private boolean suppressed;

	/**
	 * Set to an empty string on conversion from a CustomVcfEntry.
	 */
	private String transcripts;

	private String notes;

	private String interpretation;

	/**
	 * Saved as a JSON object whose values are all written as text, so a number stored here reads
	 * back as a string. A CustomVcfEntry's info map is placed here as is, with REF, ALT and ID
	 * still in it.
	 */
	private Map<Object, Object> info;

	private String state;

	public String getSampleid() {
		return sampleid;
	}

	public void setSampleid(String sampleid) {
		this.sampleid = sampleid;
	}

	public String getChr() {
		return chr;
	}

	public void setChr(String chr) {
		this.chr = chr;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public boolean isIsindel() {
		return isindel;
	}

	public void setIsindel(boolean isindel) {
		this.isindel = isindel;
	}

	public String getRsid() {
		return rsid;
	}

	public void setRsid(String rsid) {
		this.rsid = rsid;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isSuppressed() {
		return suppressed;
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	public String getTranscripts() {
		return transcripts;
	}

	public void setTranscripts(String transcripts) {
		this.transcripts = transcripts;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getInterpretation() {
		return interpretation;
	}

	public void setInterpretation(String interpretation) {
		this.interpretation = interpretation;
	}

	public Map<Object, Object> getInfo() {
		return info;
	}

	public void setInfo(Map<Object, Object> info) {
		this.info = info;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
