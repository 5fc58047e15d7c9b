// Stand-in for the ERP host: the permission metadata: all permission items (rows of T_PM_PERMITEM: number, name, folder path).
package com.dornemex.bos.service.permission.metadata;

import com.dornemex.bos.dao.xml.impl.AbstractMDValue;
import com.dornemex.bos.framework.ejb.EJBFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PermissionInfo extends AbstractMDValue {
	private final PermissionItemCollection items = new PermissionItemCollection();

	public PermissionItemCollection getPermissionItems() {
		return items;
	}

	/** All permission items of the host database: name, alias and group (dotted path of folders). */
	public static PermissionInfo load() {
		PermissionInfo info = new PermissionInfo();
		try {
			Connection cn = EJBFactory.getConnection(null);
			try {
				ResultSet rs = cn.createStatement().executeQuery("SELECT FNUMBER, FNAME_L2, FGROUP FROM T_PM_PERMITEM ORDER BY FNUMBER");
				while (rs.next()) {
					PermissionItemInfo item = new PermissionItemInfo();
					item.put("name", rs.getString(1));
					item.put("alias", rs.getString(2));
					item.put("group", rs.getString(3));
					info.getPermissionItems().add(item);
				}
			} finally {
				cn.close();
			}
		} catch (SQLException e) {
			throw new IllegalStateException("host permissions: " + e.getMessage(), e);
		}
		return info;
	}
}
