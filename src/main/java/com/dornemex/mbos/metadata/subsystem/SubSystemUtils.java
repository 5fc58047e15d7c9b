/*
 * Builds metadata tree views and a permission tree for the subsystem browser. Filters carry a view
 * name and metadata type filters, and getIBriefViewTreeNode resolves a filter to the root of a
 * brief view. That view is taken from the user-customized subsystem when customization starts for
 * the view name, and from the standard metadata loader otherwise. getPermissionTree builds a
 * separate TreeDataEntity hierarchy. Permission group paths split on dots become nested group
 * nodes under one fixed root, and each permission item becomes a leaf under its group.
 */
package com.dornemex.mbos.metadata.subsystem;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.metadata.IMetaDataLoader;
import com.dornemex.bos.metadata.IMetaDataPK;
import com.dornemex.bos.metadata.MDReferenceFactory;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.MetaDataPK;
import com.dornemex.bos.metadata.MetaDataTypeList;
import com.dornemex.bos.metadata.configure.Project;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.entity.PropertyCollection;
import com.dornemex.bos.metadata.view.BusinessObjectBriefView;
import com.dornemex.bos.metadata.view.ExtendedPropertyFilter;
import com.dornemex.bos.metadata.view.IBriefViewTreeNode;
import com.dornemex.bos.metadata.view.MetaDataBriefInfo;
import com.dornemex.bos.metadata.view.MetaDataBriefViewFilter;
import com.dornemex.bos.service.permission.metadata.PermissionInfo;
import com.dornemex.bos.service.permission.metadata.PermissionItemCollection;
import com.dornemex.bos.service.permission.metadata.PermissionItemInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.eas.base.permission.IPermItem;
import com.dornemex.eas.base.permission.PermItemFactory;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.common.subsystemhelper.UserCustomSubSystem;
import com.dornemex.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SubSystemUtils {
	 /**
	  * Fixed view name used by getSubSystemFilter and getFilter, so every tree built from those
	  * filters reads this one view.
	  */
	 public static final String BASE_MDB_VIEW_NAME = "eas_base_subsystem";

	 public static IMetaDataLoader getMetaDataLoader() { return MetaDataLoaderFactory.getRemoteMetaDataLoader();
	}

	 /**
	  * Selects six metadata types from a caller-named view; used by getSubSystemByName(String) and
	  * getStandardSubSystemByName.
	  */
	 private static MetaDataBriefViewFilter getFilterByName(String mdbViewName)
	 {
	   MetaDataBriefViewFilter filter = new MetaDataBriefViewFilter();
	   filter.setViewName(mdbViewName);
	   filter.addMetaDataTypeFilter(MetaDataTypeList.ENTITY);
	   filter.addMetaDataTypeFilter(MetaDataTypeList.FACADE);
	   filter.addMetaDataTypeFilter(MetaDataTypeList.UIOBJECT);
	   filter.addMetaDataTypeFilter(MetaDataTypeList.DATATABLE);
	   filter.addMetaDataTypeFilter(MetaDataTypeList.JOINQUERY);
	   filter.addMetaDataTypeFilter(MetaDataTypeList.FUNCTION);
	   return filter;
	 }

	 /**
	  * A null types array gives a filter with only the view name set and no type filters.
	  */
	 private static MetaDataBriefViewFilter getFilterByName(String mdbViewName, BOSObjectType[] types) {
	   MetaDataBriefViewFilter filter = new MetaDataBriefViewFilter();
	   filter.setViewName(mdbViewName);
	   if (types != null) {
	     for (int i = 0; i < types.length; i++) {
	       filter.addMetaDataTypeFilter(types[i]);
	     }
	     return filter;
	   }
	   return filter;
	 }

	 private static MetaDataBriefViewFilter getFilterByName(String mdbViewName, BOSObjectType type)
	 {
	   return getFilterByName(mdbViewName, new BOSObjectType[] { type });
	 }

	 /**
	  * Starts from the package-only subsystem filter and adds six object types; the package prefix
	  * set again here is the same value getSubSystemFilter already set.
	  */
	 public static MetaDataBriefViewFilter getGeneratedSubSystemFilter()
	 {
	   MetaDataBriefViewFilter filter = getSubSystemFilter();
	   filter.addMetaDataTypeFilter(MetaDataTypeList.ENTITY);
	   filter.addMetaDataTypeFilter(MetaDataTypeList.FACADE);
	   filter.addMetaDataTypeFilter(MetaDataTypeList.UIOBJECT);
	   filter.addMetaDataTypeFilter(MetaDataTypeList.DATATABLE);
	   filter.addMetaDataTypeFilter(MetaDataTypeList.JOINQUERY);
	   filter.addMetaDataTypeFilter(MetaDataTypeList.FUNCTION);
	   filter.setPackagePrefix("com.dornemex.eas");
	   return filter;
	 }

	 /**
	  * Base filter that other builders extend: fixed view, package prefix and the PACKAGE type,
	  * with further types added by callers.
	  */
	 private static MetaDataBriefViewFilter getSubSystemFilter()
	 {
	   MetaDataBriefViewFilter filter = new MetaDataBriefViewFilter();
	   filter.setViewName(BASE_MDB_VIEW_NAME);
	   filter.setPackagePrefix("com.dornemex.eas");
	   filter.addMetaDataTypeFilter(MetaDataTypeList.PACKAGE);

	   return filter;
	 }

	 private static MetaDataBriefViewFilter getFacadeFilter() {
	   MetaDataBriefViewFilter filter = getSubSystemFilter();
	   filter.addMetaDataTypeFilter(MetaDataTypeList.FACADE);
	   return filter;
	 }

	 /**
	  * Each extended property filter is added in array order; a non-null baseEntityFullName also
	  * restricts results through the entity chain filter, and nulls skip either step.
	  */
	 private static MetaDataBriefViewFilter getEntityFilter(ExtendedPropertyFilter[] extfilters, String baseEntityFullName) {
	   MetaDataBriefViewFilter filter = getSubSystemFilter();
	   filter.addMetaDataTypeFilter(MetaDataTypeList.ENTITY);
	   if (extfilters != null) {
	     for (int i = 0; i < extfilters.length; i++) {
	       filter.addExtendedPropertyFilter(extfilters[i]);
	     }
	   }
	   if (baseEntityFullName != null) {
	     filter.setEntityChainFilter(baseEntityFullName);
	   }
	   return filter;
	 }

	 /**
	  * Same rules as getEntityFilter, but selects join queries instead of entities.
	  */
	 private static MetaDataBriefViewFilter getQueryFilter(ExtendedPropertyFilter[] extfilters, String baseEntityFullName) {
	   MetaDataBriefViewFilter filter = getSubSystemFilter();
	   filter.addMetaDataTypeFilter(MetaDataTypeList.JOINQUERY);
	   if (extfilters != null) {
	     for (int i = 0; i < extfilters.length; i++) {
	       filter.addExtendedPropertyFilter(extfilters[i]);
	     }
	   }
	   if (baseEntityFullName != null) {
	     filter.setEntityChainFilter(baseEntityFullName);
	   }
	   return filter;
	 }

	 private static MetaDataBriefViewFilter getEntityFilter() {
	   return getEntityFilter(null, null);
	 }

	 private static MetaDataBriefViewFilter getQueryFilter() {
	   return getQueryFilter(null, null);
	 }

	 private static MetaDataBriefViewFilter getFilter(BOSObjectType type)
	 {
	   return getFilter(new BOSObjectType[] { type });
	 }

	 /**
	  * Unlike getSubSystemFilter, this sets the fixed view and the given types but no package
	  * prefix.
	  */
	 private static MetaDataBriefViewFilter getFilter(BOSObjectType[] types) {
	   MetaDataBriefViewFilter filter = new MetaDataBriefViewFilter();
	   filter.setViewName(BASE_MDB_VIEW_NAME);
	   if (types != null) {
	     for (int i = 0; i < types.length; i++) {
	       filter.addMetaDataTypeFilter(types[i]);
	     }
	     return filter;
	   }
	   return filter;
	 }

	 /**
	  * Passes a null context, so the customized-view check runs without a context.
	  */
	 private static IBriefViewTreeNode getIBriefViewTreeNode(MetaDataBriefViewFilter filter) {
	   return getIBriefViewTreeNode(null, filter);
	 }

	 /**
	  * Only the filter's view name and type filters reach the lookup; the root comes from the
	  * customized view when available, else the standard one.
	  */
	 private static IBriefViewTreeNode getIBriefViewTreeNode(Context ctx, MetaDataBriefViewFilter filter) {
	   return getBusinessObjectBriefView(ctx, filter.getViewName()).getViewRootByType(filter.getMetaDataTypeFilters());
	 }

	 public static IBriefViewTreeNode getBaseSubSystem(BOSObjectType[] types) {
	   return getIBriefViewTreeNode(getFilter(types));
	 }

	 public static IBriefViewTreeNode getBaseSubSystem(BOSObjectType type) {
	   return getIBriefViewTreeNode(getFilter(type));
	 }

	 public static IBriefViewTreeNode getSubSystem()
	 {
	   return getIBriefViewTreeNode(getSubSystemFilter());
	 }

	 /**
	  * Entity tree from a fixed entity view with the ENTITY type only.
	  */
	 public static IBriefViewTreeNode getEntityTree(Context ctx)
	 {
	   return getSubSystemByName(ctx, "com_dornemex_eas_base_subsystemEntity", MetaDataTypeList.ENTITY);
	 }

	 /**
	  * Query tree includes both join and union queries from a fixed query view.
	  */
	 public static IBriefViewTreeNode getQueryTree(Context ctx) {
	   String view = "com_dornemex_eas_base_query";
	   return getSubSystemByName(ctx, view, new BOSObjectType[] { MetaDataTypeList.JOINQUERY, MetaDataTypeList.UNIONQUERY });
	 }

	 public static IBriefViewTreeNode getEnumTree(Context ctx)
	 {
	   return getSubSystemByName(ctx, "com_dornemex_eas_base_enum", MetaDataTypeList.BIZENUM);
	 }
	 
	 public static IBriefViewTreeNode getPackageTree(Context ctx) {
		   return getSubSystemByName(ctx, "com_dornemex_eas_packages", MetaDataTypeList.PACKAGE);
   }
	 
	 /**
	  * The filter is built only to read its view name back, so customization is checked for the
	  * fixed enum view name. When customization starts, permissions come from the remote
	  * permission item service; otherwise they come from the standard metadata permission, which
	  * is released after the tree is built.
	  */
	 public static TreeDataEntity getPermissionTree(Context ctx)
	 {
	   String mdbViewName = "com_dornemex_eas_base_enum";
	   BOSObjectType type = MetaDataTypeList.BIZENUM;
	   MetaDataBriefViewFilter filter = getFilterByName(mdbViewName, type);
	   String mdbViewNameNew = filter.getViewName();

	   PermissionInfo permissionInfo = null;
	   TreeDataEntity customerNode = null;
	   TreeDataEntity standardNode = null;
	   try
	   {
	     // The customized tree is returned at once, and the standard permissions are not loaded.
	     if (UserCustomSubSystem.startUserCustom(ctx, mdbViewNameNew)) {
	       IPermItem iPermItem = PermItemFactory.getRemoteInstance();
	       permissionInfo = iPermItem.getAllPermissionInfo();
	       customerNode = getPermissionNode(permissionInfo, ctx);
	       return customerNode;
	     }
	     if (customerNode == null) {
	       PermissionInfo standardPermissionInfo = MDReferenceFactory.getPermission();
	       standardNode = getPermissionNode(standardPermissionInfo, ctx);
	       MDReferenceFactory.releasePermission();
	     }
	   }
	   catch (BOSException e)
	   {
	   }
	   catch (EASBizException e) {
	   }
	   // Null when a BOSException or EASBizException is caught before the standard tree is
	   // assigned.
	   return standardNode;
	 }

	 /**
	  * Builds the tree in three passes over the permission items. The first collects distinct
	  * group paths, the second creates group nodes for every path segment, and the third attaches
	  * each item as a leaf under its deepest group node. ctx must be non-null because its locale
	  * is read for every item.
	  */
	 private static TreeDataEntity getPermissionNode(PermissionInfo permissionInfo, Context ctx) {
	   PermissionItemCollection collectionPerm = permissionInfo.getPermissionItems();

	   TreeDataEntity root = new TreeDataEntity();
	   root.setName("EAS系统");
	   root.setId("EAS系统");
	   root.setParent(true);
	   root.setOpen(true);
	   Map treeData = new HashMap();
	   treeData.put("id", "EAS系统");
	   treeData.put("name", "EAS系统");
	   root.setData(treeData);

	   // TreeSet sorts the group strings and drops duplicates, so each path is expanded once, in
	   // natural string order.
	   Set groups = new TreeSet();
	   for (int i = 0; i < collectionPerm.size(); i++) {
	     PermissionItemInfo item = collectionPerm.get(i);
	     Locale locale = ctx.getLocale();

	     // The group path comes from groupName when set, else from the locale-specific group
	     // value; items with neither are left out of the tree.
	     Object groupName = item.get("groupName");
	     String group = groupName == null ? null : groupName.toString();
	     if (group == null) {
	       if (item.get("group", locale) == null) {
	         continue;
	       }
	       group = item.get("group", locale).toString();
	     }

	     groups.add(group);
	   }
	   Iterator it = groups.iterator();
	   while (it.hasNext()) {
	     String group = (String)it.next();
	     // The first segment always stands for the root, whatever it says, so nodes are made from
	     // the second segment on. For example, a.b.c creates b under the root and c under b, and a
	     // one-segment group creates no nodes, so its items attach to the root.
	     String[] items = StringUtils.split(group, ".");
	     if (!items[0].equals("EAS系统"))
	     {
	       items[0] = "EAS系统";
	     }

	     TreeDataEntity lastNode = root;
	     for (int i = 1; i < items.length; i++) {
	       // Existence is checked by name among the parent's children only, so a segment name may
	       // appear once under each parent.
	       boolean isExist = findChildNode(lastNode, items[i]) != null;
	       if (!isExist) {
	         // The parent is the root for the first step, or the node found or made at the
	         // previous step of this loop.
	         TreeDataEntity parentNode = lastNode;

	         TreeDataEntity child = new TreeDataEntity();
	         child.setName(items[i]);
	         // Group node ids are bare segment names, not full paths, so the same id can appear
	         // under different parents.
	         child.setId(items[i]);
	         child.setParent(true);
	         Map childTreeData = new HashMap();
	         childTreeData.put("id", items[i]);
	         childTreeData.put("name", items[i]);
	         child.setData(childTreeData);
	         child.setParentId(parentNode.getId());
	         if (parentNode.getChildren() == null) {
	           List children = new ArrayList();
	           parentNode.setChildren(children);
	         }
	         parentNode.getChildren().add(child);
	       }
	       // Looks up again to get either the existing node or the one just added, which becomes
	       // the parent for the next segment.
	       lastNode = findChildNode(lastNode, items[i]);
	     }
	   }
	   // The group is derived exactly as in the first pass, so every path walked here already has
	   // its group nodes.
	   for (int i = 0; i < collectionPerm.size(); i++) {
	     PermissionItemInfo item = collectionPerm.get(i);
	     Locale locale = ctx.getLocale();

	     Object groupName = item.get("groupName");
	     String group = groupName == null ? null : groupName.toString();
	     if (group == null) {
	       if (item.get("group", locale) == null) {
	         continue;
	       }
	       group = item.get("group", locale).toString();
	     }
	     // The descent starts at the second segment, matching how the second pass created the
	     // nodes; for a.b.c the leaf lands under c.
	     String[] items = StringUtils.split(group, ".");
	     TreeDataEntity lastParentNode = root;
	     // descend one level per group segment, staying put when no child matches
	     for (int j = 1; j < items.length; j++) {
	       List children = lastParentNode.getChildren();
	       if (children != null) {
	         Iterator it_perm = children.iterator();
	         while (it_perm.hasNext()) {
	           TreeDataEntity child = (TreeDataEntity)it_perm.next();
	           if (child.getName().equals(items[j])) {
	             lastParentNode = child;
	             break;
	           }
	         }
	       }

	     }

	     TreeDataEntity permNode = new TreeDataEntity();
	     // The leaf's display name is the locale-specific alias and its id is the item's name;
	     // both are cast to String.
	     String name = (String)item.get("alias", locale);
	     String id = (String)item.get("name");
	     permNode.setName(name);
	     permNode.setId(id);
	     permNode.setParent(false);
	     Map permTreeData = new HashMap();
	     permTreeData.put("id", id);
	     permTreeData.put("name", name);
	     permNode.setData(permTreeData);
	     permNode.setParentId(lastParentNode.getId());
	     if (lastParentNode.getChildren() == null) {
	       List children = new ArrayList();
	       lastParentNode.setChildren(children);
	     }
	     lastParentNode.getChildren().add(permNode);
	   }
	   return root;
	 }

   /**
    * Returns the first child whose name equals nodeName, or null when the parent has no children
    * list or no child matches.
    */
   private static TreeDataEntity findChildNode(TreeDataEntity parent, String nodeName) {
     List children = parent.getChildren();
     if (children != null) {
       Iterator it = children.iterator();
       while (it.hasNext()) {
         TreeDataEntity child = (TreeDataEntity)it.next();
         if (child.getName().equals(nodeName)) {
           return child;
         }
       }
     }
     return null;
   }

   /**
    * Subsystem filter plus the FACADE type, resolved with a null context.
    */
   public static IBriefViewTreeNode getFacadeTree() {
     return getIBriefViewTreeNode(getFacadeFilter());
   }

   public static IBriefViewTreeNode getSubSystemByName(Context ctx, String mdbViewName, BOSObjectType[] types)
   {
     return getIBriefViewTreeNode(ctx, getFilterByName(mdbViewName, types));
   }

   public static IBriefViewTreeNode getSubSystemByName(Context ctx, String mdbViewName, BOSObjectType type) {
   	 return getIBriefViewTreeNode(ctx, getFilterByName(mdbViewName, type));
   }

   public static IBriefViewTreeNode getSubSystemByName(String mdbViewName) {
     return getIBriefViewTreeNode(getFilterByName(mdbViewName));
   }

   /**
    * Reads only the standard view, never the customized one, using the six-type filter's type
    * list.
    */
   public static IBriefViewTreeNode getStandardSubSystemByName(String mdbViewName) {
     return getStandardBusinessObjectBriefView((Context)null, mdbViewName).getViewRootByType(getFilterByName(mdbViewName).getMetaDataTypeFilters());
   }

   /**
    * Returns null for any non-entity brief info; otherwise loads the entity through the remote
    * metadata loader on each call.
    */
   public static EntityObjectInfo getEntityObjectInfo(MetaDataBriefInfo info)
   {
     if (!info.getMetaDataType().equals(MetaDataTypeList.ENTITY)) {
       return null;
     }
     IMetaDataPK pk = info.getMetaDataPK();

     return getMetaDataLoader().getEntity(pk);
   }

   /**
    * Same entity check and load as getEntityObjectInfo, returning only the entity's properties.
    */
   public static PropertyCollection getProperties(MetaDataBriefInfo info) {
     if (!info.getMetaDataType().equals(MetaDataTypeList.ENTITY)) {
       return null;
     }
     IMetaDataPK pk = info.getMetaDataPK();

     return getMetaDataLoader().getEntity(pk).getProperties();
   }

   /**
    * Reads one extended property by key from the loaded entity; null for non-entity info.
    */
   public static String getExtendPropertyValue(MetaDataBriefInfo info, String propertyKey) {
     if (!info.getMetaDataType().equals(MetaDataTypeList.ENTITY)) {
       return null;
     }
     IMetaDataPK pk = info.getMetaDataPK();

     return getMetaDataLoader().getEntity(pk).getExtendedProperty(propertyKey);
   }

   /**
    * depend is null here, so the view is loaded by a primary key built from the view name alone,
    * and ctx is not used.
    */
   private static BusinessObjectBriefView getStandardBusinessObjectBriefView(Context ctx, String mdbViewName) {
     Project depend = null;
     BusinessObjectBriefView retView = null;
     if (depend == null) {
       retView = getMetaDataLoader().getBusinessObjectBriefView(MetaDataPK.create(null, mdbViewName));
     } else {
       retView = getMetaDataLoader().getBusinessObjectBriefView(MetaDataPK.create(null, mdbViewName), Project.Projects.getProjects(new Project[] { depend }));
     }

     return retView;
   }

   /**
    * Null when customization does not start for the view or when either exception is caught, which
    * makes getBusinessObjectBriefView fall back to the standard view.
    */
   private static BusinessObjectBriefView getCustomerBusinessObjectBriefView(Context ctx, String mdbViewName)
   {
     BusinessObjectBriefView retView = null;
     try {
       if (UserCustomSubSystem.startUserCustom(ctx, mdbViewName)) {
         retView = UserCustomSubSystem.getSubSystemByName(ctx, mdbViewName);
       }
     }
     catch (EASBizException e)
     {
     }
     catch (BOSException e) {
     }
     return retView;
   }

   private static BusinessObjectBriefView getBusinessObjectBriefView(Context ctx, String mdbViewName)
   {
     BusinessObjectBriefView retView = getCustomerBusinessObjectBriefView(ctx, mdbViewName);
     if (retView == null) {
       retView = getStandardBusinessObjectBriefView(ctx, mdbViewName);
     }

     return retView;
   }
}
