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

	private File file;

	public static XMLConfiguration getInstance(File file) {
		try {
			XMLConfiguration c = new XMLConfiguration(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
			c.file = file;
			return c;
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + file + ": " + e.getMessage(), e);
		}
	}

	public static XMLConfiguration getInstance(URL url) {
		try {
			InputStream in = url.openStream();
			try {
				return new XMLConfiguration(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + url + ": " + e.getMessage(), e);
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

	public void addConfigItem(ConfigurationItem item) {
		root.addChild(item);
	}

	public void removeConfigItem(String name) {
		root.getAllChildren().remove(root.getChild(name));
	}

	public void removeAll() {
		root.getAllChildren().clear();
	}

	/** The items at the end of a path ("a/b"): the children of "a" named "b". */
	public List<ConfigurationItem> getConfigItemListByPath(String path) {
		int i = path.lastIndexOf('/');
		ConfigurationItem parent = i < 0 ? root : getConfigItemByPath(path.substring(0, i));
		List<ConfigurationItem> list = new ArrayList<ConfigurationItem>();
		for (ConfigurationItem c : parent == null ? new ArrayList<ConfigurationItem>() : parent.getAllChildren())
			if (c.getName().equals(path.substring(i + 1)))
				list.add(c);
		return list;
	}

	/** Writes the items back to the file they were read from (a URL source cannot be written). */
	public void store() {
		if (file == null)
			throw new RuntimeException("configuration not read from a file");
		try {
			java.io.PrintStream ps = new java.io.PrintStream(new java.io.FileOutputStream(file), false, "UTF-8");
			try {
				ps.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				dump(ps);
			} finally {
				ps.close();
			}
		} catch (java.io.IOException e) {
			throw new RuntimeException("cannot write " + file + ": " + e.getMessage(), e);
		}
	}

	/** The items as XML: each an element with a name attribute and its properties as attributes. */
	public void dump(java.io.PrintStream ps) {
		ps.println("<configuration>");
		for (ConfigurationItem c : root.getAllChildren())
			dump(ps, c, "\t");
		ps.println("</configuration>");
	}

	private static void dump(java.io.PrintStream ps, ConfigurationItem item, String indent) {
		StringBuilder e = new StringBuilder(indent).append("<item name=\"").append(escape(item.getName())).append('"');
		for (java.util.Map.Entry<String, String> p : item.getProperties().entrySet())
			e.append(' ').append(p.getKey()).append("=\"").append(escape(p.getValue())).append('"');
		if (item.getAllChildren().isEmpty()) {
			ps.println(e.append("/>"));
			return;
		}
		ps.println(e.append('>'));
		for (ConfigurationItem c : item.getAllChildren())
			dump(ps, c, indent + "\t");
		ps.println(indent + "</item>");
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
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
