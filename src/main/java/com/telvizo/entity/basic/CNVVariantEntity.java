/*
 * Holds one copy-number segment (chromosome, start, stop, type, sample, review flags and an open
 * info map) for Gson export of its @Expose fields. Identity is textual: toString joins the
 * coordinates, selected info values and the review flags into one tab-separated line, and hashCode
 * and equals compare only that line, so two entities match exactly when every printed value
 * matches.
 */
package com.telvizo.entity.basic;

import com.telvizo.genepanel.entities.AbstractVariantEntity;
import com.google.gson.annotations.Expose;

import java.util.Map;

public class CNVVariantEntity extends AbstractVariantEntity{
	
	private static final long serialVersionUID = 1L;

	@Expose
	private String chrom;

	@Expose
	private int pos;

	@Expose
	private String sampleID;

	@Expose
	private boolean isSignedOff;
	
	/**
	 * Keys carry an "info" prefix, as in infoLOGRATIO; toString, hashCode and equals read this map
	 * without a null check, so it must be set before any of them is called.
	 */
	@Expose
	private Map<Object, Object> info;
		
	@Expose
	int stop;
	
	@Expose
	String type;
	
	@Expose
	private boolean suppress;
	
	@Expose
	private String notes;
	
	private boolean searchHighLight = false;
	
	public boolean isSearchHighLight() {
		return searchHighLight;
	}

	public void setSearchHighLight(boolean searchHighLight) {
		this.searchHighLight = searchHighLight;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSignedOff() {
		return isSignedOff;
	}

	public void setSignedOff(boolean isSignedOff) {
		this.isSignedOff = isSignedOff;
	}

	public void setChrom(String chrom) {
		this.chrom = chrom;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public void setSampleID(String sampleID) {
		this.sampleID = sampleID;
	}

	public void setInfo(Map<Object, Object> info) {
		this.info = info;
	}

	public int getStop() {
		return stop;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}

	public String getSampleID() {
		return sampleID;
	}

	public String getChrom() {
		return chrom;
	}

	public int getPos() {
		return pos;
	}

	public Map<Object, Object> getInfo() {
		return info;
	}

	/**
	 * Always null; this entity keeps no interpretation text.
	 */
	public String getInterpretation() {
		return null;
	}
	
	public boolean isSuppress() {
		return suppress;
	}

	public void setSuppress(boolean suppress) {
		this.suppress = suppress;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	@Override
	public String toString() {
		// A missing gene prints as empty text and a missing state as ALGORITHM_GENERATED, so an
		// entity without infoSTATE equals one whose state is that literal; other missing info
		// values print as the word null.
		String toString = getChrom() + "\t" + getPos() + "\t" + getStop() + "\t"
				+ info.get("infoLOGRATIO") + "\t"
				+ info.get("infoPOINTS") + "\t"
				+ info.get("infoCOPY_NUMBER") + "\t"
				+ getType() + "\t"
				+ getInfo().get("infoSIZE") + "\t"
				+ (getInfo().get("infoGENE") == null? "":getInfo().get("infoGENE")) +"\t"
				+ (getInfo().get("infoSTATE") == null? "ALGORITHM_GENERATED": getInfo().get("infoSTATE")) +"\t"
				+ this.isSuppress() +"\t"
				+ (getNotes() == null? "": getNotes()) +"\t"
				+ searchHighLight +"\t";
		
		return toString;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + toString().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CNVVariantEntity other = (CNVVariantEntity) obj;
		return toString().equals(other.toString());
	}
	

}
