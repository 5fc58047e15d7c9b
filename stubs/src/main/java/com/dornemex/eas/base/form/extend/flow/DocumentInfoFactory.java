// Stand-in for the ERP host: flow documents as rows of T_WFM_DOCUMENTINFO.
package com.dornemex.eas.base.form.extend.flow;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.ObjectNotFoundException;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentInfoFactory {
	private static final Pattern SOURCE = Pattern.compile("sourcePK\\s*=\\s*'((?:[^']|'')*)'");
	private static final String COLS = "FID, FSOURCEPK, FTITLE, FDOCNUMBER, FWORKFLOWSTATUS, FFLOWID, FTEMPLATEID, FFORMID,"
			+ " FPROPOSERID, FCREATORID, FCREATETIME, FREQUESTTIME, FAPPROVEDTIME";

	public static IDocumentInfo getLocalInstance(final Context ctx) {
		return new IDocumentInfo() {
			private DocumentInfoCollection find(String where, Object value) throws BOSException {
				IRowSet rs = DbUtil.executeQuery(ctx, "select " + COLS + " from T_WFM_DOCUMENTINFO where " + where,
						new Object[] { value });
				DocumentInfoCollection c = new DocumentInfoCollection();
				try {
					while (rs.next()) {
						DocumentInfoInfo d = new DocumentInfoInfo();
						d.id = rs.getString(1);
						d.sourcePK = rs.getString(2);
						d.title = rs.getString(3);
						d.docNumber = rs.getString(4);
						d.workflowStatus = WorkflowStatus.getEnum(rs.getInt(5));
						d.flowID = rs.getString(6);
						d.templateId = rs.getString(7);
						d.formID = rs.getString(8);
						d.proposerId = rs.getString(9);
						d.creatorId = rs.getString(10);
						d.createTime = rs.getTimestamp(11);
						d.requestTime = rs.getTimestamp(12);
						d.approvedTime = rs.getTimestamp(13);
						c.add(d);
					}
				} catch (SQLException e) {
					throw new BOSException(e);
				}
				return c;
			}

			public DocumentInfoCollection getDocumentInfoCollection(String oql) throws BOSException {
				Matcher m = SOURCE.matcher(oql);
				if (!m.find())
					throw new BOSException("no sourcePK condition in " + oql);
				// Only the first sourcePK = '...' condition of the OQL is used and every other
				// condition is ignored, whereas the host's service evaluates the whole OQL query.
				return find("FSOURCEPK=?", m.group(1).replace("''", "'"));
			}

			public DocumentInfoInfo getDocumentInfoInfo(IObjectPK pk) throws BOSException {
				DocumentInfoCollection c = find("FID=?", pk.toString());
				if (c.isEmpty())
					throw new ObjectNotFoundException("no flow document " + pk);
				return c.get(0);
			}

			public IObjectPK addnew(DocumentInfoInfo d) throws BOSException {
				d.id = BOSUuid.create("D8D254B4").toString();
				DbUtil.execute(ctx, "insert into T_WFM_DOCUMENTINFO (" + COLS + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { d.id, d.sourcePK, d.title, d.docNumber,
								d.workflowStatus == null ? null : d.workflowStatus.getValue(), d.flowID, d.templateId,
								d.formID, d.proposerId, d.creatorId, d.createTime,
								d.requestTime == null ? null : new Timestamp(d.requestTime.getTime()), d.approvedTime });
				return new ObjectUuidPK(d.id);
			}

			public void update(IObjectPK pk, DocumentInfoInfo d) throws BOSException {
				DbUtil.execute(ctx, "update T_WFM_DOCUMENTINFO set FSOURCEPK=?, FTITLE=?, FDOCNUMBER=?, FWORKFLOWSTATUS=?,"
						+ " FFLOWID=?, FTEMPLATEID=?, FFORMID=?, FPROPOSERID=?, FAPPROVEDTIME=? where FID=?",
						new Object[] { d.sourcePK, d.title, d.docNumber,
								d.workflowStatus == null ? null : d.workflowStatus.getValue(), d.flowID, d.templateId,
								d.formID, d.proposerId, d.approvedTime, pk.toString() });
			}

			public void save(DocumentInfoInfo d) throws BOSException {
				update(new ObjectUuidPK(d.id), d);
			}
		};
	}
}
