package com.dornemex.mbos.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A light-app page: its JSON text describes the root panel, whose "properties" hold the page's
 * settings (e.g. "locale", the languages it offers).
 */
public class Page {
	private final Panel rootPanel;

	private Page(Panel rootPanel) {
		this.rootPanel = rootPanel;
	}

	public static Page parse(String json) {
		JSONObject root = JSON.parseObject(json);
		return new Page(new Panel(root == null ? null : root.getJSONObject("properties")));
	}

	public Panel getRootPanel() {
		return rootPanel;
	}

	public static class Panel {
		private final Map<String, Object> properties = new HashMap<String, Object>();

		Panel(JSONObject properties) {
			if (properties != null)
				this.properties.putAll(properties);
		}

		public Map<String, Object> getProperties() {
			return properties;
		}
	}
}
