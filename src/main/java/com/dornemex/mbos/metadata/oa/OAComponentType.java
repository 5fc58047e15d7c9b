/*
 * Maps a metadata element type ID string to one of four OA component type codes, and returns null
 * for any other ID, including null.
 */
package com.dornemex.mbos.metadata.oa;

public class OAComponentType {
	public static String F7 = "oaf7";
	public static String MULTIF7 = "oamultif7";
	public static String SELECT = "oaselect";
	public static String FASSISLIST = "fassislist";
	
	/**
	 * 根据元数据组件类型ID获得OA组件类型
	 * 
	 * @param elementTypeId
	 *            元数据组件类型ID
	 * @return OA组件类型
	 */
	public static String getOAType(String elementTypeId) {
		if ("13".equals(elementTypeId)) {
			return F7;
		}
		if ("24".equals(elementTypeId)) {
			return MULTIF7;
		}
		if ("29".equals(elementTypeId)) {
			return SELECT;
		}
		// Short.toString((short) 30) yields "30", so this branch matches that ID exactly as the
		// literal checks above do.
		if (Short.toString((short) 30).equals(elementTypeId)) {
			return FASSISLIST;
		}
		return null;
	}
	
}
