/*
 * Defines one shared catalogue of Redis key descriptors that the rest of the program reads by
 * field instead of writing key names inline. Each entry is a static Key built from four parts: a
 * name string, a Chinese description, a structure tag (set, map, string or list), and for some
 * entries a fourth number. Where a description states a lifetime, that number agrees with it read
 * as seconds. For example, licenseRemind passes 30 * 60 = 1800 and is described as lasting half an
 * hour. The class has no methods; its fields are static and not final, so every user shares the
 * same objects and any code could reassign them.
 */
package com.dornemex.mbos.redis;

/**
 * Holds only field initialisers, which run once when the class is first loaded, before any field
 * is read. Callers use fields such as RedisKeys.phoneCode directly, without creating an instance.
 * Keeping each name string unique matters: two fields with the same name would point readers at
 * the same Redis entry. Every name here begins with "$" except loginErrorPasswordCount.
 */
public class RedisKeys {
	
	/** 开发者企业列表 */
	public static Key developerEids  = new Key("$developer-eids", "开发者企业号集合", "set");
	
	/** 存wiki的名称编码映射 */
	public static Key wikiData  = new Key("$wiki-data", "存WIKI文档的名称编码映射", "map");
	
	/** 管理员重置密码时使用的验证码 */
	public static Key adminGetBackVerifyCode = new Key("$admin-getback-verifycode", "管理员密码重置时缓存的验证码", "string", 60);
	
	/** 缓存二维码所需url的hash */
	public static Key qrUrlMD5 = new Key("$qr-url", "二维码的url缓存", "string", 3600);
	
	/**保存微信ticket*/
	public static Key wxTicket = new Key("$key-wxTicket-eid", "微信ticket ","string", 7200);
	
	/**展现在门户的应用列表*/
	public static Key portalAppList = new Key("$applist-portal", "展现在门户的应用列表", "string", 60 * 120);
		
	/** 记录应用映射的服务 */
	public static Key appServiceIdMap = new Key("$app-serviceIdMap", "记录应用映射的服务；安装时写入，卸载时删除；判断license使用", "string");

 /*******************登录加密码使用的key START*******************/
	/** 登录加密码使用 */
	public static Key loginCode = new Key("$login-code", "登录加密码", "string", 3600000);
	/*******************登录加密码使用的key END*******************/
	/** 配置过自定义cdn的企业eid */
	public static Key cdnEids = new Key("$eid-has-config-cdn", "配置过自定义cdn的企业eid", "set");
	/** 任务锁*/
	public static Key JobStatus = new Key("$job_status", "任务锁", "string", 600);

	/** 企业使用的CDN*/
	public static Key EID_CDN_Map = new Key("$eid-cdn-Map", "eid的cdn配置映射", "map");
	/**
	 * Uses the same three-argument form as EID_CDN_Map, so no lifetime number is given. Its
	 * description names the cloud CDN currently in use, held as a map. This is separate from the
	 * per-enterprise CDN mapping declared just above.
	 */
	public static Key Cloud_CDN_Map = new Key("$cloud-cdn-Map", "当前使用的云端cdn", "map");

	/** 页面版本 sessionId版本*/
	public static Key sessionIdVersion = new Key("$session-id-code", "页面版本sessionId版本", "string");
	
	/**应用商店里的应用类别*/
	public static Key appStoreType = new Key("$app-store-type", "应用商店里的应用类别" ,"string");
	
	/**服务ID-企业ID对应的可用license数*/
	public static Key serviceEntLicenseCount = new Key("$entLicense", "服务ID-企业ID对应的可用license数", "string", 86400);
	
	/**被绑定的测试eid的redis的key*/
	public static Key testLicenseRedisKey = new Key("$entTestLicense", "被绑定的测试eid的redis的key", "list", 86400);
	
	/**被绑定的测试eid的占用许可*/
	public static Key testLicenseOccupy = new Key("$entTestOccupy", "被绑定的测试eid的占用许可", "list");
	
	/**是否使用测试许可*/
	public static Key useTestLicense = new Key("$entUseTestLicense", "是否使用测试许可", "string");
	
	/**是否使用测试许可*/
	public static Key useTestLicensekey = new Key("$useTestLicensekey-eid", "是否使用测试许可", "list");
	
	/**被绑定的测试eid被加上3个许可的应用*/
	public static Key addTestEntService = new Key("$addTestEntService", "被绑定的测试eid被加上3个许可的应用", "list", 86400); 
	
	/** 记录普通企业每天搜索的次数，最多10次 */
	public static Key searchCRM10perDay = new Key("$eid-search-count", "记录普通企业每天搜索的次数，最多10次", "string", 24 * 60 * 60);
	
	/**记录管理控制台登录错误的次数，4次登录输错密码要等5分钟*/
	public static Key loginErrorPasswordCount = new Key("user-loginError-count", "记录管理控制台登录错误的次数，4次登录输错密码要等5分钟", "string", 300);
	
	/** 记录企业管理员因超出许可每五分钟只能发一次 */
	public static Key sendMsg1perFiveMin = new Key("$eid-msg-count", "记录企业管理员因超出许可每五分钟只能发一次", "string", 7 * 24 * 60 * 60);
	
	/**记录已经授权的第三方app登录信息，用作拦截*/
	public static Key otherAppAuth = new Key("$otherapp_auth"	, "记录已经授权的第三方app登录信息，用作拦截", "map");
	
	/**记录保存eid下的授权许可详情*/
	public static Key authLicenseByEid = new Key("$key-license-auth-eid", "记录保存eid下的授权许可详情", "set");
	
	/** 记录云之家登录的eid*/
	public static Key yzjLoginEids  = new Key("$key-yzj-login-eid", "记录云之家登录的eid", "set");
	/** 记录企业微信登录的eid*/
	public static Key wxLoginEids  = new Key("$key-wx-login-eid", "记录企业微信登录的eid", "set");
	/** 记录第三方app登录的eid*/
	public static Key otherAppLoginEids  = new Key("$key-other-login-eid", "记录第三方app登录的eid", "set");
	/** 记录welink登录的eid*/
	public static Key welinkLoginEids  = new Key("$key-welink-login-eid", "记录welink登录的eid", "set");
	/** 记录dingding登录的eid*/
	public static Key dingLoginEids  = new Key("$key-ding-login-eid", "记录dingding登录的eid", "set");
	
	/** 记录可以访问后台的ip*/
	public static Key accessAdminIP  = new Key("$key-access-admin-ip", "可以访问后台的ip", "set");
	
	/** 记录eid下不同服务的授权类型*/
	public static Key serverAuthByEid = new Key("$key-server-auth-eid", "记录eid下不同服务的授权类型"	, "map");
	/** 记录mbos安装包的版本*/
	public static Key mbosEASVersionByEid = new Key("$eas-version-eid", "记录mbos安装包的版本"	, "map");
	/** 记录不在专项服务内的第三方app的eid*/
	public static Key disabledOtherAppEid  = new Key("$disabled-otherApp-eid", "记录不在专项服务内的第三方app的eid", "set");
	/** 记录eid对应的app*/
	public static Key mbosAppTypeByEid = new Key("$apptype-eid"	, "记录eid对应的app", "map");
	/** 记录当天自动清理无效用户的eid，1天有效 */
	public static Key clearUserEid = new Key("$clearuser-eid", "记录当天自动清理无效用户的eid，作用于无需重复清理,1天有效", "set", 24 * 60 * 60);

	/** 服务统计分析分布式锁，1小时有效 */
	public static Key serviceStatistics = new Key("$serviceStatistics", "服务统计分析分布式锁，1小时有效", "string", 60 * 60);
	
	/** license到期提醒发送邮件短信分布式锁，半小时有效 */
	public static Key licenseRemind = new Key("$licenseRemind", "license到期提醒发送邮件短信分布式锁，半小时有效", "string", 30 * 60);
	
	/** license到期提醒扫描插入数据库分布式锁，半小时有效 */
	public static Key licenseEarly = new Key("$licenseEarly", "license到期提醒扫描插入数据库分布式锁，半小时有效", "string", 30 * 60);
	
	/** 快速审批登录上下文,30分钟有效 */
	public static Key batchDealCtx = new Key("$batchdeal-openid", "快速审批登录上下文,30分钟有效", "map", 30 * 60);
	/** 管理控制台的sql自助，运行被删除的表的名单 */
	public static Key sqlAllowDeleteTeble = new Key("$sqlAllowDeleteTeble", "管理控制台的sql自助，运行被删除的表的名单", "list");
	/**记录保存短信验证码*/
	public static Key phoneCode = new Key("$phone-code"	, "短信验证码", "string", 2 * 60);
	/**记录保存私有化license下载时登录成功的eid*/
	public static Key licenseDownPrivatization = new Key("$license-download-eid"	, "私有化license下载时登录成功的eid", "string", 30 * 60);
	/** 许可迁移对应关系 */
	public static Key changeEidMap = new Key("$change-eid-map", "许可迁移对应关系", "map");

	/**
	 * A map whose description pairs kbc licence serial numbers with enterprise numbers. It sits
	 * beside changeEidMap, which records licence migration pairs. It uses the three-argument form,
	 * so no lifetime number is attached.
	 */
	public static Key kbcEidMap = new Key("$kbc-eid-map", "kbc许可序列号和企业号对应关系", "map");
	
	/** 企业信息 */
	public static Key entInfoMap  = new Key("$entInfo-Map","企业信息","map");
	/** 单个企业信息 */
	public static Key entInfoByEidString  = new Key("$entInfo-eids","单个企业信息","string");
	
	/** kbc密钥和productId对应关系 */
	public static Key kbcMap = new Key("$kbc-map", "kbc密钥和productId对应关系","map");

	/**
	 * A set of IP addresses that its description marks as not allowed access. It is the
	 * counterpart of accessAdminIP, which is a set of addresses allowed into the back office. No
	 * lifetime number is given.
	 */
	public static Key notAccessIP = new Key("$not-access-ip", "不允许访问的IP", "set");
	
	/**
	 * A set without a lifetime number whose description names JDY as a cloud that may not be
	 * viewed. It follows the same deny-list shape as notAccessIP above.
	 */
	public static Key notViewJDY = new Key("$not-view-jdy", "不允许访问的京东云", "set");

	/**
	 * 服务包最新补丁号
	 */
	public static Key patch82 = new Key("$patch82", "eas82的最新补丁号", "string");
	
	/**
	 * Follows the same pattern as patch82, covering eas85: a string holding that version's latest
	 * patch number, with no lifetime argument.
	 */
	public static Key patch85 = new Key("$patch85", "eas85的最新补丁号", "string");
	
	/**
	 * Follows the patch82 pattern for eas861: the latest patch number stored as a string, with no
	 * lifetime argument.
	 */
	public static Key patch861 = new Key("$patch861", "eas861的最新补丁号", "string");
	
	/**
	 * Follows the patch82 pattern for eas88: the latest patch number stored as a string, with no
	 * lifetime argument.
	 */
	public static Key patch88 = new Key("$patch88", "eas88的最新补丁号", "string");
	
	/**防止请求重放nonce缓存，1分钟内有效*/
	public static Key sessionNonce = new Key("$key-session-nonce", "防止请求重放nonce缓存，1分钟内有效", "set", 1*60);
	/**app应用对应secret*/
	public static Key appSecretMap = new Key("$app-secret-map", "app应用对应secret", "map");
	
	/**轻应用管理平台共有解密私钥*/
	public static Key secretKeyMap = new Key("$secret-key-map", "轻应用管理平台共有解密私钥", "map");
	
	/** 存储企业是否用新版门户 */
	public static Key isfirstLoginMap = new Key("$isfirst-login-map", "存储企业是否用新版门户", "map");
	
	/**
	 * A map of error-log session records. Its lifetime is 3 * 60 = 180, which matches the three
	 * minutes its description gives. Like batchDealCtx, it pairs a map type with a lifetime
	 * number.
	 */
	public static Key session4log = new Key("$key-session-log", "报错日志实例日志会话记录，3分钟内有效", "map", 3*60);
}
