/*
 * Holds one enterprise's license: a base seat count, trial dates, type flags and a list of dated
 * entries that add seats until their end date. The two computed methods compare entryList with the
 * current time on each call, so their results change as entries expire.
 */
package com.dornemex.mbos.license;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicenseInfo {
	public int id;
	/**
	 * Defaults to 3 when never set; inside this class only its getter reads it.
	 */
	public int freeCount=3;
	public String eid;
	public Date tryStartDate; 
	public Date tryEndDate; 
	public int count;
	public int licenseType;
	public int controlType=0;
	public String companyName;
	
	/** 服务组编号 */
	private int serviceGroupId = 0;
	
	/** 是否买断：0-未买断；1-已买断 */
	public int isBuyOut = 0;
	
	/**
	 * Starts empty rather than null, but setEntryList can replace it with null, which both
	 * computed methods accept.
	 */
	public List<LicenseEntryInfo> entryList=new ArrayList<LicenseEntryInfo>();
	
	/**
	 * Adds count to the seats of every entry whose endDate is still in the future. For example,
	 * count 5 with one entry of 10 ending next year and one of 3 that ended last month gives 15.
	 * Each entry needs a non-null endDate.
	 */
	public int getAvailableCount() {
		int c = 0;
		if(null!=entryList) {
			for(int i = 0; i<entryList.size(); i++) {
				LicenseEntryInfo entryInfo = entryList.get(i);
				Date endDate = entryInfo.endDate;
				Date now = new Date();
				if(endDate.after(now)) {
					c += entryInfo.count;
				}
				
			}
		}
		
		c += count;
		
		return c;
	}

	/**
	 * Returns the entry with the latest endDate, keeping the earlier one on ties. It returns null
	 * when the list is null or empty, or when even that latest date has passed, so a list of only
	 * expired entries yields null.
	 */
	public LicenseEntryInfo getAvailableLastestEndDateInfo(){
		if(null==entryList||entryList.size()<1) return null;
		
		LicenseEntryInfo max=null;
		try{
			max=entryList.get(0);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		int size=entryList.size();
		
		Date now = new Date();
		
		for(int i=0;i<size;i++){
			LicenseEntryInfo temp = entryList.get(i);
			if(temp.endDate.after(max.endDate)){
				max=temp;
			}
		}
		
		if(now.after(max.endDate)){
			max=null;
		}
		
		return max;
	}
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	

	/**
	 * @return the serviceGroupId
	 */
	public int getServiceGroupId() {
		return serviceGroupId;
	}

	/**
	 * @param serviceGroupId the serviceGroupId to set
	 */
	public void setServiceGroupId(int serviceGroupId) {
		this.serviceGroupId = serviceGroupId;
	}

	/**
	 * @return the isBuyOut
	 */
	public int getIsBuyOut() {
		return isBuyOut;
	}

	/**
	 * @param isBuyOut the isBuyOut to set
	 */
	public void setIsBuyOut(int isBuyOut) {
		this.isBuyOut = isBuyOut;
	}

	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public int getFreeCount() {
		return freeCount;
	}
	public void setFreeCount(int freeCount) {
		this.freeCount = freeCount;
	}
	public String getEid() {
		return eid;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}
	public Date getTryStartDate() {
		return tryStartDate;
	}
	public void setTryStartDate(Date tryStartDate) {
		this.tryStartDate = tryStartDate;
	}
	public Date getTryEndDate() {
		return tryEndDate;
	}
	public void setTryEndDate(Date tryEndDate) {
		this.tryEndDate = tryEndDate;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getLicenseType() {
		return licenseType;
	}
	public void setLicenseType(int licenseType) {
		this.licenseType = licenseType;
	}
	public int getControlType() {
		return controlType;
	}
	public void setControlType(int controlType) {
		this.controlType = controlType;
	}
	public List<LicenseEntryInfo> getEntryList() {
		return entryList;
	}
	public void setEntryList(List<LicenseEntryInfo> entryList) {
		this.entryList = entryList;
	}
		
	
}
