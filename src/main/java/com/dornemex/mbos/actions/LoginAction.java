package com.dornemex.mbos.actions;

import com.dornemex.mbos.utils.FileUtils;
import com.dornemex.mbos.utils.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Package "auth": the sign-in page and its image code. The page templates (loginform.tpl and the
 * exception_*.tpl pages of ExceptionReturnFilter) sit beside this class.
 */
public class LoginAction {
	private static final SecureRandom random = new SecureRandom();

	/**
	 * The sign-in form; it sends user and password to the redirect address, where LoginFilter
	 * signs the user in before the page is served.
	 */
	public void loginForm(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String redirect = request.getParameter("redirect");
		Map<String, CharSequence> values = new HashMap<String, CharSequence>();
		values.put("eid", value(request.getParameter("eid")));
		values.put("appid", value(request.getParameter("appid")));
		values.put("type", value(request.getParameter("type")));
		values.put("redirect", isLocal(redirect) ? redirect : "/mbos/index.html");
		InputStream in = LoginAction.class.getResourceAsStream("loginform.tpl");
		CharSequence html;
		try {
			html = StringUtils.replacePlaceHolder(FileUtils.getContent(in), values, 1);
		} finally {
			in.close();
		}
		response.setContentType("text/html;charset=utf-8");
		OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream(), "utf-8");
		writer.write(html.toString());
		writer.flush();
	}

	/** A PNG with a new four-digit image code, kept in the session as "loginImageCode". */
	public void getLoginImage(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String code = String.format("%04d", random.nextInt(10000));
		request.getSession().setAttribute("loginImageCode", code);
		BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
		g.drawString(code, 10, 23);
		g.dispose();
		response.setContentType("image/png");
		response.setHeader("Cache-Control", "no-store");
		ImageIO.write(image, "png", response.getOutputStream());
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}

	private static boolean isLocal(String s) {
		return s != null && s.startsWith("/") && !s.startsWith("//") && !s.startsWith("/\\")
				&& !s.matches("(?s).*[\\x00-\\x1f].*");
	}
}
