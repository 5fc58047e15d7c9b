/*
 * Collects filter conditions and a mask string, then turns them into a FilterInfo. getFilterInfo
 * copies each item's property name and comparison type, resolves compare values that name a
 * registered variable, and carries over the mask string. Items keep the order in which they were
 * added.
 */
package com.dornemex.mbos.service;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.metadata.entity.FilterInfo;
import com.dornemex.bos.metadata.entity.FilterItemInfo;
import com.dornemex.bos.metadata.query.util.CompareType;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.framework.DataBaseInfo;
import com.dornemex.mbos.variable.Variable;
import com.dornemex.mbos.variable.VariableFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultFilter {
		public static String ATTR_MASKSTRING="maskstring";
		public static String ATTR_FILTERITEMS="filteritems";
		public static String ATTR_USENEWMBOSPARSEFILTER="useNewMbosParseFilter";
		public static String ATTR_FILTERSTRING="filterString";
		
		protected String maskstring;
		
		protected List<FilterItem> filterItems = new ArrayList<FilterItem>();

		public void addFilterItem(FilterItem item){
			filterItems.add(item);
		}
		public String getMaskstring() {
			return maskstring;
		}
		public void setMaskstring(String maskstring) {
			this.maskstring = maskstring;
		}
		public List<FilterItem> getFilterItems() {
			return filterItems;
		}
		
		public FilterInfo getFilterInfo(Context ctx) throws EASBizException, BOSException{
			// Holds the names of all registered variables, rebuilt on each call; a compare value
			// equal to one of these names is treated as a variable reference, not a literal.
			Set variableSet=new HashSet();
			
			for(Variable var:VariableFactory.getAll()){
				variableSet.add(var.getName());
			}
			
			FilterInfo filterInfo = new FilterInfo();
			for(int i=0;i<filterItems.size();i++){
				FilterItem fi = filterItems.get(i);
				FilterItemInfo item = new FilterItemInfo();
				
				item.setPropertyName(fi.getPropertyName());
				// The comparison type string is turned into a CompareType by getEnum.
				item.setCompareType(CompareType.getEnum(fi.getComparetype()));
				
				String value = fi.getCompareValue();
				
				//比较值处理
				if(variableSet.contains(value)){
					Object obj = Variable.execute(ctx,value);
					
					if(obj instanceof DataBaseInfo){
						
						// A base-data variable is reduced by property suffix: for "org.number" its
						// number is compared, for "org.name" its name, and otherwise its id as a
						// string.
						if(fi.getPropertyName().endsWith(".name")){
							value = ((DataBaseInfo)obj).getName();
						}
						else if(fi.getPropertyName().endsWith(".number")){
							value = ((DataBaseInfo)obj).getNumber();
						}
						else{
							value = ((DataBaseInfo)obj).getId().toString();
						}
						
						item.setCompareValue(value);
					}else{
						// Other variable results are set as objects, unchanged.
						item.setCompareValue(obj);
					}
				}
				else{
					// A value that names no variable is compared as a literal string.
					item.setCompareValue(value);
				}
				
				filterInfo.getFilterItems().add(item);
			}
			
			filterInfo.setMaskString(getMaskstring());
			
			return filterInfo;
		}
		
		

		
	}
