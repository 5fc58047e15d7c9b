/*
 * Converts between metadata-typed business value objects and generic CommonDataObject maps, and
 * resolves business controller interfaces for an entity type. Conversion to a CDO walks each
 * property recursively, turning nested value objects and collections into CDOs and lists, ids into
 * strings and enums into CommonEnumObject records, then renames each key to its declared metadata
 * spelling. Conversion back reads the CDO's bosType to pick and instantiate the value class, then
 * reverses those mappings. Controller lookup reads the entity's factory class name from metadata
 * and calls its static getLocalInstance or remote-instance method reflectively.
 */
package com.dornemex.bos.cdo.utils;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.BOSObjectFactory;
import com.dornemex.bos.Context;
import com.dornemex.bos.cdo.CommonDataObject;
import com.dornemex.bos.cdo.CommonEnumObject;
import com.dornemex.bos.cdo.ICommonDataObject;
import com.dornemex.bos.cdo.ICommonEnumObject;
import com.dornemex.bos.dao.IObjectCollection;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.framework.IBizCtrl;
import com.dornemex.bos.metadata.IMetaDataLoader;
import com.dornemex.bos.metadata.IMetaDataPK;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.MetaDataPK;
import com.dornemex.bos.metadata.MetaDataTypeList;
import com.dornemex.bos.metadata.access.MetaDataAccessFactory;
import com.dornemex.bos.metadata.access.entity.EntitySelect;
import com.dornemex.bos.metadata.access.entity.SimpleEntity;
import com.dornemex.bos.metadata.access.entity.SimpleProperty;
import com.dornemex.bos.metadata.access.entity.SimplePropertyCollection;
import com.dornemex.bos.metadata.configure.Project;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.common.client.SysContext;
import com.dornemex.util.enums.DoubleEnum;
import com.dornemex.util.enums.EnumUtils;
import com.dornemex.util.enums.FloatEnum;
import com.dornemex.util.enums.IntEnum;
import com.dornemex.util.enums.StringEnum;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class CDOUtils {

	/**
	 * Resolves the entity by a metadata name string; dynamic entities get a remote common BOS
	 * object, others go through their factory class with ctx serving as both the local and the
	 * object context.
	 */
	public static  final IBizCtrl getBizInterface(Context ctx, String bosType) throws BOSException {
		EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(new MetaDataPK(bosType));

		// Dynamic entities bypass the factory lookup and are created from the entity's full name.
		if (entityObjectInfo.isDynamic())
		{
			return (IBizCtrl) BOSObjectFactory.createRemoteCommonBOSObject(new MetaDataPK(entityObjectInfo.getFullName()));
		}

		String clzFactoryName = entityObjectInfo.getBusinessImplFactory();
		try
		{
			Class clzFactory = Class.forName(clzFactoryName);
			// Passing ctx as the first argument selects the local getLocalInstance path whenever
			// ctx is non-null.
			IBizCtrl iBiz = getBizInterface(ctx, clzFactory, ctx);

			return iBiz;
		}
		catch (ClassNotFoundException e)
		{
			throw new BOSException(e);
		}
	}

	/**
	 * 根据BOSType得到业务接口
	 */
	public static  final IBizCtrl getBizInterface(Context ctx, BOSObjectType bosType) throws BOSException {

		// Same resolution as the String overload, but the entity is looked up by an already-built
		// BOSObjectType.
		EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(bosType);

		if (entityObjectInfo.isDynamic())
		{
			return (IBizCtrl) BOSObjectFactory.createRemoteCommonBOSObject(new MetaDataPK(entityObjectInfo.getFullName()));
		}

		String clzFactoryName = entityObjectInfo.getBusinessImplFactory();
		try
		{
			Class clzFactory = Class.forName(clzFactoryName);
			IBizCtrl iBiz = getBizInterface(ctx, clzFactory, ctx);

			return iBiz;
		}
		catch (ClassNotFoundException e)
		{
			throw new BOSException(e);
		}
	}

	/**
	 * 根据BOSType得到ValueType
	 */
	public static  final Class getBizObjectValueClass(Context ctx, BOSObjectType bosType) throws BOSException {
		// Reads the value-class name from entity metadata and loads it; a missing class is
		// reported as a BOSException naming the class, without the original cause attached.
		EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(bosType);

		String clzObjectValueName = entityObjectInfo.getObjectValueClass();
		Class clzObjectValue = null ;
		try
		{
			clzObjectValue = Class.forName(clzObjectValueName);
		}
		catch (ClassNotFoundException e)
		{
			throw new BOSException( "can't find " + clzObjectValueName);
		}
		
		return clzObjectValue;
	}

	/**
	 * 通过工厂类得到业务接口
	 * 
	 * @param ctx -- when not null the local instance is used, otherwise a remote one
	 * @param clzFactory -- for example bos.pam.contract.ContractFactory
	 * @param mainOrgCtx --
	 *            when(mainOrgCtx!=null) the remote instance is created with this
	 *            object context.
	 * @throws BOSException
	 *             wraps SecurityException,
	 *             NoSuchMethodException, IllegalArgumentException,
	 *             IllegalAccessException, InvocationTargetException
	 */
	public static  final IBizCtrl getBizInterface(Context ctx, Class clzFactory, Context mainOrgCtx) throws BOSException {
		// A non-null ctx chooses the local factory method; otherwise the remote path is taken,
		// where mainOrgCtx decides between an object-context instance and a plain remote instance.
		boolean isLocal = (ctx != null);

		Method mGetInstance = null;
		IBizCtrl iBiz = null;
		try
		{
			if (isLocal)
			{//获得本地业务属性(IBizCtrl属性)
				Class[] parameterTypes = { Context.class };
				mGetInstance = clzFactory.getMethod("getLocalInstance", parameterTypes);
				// getLocalInstance is invoked as a static method, so the target is null; an
				// exception thrown inside it arrives as InvocationTargetException and is wrapped
				// below.
				iBiz = (IBizCtrl) mGetInstance.invoke(null, ctx);
			}
			else
			{

				iBiz = getRemoteBizInterface(clzFactory, mainOrgCtx);

			}
			return iBiz;
		}
		catch (SecurityException e)
		{
			throw new BOSException(e);
		}

		catch (NoSuchMethodException e)
		{
			throw new BOSException(e);
		}

		catch (IllegalArgumentException e)
		{
			throw new BOSException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new BOSException(e);
		}

		catch (InvocationTargetException e)
		{
			throw new BOSException(e);
		}
	}

	/**
	 * 得到远程业务属性(IBizCtrl属性)
	 * 
	 * @param clzFactory
	 *            should ends with "Factory"
	 */
	public static final IBizCtrl getRemoteBizInterface(Class clzFactory, Context mainOrgCtx)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		IBizCtrl iBiz = null;
		// With an object context the factory's getRemoteInstanceWithObjectContext(Context) is
		// used, without one the no-argument getRemoteInstance; reflection exceptions propagate
		// unwrapped to the caller.
		if (mainOrgCtx != null)
		{
			Method mGetInstance = clzFactory.getMethod("getRemoteInstanceWithObjectContext", new Class[] { Context.class });
			iBiz = (IBizCtrl) mGetInstance.invoke(null, mainOrgCtx);
		}
		else
		{
			Method mGetInstance = clzFactory.getMethod("getRemoteInstance", null);
			// A null parameter or argument array is treated by reflection as an empty one,
			// matching the no-argument static method.
			iBiz = (IBizCtrl) mGetInstance.invoke(null, null);
		}
		return iBiz;
	}

	/**
	 * 将BOS EntityObjectValue转换为ICommonDataObject
	 * 
	 * @return See also: convertCDOToObjectInfo
	 */
	public static final ICommonDataObject convertObjectInfoToCDO(Context ctx, IObjectValue objectValue)
			throws BOSException, EASBizException {
		// A null value object yields a null CDO, so null collection elements stay null entries in
		// the resulting list.
		if (objectValue == null)
			return null;
		CommonDataObject dataObject = new CommonDataObject();

		// The BOS type string is stored so convertCDOToObjectInfo can find the value class again.
		dataObject.setBosType(objectValue.getBOSType().toString());

		for (Enumeration keys = objectValue.keys(); keys.hasMoreElements();)
		{
			String propertyKey = (String) keys.nextElement();
			if(propertyKey!=null && (propertyKey.endsWith("_l1")|| propertyKey.endsWith("_l2") || propertyKey.endsWith("_l3") )){
				//skip the _l1/_l2/_l3 suffixed variants of a property
				continue;
			}
			Object value = null;
			// Each value is classified by runtime type; null matches no branch and is stored as
			// null through the final else.
			if (objectValue.get(propertyKey) instanceof IObjectValue)
			{
				value = convertObjectInfoToCDO(ctx, (IObjectValue) objectValue.getObjectValue(propertyKey));
			}
			else if (objectValue.get(propertyKey) instanceof IObjectCollection)
			{
				IObjectCollection valueCollection = (IObjectCollection) objectValue.get(propertyKey);
				List valueList = new ArrayList();

				for (int nIndex = 0; nIndex < valueCollection.size(); nIndex++)
				{
					// Each collection element is converted recursively, keeping index order in the
					// list.
					valueList.add(convertObjectInfoToCDO(ctx, valueCollection.getObject(nIndex)));
				}

				value = valueList;
			}
			else if (objectValue.get(propertyKey) instanceof BOSUuid)
			{			
				// Ids become their string form; the reverse conversion puts such strings back
				// unchanged.
				value = objectValue.get(propertyKey).toString();
			}

			else if (objectValue.get(propertyKey) instanceof StringEnum){
				// Each of the four enum families is captured as class name, constant name and
				// value, which is what getEnumValue needs to rebuild the constant reflectively.
				StringEnum stringEnum = (StringEnum)objectValue.get(propertyKey);
				CommonEnumObject enumObject = new CommonEnumObject();
				enumObject.setEnumType(stringEnum.getClass().getName());
				enumObject.setKey(stringEnum.getName());
				enumObject.setValue(stringEnum.getValue());
				value = enumObject;
			}
			else if (objectValue.get(propertyKey) instanceof IntEnum){
				IntEnum intEnum = (IntEnum)objectValue.get(propertyKey);
				CommonEnumObject enumObject = new CommonEnumObject();
				enumObject.setEnumType(intEnum.getClass().getName());
				enumObject.setKey(intEnum.getName());
				enumObject.setValue(intEnum.getValue());
				value = enumObject;
			}
			else if (objectValue.get(propertyKey) instanceof FloatEnum){
				FloatEnum floatEnum = (FloatEnum)objectValue.get(propertyKey);
				CommonEnumObject enumObject = new CommonEnumObject();
				enumObject.setEnumType(floatEnum.getClass().getName());
				enumObject.setKey(floatEnum.getName());
				enumObject.setValue(floatEnum.getValue());
				value = enumObject;
			}
			else if (objectValue.get(propertyKey) instanceof DoubleEnum){
				DoubleEnum doubleEnum = (DoubleEnum)objectValue.get(propertyKey);
				CommonEnumObject enumObject = new CommonEnumObject();
				enumObject.setEnumType(doubleEnum.getClass().getName());
				enumObject.setKey(doubleEnum.getName());
				enumObject.setValue(doubleEnum.getValue());
				value = enumObject;
			}
			else
			{
				value = objectValue.get(propertyKey);
			}
			// The key is replaced by the metadata's declared spelling when one matches
			// case-insensitively, e.g. key "NUMBER" with declared property "number" is stored as
			// "number"; with no match or a lookup error the original key stays. This runs one
			// metadata select per property.
			String realKey = getRealByEntity(ctx,objectValue,propertyKey);
			if(realKey!=null){
				propertyKey = realKey;
			}
			dataObject.put(propertyKey, value);

		}
		return dataObject;
	}

	/**
	 * Transfer CDO into objectInfo infomations.
	 * 
	 * @param dataObject
	 * @return IObjectValue
	 */
	public static  final IObjectValue convertCDOToObjectInfo(Context ctx, ICommonDataObject dataObject)
			throws BOSException, EASBizException {
		// The CDO must carry a bosType, since that alone decides which value class is
		// instantiated.
		String bosType = dataObject.getBosType();
		Class clzObjectValue = getBizObjectValueClass(ctx, BOSObjectType.create(bosType));
		IObjectValue objectValue = null;
		try
		{
			objectValue = (IObjectValue) clzObjectValue.newInstance();
		}
		catch (InstantiationException e)
		{
			throw new BOSException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new BOSException(e);
		}

		// Keys are copied to an array first, and each must be a String, as the cast below
		// requires.
		Object[] keys = dataObject.keySet().toArray();
		for (int nIndex = 0; nIndex < keys.length; nIndex++)
		{
			String key = (String) keys[nIndex];
			Object value = null;
			// Nested CDOs become nested value objects put under the same key.
			if (dataObject.get(key) instanceof ICommonDataObject)
			{
				value = convertCDOToObjectInfo(ctx, (ICommonDataObject) dataObject.get(key));
				objectValue.put(key, value);
			}
			else
			{
				if (dataObject.get(key) instanceof java.util.List)
				{
				    // Lists are not put directly: the collection the new value object already
				    // holds under this key is filled, so the value class must supply it, and each
				    // element must be a CommonDataObject.
				    IObjectCollection valueCollection = (IObjectCollection) objectValue.get(key);
		            List valueList = (List) dataObject.get(key);
		            for (int vIndex = 0; vIndex < valueList.size(); vIndex++)
		            {
		                valueCollection.addObject(convertCDOToObjectInfo(ctx, (CommonDataObject) valueList.get(vIndex)));
		            }
				}
				else if (dataObject.get(key) instanceof ICommonEnumObject)
				{
					ICommonEnumObject enumObject = (ICommonEnumObject)dataObject.get(key);
					// The record's stored value is passed to the type's static getEnum to obtain
					// the enum constant.
					value = getEnumValue(enumObject.getEnumType(),dataObject.get(key));
			        objectValue.put(key, value);
				}
				else
				{
					// Everything else, including id strings and plain values, is copied as is
					// after the key is printed.
					System.out.println("trace:" + key);
					objectValue.put(key, dataObject.get(key));
				}
			}
		}
		return objectValue;
	}
	/**
	 * Looks up an enum constant by class name and constant name and packs it into a
	 * CommonEnumObject; the value slot is set only for the four known enum families, and any
	 * failure surfaces as BOSException.
	 */
	public static ICommonEnumObject getEnum(String strEnumType,String name) throws BOSException{
		try {
			Class enumClass = Class.forName(strEnumType);
			
			com.dornemex.util.enums.Enum enumObject = EnumUtils.getEnum(enumClass, name);
			CommonEnumObject commonEnumObject = new CommonEnumObject();
			commonEnumObject.setEnumType(strEnumType);
			commonEnumObject.setKey(enumObject.getName());
			if((Object)enumObject instanceof IntEnum){
				commonEnumObject.setValue(((IntEnum)(Object)enumObject).getValue());
			}
			else if((Object)enumObject instanceof StringEnum){
				commonEnumObject.setValue(((StringEnum)(Object)enumObject).getValue());
			}
			else if((Object)enumObject instanceof FloatEnum){
				commonEnumObject.setValue(((FloatEnum)(Object)enumObject).getValue());
			}
			else if((Object)enumObject instanceof DoubleEnum){
				commonEnumObject.setValue(((DoubleEnum)(Object)enumObject).getValue());
			}
			return commonEnumObject;
		}
		catch (Exception e) {
			throw new BOSException(e);
		}
	}
	
	/**
	 * Picks the getEnum overload for the enum family, with a primitive parameter for numeric
	 * kinds; reflection unboxes the record's wrapper value, e.g. an Integer 2 for an IntEnum calls
	 * getEnum(int) with 2. Types outside these four families end in a BOSException.
	 */
	private static com.dornemex.util.enums.Enum getEnumValue(String strEnumType,Object value) throws BOSException			
	{
		try {
			Class enumType = Class.forName(strEnumType);
			Method method = null;
			if(StringEnum.class.isAssignableFrom(enumType)){
				method = enumType.getMethod("getEnum", new Class[]{String.class});
			}
			else if(IntEnum.class.isAssignableFrom(enumType)){
				method = enumType.getMethod("getEnum", new Class[]{Integer.TYPE});
			}
			else if(FloatEnum.class.isAssignableFrom(enumType)){
				method = enumType.getMethod("getEnum", new Class[]{Float.TYPE});
			}
			else if(DoubleEnum.class.isAssignableFrom(enumType)){
				method = enumType.getMethod("getEnum", new Class[]{Double.TYPE});
			}
			
			// getEnum is static, so the target argument is ignored.
			return (com.dornemex.util.enums.Enum)method.invoke(enumType, new Object[]{((ICommonEnumObject)value).getValue()});
		}
		catch (Exception e) {
			throw new BOSException(e);
		}
		
	}
	/**
	 * Builds a CDO for a named entity by instantiating its value class, giving it a fresh id and
	 * converting it, so the CDO holds whatever properties a new instance exposes, including the
	 * id.
	 */
	public static CommonDataObject createDataObject(Context context,String entityName)throws BOSException, EASBizException{
		//导入实体的元数据
		EntityObjectInfo entityObjectInfo =  CDOUtils.getEntity(context, entityName);
		if (entityObjectInfo == null) {
			throw new BOSException("Can't find ["+entityName +"]!");
		}
		String objectValueClassName = entityObjectInfo.getObjectValueClass();
		Class objectValueClass = null;
		IObjectValue objectValue = null;
		try {
			objectValueClass = Class.forName(objectValueClassName);
			objectValue = (IObjectValue) objectValueClass.newInstance();
			// The new id is generated for the instance's own BOS type.
			objectValue.put("id", BOSUuid.create(objectValue.getBOSType()));
		} catch (ClassNotFoundException e) {
			throw new BOSException(e);
		} catch (IllegalAccessException e) {
			throw new BOSException(e);
		} catch (InstantiationException e) {
			throw new BOSException(e);
		}

		CommonDataObject dataObject = (CommonDataObject)CDOUtils.convertObjectInfoToCDO(context, objectValue);
		return dataObject;
	}

    /**
     * Loads entity metadata through the remote loader and ignores ctx; when the system context
     * holds a DTKF_DEPEND project the lookup is limited to that project, otherwise an empty
     * project array is passed.
     */
    private static EntityObjectInfo getEntity(Context ctx,String entityName) {
        Project depend=null;

        if(SysContext.getSysContext().getProperty("DTKF_DEPEND")!=null ){
            depend=(Project)SysContext.getSysContext().getProperty("DTKF_DEPEND");
        }
        IMetaDataPK entityPK = MetaDataPK.create(entityName);
        IMetaDataLoader loader=getMDloader();
        if(depend==null){
            return(EntityObjectInfo) loader.get(MetaDataTypeList.ENTITY, entityPK, Project.Projects.getProjects(new Project[0])) ;
            
        }else{
            return(EntityObjectInfo) loader.get(MetaDataTypeList.ENTITY, entityPK, Project.Projects.getProjects(new Project[]{depend}));
        }
    }
    
    private static IMetaDataLoader getMDloader(){
        IMetaDataLoader loader = MetaDataLoaderFactory.getRemoteMetaDataLoader();
        return loader;
    }

    //returns the property name as declared in the entity metadata, matched case-insensitively
    private static String getRealByEntity(Context context,IObjectValue objectValue,String property){
    	
    	// Any failure in the remote select is printed and leads to a null result, so callers keep
    	// the original key.
    	try {
			EntitySelect select = new EntitySelect(objectValue.getBOSType());
	    	// Selects all properties of the entity together with their dataType.
	    	select.propertySelect().select(new String[]{"*"},new String[]{"dataType"});
			SimpleEntity entity=MetaDataAccessFactory.getRemoteInstance().select(select);
	    	SimplePropertyCollection col = entity.properties();
	    	for(int i = 0 ; i < col.size() ; i++){
	    		SimpleProperty sp = col.get(i);
	    		// The first case-insensitive match wins, and its declared spelling is returned.
	    		if(sp.getName().equalsIgnoreCase(property)){
	    			return sp.getName();
	    		}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}    
    	
    	
    	return null;
    }


}
