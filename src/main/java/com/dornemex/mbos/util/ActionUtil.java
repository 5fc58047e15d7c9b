package com.dornemex.mbos.util;

import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.servlet.http.HttpServletResponse;

/** Writing the answers of the actions. */
public class ActionUtil {

	public static void writeResponseJson(HttpServletResponse response, String json) throws IOException {
		response.setContentType("text/json;charset=utf-8");
		OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream(), "utf-8");
		writer.write(json);
		writer.flush();
	}
}
