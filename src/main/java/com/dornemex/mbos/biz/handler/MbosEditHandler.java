/*
 * Creates an empty bill of the handler's type with a newly generated id, and reads an attachment's
 * content as bytes. getAttachmentAsBytes resolves the given id through several lookups before
 * downloading the file through the attachment server manager.
 */
package com.dornemex.mbos.biz.handler;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.dao.ObjectNotFoundException;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.dao.ormapping.Utils;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.attachment.AttachmentCollection;
import com.dornemex.eas.base.attachment.AttachmentFactory;
import com.dornemex.eas.base.attachment.AttachmentInfo;
import com.dornemex.eas.base.attachment.common.AttachmentManagerFactory;
import com.dornemex.eas.base.attachment.common.AttachmentServerManager;
import com.dornemex.eas.base.attachment.util.AttachmentUtils;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.util.StringUtils;

import java.util.List;

public class MbosEditHandler extends MbosCommonHandler {

	public MbosEditHandler(Context ctx, String bostype) throws BOSException {
		super(ctx, bostype);
	}

	/**
	 * 创建单据数据
	 * @throws BOSException 
	 * @throws EASBizException 
	 */
	public IObjectValue createNewData() throws EASBizException, BOSException {
		// The entity metadata for bostype gives the concrete value class, and the new instance
		// gets a freshly generated id for that type.
		EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(BOSObjectType.create(bostype));
		IObjectValue instance = Utils.newObjectValueInstance(entityObjectInfo);
		instance.put("id", BOSUuid.create(this.bostype));
		return instance;
	}
	
	/**获取附件列表(暂时没用)
	 * @return
	 */
	public List getAttachList(String id)
	{
		return null;
	}
	
	/**获取附件内容
	 * @param id
	 * @return
	 * @throws EASBizException
	 * @throws BOSException
	 */
	public byte[] getAttachmentAsBytes(String id) throws EASBizException, BOSException {
		// An empty id returns null. Single quotes are doubled before the id goes into the string
		// conditions below.
		if(!StringUtils.isEmpty(id)){
			id = AttachmentUtils.init().checkID(id);
			AttachmentInfo info = null;
			byte[] size = null;
			// 拼入查询条件的ID需转义单引号
			String quotedId = String.valueOf(id).replace("'", "''");
			try {
				// BOSUuid.read checks the id's format: an id it accepts is loaded first by primary
				// key, then by attachID. Any exception in this block, including a rejected format,
				// falls to the catch, which tries the id and attachID columns by condition. If
				// every lookup finds nothing, ObjectNotFoundException is thrown.
				BOSUuid.read(id);
				info = AttachmentFactory.getLocalInstance(ctx)
						.getAttachmentInfo(new ObjectUuidPK(id));
				if(info==null){
					AttachmentCollection col = AttachmentFactory.getLocalInstance(ctx).getAttachmentCollection("where attachID = '" + quotedId + "'");
					if(col != null && col.size()>0)
						info = col.get(0);
				}
			} catch (Exception e) {
				// 非BOSUuid格式的ID，以转义后的ID拼入查询条件
				info = AttachmentFactory.getLocalInstance(ctx).getAttachmentInfo("where id = '" + quotedId + "'");
				if(info==null)
					info = AttachmentFactory.getLocalInstance(ctx).getAttachmentInfo("where attachID = '" + quotedId + "'");
			}
			if(info==null)
				throw new ObjectNotFoundException("attachment " + id);
			AttachmentServerManager asm = AttachmentManagerFactory.getServerManager(ctx);
			size = asm.download(info.getId().toString());
			return size;
		}
		return null;
	}
}
