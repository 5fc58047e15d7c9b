package com.dornemex.mbos.util;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/** Writing the answers of the actions, and binding their SQL parameters. */
public class ActionUtil {

	public static void writeResponseJson(HttpServletResponse response, String json) throws IOException {
		response.setContentType("text/json;charset=utf-8");
		OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream(), "utf-8");
		writer.write(json);
		writer.flush();
	}

	/**
	 * Binds a request's params, a JSON object keyed by 1-based placeholder index, to the statement.
	 * An empty or missing object binds nothing.
	 */
	public static void bindParams(PreparedStatement ps, String params) throws SQLException {
		JSONObject paramMap = JSONObject.parseObject(params);
		if (paramMap != null) {
			for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
				ps.setObject(Integer.parseInt(entry.getKey()), entry.getValue());
			}
		}
	}
}
