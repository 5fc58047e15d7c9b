-- Stand-in for the ERP host: seed rows. Sign in as demo / demo123.
INSERT INTO T_PM_USER (FID, FNUMBER, FNAME_L1, FNAME_L2, FNAME_L3, FPERSONID, FDEFORGUNITID, FPASSWORD, FISDELETE, FFORBIDDEN)
VALUES ('AAAAAAAAAAAAAAAAAADQARO33n8=', 'demo', 'Demo User', 'Demo User', 'Demo User', NULL, 'AAAAAAAAAAAAAAAAAACgAcznrtQ=', 'demo123', 0, 0);
-- metadata of the host entities user (T_PM_USER, its person by FPERSONID) and person (T_BD_PERSON)
INSERT INTO T_MD_ENTITY (FBOSTYPE, FFULLNAME, FVALUECLASS, FFACTORY, FTABLE) VALUES
('13B7DE7F', 'com.dornemex.eas.base.permission.User', NULL, NULL, 'T_PM_USER'),
('80A3B1C2', 'com.dornemex.eas.basedata.person.Person', NULL, NULL, 'T_BD_PERSON');
INSERT INTO T_MD_PROPERTY (FBOSTYPE, FSEQ, FNAME, FDATATYPE, FREFTYPE, FCOLUMN, FSUPPLIER) VALUES
('13B7DE7F', 1, 'id', 'BOSUUID', NULL, 'FID', NULL),
('13B7DE7F', 2, 'number', 'STRING', NULL, 'FNUMBER', NULL),
('13B7DE7F', 3, 'name', 'STRING', NULL, 'FNAME_L2', NULL),
('13B7DE7F', 4, 'person', NULL, NULL, 'FPERSONID', '80A3B1C2'),
('80A3B1C2', 1, 'id', 'BOSUUID', NULL, 'FID', NULL),
('80A3B1C2', 2, 'number', 'STRING', NULL, 'FNUMBER', NULL),
('80A3B1C2', 3, 'name', 'STRING', NULL, 'FNAME_L2', NULL),
('80A3B1C2', 4, 'cell', 'STRING', NULL, 'FCELL', NULL);
-- languages the light-app pages offer
INSERT INTO t_language (code, value) VALUES ('zh_CN', '简体中文');
INSERT INTO t_language (code, value) VALUES ('en_US', 'English');
INSERT INTO t_language (code, value) VALUES ('zh_TW', '繁體中文');
-- a second user with a person (number E002, mobile 13800000002) for the sign-ins that bind by number or phone
INSERT INTO T_BD_PERSON (FID, FNUMBER, FNAME_L2, FCELL) VALUES ('AAAAAAAAAAAAAAAAAADQAUI3Kn8=', 'E002', 'Li Si', '13800000002');
INSERT INTO T_PM_USER (FID, FNUMBER, FNAME_L1, FNAME_L2, FNAME_L3, FPERSONID, FDEFORGUNITID, FPASSWORD, FISDELETE, FFORBIDDEN)
VALUES ('AAAAAAAAAAAAAAAAAADQARO44n8=', 'lisi', 'Li Si', 'Li Si', 'Li Si', 'AAAAAAAAAAAAAAAAAADQAUI3Kn8=', NULL, 'lisi123', 0, 0);
INSERT INTO T_XT_PARAMCONFIG (FDC, FTEAMEID) VALUES ('mbosdemo', '100001');
