/*
 * Fetches a JSON context for a ticket over HTTP through a lazily created singleton. getContext
 * builds the request URL, getXuntJson performs the GET and reads the body through
 * inputStreamTOString, and the parsed object is returned and stored in the cache after clearing
 * it. A non-200 reply raises MBosException, and an empty body returns null without touching the
 * cache.
 */
package com.dornemex.mbos.enterprise;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;

public class YZJContextLoader {
    /**
     * 单例
     */
    private YZJContextLoader() {
    };

    /**
     * The most recently fetched context is stored under its ticket; older entries are cleared.
     */
    private ConcurrentHashMap<String, JSONObject> cache = new ConcurrentHashMap();

    /**
     * 单例实例
     */
    private static YZJContextLoader loader;

    private static final String MCLOUDURL = "http://context.example/openauth2/api/getcontext?ticket=";

    private static final int BUFFER_SIZE = 4096;

    public static synchronized YZJContextLoader getInstance() {
        if (loader == null) {
            loader = new YZJContextLoader();
        }

        return loader;
    }

    public JSONObject getContext(String ticket) throws IOException {
        // MCLOUDURL is passed to Config, and the ticket is appended as given, with no URL
        // encoding.
        String url = Config.getInstance().getYZJContextUrl(MCLOUDURL) + ticket;
        String xuntJson = getXuntJson(url);
        if (!StringUtils.isEmpty(xuntJson)) {
            JSONObject context = JSON.parseObject(xuntJson);
            cache.clear();
            cache.put(ticket, context);
            return context;
        }
        return null;
    }

    private String getXuntJson(String urlStr) throws MalformedURLException, IOException {
        URL url = new URL(urlStr);
        URLConnection URLconnection = url.openConnection();
        HttpURLConnection httpConnection = (HttpURLConnection) URLconnection;
        // Both connecting and reading give up after 5000 ms, which surfaces as an IOException from
        // getContext.
        httpConnection.setConnectTimeout(5000);
        httpConnection.setReadTimeout(5000);
        int responseCode = httpConnection.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK) {
            return inputStreamTOString(httpConnection.getInputStream());
        } else {
            throw new MBosException(ErrorCode.Render_Exception, "请求云之家失败，地址：" + urlStr);
        }
    }

    /**
     * 功能描述: 流 转换成 字符
     */
    private String inputStreamTOString(InputStream in) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        // Copies in chunks of up to BUFFER_SIZE bytes until read returns -1, then decodes the
        // whole buffer as UTF-8 once, so multi-byte characters split across chunks still decode
        // correctly.
        while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) {
            outStream.write(data, 0, count);
        }
        data = null;

        return new String(outStream.toByteArray(), "utf-8");
    }

}
