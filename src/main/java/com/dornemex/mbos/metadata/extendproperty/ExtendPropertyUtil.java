package com.dornemex.mbos.metadata.extendproperty;

import com.dornemex.bos.dao.IExtendedPropertyContainer;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.entity.ExtendPropertyInfo;
import com.dornemex.bos.metadata.entity.PropertyInfo;
import com.dornemex.bos.metadata.query.QueryFieldInfo;
import com.dornemex.bos.metadata.query.QueryInfo;
import com.dornemex.bos.service.permission.metadata.PermissionInfo;
import com.dornemex.bos.service.permission.metadata.PermissionItemInfo;
import com.dornemex.util.ConfigurationItem;
import com.dornemex.util.StringUtils;

import java.io.File;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 扩展属性的公用类
 */
public final class ExtendPropertyUtil
{

	/** 日志记录对象 **/
	private static final Logger logger = Logger
			.getLogger(ExtendPropertyUtil.class);

	/**
	 * 获取Configration
	 * 
	 * @return Configration，获取失败时返回null
	 */
	public static Configuration getConfigration()
	{
		Configuration config = null;
		try
		{
			// Class.getResource with a relative name looks beside this class in its package, not
			// at the classpath root. url is null when no such resource exists.
			URL url = ExtendPropertyUtil.class
					.getResource(Configuration.DEFAULT_SERVER_CONFIG);

			File file = Configuration.getFile(Configuration.DEFAULT_SERVER_CONFIG);
			// A bosconfig.xml under the server root is preferred, and the classpath copy is used
			// only when that file is absent. Because Configuration is a singleton, whichever
			// source loads first is returned on every later call.
			if (file.exists())
			{
				config = Configuration.getInstance();
			}
			else
			{
				config = Configuration.getInstance(url);
			}
			
		}
		catch (Exception e)
		{
			// Failures, including a null url that makes load throw, are logged at debug level only
			// and yield null. Callers must handle a null result.
			logger.debug("error", e);
		}
		return config;
	}
	
	/**
	 * 加载默认的扩展属性定义
	 * @param epc - IExtendedPropertyContainer
	 * @return 执行结果
	 */
	public static boolean load(IExtendedPropertyContainer epc)
	{
		// Walks ExtendProperties, then each category, then each property item. It adds each
		// property's defaultvalue to epc, or to its properties, query fields or permission items,
		// wherever the key is not already present. Existing values are never overwritten. Returns
		// true if anything was added.
		boolean hasUpdate = false;

		try
		{
			Configuration config = getConfigration();

			// If getConfigration returned null this throws, and the empty catch below then returns
			// false.
			ConfigurationItem item = config.getConfigItem("ExtendProperties");

			if (item == null) { return false; }

			String key = "";
			String object = "";
			String defaultvalue = "";
			List items = item.getAllChildren(); // <ExtendProperties></ExtendProperties> 下的分类
			for (Iterator it = items.iterator(); it.hasNext();)
			{
				item = (ConfigurationItem) it.next();
				if (item == null)
				{
					continue;
				}
				List children_items = item.getAllChildren(); // include
				// <category></category>
				for (Iterator it2 = children_items.iterator(); it2.hasNext();)
				{
					item = (ConfigurationItem) it2.next();
					if (item == null)
					{
						continue;
					}
					key = item.getName() == null ? "" : item.getName();
					object = item.getProperty("object") == null ? "" : item
							.getProperty("object");
					
					String filter = item.getProperty("filter") == null ? "" : item
							.getProperty("filter");
					
					// object is matched ignoring case. Only entity targets honour filter; query
					// and permission targets ignore it.
					defaultvalue = item.getProperty("defaultvalue") == null ? ""
							: item.getProperty("defaultvalue");

					// 增加实体级的 自定义属性
					if (epc instanceof EntityObjectInfo
							&& (object.equalsIgnoreCase("entity")
									&& isExtendFrom((EntityObjectInfo) epc, filter)
									&& !epc
											.containsExtendedPropertyKey(key)))
					{
						epc.setExtendedProperty(key, defaultvalue);
						hasUpdate = true;
						continue;
					}
					// 增加属性级的 自定义属性
					else if (epc instanceof EntityObjectInfo
							&& object.equalsIgnoreCase("property")
							&& isExtendFrom((EntityObjectInfo) epc, filter))
					{
						EntityObjectInfo entity = (EntityObjectInfo) epc;
						for (Iterator props = entity.getProperties().iterator(); props
								.hasNext();)
						{
							PropertyInfo pInfo = (PropertyInfo) props.next();
							if (!pInfo.containsExtendedPropertyKey(key))
							{
								pInfo.setExtendedProperty(key, defaultvalue);
								hasUpdate = true;
							}
						}
						continue;
					}
					// 增加实体级和属性级的 自定义属性
					else if (epc instanceof EntityObjectInfo
							&& (object.equalsIgnoreCase("entityproperty")
									&& isExtendFrom((EntityObjectInfo) epc, filter)
									&& !epc
											.containsExtendedPropertyKey(key)))
					{
						// For "entityproperty", properties are filled only when the entity itself
						// lacks the key. If the entity already has it, its properties are left
						// unchanged.
						epc.setExtendedProperty(key, defaultvalue);
						hasUpdate = true;
						
						EntityObjectInfo entity = (EntityObjectInfo) epc;
						for (Iterator props = entity.getProperties().iterator(); props
								.hasNext();)
						{
							PropertyInfo pInfo = (PropertyInfo) props.next();
							if (!pInfo.containsExtendedPropertyKey(key))
							{
								pInfo.setExtendedProperty(key, defaultvalue);
								hasUpdate = true;
							}
						}
						continue;
					}
					// 增加查询方案级的 自定义属性
					else if (epc instanceof QueryInfo
							&& (object.equalsIgnoreCase("query") && !epc
									.containsExtendedPropertyKey(key)))
					{
						epc.setExtendedProperty(key, defaultvalue);
						hasUpdate = true;

						continue;

					}
					// 增加查询字段级的 自定义属性
					else if (epc instanceof QueryInfo
							&& object.equalsIgnoreCase("field"))
					{
						QueryInfo query = (QueryInfo) epc;
						for (Iterator fields = query.getUnits()
								.getQueryFields().iterator(); fields.hasNext();)
						{
							QueryFieldInfo qInfo = (QueryFieldInfo) fields
									.next();
							if (!qInfo.containsExtendedPropertyKey(key))
							{
								qInfo.setExtendedProperty(key, defaultvalue);
								hasUpdate = true;
							}
						}
						continue;
					}
					// 增加查询方案和查询字段级的 自定义属性
					else if (epc instanceof QueryInfo
							&& (object.equalsIgnoreCase("queryfield") && !epc
									.containsExtendedPropertyKey(key)))
					{
						// For "queryfield", fields are filled only when the query itself lacks the
						// key.
						epc.setExtendedProperty(key, defaultvalue);
						hasUpdate = true;
						
						QueryInfo query = (QueryInfo) epc;
						for (Iterator fields = query.getUnits()
								.getQueryFields().iterator(); fields.hasNext();)
						{
							QueryFieldInfo qInfo = (QueryFieldInfo) fields
									.next();
							if (!qInfo.containsExtendedPropertyKey(key))
							{
								qInfo.setExtendedProperty(key, defaultvalue);
								hasUpdate = true;
							}
						}
						continue;
					}
					// 增加权限项级的 自定义属性
					else if (epc instanceof PermissionInfo
							&& object.equalsIgnoreCase("permissionitem"))
					{
						// No filter and no container-level check here; only the permission items
						// are updated.
						PermissionInfo permission = (PermissionInfo) epc;
						for (Iterator props = permission.getPermissionItems()
								.iterator(); props.hasNext();)
						{
							PermissionItemInfo pInfo = (PermissionItemInfo) props
									.next();
							if (!pInfo.containsExtendedPropertyKey(key))
							{
								pInfo.setExtendedProperty(key, defaultvalue);
								hasUpdate = true;
							}
						}
						continue;
					}
				}
			}

		}
		catch (Exception e)
		{
			logger.warn("load ExtendProperties error", e);
		}
		// Any exception ends the walk and is logged. Additions made before it stay in place and are
		// still reported through hasUpdate.
		return hasUpdate;
	}

	/**
	 * 是否为默认的属性
	 * 
	 * @param epinfo
	 *            -扩展的属性
	 * @return true -默认属性
	 */
	public static boolean isDefaultProperty(ExtendPropertyInfo epinfo)
	{
		boolean isDefault = false;

		try
		{
			// Uses the default file under the server root, unless the singleton already exists;
			// then that instance is used whatever its source.
			Configuration config = Configuration.getInstance();

			ConfigurationItem cItem = config.getConfigItem("ExtendProperties");
			if (cItem == null) { return false; }
			for (Iterator it = cItem.getAllChildren().iterator(); it.hasNext();)
			{
				cItem = (ConfigurationItem) it.next();
				for (Iterator it2 = cItem.getAllChildren().iterator(); it2
						.hasNext();)
				{
					cItem = (ConfigurationItem) it2.next();
					String key = cItem.getName();
					// Names match ignoring case, and the scan does not stop at the first hit. A
					// child with no name throws, and the catch logs it and returns whatever was found
					// before it.
					if (key.equalsIgnoreCase(epinfo.getName()))
					{
						isDefault = true;
					}
				}
			}

		}
		catch (Exception e)
		{
			logger.warn("isDefaultProperty error", e);
		}
		return isDefault;
	}
	
	/**
	 * 判断实体类是否属于baseName指定表或者类名
	 * @param entity -实体
	 * @param baseName -以"||"分隔的实体全名
	 * @return true -实体或其基类在baseName中，或baseName为空
	 */
	protected static boolean isExtendFrom(EntityObjectInfo entity, String baseName) {
		// An empty filter matches every entity. Otherwise baseName holds full names separated by
		// "||". The entity matches if its own full name, or that of any base entity, is in the
		// set, compared case-sensitively. Example: "a.Base||a.Other" matches entity a.Child whose
		// base is a.Base.
		if (StringUtils.isEmpty(baseName)) return true;
		boolean isExtend = false;
		
		String name = entity.getFullName();
		String[] baseNameArray = StringUtils.split(baseName, "||");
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
					isExtend = true;
					break;
				}
				paret = paret.getBaseEntity();
			}
		} else isExtend = true;
		
		return isExtend;
	}
}
