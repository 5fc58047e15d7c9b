-- The program's own MySQL/MariaDB tables (databases "default", "webstat" and "easdb" of
-- eashome/server/properties all point at this one database). Load with:
--   mysql -u mbos -pmbos mbos < src/main/resources/mbos-schema.sql
CREATE TABLE IF NOT EXISTS t_company (feid VARCHAR(64), fname VARCHAR(255), fphonenumber VARCHAR(64), furl VARCHAR(512), flastdate DATETIME);
CREATE TABLE IF NOT EXISTS t_ac_urlmap (eid VARCHAR(64), systemtype VARCHAR(32), proxyeid VARCHAR(64), easurl VARCHAR(512));
CREATE TABLE IF NOT EXISTS eid_signature_info (feid VARCHAR(64), fsignature VARCHAR(1024), ftime DATETIME);
CREATE TABLE IF NOT EXISTS t_license_update_info (eid VARCHAR(64), updater VARCHAR(64), updatetime DATETIME, isuploadimg VARCHAR(8), imgid VARCHAR(64), reason VARCHAR(1024));
CREATE TABLE IF NOT EXISTS t_license (eid VARCHAR(64), serviceid VARCHAR(64), count INT, startdate DATETIME, enddate DATETIME);
CREATE TABLE IF NOT EXISTS t_license_service_user (feid VARCHAR(64), fuid VARCHAR(128), ftime DATETIME, fservice VARCHAR(64), ftype INT);
CREATE TABLE IF NOT EXISTS t_ent_tryout (eid VARCHAR(64), auditId VARCHAR(64));
CREATE TABLE IF NOT EXISTS t_ent_resource (id INT AUTO_INCREMENT PRIMARY KEY, eid VARCHAR(64), fileName VARCHAR(255), postfix VARCHAR(32));
CREATE TABLE IF NOT EXISTS t_error_record (eid VARCHAR(64), openId VARCHAR(128), errorCode VARCHAR(64), time DATETIME, path VARCHAR(512), appName VARCHAR(255), apppath VARCHAR(512));
CREATE TABLE IF NOT EXISTS t_error_record_week (eid VARCHAR(64), openId VARCHAR(128), errorCode VARCHAR(64), time DATETIME, path VARCHAR(512), appName VARCHAR(255), apppath VARCHAR(512), stack TEXT);
CREATE TABLE IF NOT EXISTS t_eid_cdn (id INT AUTO_INCREMENT PRIMARY KEY, eid VARCHAR(64), jquery VARCHAR(512), bootstrap VARCHAR(512), angular VARCHAR(512));
CREATE TABLE IF NOT EXISTS t_cloud_cdn_store (id INT AUTO_INCREMENT PRIMARY KEY, jquery VARCHAR(512), bootstrap VARCHAR(512), angular VARCHAR(512), status INT);
CREATE TABLE IF NOT EXISTS t_crm_module (name VARCHAR(255), phone VARCHAR(64), serviceid INT);
CREATE TABLE IF NOT EXISTS t_crm_audit (id VARCHAR(64) PRIMARY KEY, eid VARCHAR(64), phone VARCHAR(64), mail VARCHAR(255), companyname VARCHAR(255), ordertype VARCHAR(64), ordernumber VARCHAR(64), status VARCHAR(8));
CREATE TABLE IF NOT EXISTS t_crm_audit_module (auditid VARCHAR(64), name VARCHAR(255), count INT, days INT, startdate VARCHAR(32), enddate VARCHAR(32));
CREATE TABLE IF NOT EXISTS t_as_service (id INT AUTO_INCREMENT PRIMARY KEY, eid VARCHAR(64), name VARCHAR(255), bussinesspolicy INT DEFAULT 0, freecount INT DEFAULT 3);
CREATE TABLE IF NOT EXISTS t_as_app (id INT PRIMARY KEY, appnumber VARCHAR(128), appname VARCHAR(255), version VARCHAR(64), mainpage VARCHAR(512), createtime VARCHAR(32), icon VARCHAR(512), decription TEXT, installdirection TEXT, serviceid INT);
CREATE TABLE IF NOT EXISTS t_as_app_unaudit (id INT AUTO_INCREMENT PRIMARY KEY, appnumber VARCHAR(128), appname VARCHAR(255), version VARCHAR(64), mainpage VARCHAR(512), createtime VARCHAR(32), icon VARCHAR(512), decription TEXT, installdirection TEXT, serviceid INT, isAudited INT DEFAULT 0, UNIQUE KEY appnumber_UNIQUE (appnumber));
CREATE TABLE IF NOT EXISTS t_as_erpversion (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(64));
CREATE TABLE IF NOT EXISTS t_as_erpappmap (erpversionid INT, appid INT);
CREATE TABLE IF NOT EXISTS t_as_app_img (appId INT, resourceId INT);
CREATE TABLE IF NOT EXISTS t_as_app_attachment (appId INT, resourceId INT);
CREATE TABLE IF NOT EXISTS t_as_apptype (name VARCHAR(255), eid VARCHAR(64));
CREATE TABLE IF NOT EXISTS t_as_page (appid INT, path VARCHAR(512), name VARCHAR(255), serviceid INT);
CREATE TABLE IF NOT EXISTS t_mbos_shr_info (fpath VARCHAR(512), fname VARCHAR(255), fshr VARCHAR(64));
