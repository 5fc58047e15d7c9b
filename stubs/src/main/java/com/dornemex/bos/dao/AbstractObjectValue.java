// Stand-in for the ERP host: base of the business object values. Properties keep their insertion order; a value
// for a locale is held under the key with the locale's suffix (_l1, _l2, _l3). The BOS type is the
// one the host metadata gives the value class.
package com.dornemex.bos.dao;

import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.util.LocaleUtils;
import com.dornemex.util.SortedStringObjectMap;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public abstract class AbstractObjectValue implements IObjectValue {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final SortedStringObjectMap extended = new SortedStringObjectMap();

	public BOSObjectType getBOSType() {
		return MetaDataLoaderFactory.getMetaDataLoader(null).getTypeOfValueClass(getClass().getName());
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object remove(String key) {
		return values.remove(key);
	}

	public Object get(String key, Locale locale) {
		return values.get(key + LocaleUtils.suffix(locale));
	}

	public void put(String key, Object value, Locale locale) {
		values.put(key + LocaleUtils.suffix(locale), value);
	}

	public IObjectValue getObjectValue(String key) {
		return (IObjectValue) values.get(key);
	}

	public Enumeration keys() {
		return Collections.enumeration(values.keySet());
	}

	public SortedStringObjectMap getExtendedProperties() {
		return extended;
	}

	public void setExtendedProperty(String key, String value) {
		extended.put(key, value);
	}

	public boolean containsKey(String key) {
		return values.containsKey(key);
	}

	public void setString(String key, String value) {
		values.put(key, value);
	}

	public String toString() {
		return getClass().getSimpleName() + values;
	}
}
