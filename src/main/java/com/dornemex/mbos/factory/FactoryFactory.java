package com.dornemex.mbos.factory;

import com.dornemex.mbos.cms.CMStorage;
import com.dornemex.mbos.cms.db.EASCMStorageUtil;
import com.dornemex.mbos.config.Config;

/**
 * The program's shared service objects: settings and the content store (EASCMStorageUtil, the
 * store over the ERP database).
 */
public class FactoryFactory {

	public static Config getConfig() {
		return Config.getInstance();
	}

	public static CMStorage getCMStorage() {
		return EASCMStorageUtil.getInstance();
	}
}
