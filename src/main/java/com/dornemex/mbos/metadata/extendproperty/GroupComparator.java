/*
 * Orders HashMap entries by comparing the string form of each map's "group" value
 * lexicographically.
 */
package com.dornemex.mbos.metadata.extendproperty;

import java.util.Comparator;
import java.util.HashMap;

public class GroupComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		if (o1 instanceof HashMap && o2 instanceof HashMap)
		{
			HashMap delegate1 = (HashMap) o1;
			HashMap delegate2 = (HashMap) o2;

			Object group1 = delegate1.get("group");
			Object group2 = delegate2.get("group");
			// A map with no group value compares equal to any other map.
			if (group1 == null || group2 == null)
			{
				return 0;
			}
			else
			{
				return group1.toString().compareTo(group2.toString());
			}
		}
		else
		{
			// Objects that are not HashMaps are treated as equal.
			return 0;
		}
	}
}
