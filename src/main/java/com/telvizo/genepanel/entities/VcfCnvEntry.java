/*
 * Holds one copy-number variant row as VcfCnvDao.saveEntity writes it. Each field goes to the
 * vcf_cnv column of the same name, with geneinfo turned into JSON and the rest passed as they are.
 * The class only stores values and checks no range or order, such as start before stop.
 */
package com.telvizo.genepanel.entities;

import java.util.Map;

/**
 * One row of the vcf_cnv table.
 */
public class VcfCnvEntry extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String sampleid;

	private String chr;

	private int start;

	private int stop;

	private int clone;

	private double logscore;

	private String type;

	private double copynumber;

	private int probecount;

	private double abersize;

	private boolean suppressed;

	private String notes;

	/**
	 * VcfCnvDao writes this map as a JSON object of text values, so each value reads back as a
	 * string. It must be set before saving, since the DAO iterates it and a null map fails there.
	 */
	private Map<Object, Object> geneinfo;

	/**
	 * Stored in its own column; when VcfCnvDao reads CNVs back, it puts this under the infoSTATE
	 * key of the entity's info map.
	 */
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

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getStop() {
		return stop;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}

	public int getClone() {
		return clone;
	}

	public void setClone(int clone) {
		this.clone = clone;
	}

	public double getLogscore() {
		return logscore;
	}

	public void setLogscore(double logscore) {
		this.logscore = logscore;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getCopynumber() {
		return copynumber;
	}

	public void setCopynumber(double copynumber) {
		this.copynumber = copynumber;
	}

	public int getProbecount() {
		return probecount;
	}

	public void setProbecount(int probecount) {
		this.probecount = probecount;
	}

	public double getAbersize() {
		return abersize;
	}

	public void setAbersize(double abersize) {
		this.abersize = abersize;
	}

	public boolean isSuppressed() {
		return suppressed;
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Map<Object, Object> getGeneinfo() {
		return geneinfo;
	}

	public void setGeneinfo(Map<Object, Object> geneinfo) {
		this.geneinfo = geneinfo;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
