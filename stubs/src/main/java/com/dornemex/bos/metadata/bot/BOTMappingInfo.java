// Stand-in for the ERP host: a push-down (BOTP) mapping (a row of T_BOT_MAPPING): from a source bill type to a
// target bill type, with its rules ("target=source" property pairs; same-named properties are carried
// anyway), filters and settings.
package com.dornemex.bos.metadata.bot;

import com.dornemex.eas.framework.CoreBaseInfo;

public class BOTMappingInfo extends CoreBaseInfo {
	/** The filters of the mapping's extended rule (filter texts, empty for none). */
	public static class ExtRule {
		private final String filter, dataFilter;

		public ExtRule(String filter, String dataFilter) {
			this.filter = filter;
			this.dataFilter = dataFilter;
		}

		public String getFilter() {
			return filter;
		}

		public String getDataFilter() {
			return dataFilter;
		}
	}

	public String getName() {
		return (String) get("name");
	}

	public String getAlias() {
		return (String) get("alias");
	}

	public int getIsTempSave() {
		return (Integer) get("isTempSave");
	}

	public String getExtConfig() {
		return (String) get("extConfig");
	}

	public ExtRule getExtRule() {
		return (ExtRule) get("extRule");
	}

	public String getSrcEntityName() {
		return (String) get("srcEntityName");
	}

	public String getDestEntityName() {
		return (String) get("destEntityName");
	}

	public String getRules() {
		return (String) get("rules");
	}
}
