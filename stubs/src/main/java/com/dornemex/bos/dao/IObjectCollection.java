// Stand-in for the ERP host: a collection of business object values (e.g. the entries of a bill).
package com.dornemex.bos.dao;

public interface IObjectCollection {
	int size();

	IObjectValue getObject(int index);

	boolean addObject(IObjectValue value);
}
