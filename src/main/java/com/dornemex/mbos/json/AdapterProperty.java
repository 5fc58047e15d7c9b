/*
 * Loads Gson adapter settings from gson.properties, found through Kson's class loader, and sets
 * IObjectValue and its subtypes to use BosObjectTypeAdapterExt; JSONExt.initGson registers
 * adapters from the result.
 */
package com.dornemex.mbos.json;

import com.dornemex.bos.json.Kson;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class AdapterProperty {

    private static final Logger logger = Logger.getLogger(AdapterProperty.class);

    public static Properties getAdapterProperty() {

        InputStream in = null;
        Properties properties = new Properties();
        try {
            in = Kson.class.getClassLoader().getResourceAsStream("com/dornemex/bos/json/gson.properties");
            // A missing resource yields properties holding only the override, which runs after
            // load and so replaces any same key from the file.
            if (in != null) {
                properties.load(in);
            }

            // 使用mbos自定义的json转换实现类
            properties.put("hierarchyAdapter.com.dornemex.bos.dao.IObjectValue",
                    "com.dornemex.mbos.json.adapter.BosObjectTypeAdapterExt");
        } catch (IOException e) {
            // When load throws, the override is skipped and whatever was read is still returned.
            logger.error("load gson config error.", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.error("close gson config file error.", e);
                }
            }
        }

        return properties;
    }
}
