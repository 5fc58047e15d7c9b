package com.dornemex.bos.cdo;

import java.io.Serializable;

/**
 * An enum item carried across layers without its enum class: the class name, the item's name
 * (key) and its value.
 */
public interface ICommonEnumObject extends Serializable {
	public String getEnumType();

	public Object getKey();

	public Object getValue();
}
