/*
 * Holds the bosType string that data objects carry; it starts null and changes only through
 * setBosType.
 */
package com.dornemex.bos.cdo;

//bosType属性在构建 与转换时赋值,不写入mapping
public  abstract class AbstractBOSDataObject implements IBosDataObject
{
	private String bosType= null;

	public String getBosType()
	{		
		return bosType;
	}

	public void setBosType(String bosType)
	{
		this.bosType = bosType;
	}	
	
}
