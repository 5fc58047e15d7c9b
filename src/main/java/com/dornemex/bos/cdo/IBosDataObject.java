/*
 * Declares the getter and setter pair for an object's bosType string.
 */
package com.dornemex.bos.cdo;

/**bosType
 * 此类以当前实体的类型作为其属性名称
 *
 */
public interface IBosDataObject
{
	public String getBosType();
	public void setBosType(String bosType);
	
}
