// Stand-in for the ERP host: makes the value and collection objects of an entity (the collection class is
// the value class with Info replaced by Collection).
package com.dornemex.bos.dao.ormapping;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;

public class Utils {
	public static IObjectValue newObjectValueInstance(EntityObjectInfo entity) throws com.dornemex.bos.dao.InvalidDAOMetaDataException {
		try {
			return (IObjectValue) newInstance(entity.getObjectValueClass());
		} catch (BOSException e) {
			throw new com.dornemex.bos.dao.InvalidDAOMetaDataException(e.getMessage(), e.getCause());
		}
	}

	public static Object newObjectCollectionInstance(EntityObjectInfo entity) throws BOSException {
		String c = entity.getObjectValueClass();
		return newInstance(c.substring(0, c.lastIndexOf("Info")) + "Collection");
	}

	private static Object newInstance(String className) throws BOSException {
		try {
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new BOSException("can't create " + className, e);
		}
	}
}
