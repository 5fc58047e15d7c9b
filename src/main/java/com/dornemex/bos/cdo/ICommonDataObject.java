/*
 * Declares a serializable property container that carries a bosType, with get, put, keySet and
 * containKey access; it re-declares the bosType accessors it already inherits.
 */
package com.dornemex.bos.cdo;

import java.io.Serializable;
import java.util.Set;

/**
 * Description:用于跨层BOS对象的数据交换及保持界面交互。
 *使用一个数据容器来封装BOS实现业务层的参数传递。
 */
public interface ICommonDataObject extends IBosDataObject,Serializable  {
	
	public String getBosType();
	
	public void setBosType(String bosType);
	
	/**
	 * 获取属性值
	 */
	public Object get(Object property);
	
	/**
	 * 加入属性
	 */
	public void put(Object property,Object value);
	
	/**
	 * 获取属性集合
	 */
	public Set keySet();
	
	public boolean containKey(Object key);
}
