/*
 * Chooses the license-info implementation by deployment mode: PubLicenseInfo when
 * MBOSVersion.ISCLOUD is true, PriLicenseInfo otherwise. It loads the class by name and calls its
 * static getInstance by reflection. Any failure is swallowed, so callers must handle a null
 * result.
 */
package com.dornemex.mbos.license;

import com.dornemex.mbos.utils.MBOSVersion;

import java.lang.reflect.Method;

public class LicenseInfoFactory {

	public static ILicenseInfo getLicenseInfo() {
		ILicenseInfo info = null;

		if (MBOSVersion.ISCLOUD) {
			try {
				Class cls = Class
						.forName("com.dornemex.mbos.license.PubLicenseInfo");

				Method method = cls.getDeclaredMethod("getInstance");

				info = (ILicenseInfo) method.invoke(cls);
			} catch (Exception e) {
			}

		} else {
			try {
				Class cls = Class
						.forName("com.dornemex.mbos.license.PriLicenseInfo");

				Method method = cls.getDeclaredMethod("getInstance");

				info = (ILicenseInfo) method.invoke(cls);
			} catch (Exception e) {
			}

		}

		return info;
	}
}
