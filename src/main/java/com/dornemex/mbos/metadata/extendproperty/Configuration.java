package com.dornemex.mbos.metadata.extendproperty;

import com.dornemex.util.ConfigurationItem;
import com.dornemex.util.XMLConfiguration;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.List;

/**
 * <p>
 * 配置信息的访问类。配置的内容以XML文档来存放，可以从服务器根目录下的文件或者URL加载，
 * 并以单件的方式提供对配置项的读取、修改和保存。
 */

public class Configuration
{
	/**
	 * 系统的根目录 system root directory
	 */
	public static final String SERVER_ROOT_PROP = "bos.root";

	/**
	 * 系统初始化配置文件
	 */
	public static final String DEFAULT_SERVER_CONFIG = "bosconfig.xml";

	/**
	 * 实际的配配置信息
	 */
	private XMLConfiguration xmlConfig;

	/**
	 * 配置信息文件
	 */
	private File file;

	/**
	 * 配置信息文件的URL
	 */
	private URL url;

	/**
	 * 自己实体
	 */
	private static volatile Configuration myself;

	/**
	 * 返回服务器根目录
	 * 
	 * @return -文件实例
	 */
	public static File getServerRoot()
	{
		// bos.root wins. Without it, the JVM working directory is the server root, so relative
		// config paths depend on where the process was started.
		String root = System.getProperty(SERVER_ROOT_PROP);
		if (root == null)
			root = System.getProperty("user.dir");
		return new File(root);
	}

	/**
	 * 获取指定目录下的文件对象
	 * 
	 * @param fileName
	 *            -文件名称
	 * @return 文件对象
	 */
	public static File getFile(String fileName)
	{
		// Lets callers always write '/' separators. Where the platform separator differs,
		// "conf/bosconfig.xml" becomes "conf\bosconfig.xml".
		if (File.separatorChar != '/')
			fileName = fileName.replace('/', File.separatorChar);

		File file = new File(fileName);
		// Absolute paths are used as given. Anything else resolves under getServerRoot().
		if (file.isAbsolute())
			return file;

		return new File(getServerRoot(), fileName);
	}

	/**
	 * 构造方法
	 * 
	 * @param fileName
	 *            -配置文件
	 */
	private Configuration(String fileName)
	{
		/* 包装后得到服务器跟目录下的文件对象 */
		file = getFile(fileName);
	}

	/**
	 * 构造方法
	 * 
	 * @param url
	 *            -配置文件的URL
	 */
	private Configuration(URL url)
	{
		this.url = url;
	}

	/**
	 * 返回本类的实例。
	 * 
	 * @return 类实例
	 * @exception RuntimeException
	 *                -初始化过程异常
	 */
	public static Configuration getInstance() throws RuntimeException
	{
		return getInstance(DEFAULT_SERVER_CONFIG);
	}

	/**
	 * 返回类的单件实例。
	 * 
	 * @param fileName
	 *            -配置文件路径
	 * @return 类的实例
	 * @exception RuntimeException
	 *                -获得过程异常
	 */
	public static Configuration getInstance(String fileName)
			throws RuntimeException
	{
		// Only the first successful call creates the instance. Later calls return it and ignore
		// fileName, even if it names a different file. getInstance(URL) shares the same single
		// instance.
		if (myself == null)
		{
			synchronized (Configuration.class)
			{
				if (myself == null)
				{
					// The instance is published only after load() succeeds. A failed load throws
					// and leaves myself null, so the next call tries again.
					Configuration config = new Configuration(fileName);

					/* 加载 */
					config.load();

					/* 本类的单件实例 */
					myself = config;
				}
			}
		}
		return myself;
	}

	/**
	 * 返回类的单件实例。
	 * 
	 * @param url
	 *            -配置文件的URL
	 * @return 类的实例
	 * @exception RuntimeException
	 *                -获得过程异常
	 */
	public static Configuration getInstance(URL url) throws RuntimeException
	{
		// Shares the singleton with getInstance(String). If a file-based instance already exists,
		// url is ignored.
		if (myself == null)
		{
			synchronized (Configuration.class)
			{
				if (myself == null)
				{
					Configuration config = new Configuration(url);

					/* 加载 */
					config.load();

					/* 本类的单件实例 */
					myself = config;
				}
			}
		}
		return myself;
	}

	// 对配置项进行操作

	/**
	 * 将一个配置项增加到配置集合中。
	 * 
	 * @param item
	 *            -需要加入的配置项
	 */
	public void addConfigItem(ConfigurationItem item)
	{
		xmlConfig.addConfigItem(item);
	}

	/**
	 * 返回配置集合中的指定名称的配置项，该方法不支持层次结构的配置项。
	 * 
	 * @param name
	 *            -配置项的名称
	 * @return 存在返回该配置项;否则返回null
	 */
	public ConfigurationItem getConfigItem(String name)
	{
		return xmlConfig.getConfigItem(name);
	}

	/**
	 * 返回配置集合中的指定名称的配置项集合。
	 * 
	 * @param name
	 *            -名称
	 * @return 存在返回符合该名称的配置项;否则返回null
	 */
	public List getConfigItemList(String name)
	{
		return xmlConfig.getConfigItemList(name);
	}

	/**
	 * 返回配置集合中的指定路径的配置项，该方法支持层次结构的配置项。
	 * 
	 * @param path
	 *            -配置项的路径
	 * @return 存在返回该配置项;否则返回null
	 */
	public ConfigurationItem getConfigItemByPath(String path)
	{
		return xmlConfig.getConfigItemByPath(path);
	}

	/**
	 * 返回配置集合中的指定路径的配置项集合，该方法支持层次结构的配置项。
	 * 
	 * @param path
	 *            -配置项的路径
	 * @return 存在返回该配置项;否则返回null
	 */
	public List getConfigItemListByPath(String path)
	{
		return xmlConfig.getConfigItemListByPath(path);
	}

	/**
	 * 移除指定名称的配置项
	 * 
	 * @param name
	 *            -配置项的名称
	 */
	public void removeConfigItem(String name)
	{
		xmlConfig.removeConfigItem(name);
	}

	/**
	 * 移除所有的配置信息
	 */
	public void removeAll()
	{
		xmlConfig.removeAll();
	}

	/**
	 * 将配置项的内容保存到文件中。
	 * 
	 * @exception RuntimeException
	 *                -存储过程异常
	 */
	public void store() throws RuntimeException
	{
		xmlConfig.store();
	}

	/**
	 * 加载
	 * 
	 * @exception RuntimeException
	 *                -加载过程异常
	 */
	private void load() throws RuntimeException
	{
		// Only the URL constructor leaves file null, so this fires when that URL was null.
		if (file == null && url == null)
		{
			throw new RuntimeException("config file not exists.");
		}
		else
		{
			// A file takes precedence over the URL. A missing file is an error, not a fallback to
			// the URL.
			if (file != null)
			{
				if (file.exists())
				{
					/* 生成XML的实现 */
					xmlConfig = XMLConfiguration.getInstance(file);
				}
				else
				{
					throw new RuntimeException("config file "
							+ file.getAbsolutePath() + " not exists.");
				}
			}
			else
			{
				if (url != null)
				{
					/* 生成XML的实现 */
					xmlConfig = XMLConfiguration.getInstance(url);
				}
				else
				{
					throw new RuntimeException("config file not exists.");
				}
			}
		}
	}

	/**
	 * 输出
	 * 
	 * @param ps
	 *            -输出流 提供基本格式的内容
	 */
	public void dump(PrintStream ps)
	{
		xmlConfig.dump(ps);
	}

}
