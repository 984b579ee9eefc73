/*
 * Holds one VCF variant call (chromosome, position, indel flag, interpretation, info map, sample
 * and review state) for Gson export, with identity based only on chromosome and position.
 */
package com.telvizo.entity.basic;

import com.telvizo.genepanel.entities.AbstractVariantEntity;
import com.google.gson.annotations.Expose;

import java.util.Map;

public class CustomVcfEntry extends AbstractVariantEntity{

	private static final long serialVersionUID = 6340827963994062417L;

	@Expose
	private String chrom;

	@Expose
	private int pos;

	@Expose
	private boolean isIndel;

	@Expose
	private String interpretation;

	@Expose
	private Map<Object, Object> info;

	@Expose
	private String sampleID;

	@Expose
	private boolean isSignedOff;

	//added state for moved records
	@Expose
	private String state;


	public String getChrom() {
		return chrom;
	}

	public int getPos() {
		return pos;
	}

	public void setChrom(String chrom) {
		this.chrom = chrom;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public String getSampleID() {
		return sampleID;
	}

	public void setSampleID(String sampleID) {
		this.sampleID = sampleID;
	}

	public boolean isIndel() {
		return isIndel;
	}

	public void setIndel(boolean isIndel) {
		this.isIndel = isIndel;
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

	public boolean isSignedOff() {
		return isSignedOff;
	}

	public void setSignedOff(boolean isSignedOff) {
		this.isSignedOff = isSignedOff;
	}

	public String getState() {
		return state;
	}

	/**
	 * A null or empty state becomes ALGORITHM_GENERATED, or Moved when the info map holds
	 * IsKnownVariant equal to the string "2"; because info is read here, setInfo must run first or
	 * the Moved case is never reached. A non-empty state is stored as given.
	 */
	public void setState(String state) {
		if(null == state || true == state.isEmpty()) {
			state = "ALGORITHM_GENERATED";
			if(this.getInfo()!=null && true == this.getInfo().containsKey("IsKnownVariant") && true == this.getInfo().get("IsKnownVariant").equals("2"))
				state = "Moved";
		}
		this.state = state;
	}

	/**
	 * Renders as "chr1 : 12345", and hashCode and equals use this text, so two entries at the same
	 * chromosome and position are equal even when their sample, info or state differ.
	 */
	@Override
	public String toString() {
		return chrom + " : " + pos;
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
		CustomVcfEntry other = (CustomVcfEntry) obj;
		return toString().equals(other.toString());
	}
}
