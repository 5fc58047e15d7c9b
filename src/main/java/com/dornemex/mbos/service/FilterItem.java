/*
 * Mutable holder for one filter condition: property name, comparison type, compare value and data
 * type, all kept as strings. DefaultFilter.getFilterInfo reads the first three, turning the
 * comparison type into a CompareType and checking whether the value names a variable.
 */
package com.dornemex.mbos.service;

public class FilterItem {
		public static String ATTR_PROPERTYNAME="propertyname";
		public static String ATTR_COMPARETYPE="comparetype";
		public static String ATTR_COMPAREVALUE="comparevalue";
		public static String ATTR_DATATYPE="datatype";
		
		String propertyName;
		String comparetype;
		String compareValue;
		String datatype;
		

		public String getPropertyName() {
			return propertyName;
		}
		public void setPropertyName(String propertyName) {
			this.propertyName = propertyName;
		}
		public String getComparetype() {
			return comparetype;
		}
		public void setComparetype(String comparetype) {
			this.comparetype = comparetype;
		}
		public String getCompareValue() {
			return compareValue;
		}
		public void setCompareValue(String compareValue) {
			this.compareValue = compareValue;
		}
		public String getDatatype() {
			return datatype;
		}
		public void setDatatype(String datatype) {
			this.datatype = datatype;
		}

	}
