-- Stand-in for the ERP host: seed rows. Sign in as demo / demo123.
INSERT INTO T_PM_USER (FID, FNUMBER, FNAME_L1, FNAME_L2, FNAME_L3, FPERSONID, FDEFORGUNITID, FPASSWORD, FISDELETE, FFORBIDDEN)
VALUES ('AAAAAAAAAAAAAAAAAADQARO33n8=', 'demo', 'Demo User', 'Demo User', 'Demo User', NULL, 'AAAAAAAAAAAAAAAAAACgAcznrtQ=', 'demo123', 0, 0);
-- languages the light-app pages offer
INSERT INTO t_language (code, value) VALUES ('zh_CN', '简体中文');
INSERT INTO t_language (code, value) VALUES ('en_US', 'English');
INSERT INTO t_language (code, value) VALUES ('zh_TW', '繁體中文');
