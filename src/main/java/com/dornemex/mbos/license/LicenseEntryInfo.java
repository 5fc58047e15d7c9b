package com.dornemex.mbos.license;

import java.util.Date;

/**
 * One dated part of a licence: count seats from startDate until endDate.
 */
public class LicenseEntryInfo {
	public int count;
	public Date startDate;
	public Date endDate;
}
