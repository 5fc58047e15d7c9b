// Stand-in for the ERP host: sign-in against T_PM_USER of the host database. The password is
// accepted as stored or CryptoTean-encrypted with the user number; with UserAuthPattern
// "BaseTrdLtpaToken" it is an encrypted LTPA token for the user. A successful sign-in opens a host
// session and a user monitor entry under the context id.
package com.dornemex.bos.framework.session;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.util.CryptoTean;
import com.dornemex.eas.base.usermonitor.UMRegistryInfo;
import com.dornemex.eas.base.usermonitor.UserMonitorFactory;
import com.dornemex.eas.cp.eip.sso.ltpa.LtpaTokenManager;
import com.dornemex.eas.util.app.ContextUtil;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.util.Map;

public class LoginModuleFactory {
	private static final ILoginModule instance = new ILoginModule() {
		public Context fullLogin(LoginContext lc) throws BOSLoginException, BOSException {
			String user = lc.getUserName();
			Context ctx = new Context(null, lc.getSlnName(), lc.getAis(), lc.getLocale(), lc.getContextID());
			try {
				IRowSet rs = DbUtil.executeQuery(ctx,
						"select FID, FPASSWORD from T_PM_USER where FNUMBER = ? and FISDELETE = 0 and FFORBIDDEN = 0",
						new Object[] { user });
				if (!rs.next())
					throw new BOSLoginException("unknown user: " + user);
				String given = lc.getPassword();
				String stored = rs.getString("FPASSWORD");
				boolean ok;
				if ("BaseTrdLtpaToken".equals(lc.get("UserAuthPattern")))
					ok = LtpaTokenManager.verify(decrypt(user, given), user);
				else
					ok = stored != null && (stored.equals(given) || stored.equals(decrypt(user, given)));
				if (!ok)
					throw new BOSLoginException("wrong password for user: " + user);
				ctx.setCaller(new ObjectUuidPK(rs.getString("FID")));
			} catch (SQLException e) {
				throw new BOSException(e.getMessage(), e);
			}
			ctx.setUserName(user);
			for (Map.Entry<String, Object> e : lc.getValues().entrySet())
				ctx.put(e.getKey(), e.getValue());
			ContextUtil.load(ctx);
			SessionManagerUtil.addSession(ctx);
			UMRegistryInfo info = new UMRegistryInfo();
			info.setContextID(ctx.getContextID());
			info.setUserNumber(user);
			info.setClientIPAddress((String) lc.get("ClientIP"));
			UserMonitorFactory.getRemoteInstance().register(info);
			return ctx;
		}

		public boolean logout(String contextID) throws BOSException {
			UserMonitorFactory.getRemoteInstance().innerDelete(contextID);
			return SessionManagerUtil.removeSession(contextID);
		}
	};

	private static String decrypt(String user, String text) {
		try {
			return CryptoTean.decrypt(user, text);
		} catch (Exception e) {
			return null;
		}
	}

	public static ILoginModule getRemoteInstance() {
		return instance;
	}
}
