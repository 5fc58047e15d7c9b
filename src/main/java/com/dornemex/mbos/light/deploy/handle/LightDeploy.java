/*
 * Edits XTServiceConfig.xml in place. Each call reads the whole file into a DOM, changes the
 * children of its first DbInfo element, writes the file back and clears the server configuration
 * cache. Items are matched by their name attribute, falling back to the element name.
 */
package com.dornemex.mbos.light.deploy.handle;

import com.dornemex.bos.orm.template.ORMObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Deploys an enterprise on this server: edits the DbInfo section of XTServiceConfig.xml (one
 * &lt;item name="eid"&gt; per enterprise with the properties dbCode, dbType, slnName, locale that
 * XTServiceConfig reads) and clears the cached configuration.
 */
public class LightDeploy extends ORMObject implements ILightDeploy {
	/**
	 * Only these keys of the deploy map become property elements; any other entries are ignored.
	 */
	private static final String[] DBINFO_KEYS = { "dbCode", "dbType", "slnName", "locale" };

	/** Writes the DbInfo item of map's eid; answers the eids then deployed. */
	public List deploy(Map map) {
		try {
			Document doc = read();
			Element dbInfo = dbInfo(doc);
			// A missing eid becomes the text "null", which is then used as the item name.
			String eid = String.valueOf(map.get("eid"));
			// Removing any existing item for the eid first makes a redeploy replace it rather than
			// add a second one.
			remove(dbInfo, eid);
			Element item = doc.createElement("item");
			item.setAttribute("name", eid);
			for (String key : DBINFO_KEYS) {
				if (map.get(key) != null) {
					Element p = doc.createElement("property");
					p.setAttribute("name", key);
					p.setAttribute("value", String.valueOf(map.get(key)));
					item.appendChild(p);
				}
			}
			dbInfo.appendChild(item);
			write(doc);
			return eids(dbInfo);
		} catch (Exception e) {
			throw new RuntimeException("deploy failed: " + e.getMessage(), e);
		}
	}

	public String deleteDbinfo(String eid) throws Exception {
		Document doc = read();
		remove(dbInfo(doc), eid);
		write(doc);
		return "success";
	}

	public String deleteDbinfo() throws Exception {
		Document doc = read();
		// eids returns a separate list, so removing nodes does not disturb the iteration.
		for (String eid : eids(dbInfo(doc)))
			remove(dbInfo(doc), eid);
		write(doc);
		return "success";
	}

	private static File file() {
		return new File(System.getProperty("eas.properties.dir"), "XTServiceConfig.xml");
	}

	private static Document read() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file());
	}

	private static Element dbInfo(Document doc) {
		// Searches the whole tree below the root and takes the first DbInfo; if none exists, one
		// is appended to the root.
		NodeList l = doc.getDocumentElement().getElementsByTagName("DbInfo");
		if (l.getLength() > 0)
			return (Element) l.item(0);
		Element e = doc.createElement("DbInfo");
		doc.getDocumentElement().appendChild(e);
		return e;
	}

	private static String name(Node n) {
		String name = ((Element) n).getAttribute("name");
		return name.length() > 0 ? name : n.getNodeName();
	}

	private static List<String> eids(Element dbInfo) {
		List<String> eids = new ArrayList<String>();
		for (Node n = dbInfo.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				eids.add(name(n));
		return eids;
	}

	private static void remove(Element dbInfo, String eid) {
		for (Node n = dbInfo.getFirstChild(); n != null;) {
			// next is taken before removal because removeChild detaches n, leaving its next
			// sibling null.
			Node next = n.getNextSibling();
			if (n instanceof Element && name(n).equals(eid))
				dbInfo.removeChild(n);
			n = next;
		}
	}

	private static void write(Document doc) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// The output replaces the whole file, in UTF-8, before the cache is cleared.
		t.transform(new DOMSource(doc), new StreamResult(file()));
		new ServerConfigStoreImpl().doClearCache();
	}
}
