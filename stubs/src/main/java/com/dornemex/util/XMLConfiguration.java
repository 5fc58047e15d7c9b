// Stand-in for the ERP host: XML configuration file reader. Every element below the root is an
// item, named by its "name" attribute or else by its tag; its other attributes and its
// <property name="..." value="..."/> children (or <property name="...">text</property>) are its
// properties, its other child elements its child items.
package com.dornemex.util;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLConfiguration {
	private final ConfigurationItem root = new ConfigurationItem("");

	public static XMLConfiguration getInstance(File file) throws Exception {
		return new XMLConfiguration(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
	}

	public static XMLConfiguration getInstance(URL url) throws Exception {
		InputStream in = url.openStream();
		try {
			return new XMLConfiguration(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
		} finally {
			in.close();
		}
	}

	private XMLConfiguration(Document doc) {
		fill(root, doc.getDocumentElement());
	}

	private static void fill(ConfigurationItem item, Element e) {
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element c = (Element) n;
			if ("property".equals(c.getTagName())) {
				String v = c.hasAttribute("value") ? c.getAttribute("value") : c.getTextContent().trim();
				item.setProperty(c.getAttribute("name"), v);
				continue;
			}
			ConfigurationItem child = new ConfigurationItem(c.hasAttribute("name") ? c.getAttribute("name") : c.getTagName());
			NamedNodeMap attrs = c.getAttributes();
			for (int j = 0; j < attrs.getLength(); j++) {
				Attr a = (Attr) attrs.item(j);
				if (!"name".equals(a.getName()))
					child.setProperty(a.getName(), a.getValue());
			}
			fill(child, c);
			item.addChild(child);
		}
	}

	public ConfigurationItem getConfigItem(String name) {
		return root.getChild(name);
	}

	public List<ConfigurationItem> getConfigItemList(String name) {
		List<ConfigurationItem> list = new ArrayList<ConfigurationItem>();
		for (ConfigurationItem c : root.getAllChildren())
			if (c.getName().equals(name))
				list.add(c);
		return list;
	}

	/** Path of item names separated by "/", e.g. "DbInfo/196888"; null when an item is missing. */
	public ConfigurationItem getConfigItemByPath(String path) {
		ConfigurationItem item = root;
		for (String part : path.split("/")) {
			item = item.getChild(part);
			if (item == null)
				return null;
		}
		return item;
	}
}
