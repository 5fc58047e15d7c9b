/*
 * Plain bean for one t_as_service row as PubLicenseInfo selects it: id, name, bussinesspolicy and
 * freecount, with the two numbers boxed as Integer so they stay null until set.
 */
package com.dornemex.mbos.appstore;

/**
 * A service of the app store: id, name, business policy and free seats.
 */
public class ServiceInfo {
	private String id;
	private String name;
	private Integer bussinesspolicy;
	private Integer freecount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getBussinesspolicy() {
		return bussinesspolicy;
	}

	public void setBussinesspolicy(Integer bussinesspolicy) {
		this.bussinesspolicy = bussinesspolicy;
	}

	public Integer getFreecount() {
		return freecount;
	}

	public void setFreecount(Integer freecount) {
		this.freecount = freecount;
	}
}
