/*
 * Maps UI names to handler class names, read once from mbosPageconfig.xml under the EAS_HOME
 * server properties folder. getInstance lazily builds the single instance, whose constructor loads
 * each uihandleritem under the root's uihandler element into pageConfig. getUIHandler then returns
 * the configured handler or the caller's default, such as DEFAULT_BIZ_EDIT_HANDLER. Changes to the
 * file after the first load are not seen.
 */
package com.dornemex.mbos.biz.config;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class PageConfigLoader {
	private Logger logger = Logger.getLogger(PageConfigLoader.class);
	public static String DEFAULT_BIZ_EDIT_HANDLER = "com.dornemex.mbos.biz.handler.DefaultEditBizHandler";
	public static String DEFAULT_BIZ_LIST_HANDLER = "com.dornemex.mbos.biz.handler.DefaultListBizHandler";
	private static PageConfigLoader instance;
	private Map<String,String> pageConfig = new HashMap<String,String>();

	
	private PageConfigLoader()
    {
      init();
    }

	/**
	 * Synchronized so that concurrent first callers build and load the configuration only once.
	 */
	public static synchronized PageConfigLoader getInstance()
    {
      if (instance == null) {
        instance = new PageConfigLoader();
      }
      return instance;
    }
	
	private void init() {
		// If EAS_HOME is unset the path begins with "null", the open fails and is logged, and the
		// map stays empty, so every lookup returns its default.
		String configPath = System.getProperty("EAS_HOME") + "/server/properties/mbosPageconfig.xml";
		InputStream fileIn = null;
		try {
			fileIn = new FileInputStream(configPath);
			SAXBuilder builder = new SAXBuilder();  
			builder.setIgnoringElementContentWhitespace(false);  
			// 不解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(fileIn);
			Element root = doc.getRootElement();
			Element cacheEl = root.getChild("uihandler");
			List uihandlers = cacheEl.getChildren("uihandleritem");
			
			for(int i=0;i<uihandlers.size();i++){
				Element handler = (Element)uihandlers.get(i);
				// A repeated uiname keeps the handler of its last item.
				pageConfig.put(handler.getAttributeValue("uiname"), handler.getAttributeValue("handler"));
			}
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(),e);
		} catch (JDOMException e) {
			logger.error(e.getMessage(),e);
		} catch (IOException e) {
			logger.error(e.getMessage(),e);
		}finally {
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	public String getUIHandler(String uiname,String defaultHandler) {
		if(pageConfig.containsKey(uiname)){
			return pageConfig.get(uiname).toString();
		}else{
			return defaultHandler;
		}
	}

}
