package com.dornemex.mbos.metadata.extendproperty;

import com.dornemex.bos.dao.xml.impl.AbstractMDValue;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.util.ConfigurationItem;
import com.dornemex.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 扩展属性的公用类
 * 
 */

public class ReadBosConfigUtil
{

	/** 日志记录对象 **/
	private static final Logger logger = Logger
			.getLogger(ReadBosConfigUtil.class);

	/**
	 * <p>
	 * 获得类型为useObject的所有扩展属性信息
	 * 
	 * @param useObject
	 *            -属性所有的对象"query"/"entity"/"queryfield"/"permissionitem"/"property"/"field"/"entityproperty"
	 * @param metadata
	 *            -元数据，为实体时按配置项的filter过滤
	 * @return List[ExdPropertyDelegate]
	 */
	public static List getAllExtendProperty(String useObject, AbstractMDValue metadata)
	{
		// Collects a delegate for every configured property whose object equals useObject, sorted
		// by group. Items with no object attribute apply to every useObject.
		List items = new ArrayList();

		// A null useObject becomes "", which then matches only items whose object is empty.
		useObject = useObject == null ? "" : useObject;

		try
		{
			Configuration config = ExtendPropertyUtil.getConfigration();

			ConfigurationItem proItems = config
					.getConfigItem("ExtendProperties");

			if (proItems == null) { return items; }

			for (Iterator it = proItems.getAllChildren().iterator(); it
					.hasNext();)
			{
				ConfigurationItem proItem = (ConfigurationItem) it.next();

				List children_items = proItem.getAllChildren(); // include
				// <category></category>

				for (Iterator it2 = children_items.iterator(); it2.hasNext();)
				{
					ConfigurationItem propertyItem = (ConfigurationItem) it2
							.next();
					String obj = propertyItem.getProperty("object");

					// 如果object为空时,则认为全部都适用
					if (!StringUtils.isEmpty(obj))
					{
						// Comparison is case-sensitive here, unlike ExtendPropertyUtil.load, which
						// ignores case.
						if (!useObject.equals(obj))
							continue;
					}
					// 列出该表在EntityObjectInfo的基类中的所有配置项目，不然子类看不到父类中定义的。
					String filter = propertyItem.getProperty("filter");
					// The filter applies only when metadata is an entity; other metadata, or null,
					// sees every item. The cast through Object lets the instanceof check compile
					// whatever the declared type.
					if(metadata!=null&&(Object) metadata instanceof EntityObjectInfo){
						boolean canSelect = canSelect((EntityObjectInfo) (Object) metadata, filter);
						if(!canSelect)
							continue;
					}
					
					ExdPropertyDelegate delegate = new ExdPropertyDelegate();

					String propertyValue = propertyItem.getName();
					propertyValue = propertyValue == null ? "" : propertyValue;

					delegate.setName(propertyValue);

					propertyValue = propertyItem.getName();
					propertyValue = propertyValue == null ? "" : propertyValue;

					delegate.setTempName(propertyValue);

					propertyValue = propertyItem.getProperty("group");
					propertyValue = propertyValue == null ? "" : propertyValue;
					delegate.setGroup(propertyValue);

					propertyValue = propertyItem.getProperty("alias");
					propertyValue = propertyValue == null ? "" : propertyValue;
					delegate.setAlias(propertyValue);

					propertyValue = propertyItem.getProperty("defaultvalue");
					propertyValue = propertyValue == null ? "" : propertyValue;
					delegate.setValue(propertyValue);
					delegate.setDefaultValue(propertyValue);

					delegate.setTempValue(propertyValue);

					propertyValue = propertyItem.getProperty("type");
					propertyValue = propertyValue == null ? "" : propertyValue;
					delegate.setType(propertyValue);
					propertyValue = propertyItem.getProperty("object");
					propertyValue = propertyValue == null ? "" : propertyValue;
					delegate.setObjectVal(propertyValue);
					propertyValue = propertyItem.getProperty("description");
					propertyValue = propertyValue == null ? "" : propertyValue;
					delegate.setDescription(propertyValue);
					String required = propertyItem.getProperty("required");
					delegate.setRequired(required == null ? "" : required);
					
					// Only "false", in any case, disables the delegate. Any other value, or none,
					// leaves the delegate's own default.
					String useAble = propertyItem.getProperty("useAble");
					if("false".equalsIgnoreCase(useAble)) delegate.setUseAble(false);
					
					items.add(delegate);
				}

			}

		}
		catch (Exception e)
		{
			// A null configuration or a broken item ends the walk. Items collected so far are
			// still sorted and returned.
			logger.debug("error", e);
		}

		// 排序
		Object[] objs = items.toArray();
		GroupComparator comparator = new GroupComparator();
		// Arrays.sort on objects is stable, so items with equal groups keep their configuration
		// order.
		Arrays.sort(objs, comparator);
		items.clear();

		for (int i = 0; i < objs.length; i++)
			items.add((ExdPropertyDelegate) objs[i]);

		return items;

	}
	
	/**
	 * These cannot be deleted: anything that is not an ExdPropertyDelegate, a property named
	 * "configured" (ignoring surrounding spaces), or one whose required is "true" in any case.
	 */
	public boolean canDelete(Object model){
		if(!(model instanceof ExdPropertyDelegate)){
			return false;
		}
		ExdPropertyDelegate dele = (ExdPropertyDelegate)model;
		if(dele.getName().trim().equals("configured")){
			return false;
		}
		String requried = dele.getRequired();
		if(requried!=null&&requried.equalsIgnoreCase("true")){
			return false;
		}
		return true;
	}

	/*
	 * 根据配置信息获取是否可用
	 */
	public static boolean canUse(ConfigurationItem propertyItem)
	{

		String useAble = propertyItem.getProperty("useAble");
		// Missing or empty useAble means usable. Only "false", in any case, returns false.
		if (StringUtils.isEmpty(useAble))
		{
			return true;
		}
		else
		{
			useAble = propertyItem.getProperty("useAble");
			if (Boolean.FALSE.toString().equalsIgnoreCase(useAble))
				return false;
			else
				return true;
		}
	}

	/**
	 * <p>
	 * 获得属性extendPropertyName的指定名称字段proName的值
	 * 
	 * @param extendPropertyName
	 *            -属性名称
	 * @param proName
	 *            -字段名称
	 * @return String -字段值
	 */

	public static String getPropertyName(String extendPropertyName,
			String proName)
	{
		// Returns the proName attribute of the first property item whose name equals
		// extendPropertyName exactly. Empty inputs, no match, a missing attribute or any error
		// give "".
		String group = "";

		if (extendPropertyName == null || extendPropertyName.equals(""))
		{
			return group;
		}
		if (proName == null || proName.equals(""))
		{
			return group;
		}

		try
		{

			Configuration config = ExtendPropertyUtil.getConfigration();

			ConfigurationItem proItems = config
					.getConfigItem("ExtendProperties");

			if (proItems == null)

			{
				return group;
			}

			for (Iterator it = proItems.getAllChildren().iterator(); it
					.hasNext();)
			{
				ConfigurationItem proItem = (ConfigurationItem) it.next();

				List children_items = proItem.getAllChildren(); // include
				// <category></category>
				for (Iterator it2 = children_items.iterator(); it2.hasNext();)
				{
					ConfigurationItem propertyItem = (ConfigurationItem) it2
							.next();

					String label = propertyItem.getName();

					if (label != null && label.equals(extendPropertyName))
					{
						group = propertyItem.getProperty(proName);
						return group == null ? "" : group;

					}

				}
			}

		}
		catch (Exception e)
		{
			logger.debug("error", e);
		}
		return group;
	}

	/**
	 * 返回指定名称的ExdPropertyDelegate
	 * 
	 * @param extendPropertyName
	 *            -配合确定扩展属性的属性的名称
	 * @param metadata
	 *            -元数据，为实体时按配置项的filter过滤
	 * @return ExdPropertyDelegate
	 */

	public static ExdPropertyDelegate getExdPropertyByName(
			String extendPropertyName, AbstractMDValue metadata)
	{
		// Never returns null. When no item matches, or on error, the caller gets a fresh delegate
		// holding only its defaults.
		ExdPropertyDelegate delegate = new ExdPropertyDelegate();

		if (extendPropertyName == null || extendPropertyName.equals(""))
		{
			return delegate;
		}

		try
		{

			Configuration config = ExtendPropertyUtil.getConfigration();

			ConfigurationItem proItems = config
					.getConfigItem("ExtendProperties");

			if (proItems == null)

			{
				return delegate;
			}

			for (Iterator it = proItems.getAllChildren().iterator(); it
					.hasNext();)
			{
				boolean canBreak = false;

				ConfigurationItem proItem = (ConfigurationItem) it.next();

				List children_items = proItem.getAllChildren(); // include
				// <category></category>

				for (Iterator it2 = children_items.iterator(); it2.hasNext();)
				{
					ConfigurationItem propertyItem = (ConfigurationItem) it2
							.next();

					String name = propertyItem.getName();
					if (name == null)
					{
						continue;
					}

					// Both names are trimmed before comparing.
					if (name.trim().equals(extendPropertyName.trim()))
					{
						// 列出该表在EntityObjectInfo的基类中的所有配置项目，不然子类看不到父类中定义的。
						String filter = propertyItem.getProperty("filter");
						
						if(metadata!=null&&(Object) metadata instanceof EntityObjectInfo){
							boolean canSelect = canSelect((EntityObjectInfo) (Object) metadata, filter);
							// An item rejected by the filter does not end the search. A later item
							// with the same name whose filter fits can still be chosen.
							if(!canSelect)
								continue;
						}
						
						String propertyValue = propertyItem.getName();
						propertyValue = propertyValue == null ? "" : propertyValue;
						delegate.setName(propertyValue);

						propertyValue = propertyItem.getProperty("group");
						propertyValue = propertyValue == null ? "" : propertyValue;
						delegate.setGroup(propertyValue);

						propertyValue = propertyItem.getProperty("alias");
						propertyValue = propertyValue == null ? "" : propertyValue;
						delegate.setAlias(propertyValue);

						propertyValue = propertyItem.getProperty("defaultvalue");
						propertyValue = propertyValue == null ? "" : propertyValue;
						delegate.setValue(propertyValue);
						delegate.setDefaultValue(propertyValue);

						propertyValue = propertyItem.getProperty("type");
						propertyValue = propertyValue == null ? "" : propertyValue;
						delegate.setType(propertyValue);

						propertyValue = propertyItem.getProperty("object");
						propertyValue = propertyValue == null ? "" : propertyValue;
						delegate.setObjectVal(propertyValue);

						propertyValue = propertyItem.getProperty("description");
						propertyValue = propertyValue == null ? "" : propertyValue;
						delegate.setDescription(propertyValue);

						String required = propertyItem.getProperty("required");
						delegate.setRequired(required == null ? "" : required);

						
						String useAble = propertyItem.getProperty("useAble");
						if("false".equalsIgnoreCase(useAble)) delegate.setUseAble(false);
						
						
						// The first item matching both name and filter wins. canBreak carries the
						// exit out of the outer category loop.
						canBreak = true;
						break;
					}
				}
				if (canBreak == true)
				{
					break;
				}
			}
		}
		catch (Exception e)
		{
			logger.debug("error", e);
		}
		return delegate;

	}

	/**
	 * <p>
	 * 获得所有必填的扩展属性的信息
	 * 
	 * @param useObject
	 *            -属性所有的对象"query"/"entity"/"queryfield"/"permissionitem"/"property"/"field"/"entityproperty"
	 * @param metadata
	 *            -元数据，为实体时按配置项的filter过滤
	 * @return List[ExdPropertyDelegate]
	 */

	public static List getRequiredExdPro(String useObject, AbstractMDValue metadata)
	{
		List ret = new ArrayList();

		// Unlike getAllExtendProperty, a null or empty useObject yields an empty list here instead
		// of matching items without object.
		if (useObject == null || useObject.equals(""))
		{
			return ret;
		}

		List list = getAllExtendProperty(useObject, metadata);
		int j = list.size();

		for (int i = 0; i < j; i++)
		{
			ExdPropertyDelegate delegate = (ExdPropertyDelegate) list.get(i);
			String required = delegate.getRequired();
			// required counts only when it is "true" in any case. The result keeps the group order
			// from getAllExtendProperty.
			if (required != null && required.equalsIgnoreCase("true"))
			{
				ret.add(delegate);
			}
		}
		return ret;

	}
	
	/**
	 * Same rule as ExtendPropertyUtil.isExtendFrom. Empty filters selects every entity; otherwise
	 * the entity or one of its base entities must be named in the "||"-separated list.
	 */
	private static boolean canSelect(EntityObjectInfo entity, String filters){
		if (StringUtils.isEmpty(filters)) return true;
		boolean canSelect = false;
		
		String name = entity.getFullName();
		String[] baseNameArray = StringUtils.split(filters, "||");
		Set baseNameSet = new HashSet();
		if (baseNameArray != null) {
			for (int i = 0; i < baseNameArray.length; i++) {
				baseNameSet.add(baseNameArray[i]);
			}
		}
		if (!baseNameSet.contains(name)) {
			EntityObjectInfo paret = entity.getBaseEntity();
			while (paret != null) {
				name = paret.getFullName();
				if (baseNameSet.contains(name)) {
					canSelect = true;
					break;
				}
				paret = paret.getBaseEntity();
			}
		} else canSelect = true;
		
		return canSelect;
	}
	
	/**
	 * Like getAllExtendProperty but with no entity filter. useAble is not read, and tempName and
	 * tempValue are not set, so delegates keep their own defaults for those.
	 */
	public static List getAllExtendPropertyWithoutFilter(String useObject){
		List items = new ArrayList();

		useObject = useObject == null ? "" : useObject;

		try
		{
			Configuration config = ExtendPropertyUtil.getConfigration();
            

			ConfigurationItem proItems = config
					.getConfigItem("ExtendProperties");

			if (proItems == null) { return items; }

			for (Iterator it = proItems.getAllChildren().iterator(); it
					.hasNext();)
			{
				ConfigurationItem proItem = (ConfigurationItem) it.next();

				List children_items = proItem.getAllChildren(); // include
				// <category></category>

				for (Iterator it2 = children_items.iterator(); it2.hasNext();)
				{
					ConfigurationItem propertyItem = (ConfigurationItem) it2
							.next();
					String obj = propertyItem.getProperty("object");

					// 如果object为空时,则认为全部都适用
					if (!StringUtils.isEmpty(obj))
					{
						if (!useObject.equals(obj))
							continue;
					}
					ExdPropertyDelegate delegate = new ExdPropertyDelegate();

					String propertyValue = propertyItem.getName();
					propertyValue = propertyValue == null ? "" : propertyValue;

					delegate.setName(propertyValue);

					propertyValue = propertyItem.getProperty("group");
					propertyValue = propertyValue == null ? "" : propertyValue;
					delegate.setGroup(propertyValue);

					propertyValue = propertyItem.getProperty("alias");
					propertyValue = propertyValue == null ? "" : propertyValue;
					delegate.setAlias(propertyValue);

					propertyValue = propertyItem.getProperty("defaultvalue");
					propertyValue = propertyValue == null ? "" : propertyValue;
					delegate.setValue(propertyValue);
					delegate.setDefaultValue(propertyValue);

					propertyValue = propertyItem.getProperty("type");
					propertyValue = propertyValue == null ? "" : propertyValue;
					delegate.setType(propertyValue);
					propertyValue = propertyItem.getProperty("object");
					propertyValue = propertyValue == null ? "" : propertyValue;
					delegate.setObjectVal(propertyValue);
					propertyValue = propertyItem.getProperty("description");
					propertyValue = propertyValue == null ? "" : propertyValue;
					delegate.setDescription(propertyValue);
					String required = propertyItem.getProperty("required");
					delegate.setRequired(required == null ? "" : required);
					
					items.add(delegate);
				}

			}

		}
		catch (Exception e)
		{
			logger.debug("error", e);
		}

		// 排序
		Object[] objs = items.toArray();
		GroupComparator comparator = new GroupComparator();
		Arrays.sort(objs, comparator);
		items.clear();

		for (int i = 0; i < objs.length; i++)
			items.add(objs[i]);

		return items;
	}

}
