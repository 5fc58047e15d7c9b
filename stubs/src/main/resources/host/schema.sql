-- Stand-in for the ERP host: the host database tables the program reads and writes.
CREATE TABLE T_PM_USER (
  FID VARCHAR(44) NOT NULL PRIMARY KEY,
  FNUMBER NVARCHAR(80) NOT NULL,
  FNAME_L1 NVARCHAR(80),
  FNAME_L2 NVARCHAR(80),
  FNAME_L3 NVARCHAR(80),
  FPERSONID VARCHAR(44),
  FDEFORGUNITID VARCHAR(44),
  FPASSWORD NVARCHAR(80),
  FISDELETE INT DEFAULT 0 NOT NULL,
  FFORBIDDEN INT DEFAULT 0 NOT NULL
);
CREATE TABLE T_BD_PERSON (
  FID VARCHAR(44) NOT NULL PRIMARY KEY,
  FNUMBER NVARCHAR(80),
  FNAME_L2 NVARCHAR(80),
  FCELL NVARCHAR(80),
  FEMAIL NVARCHAR(80)
);
-- open ids of the sign-in services mapped to host users
CREATE TABLE T_PM_EASXTUSERMAP (
  FID VARCHAR(44) NOT NULL PRIMARY KEY,
  FPERSONID VARCHAR(44),
  FUSERID VARCHAR(44),
  FXTID VARCHAR(44),
  FPERSONNAME NVARCHAR(80),
  FUSERNUMBER NVARCHAR(80),
  FUSERNAME NVARCHAR(80)
);
CREATE TABLE T_PM_EASWXUSERMAP (
  FID VARCHAR(44) NOT NULL PRIMARY KEY,
  FPERSONID VARCHAR(44),
  FUSERID VARCHAR(44),
  FXTID VARCHAR(44),
  FCORPUSERID VARCHAR(44),
  FPERSONNAME NVARCHAR(80),
  FUSERNUMBER NVARCHAR(80),
  FUSERNAME NVARCHAR(80)
);
-- content store of the light-app pages and files (cms.db.EASCMStorageUtil)
CREATE TABLE t_file (
  feid VARCHAR(44),
  ffullname NVARCHAR(255),
  fpath NVARCHAR(255),
  fname NVARCHAR(255),
  fcaption NVARCHAR(255),
  fmime VARCHAR(44),
  fstoretype VARCHAR(44),
  fstorepath NVARCHAR(500),
  fstoreabspath NVARCHAR(500),
  furl NVARCHAR(500),
  fcreatetime TIMESTAMP,
  flastupdatetime TIMESTAMP,
  fcreateuser NVARCHAR(80),
  flastupdateuser NVARCHAR(80),
  fcreateclouduser NVARCHAR(80)
);
CREATE TABLE t_package (
  feid VARCHAR(44),
  ffullname NVARCHAR(255),
  fpath NVARCHAR(255),
  fname NVARCHAR(255),
  fcaption NVARCHAR(255),
  fmime VARCHAR(44),
  flevel INT,
  fcreatetime TIMESTAMP,
  flastupdatetime TIMESTAMP,
  fcreateuser NVARCHAR(80),
  flastupdateuser NVARCHAR(80),
  fcreateclouduser NVARCHAR(80),
  ficonurl NVARCHAR(500),
  fdecription NVARCHAR(500)
);
CREATE TABLE t_language (
  code VARCHAR(20) NOT NULL PRIMARY KEY,
  value NVARCHAR(80)
);
CREATE TABLE t_mbos_modify_info (
  feid VARCHAR(44),
  fuid NVARCHAR(80),
  ftime TIMESTAMP,
  fservice VARCHAR(44),
  fip VARCHAR(80),
  fpath NVARCHAR(255),
  fname NVARCHAR(255),
  fcaption NVARCHAR(255),
  fmime VARCHAR(44),
  optype VARCHAR(4)
);
CREATE TABLE t_app_permission (
  fnumber NVARCHAR(80),
  feid VARCHAR(44),
  fname NVARCHAR(255),
  fcaption NVARCHAR(255),
  fpath NVARCHAR(255),
  fcreatetime TIMESTAMP
);
