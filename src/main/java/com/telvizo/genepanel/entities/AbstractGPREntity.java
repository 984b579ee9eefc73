/*
 * Serializable base holding the bookkeeping shared by every saved entity: create and last-modified
 * times, a free attribute map, an entity type and an owner id. Each sits behind a plain getter and
 * setter that checks nothing and stores the reference it is given.
 */
package com.telvizo.genepanel.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Base of every entity that the DAOs save and read.
 */
public abstract class AbstractGPREntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date createTime;

	/**
	 * VcfVariantDao fills this from the row's modified timestamp when it reads a sample's
	 * variants; other entities keep null until the setter runs.
	 */
	private Date lastModifiedTime;

	private Map<Object, Object> entityAttributes;

	private String entityType;

	private String ownerID;

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Date lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public Map<Object, Object> getEntityAttributes() {
		return entityAttributes;
	}

	public void setEntityAttributes(Map<Object, Object> entityAttributes) {
		this.entityAttributes = entityAttributes;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}
}
