/*
 * Stores arbitrary properties in a HashMap keyed by any object and adds typed getters that cast or
 * convert the stored value. getInt and getDouble accept numbers or numeric strings, getBoolean
 * accepts Booleans or true/false strings, and clone copies bosType plus a shallow copy of the map.
 */
package com.dornemex.bos.cdo;

import com.dornemex.bos.BOSException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonDataObject extends AbstractBOSDataObject implements ICommonDataObject 
{
	private Map properties = new HashMap();
	
	
	public Object get(Object property) 
	{
		return properties.get(property);
	}

	public void put(Object property, Object value) 
	{		
		properties.put(property, value);
	}

    public String getString(Object property) throws BOSException
    {
        // Null yields null; a non-String value throws ClassCastException rather than BOSException.
        return (String) (this.get(property));
    }

    public int getInt(Object property) throws BOSException
    {
        Object o = this.get(property);

        if (o instanceof Number)
        {
            return ((Number) o).intValue();
        }

        // Non-numbers are parsed through getDouble and truncated, e.g. "3.9" gives 3.
        return (int) this.getDouble(property);
    }

    public double getDouble(Object property) throws BOSException
    {
        Object o = this.get(property);

        try
        {
            // Strings are parsed; null, a non-numeric string or any other type raises an exception
            // that is reported as BOSException.
            return (o instanceof Number) ? ((Number) o).doubleValue() : Double.valueOf((String) o).doubleValue();
        }
        catch (Exception e)
        {
        	throw new BOSException("CDO[" + property + "] is not a number.");
        }
    }

    public boolean getBoolean(Object property) throws BOSException
    {
        Object o = this.get(property);

        // Only Boolean objects or the strings true/false in any letter case are accepted; null and
        // everything else throw.
        if (Boolean.FALSE.equals(o) || ((o instanceof String) && ((String) o).equalsIgnoreCase("false")))
        {
            return false;
        }
        else if (Boolean.TRUE.equals(o) || ((o instanceof String) && ((String) o).equalsIgnoreCase("true")))
        {
            return true;
        }
        else
        {
        	throw new BOSException("CDO[" + property + "] is not a Boolean.");
        }
    }
     

    public List getList(Object property)throws BOSException
    {
        return (List) this.get(property);
    }
    
	public Set keySet() 
	{		
		return properties.keySet();
	}

	public boolean containKey(Object key) {		
		return properties.containsKey(key);
	}

	public void remove(Object key) {		
		properties.remove(key);
	}
	
	public Object clone()
	{
		CommonDataObject newObj = new CommonDataObject();
		newObj.setBosType(this.getBosType());
		newObj.properties = (Map) (((HashMap) this.properties).clone());
		return newObj;
	}
}
