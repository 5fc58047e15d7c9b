// Stand-in for the ERP host: finds the items of a business enum class (its public static fields of its own type).
package com.dornemex.util.enums;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class EnumUtils {
	public static List getEnumList(Class enumClass) {
		List list = new ArrayList();
		for (Field f : enumClass.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && enumClass.isAssignableFrom(f.getType())) {
				try {
					list.add(f.get(null));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return list;
	}

	public static Enum getEnum(Class enumClass, String name) {
		for (Object o : getEnumList(enumClass))
			if (((Enum) o).getName().equals(name))
				return (Enum) o;
		return null;
	}

	public static Enum getEnum(Class enumClass, int value) {
		for (Object o : getEnumList(enumClass))
			if (o instanceof IntEnum && ((IntEnum) o).getValue() == value)
				return (Enum) o;
		return null;
	}

	public static Enum getEnumByValue(Class enumClass, String value) {
		for (Object o : getEnumList(enumClass))
			if (o instanceof StringEnum && ((StringEnum) o).getValue().equals(value))
				return (Enum) o;
		return null;
	}
}
