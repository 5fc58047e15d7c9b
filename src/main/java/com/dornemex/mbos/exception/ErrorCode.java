/*
 * Defines a closed set of error codes as static ErrorCode constants, each holding a code string
 * and a map from locale key to message text. Each constant is built by createErrorCode, which
 * pairs locale keys with messages, wraps them in a new instance and registers it in a shared
 * static map under its code string. lookupErrorCode turns a code string back into a constant, and
 * getMessage reads the text for a locale, using "zh_cn" when none is given. equals and hashCode
 * compare only the code string, so constants registered under one code count as the same.
 */
package com.dornemex.mbos.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * A fixed set of error codes, each holding messages keyed by locale, plus a registry that maps a
 * code string back to its constant.
 */
public class ErrorCode {
	/**
	 * Must stay above every constant. Static initializers run in source order, and each
	 * createErrorCode call below writes into this map. Declared any later, it would still be null
	 * and class loading would fail with a NullPointerException.
	 */
	private static HashMap<String,ErrorCode> errorCodeMap = new  HashMap<String,ErrorCode> (); 
	/**
	 * Constants are created and registered one by one in source order while the class loads.
	 * Admin_Check passes a single locale, so its map holds only the "zh_cn" entry and
	 * getMessage("en") returns null for it.
	 */
	public static ErrorCode Admin_Check = createErrorCode("Admin_Check",new String[]{"zh_cn"},new String[]{"非管理员用户不允许执行本操作!"});
	public static ErrorCode APIVersion = createErrorCode("APIVersion",new String[]{"zh_cn"},new String[]{"API版本异常"});
	public static ErrorCode ActionMethodNotFound = createErrorCode("ActionMethodNotFound",new String[]{"zh_cn"},new String[]{"Action方法不存在"});
	public static ErrorCode BOS_Exception = createErrorCode("BOS_Exception",new String[]{"zh_cn"},new String[]{"发生EAS系统异常"});
	public static ErrorCode ChartDataException = createErrorCode("ChartDataException",new String[]{"zh_cn"},new String[]{"构造图表数据异常"});
	public static ErrorCode ChartRenderException = createErrorCode("ChartRenderException",new String[]{"zh_cn"},new String[]{"渲染图表异常"});
	public static ErrorCode Combo_CompressException = createErrorCode("Combo_CompressException",new String[]{"zh_cn"},new String[]{"Combo合并失败"});
	public static ErrorCode Config_CacheConfig = createErrorCode("Config_CacheConfig",new String[]{"zh_cn"},new String[]{"Cache配置错误"});
	public static ErrorCode Config_DBConfig = createErrorCode("Config_DBConfig",new String[]{"zh_cn"},new String[]{"数据库配置错误"});
	public static ErrorCode Config_FTPConfig = createErrorCode("Config_FTPConfig",new String[]{"zh_cn"},new String[]{"FTP配置错误"});
	public static ErrorCode Patch_Exception = createErrorCode("Patch_Exception",new String[]{"zh_cn"},new String[]{"补丁失败"});
	public static ErrorCode Config_EASNotConfigured = createErrorCode("Config_EASNotConfigured",new String[]{"zh_cn"},new String[]{"云端没有配置EAS服务器,无法连接到EAS服务器"});
	public static ErrorCode Config_MongodbConfig = createErrorCode("Config_MongodbConfig",new String[]{"zh_cn"},new String[]{"Mongodb配置错误"});
	public static ErrorCode Config_RedisConfig = createErrorCode("Config_RedisConfig",new String[]{"zh_cn"},new String[]{"Redis配置错误"});
	public static ErrorCode EAS_Exception = createErrorCode("EAS_Exception",new String[]{"zh_cn"},new String[]{"发生EAS业务异常"});
	public static ErrorCode Ent_Has_Register = createErrorCode("Ent_Has_Register",new String[]{"zh_cn"},new String[]{"企业已注册，请直接登录。"});
	public static ErrorCode Invalid_Eid = createErrorCode("Invalid_Eid",new String[]{"zh_cn"},new String[]{"无效eid，eid非空且不能包含空格和字符。"});
	public static ErrorCode ImgGroup_MustInput = createErrorCode("ImgGroup_MustInput",new String[]{"zh_cn"},new String[]{"轮播控件的图片组必须输入。"});
	public static ErrorCode InvalidEasVersion = createErrorCode("InvalidEasVersion",new String[]{"zh_cn"},new String[]{"当前版本不支持此功能,请联系管理员升级。"});
	public static ErrorCode InvokeTimeout = createErrorCode("InvokeTimeout",new String[]{"zh_cn"},new String[]{"调用超时"});	
	/**
	 * License_Exception_lczs and License_Exception carry the same message text but different code
	 * strings. equals therefore treats them as distinct, and each has its own registry entry. A
	 * caller that sees only the message cannot tell which of the two was raised; getCode tells
	 * them apart.
	 */
	public static ErrorCode License_Exception_lczs = createErrorCode("License_Exception_lczs",new String[]{"zh_cn"},new String[]{"没有许可"});
	public static ErrorCode License_Exception = createErrorCode("License_Exception",new String[]{"zh_cn"},new String[]{"没有许可"});
	public static ErrorCode License_otherapp_auth_timeout = createErrorCode("License_otherapp_auth_timeout",new String[]{"zh_cn"},new String[]{"该企业第三方app专项服务已过期，请联系管理员处理！"});	
	public static ErrorCode License_otherapp_auth_noRegister = createErrorCode("License_otherapp_auth_noRegister",new String[]{"zh_cn"},new String[]{"该企业第三方app专项服务未注册，请联系管理员处理！"});	
	public static ErrorCode Check_Exception = createErrorCode("Check_Exception",new String[]{"zh_cn"},new String[]{"校验失败，请检查eid和手机号是否匹配、验证码是否正确。"});
	public static ErrorCode notViewJDY = createErrorCode("notViewJDY",new String[]{"zh_cn"},new String[]{"京东云(legacy-host.example)已停止使用，请把轻应用地址域名改为华为云（current-host.example）！"});	
	public static ErrorCode SourceNotFound_Exception = createErrorCode("SourceNotFound_Exception",new String[]{"zh_cn"},new String[]{"找不到资源！"});	
	public static ErrorCode LicenseFileInvalid_Exception = createErrorCode("LicenseFileInvalid_Exception",new String[]{"zh_cn"},new String[]{"License许可文件不合法"});	
	/**
	 * The four license-expiry constants from here down register their code with an added
	 * "_Exception" suffix. For example, lookupErrorCode("LicenseFileExpire3") returns null, while
	 * lookupErrorCode("LicenseFileExpire3_Exception") returns LicenseFileExpire3.
	 */
	public static ErrorCode LicenseFileExpire30 = createErrorCode("LicenseFileExpire30_Exception",new String[]{"zh_cn"},new String[]{"服务许可将在30天后到期！"});	
	public static ErrorCode LicenseFileExpire15 = createErrorCode("LicenseFileExpire15_Exception",new String[]{"zh_cn"},new String[]{"服务许可将在15天后到期！"});	
	public static ErrorCode LicenseFileExpire3 = createErrorCode("LicenseFileExpire3_Exception",new String[]{"zh_cn"},new String[]{"服务许可将在3天后到期！"});		
	public static ErrorCode LicenseFileExpire = createErrorCode("LicenseFileExpire_Exception",new String[]{"zh_cn"},new String[]{"服务许可到期,请联系管理员！"});
	public static ErrorCode LicenseUserCount_Exception = createErrorCode("LicenseUserCount_Exception",new String[]{"zh_cn"},new String[]{"用户数超过最大限制"});	
	public static ErrorCode License_EIDNotFound = createErrorCode("License_EIDNotFound",new String[]{"zh_cn"},new String[]{"请在信息中带入企业eid"});
	public static ErrorCode License_SHRNoAllow = createErrorCode("License_SHRNoAllow",new String[]{"zh_cn"},new String[]{"你没有相关权限查看"});
	public static ErrorCode Attach_NoAllow = createErrorCode("Attach_NoAllow",new String[]{"zh_cn"},new String[]{"你没有查看当前附件的权限"});
	/**
	 * Keys and messages pair by index, so "zh_cn" gets the first message and "en" the second.
	 * getMessage("en") therefore returns "appid is empty" for this constant, unlike the
	 * single-locale constants, where it returns null.
	 */
	public static ErrorCode Login_AppidIsNull = createErrorCode("Login_AppidIsNull",new String[]{"zh_cn","en"},new String[]{"appid为空","appid is empty"});
	public static ErrorCode Login_EASNotAvailable = createErrorCode("Login_EASNotAvailable",new String[]{"zh_cn"},new String[]{"无法连接EAS服务器"});
	public static ErrorCode Login_ReadTimeOut = createErrorCode("Login_ReadTimeOut",new String[]{"zh_cn"},new String[]{"读写超时"});
	public static ErrorCode Login_ConnectionRefused = createErrorCode("Login_ConnectionRefused",new String[]{"zh_cn"},new String[]{"连接超时"});
	public static ErrorCode Login_EIDNotFound = createErrorCode("Login_EIDNotFound",new String[]{"zh_cn"},new String[]{"请先在移动BOS开通企业号"});
	public static ErrorCode Login_LoginEASContextFailed = createErrorCode("Login_LoginEASContextFailed",new String[]{"zh_cn"},new String[]{"登录EAS上下文失败"});	
	/**
	 * Registered under "Login_Wrong", not under its field name. Login_PasswordWrongMax later takes
	 * over that registry entry, so once loading ends this constant can be reached only through the
	 * field, never through lookupErrorCode.
	 */
	public static ErrorCode Login_PasswordWrong = createErrorCode("Login_Wrong",new String[]{"zh_cn","en"},new String[]{"用户名或密码错误","Wrong Login"});
	/**
	 * Shares the code "Login_Wrong" with Login_PasswordWrong. Because this one is registered
	 * later, lookupErrorCode("Login_Wrong") returns this constant, and equals treats the two as
	 * the same code.
	 */
	public static ErrorCode Login_PasswordWrongMax = createErrorCode("Login_Wrong",new String[]{"zh_cn","en"},new String[]{"用户名或密码错误输入超过4次，请5分钟后重试","Wrong password Max"});
	/**
	 * Login_Unlogined, declared just below, replaces this constant's registry entry.
	 * lookupErrorCode("Login_Unknown") therefore returns Login_Unlogined, and code that needs this
	 * exact instance and its message must use the field.
	 */
	public static ErrorCode Login_Unknown = createErrorCode("Login_Unknown",new String[]{"zh_cn"},new String[]{"登录失败"});
	/**
	 * Shares the code "Login_Unknown" with Login_Unknown. This later registration replaces it in
	 * the lookup map, so lookupErrorCode("Login_Unknown") returns this constant, and equals treats
	 * the two as equal.
	 */
	public static ErrorCode Login_Unlogined = createErrorCode("Login_Unknown",new String[]{"zh_cn"},new String[]{"未登录"});
	public static ErrorCode Language_Change = createErrorCode("Language_Change",new String[]{"zh_cn"},new String[]{"多语言切换"});
	/**
	 * "en" comes first here. Only the two arrays have to line up with each other, because the
	 * pairs go into a map keyed by locale. getMessage() still finds the "zh_cn" text even though
	 * it sits at index 1.
	 */
	public static ErrorCode Login_UserIsNull = createErrorCode("Login_UserIsNull",new String[]{"en","zh_cn"},new String[]{"User is empty","用户名为空"});
	public static ErrorCode Login_UserNameHasRegister = createErrorCode("Login_UserNameHasRegister",new String[]{"en","zh_cn"},new String[]{"Username has been found","用户名已被注册"});
	public static ErrorCode Login_UserNotAllowed = createErrorCode("Login_UserNotAllowed",new String[]{"en","zh_cn"},new String[]{"User not allowed","用户未授权,不允许登录"});
	public static ErrorCode Login_UserNotFound = createErrorCode("Login_UserNotFound",new String[]{"en","zh_cn"},new String[]{"User not found","用户名不存在"});
	public static ErrorCode Login_ImageError = createErrorCode("Login_ImageError",new String[]{"en","zh_cn"},new String[]{"image code error","验证码错误"});
	public static ErrorCode Login_XTGetAccessTokenError = createErrorCode("Login_XTGetAccessTokenError",new String[]{"zh_cn"},new String[]{"讯通获取AccessToken出错"});
	public static ErrorCode Login_XTGetOpenIdError = createErrorCode("Login_XTGetOpenIdError",new String[]{"zh_cn"},new String[]{"讯通获取OpenId出错"});
	public static ErrorCode Login_UserMapTableNotFound = createErrorCode("Login_UserMapTableNotFound",new String[]{"zh_cn"},new String[]{"请创建用户关系表：t_pm_easxtusermap"});
	public static ErrorCode Login_DbInfoNotConfig = createErrorCode("Login_DbInfoNotConifg",new String[]{"zh_cn"},new String[]{"请检查是否在eas/server/properties/XTServiceConfig.xml的dbinfo下正常配置了当前企业号"});
	public static ErrorCode Login_bindError = createErrorCode("Login_bindError",new String[]{"zh_cn"},new String[]{"绑定失败"});
	public static ErrorCode Other_Unknow = createErrorCode("Other_Unknow",new String[]{"zh_cn"},new String[]{"未知异常"});
	public static ErrorCode Parse_Exception = createErrorCode("Parse_Exception",new String[]{"zh_cn"},new String[]{"页面解析异常"});
	public static ErrorCode Password_Null = createErrorCode("Password_Null",new String[]{"zh_cn"},new String[]{"密码不允许为空"});
	public static ErrorCode RedisConnectionException = createErrorCode("RedisConnectionException",new String[]{"zh_cn"},new String[]{"无法连接Redis服务"});	
	public static ErrorCode RedisReadException = createErrorCode("RedisReadException",new String[]{"zh_cn"},new String[]{"无法读取Redis数据"});
	public static ErrorCode Register_PasswordNotSame = createErrorCode("Register_PasswordNotSame",new String[]{"zh_cn","en"},new String[]{"两次密码不一致","Not the same password"});	
	public static ErrorCode Render_Exception = createErrorCode("Render_Exception",new String[]{"zh_cn"},new String[]{"页面渲染异常"});
	public static ErrorCode SQL_DeployLAppException = createErrorCode("SQL_DeployLAppException",new String[]{"zh_cn"},new String[]{"轻应用发布失败"});
	public static ErrorCode SQL_Exception = createErrorCode("SQL_Exception",new String[]{"zh_cn"},new String[]{"SQL执行出错"});
	public static ErrorCode SQL_NOTVALIDBEGINWITHSELECT = createErrorCode("SQL_NOTVALIDBEGINWITHSELECT",new String[]{"zh_cn"},new String[]{"仅支持查询"});
	public static ErrorCode Scheme_InvalidException = createErrorCode("Scheme_InvalidException",new String[]{"zh_cn"},new String[]{"不是合法的方案包文件"});
	public static ErrorCode Scheme_ReadException = createErrorCode("Scheme_ReadException",new String[]{"zh_cn"},new String[]{"方案包读取失败"});
	public static ErrorCode Scheme_SaveException = createErrorCode("Scheme_SaveException",new String[]{"zh_cn"},new String[]{"方案包保存失败"});
	public static ErrorCode Scheme_InvalidMappingEidException = createErrorCode("Scheme_InvalidMappingEidException",new String[]{"zh_cn"},new String[]{"未配置该关联企业号"});
	public static ErrorCode Script_ExecuteException = createErrorCode("Script_ExecuteException",new String[]{"zh_cn"},new String[]{"脚本执行异常"});
	public static ErrorCode Script_NotFound = createErrorCode("Script_NotFound",new String[]{"zh_cn"},new String[]{"脚本找不到"});	
	public static ErrorCode Script_ParseException = createErrorCode("Script_ParseException",new String[]{"zh_cn"},new String[]{"脚本解析异常"});
	public static ErrorCode Session_Timeout = createErrorCode("Session_Timeout",new String[]{"zh_cn"},new String[]{"会话不存在或超时"});
	/**
	 * Each Storage_ constant has its own code string. Each therefore gets a separate registry
	 * entry, and no two of them are equal under equals, even where their messages describe related
	 * failures.
	 */
	public static ErrorCode Storage_CantCreateRootDir = createErrorCode("Storage_CantCreateRootDir",new String[]{"zh_cn"},new String[]{"无法创建存储根目录"});
	public static ErrorCode Storage_DBNotConnect = createErrorCode("Storage_DBNotConnect",new String[]{"zh_cn"},new String[]{"无法连接数据库"});
	public static ErrorCode Storage_DBSQLException = createErrorCode("Storage_DBSQLException",new String[]{"zh_cn"},new String[]{"SQL异常"});	
	public static ErrorCode Storage_FileDeleteFailed = createErrorCode("Storage_FileDeleteFailed",new String[]{"zh_cn"},new String[]{"文件删除失败"});
	public static ErrorCode Storage_FileDeleted = createErrorCode("Storage_FileDeleted",new String[]{"zh_cn"},new String[]{"文件已被删除"});
	public static ErrorCode Storage_FileExist = createErrorCode("Storage_FileExist",new String[]{"zh_cn"},new String[]{"文件已经存在"});
	public static ErrorCode Storage_FileNotExist = createErrorCode("Storage_FileNotExist",new String[]{"zh_cn"},new String[]{"文件不存在"});	
	public static ErrorCode Storage_FileRenameFailed = createErrorCode("Storage_FileRenameFailed",new String[]{"zh_cn"},new String[]{"文件重命名失败"});
	public static ErrorCode Storage_FileSaveFailed = createErrorCode("Storage_FileSaveFailed",new String[]{"zh_cn"},new String[]{"文件保存失败"});	
	public static ErrorCode Storage_IOException = createErrorCode("Storage_IOException",new String[]{"zh_cn"},new String[]{"服务器端无法读取或写入文件，发生IO异常"});
	public static ErrorCode Storage_PackageCantCreateDir = createErrorCode("Storage_PackageCantCreateDir",new String[]{"zh_cn"},new String[]{"无法创建目录"});
	public static ErrorCode Storage_PackageExist = createErrorCode("Storage_PackageExist",new String[]{"zh_cn"},new String[]{"目录已经存在"});
	public static ErrorCode Storage_PackageNotExist = createErrorCode("Storage_PackageNotExist",new String[]{"zh_cn"},new String[]{"目录不存在"});
	public static ErrorCode Storage_PackageRenameFailed = createErrorCode("Storage_PackageRenameFailed",new String[]{"zh_cn"},new String[]{"目录重命名失败"});
	public static ErrorCode Username_Null = createErrorCode("Username_Null",new String[]{"zh_cn"},new String[]{"用户名不允许为空"});
	public static ErrorCode Variable_NameNotFound = createErrorCode("Variable_NameNotFound",new String[]{"zh_cn"},new String[]{"变量名称不存在"});
	public static ErrorCode Variable_NotFound = createErrorCode("Variable_NotFound",new String[]{"zh_cn"},new String[]{"变量找不到"});	
	/**
	 * These fields are public and not final. Assigning one from outside changes what that field
	 * holds but not the registry entry, which keeps the instance created here, so lookupErrorCode
	 * and the field could then disagree.
	 */
	public static ErrorCode Store_App_NotFound = createErrorCode("Store_App_NotFound",new String[]{"zh_cn"},new String[]{"商店应用找不到"});

	public static ErrorCode QRURL_Invalid = createErrorCode("QRURL_Invalid",new String[]{"zh_cn"},new String[]{"二维码已失效,超过有效期限30天"});
	public static ErrorCode Login_NotFoundDBConfigInXML = createErrorCode("Login_NotFoundDBConfigInXML",new String[]{"zh_cn"},new String[]{"XTServiceConfig.xml中找不到eid对应数据库的配置"});
	public static ErrorCode SQL_Unique_Duplicate = createErrorCode("SQL_Unique_Duplicate",new String[]{"zh_cn"},new String[]{"SQL唯一性异常"});
	public static ErrorCode Transaction_Exception = createErrorCode("Transaction_Exception",new String[]{"zh_cn"},new String[]{"事务异常"});
	public static ErrorCode INVALID_INPUT = createErrorCode("INVALID_INPUT",new String[]{"zh_cn"},new String[]{"非法输入"});	
	public static ErrorCode INVALID_PARA = createErrorCode("INVALID_PARA",new String[]{"zh_cn"},new String[]{"非法参数"});
	public static ErrorCode CANNOT_MAKE_DIR = createErrorCode("CANNOT_MAKE_DIR",new String[]{"zh_cn"},new String[]{"无法创建文件目录"});	
	public static ErrorCode APP_Service_NotFound = createErrorCode("APP_Service_NotFound",new String[]{"zh_cn"},new String[]{"无法找到对应的应用服务"});
	public static ErrorCode Try_Apply_Num_Exception = createErrorCode("Try_Apply_Num_Exception",new String[]{"zh_cn"},new String[]{"试用申请次数超过两次"});
	public static ErrorCode Login_KickOut = createErrorCode("Login_KickOut",new String[]{"zh_cn"},new String[]{"您的账号已在其他设备上登录,请确认是否本人操作"});
	public static ErrorCode Config_AppSecret = createErrorCode("Config_AppSecret",new String[]{"zh_cn"},new String[]{"XTServiceConfig.xml未配置AppSecret"});
	public static ErrorCode Config_NoAppkey = createErrorCode("Config_NoAppkey",new String[]{"zh_cn"},new String[]{"未获取到钉钉应用APPKEY"});	
	public static ErrorCode Connet_accessToken_Exception = createErrorCode("Connet_accessToken_Exception",new String[]{"zh_cn"},new String[]{"获取accesstoken失败"});
	public static ErrorCode Connet_DtUseridInfo_Exception = createErrorCode("Connet_DtUseridInfo_Exception",new String[]{"zh_cn"},new String[]{"获取钉钉用户ID失败"});
	public static ErrorCode Connet_DtUserDetailInfo_Exception = createErrorCode("Connet_DtUserDetailInfo_Exception",new String[]{"zh_cn"},new String[]{"获取钉钉用户详情失败"});
	public static ErrorCode Config_NoWeLinkClientId = createErrorCode("Config_NoWeLinkClientId",new String[]{"zh_cn"},new String[]{"未获取到welink轻应用ClientId"});
	public static ErrorCode Config_ClientSecret = createErrorCode("Config_ClientSecret",new String[]{"zh_cn"},new String[]{"XTServiceConfig.xml未配置ClientSecret"});
	public static ErrorCode Connet_WLUseridInfo_Exception = createErrorCode("Connet_WLUseridInfo_Exception",new String[]{"zh_cn"},new String[]{"获取welink用户ID失败"});
	public static ErrorCode Connet_WLUserDetailInfo_Exception = createErrorCode("Connet_WLUserDetailInfo_Exception",new String[]{"zh_cn"},new String[]{"获取welink用户详情失败"});	
	public static ErrorCode Connet_WXUseridInfo_Exception = createErrorCode("Connet_WXUseridInfo_Exception",new String[]{"zh_cn"},new String[]{"获取企业微信用户ID失败"});
	public static ErrorCode ConfigFile_Exception = createErrorCode("ConfigFile_Exception",new String[]{"zh_cn"},new String[]{"配置文件异常"});
	/**
	 * ConfigFile_Bind_Exception and ConfigFile_Login_Exception reuse ConfigFile_Exception's
	 * message. Only getCode or equals can tell the three apart.
	 */
	public static ErrorCode ConfigFile_Bind_Exception = createErrorCode("ConfigFile_Bind_Exception",new String[]{"zh_cn"},new String[]{"配置文件异常"});
	public static ErrorCode ConfigFile_Login_Exception = createErrorCode("ConfigFile_Login_Exception",new String[]{"zh_cn"},new String[]{"配置文件异常"});
	public static ErrorCode ConfigFile_EidDeploy_Exception = createErrorCode("ConfigFile_EidDeploy_Exception",new String[]{"zh_cn"},new String[]{"EID异常"});	
	public static ErrorCode NO_REFERER = createErrorCode("NO_REFERER",new String[]{"zh_cn"},new String[]{"没有referer"});	
	/**
	 * INVALID_PARA_XSS has its own code, distinct from INVALID_PARA. A handler that matches
	 * INVALID_PARA through equals does not catch this one.
	 */
	public static ErrorCode INVALID_PARA_XSS = createErrorCode("INVALID_PARA_XSS",new String[]{"zh_cn"},new String[]{"很抱歉，您访问的URL有可能对服务造成安全威胁，您的访问被阻断"});
	public static ErrorCode EAS_DATACNTER_Exception = createErrorCode("EAS_DATACNTER_Exception",new String[]{"zh_cn"},new String[]{"获取数据中心失败"});
	public static ErrorCode REPLAY_REQ_Exception = createErrorCode("REPLAY_REQ_Exception",new String[]{"zh_cn"},new String[]{"很抱歉，检测到这是是重放的请求，您的访问被阻断"});
	public static ErrorCode Connet_KccUseridInfo_Exception = createErrorCode("Connet_KccUseridInfo_Exception",new String[]{"zh_cn"},new String[]{"获取用户ID失败"});
	public static ErrorCode Connet_TokenUrl_Timout = createErrorCode("Connet_TokenUrl_Timout",new String[]{"zh_cn"},new String[]{"请求tokenurl超时"});
	public static ErrorCode Connet_TokenUrl_NotAvailable = createErrorCode("Connet_TokenUrl_NotAvailable",new String[]{"zh_cn"},new String[]{"tokenurl无法访问"});
	public static ErrorCode Connet_TokenUrl_ResponseError = createErrorCode("Connet_TokenUrl_ResponseError",new String[]{"zh_cn"},new String[]{"tokenurl响应有误"});
	/**
	 * This is the last constant created. Once it runs, the registry holds one entry for each
	 * distinct code string above. The shared "Login_Wrong" and "Login_Unknown" codes each count
	 * once and point at their later constant.
	 */
	public static ErrorCode Connet_JsapiTicket_Exception = createErrorCode("Connet_JsapiTicket_Exception",new String[]{"zh_cn"},new String[]{"获取jsapi_ticket失败"});
	
	/**
	 * This is the registry key and the only input to equals and hashCode. Each constant here gets
	 * a non-null string literal, so those methods never meet a null code from these constants.
	 */
	private String code;
	
	/**
	 * Maps a locale key to its message. It is the map createErrorCode builds for this instance,
	 * and no method in this class changes it after construction, so a constant's messages stay as
	 * created.
	 */
	private Map<String,String> messageMap;
	
	// touches each listed constant once after all of them are created
	static {
		// toString is not overridden in this class, so each call is Object.toString and reads no
		// message. A call would fail only if the constant were null.
		APIVersion.toString();
		ActionMethodNotFound.toString();
		BOS_Exception.toString();
		ChartDataException.toString();
		ChartRenderException.toString();
		Combo_CompressException.toString();
		Config_CacheConfig.toString();
		Config_DBConfig.toString();
		Config_EASNotConfigured.toString();
		Config_MongodbConfig.toString();
		Config_RedisConfig.toString();
		EAS_Exception.toString();
		Ent_Has_Register.toString();
		ImgGroup_MustInput.toString();
		InvalidEasVersion.toString();
		InvokeTimeout.toString();
		License_Exception.toString();
		Login_AppidIsNull.toString();
		Login_EASNotAvailable.toString();
		Login_EIDNotFound.toString();
		Login_LoginEASContextFailed.toString();
		Login_PasswordWrong.toString();
		Login_Unknown.toString();
		Login_UserIsNull.toString();
		Login_UserNameHasRegister.toString();
		Login_UserNotAllowed.toString();
		Login_UserNotFound.toString();
		Login_XTGetAccessTokenError.toString();
		Login_XTGetOpenIdError.toString();
		Other_Unknow.toString();
		Parse_Exception.toString();
		Password_Null.toString();
		RedisConnectionException.toString();
		RedisReadException.toString();
		Register_PasswordNotSame.toString();
		Render_Exception.toString();
		SQL_DeployLAppException.toString();
		SQL_Exception.toString();
		SQL_NOTVALIDBEGINWITHSELECT.toString();
		Scheme_InvalidException.toString();
		Scheme_ReadException.toString();
		Scheme_SaveException.toString();
		Script_ExecuteException.toString();
		Script_NotFound.toString();
		Script_ParseException.toString();
		Session_Timeout.toString();
		Storage_CantCreateRootDir.toString();
		Storage_DBNotConnect.toString();
		Storage_DBSQLException.toString();
		Storage_FileDeleteFailed.toString();
		Storage_FileDeleted.toString();
		Storage_FileExist.toString();
		Storage_FileNotExist.toString();
		Storage_FileRenameFailed.toString();
		Storage_FileSaveFailed.toString();
		Storage_IOException.toString();
		Storage_PackageCantCreateDir.toString();
		Storage_PackageExist.toString();
		Storage_PackageNotExist.toString();
		Storage_PackageRenameFailed.toString();
		Username_Null.toString();
		Variable_NameNotFound.toString();
		Variable_NotFound.toString();
		// Login_KickOut is declared among the later constants, yet it is already assigned here.
		// Static fields and this block initialize in source order, and the block comes after every
		// field declaration.
		Login_KickOut.toString();
	}
	
	/**
	 * Private, so createErrorCode is the only way to make an instance, and every instance ends up
	 * in the registry.
	 */
	private ErrorCode(String code, Map<String,String> messageMap){
		this.code = code;
		// Keeps the given map instead of copying it. createErrorCode builds this map for this one
		// instance and keeps no other reference once it returns, so nothing else shares it.
		this.messageMap = messageMap;
	}
	/**
	 * Returns the registered code string, which is what lookupErrorCode accepts. For
	 * Login_PasswordWrong this is "Login_Wrong", so passing getCode() back to lookupErrorCode
	 * returns Login_PasswordWrongMax, a different constant.
	 */
	public String getCode() {
		return code;
	}
	/**
	 * The locale must match a key exactly, such as "zh_cn" or "en"; any other value returns null.
	 * Most constants carry only a "zh_cn" entry, so getMessage("en") is null for them.
	 */
	public String getMessage(String locale) {
		// HashMap.get is case-sensitive and returns null for an absent key. An unknown or
		// differently cased locale such as "zh_CN" therefore yields null rather than an exception,
		// and callers that display the result must handle null.
		String message = messageMap.get(locale);
		return message;
	}
	/**
	 * Every constant in this class has a "zh_cn" entry, so this returns a message for all of them.
	 */
	public String getMessage() {
		// Falls back to the "zh_cn" key. For Login_UserIsNull, whose arrays list "en" first, this
		// still returns the Chinese text, because the lookup goes by key, not by position.
		return getMessage("zh_cn");
	}
	
	@Override
	public boolean equals(Object other) {
		// Equality depends on the code string alone, so two constants that share a code compare
		// equal. Null or any other type compares unequal.
		if (!(other instanceof ErrorCode)) {
			return false;
		}
		return this.code.equals(((ErrorCode)other).code);
	}
	
	@Override
	public int hashCode() {
		// Uses the same field as equals, so equal constants always hash alike. Used as keys in a
		// HashMap or HashSet, Login_PasswordWrong and Login_PasswordWrongMax collapse into one
		// entry.
		return code.hashCode();
	}
	
	/**
	 * keys and messages are paired by index, so keys[i] gets messages[i]. messages must be at
	 * least as long as keys, or the loop throws ArrayIndexOutOfBoundsException. Extra messages are
	 * ignored, and a repeated key keeps its last message. The new instance is registered under
	 * code and replaces any earlier instance with the same code.
	 */
	private static ErrorCode createErrorCode(String code, String[] keys, String[] messages){
		// Each call gets a new map, so constants never share message storage.
		HashMap<String,String> map = new HashMap<String,String>();
		// The loop is bounded by keys.length, so an empty keys array would give a constant with no
		// messages, and every getMessage call on it would return null. No constant here passes an
		// empty array.
		for(int i=0;i<keys.length;i++){
			map.put(keys[i], messages[i]);
		}
		ErrorCode errorCode = new ErrorCode(code,map);
		// Registration happens before the return, so the constant is already in the registry when
		// its field is assigned. HashMap.put overwrites an existing entry, which is why the later
		// constant wins for a duplicated code such as "Login_Wrong".
		errorCodeMap.put(code, errorCode);
		return errorCode;
	}
	/**
	 * The lookup key is the code string, not the field name, and the two differ for some
	 * constants. For example, LicenseFileExpire30 is registered as "LicenseFileExpire30_Exception"
	 * and Login_DbInfoNotConfig as "Login_DbInfoNotConifg". Returns null for a code that was never
	 * registered. The map is written only while the class initializes, so lookups made afterwards
	 * see every constant.
	 */
	public static ErrorCode lookupErrorCode(String code){
		// The lookup goes by exact, case-sensitive code string. HashMap.get also accepts a null
		// argument, which returns null because no constant is registered under a null code.
		return errorCodeMap.get(code);
	}
}
