// Stand-in for the ERP host: pushes source bills down to target bills by a mapping: each source bill makes one
// target bill carrying the source's same-named properties and those the mapping's rules name
// ("target=source;..."), and, for each entry collection named (all same-named ones when none is), a target
// entry per source entry (only the given entry ids when there are any). The target gets a new id, the number
// "source number-n" (n counting the targets of that source) and is saved (a mapping that does not save
// temporarily submits it); a relation row in T_BOT_RELATION records source, target and mapping. Only source
// bills that pass the mapping's filter are pushed down; when none passes, the transform is refused.
package com.dornemex.eas.base.btp;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectCollection;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.dao.ormapping.Utils;
import com.dornemex.bos.framework.DynamicObject;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.MetaDataPK;
import com.dornemex.bos.metadata.bot.BOTMappingFactory;
import com.dornemex.bos.metadata.bot.BOTMappingInfo;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.entity.FilterInfo;
import com.dornemex.bos.metadata.entity.LinkPropertyInfo;
import com.dornemex.bos.metadata.entity.PropertyInfo;
import com.dornemex.bos.sql.ParserException;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.framework.CoreBase;
import com.dornemex.eas.framework.CoreBaseInfo;
import com.dornemex.eas.framework.CoreBillBaseCollection;
import com.dornemex.eas.framework.CoreBillBaseInfo;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.util.StringUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BTPManager implements IBTPManager {
	private final Context ctx;

	public BTPManager(Context ctx) {
		this.ctx = ctx;
	}

	public BTPTransformResult transformForBotp(String[] srcBillIds, String[] entryNames, List entryIds, Object context, String destEntityName,
			IObjectPK mappingPK, String srcEntityName) throws BOSException, EASBizException {
		BOTMappingInfo mapping = BOTMappingFactory.getLocalInstance(ctx).getMappingInfoByPK(mappingPK);
		EntityObjectInfo src = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(new MetaDataPK(srcEntityName));
		EntityObjectInfo dest = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(new MetaDataPK(destEntityName));
		if (src == null || dest == null || !srcEntityName.equals(mapping.getSrcEntityName()) || !destEntityName.equals(mapping.getDestEntityName()))
			throw new BTPException(BTPException.MAPPINGINFONULLERROR);
		Map<String, String> rules = new HashMap<String, String>();
		for (String rule : String.valueOf(mapping.getRules()).split(";"))
			if (rule.contains("="))
				rules.put(rule.substring(0, rule.indexOf('=')).trim(), rule.substring(rule.indexOf('=') + 1).trim());
		List<String> entries = entryNames == null || entryNames.length == 0 || entryNames[0] == null || entryNames[0].length() == 0 ? null
				: Arrays.asList(entryNames[0].split(","));
		CoreBillBaseCollection bills = new CoreBillBaseCollection();
		CoreBase srcOrm = new CoreBase(ctx, src.getType()), destOrm = new CoreBase(ctx, dest.getType());
		FilterInfo filter;
		try {
			filter = StringUtils.isEmpty(mapping.getExtRule().getFilter()) ? null : new FilterInfo(mapping.getExtRule().getFilter());
		} catch (ParserException e) {
			throw new BOSException(e.getMessage(), e);
		}
		for (String id : srcBillIds) {
			IObjectValue from = srcOrm.getValue(new ObjectUuidPK(id.trim()), null);
			if (!DynamicObject.matches(from, filter))
				continue;
			CoreBillBaseInfo to = (CoreBillBaseInfo) Utils.newObjectValueInstance(dest);
			copy(from, to, dest, rules, entries, entryIds);
			to.put("id", BOSUuid.create(dest.getType()));
			to.put("number", from.get("number") + "-" + (count(id) + 1));
			if (mapping.getIsTempSave() == 1)
				destOrm.save(to);
			else
				destOrm.submit(to);
			DbUtil.execute(ctx, "insert into T_BOT_RELATION (FID, FSRCENTITYID, FDESTENTITYID, FSRCOBJECTID, FDESTOBJECTID, FBOTMAPPINGID) values (?, ?, ?, ?, ?, ?)",
					new Object[] { BOSUuid.create("59302EC6").toString(), src.getType().toString(), dest.getType().toString(), id.trim(), to.getId().toString(), mappingPK.toString() });
			bills.add(to);
		}
		if (bills.size() == 0)
			throw new BTPException(BTPException.NOBILLPASSFILTER);
		return new BTPTransformResult(bills);
	}

	private int count(String srcId) throws BOSException {
		try {
			com.dornemex.jdbc.rowset.IRowSet rs = DbUtil.executeQuery(ctx, "select count(*) from T_BOT_RELATION where FSRCOBJECTID = ?", new Object[] { srcId.trim() });
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}

	/** Carries the values of the source to the target (see the head comment); entries are copied likewise. */
	private void copy(IObjectValue from, IObjectValue to, EntityObjectInfo dest, Map<String, String> rules, List<String> entries, List entryIds)
			throws BOSException {
		for (PropertyInfo p : dest.getPropertyList()) {
			String name = p.getName();
			if (name.equals("id") || name.equals("parent") || name.equals("number"))
				continue;
			Object v = from.get(rules.containsKey(name) ? rules.get(name) : name);
			if (p instanceof LinkPropertyInfo && p.getMappingField() == null) {
				if (!(v instanceof IObjectCollection) || entries != null && !entries.contains(name))
					continue;
				EntityObjectInfo entry = ((LinkPropertyInfo) p).getRelationship().getSupplierObject();
				IObjectCollection target = (IObjectCollection) to.get(name);
				if (target == null) {
					target = (IObjectCollection) newInstance(dest.getRefType(p));
					to.put(name, target);
				}
				IObjectCollection source = (IObjectCollection) v;
				for (int i = 0; i < source.size(); i++) {
					IObjectValue line = source.getObject(i);
					if (entryIds != null && !entryIds.isEmpty() && !entryIds.contains(String.valueOf(line.get("id"))))
						continue;
					IObjectValue copy = Utils.newObjectValueInstance(entry);
					copy(line, copy, entry, rules, null, null);
					target.addObject(copy);
				}
			} else if (v != null && !(v instanceof IObjectCollection)) {
				to.put(name, v);
			}
		}
	}

	private static Object newInstance(String className) throws BOSException {
		try {
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new BOSException("can't create " + className, e);
		}
	}
}
