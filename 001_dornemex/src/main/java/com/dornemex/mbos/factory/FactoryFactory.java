package com.dornemex.mbos.factory;

import com.dornemex.mbos.cms.CMStorage;
import com.dornemex.mbos.config.Config;

/**
 * The program's shared service objects: settings and the content store (EASCMStorage, the store
 * over the ERP database, looked up by name when first asked for).
 */
public class FactoryFactory {
	private static final String CMSTORAGE_CLASS = "com.dornemex.mbos.cms.db.EASCMStorage";
	private static CMStorage cmStorage;

	public static Config getConfig() {
		return Config.getInstance();
	}

	public static synchronized CMStorage getCMStorage() {
		if (cmStorage == null) {
			try {
				cmStorage = (CMStorage) Class.forName(CMSTORAGE_CLASS).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("content store " + CMSTORAGE_CLASS + " is not available", e);
			}
		}
		return cmStorage;
	}
}
