// Stand-in for the ERP host: reads the extended settings of a push-down mapping, an XML text such as
// <extConfig reBuildControl="0"/>.
package com.dornemex.eas.base.botp;

import java.io.StringReader;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class BotpExtConfigHelper {
	public static class ExtConfigInfo {
		private final String reBuildControl;

		public ExtConfigInfo(String reBuildControl) {
			this.reBuildControl = reBuildControl;
		}

		public String getReBuildControl() {
			return reBuildControl;
		}
	}

	public class XMLProcessor {
		public ExtConfigInfo marshallingExtConfig(String xml) throws Exception {
			Element root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
			return new ExtConfigInfo(root.getAttributeValue("reBuildControl"));
		}
	}
}
