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
-- sample metadata: base data Material, bill PurchaseBill with its entries, enum BillStatusEnum, a query,
-- brief views of entities, queries and enums
INSERT INTO T_MD_ENTITY (FBOSTYPE, FFULLNAME, FVALUECLASS, FFACTORY, FTABLE, FALIAS, FBASETYPE, FBIZUNITPK, FDESCRIPTION) VALUES
('D3000001', 'com.dornemex.eas.demo.Material', NULL, NULL, 'T_DEMO_MATERIAL', 'Material', NULL, NULL, 'Sample base data'),
('D3000002', 'com.dornemex.eas.demo.PurchaseBill', NULL, NULL, 'T_DEMO_PURBILL', 'Purchase bill', NULL, NULL, 'Sample bill'),
('D3000003', 'com.dornemex.eas.demo.PurchaseBillEntry', NULL, NULL, 'T_DEMO_PURBILLENTRY', 'Purchase bill entry', NULL, NULL, NULL);
INSERT INTO T_MD_PROPERTY (FBOSTYPE, FSEQ, FNAME, FDATATYPE, FREFTYPE, FCOLUMN, FSUPPLIER, FALIAS, FLENGTH, FPRECISION, FSCALE, FMULTILINGUAL, FNULLABLE) VALUES
('D3000001', 1, 'id', 'BOSUUID', NULL, 'FID', NULL, 'ID', 44, 0, 0, 0, 0),
('D3000001', 2, 'number', 'STRING', NULL, 'FNUMBER', NULL, 'Number', 80, 0, 0, 0, 0),
('D3000001', 3, 'name', 'STRING', NULL, 'FNAME_L2', NULL, 'Name', 255, 0, 0, 1, 1),
('D3000001', 4, 'model', 'STRING', NULL, 'FMODEL', NULL, 'Model', 80, 0, 0, 0, 1),
('D3000002', 1, 'id', 'BOSUUID', NULL, 'FID', NULL, 'ID', 44, 0, 0, 0, 0),
('D3000002', 2, 'number', 'STRING', NULL, 'FNUMBER', NULL, 'Number', 80, 0, 0, 0, 0),
('D3000002', 3, 'bizDate', 'DATE', NULL, 'FBIZDATE', NULL, 'Business date', 0, 0, 0, 0, 1),
('D3000002', 4, 'status', 'ENUM', 'com.dornemex.eas.demo.BillStatusEnum', 'FSTATUS', NULL, 'Status', 0, 0, 0, 0, 1),
('D3000002', 5, 'amount', 'BIGDECIMAL', NULL, 'FAMOUNT', NULL, 'Amount', 0, 28, 2, 0, 1),
('D3000002', 6, 'description', 'STRING', NULL, 'FDESCRIPTION', NULL, 'Description', 255, 0, 0, 0, 1),
('D3000002', 7, 'creator', NULL, NULL, 'FCREATORID', '13B7DE7F', 'Creator', 0, 0, 0, 0, 1),
('D3000002', 8, 'entries', NULL, NULL, NULL, 'D3000003', 'Entries', 0, 0, 0, 0, 1),
('D3000003', 1, 'id', 'BOSUUID', NULL, 'FID', NULL, 'ID', 44, 0, 0, 0, 0),
('D3000003', 2, 'parent', NULL, NULL, 'FPARENTID', 'D3000002', 'Bill', 0, 0, 0, 0, 0),
('D3000003', 3, 'seq', 'INTEGER', NULL, 'FSEQ', NULL, 'Line', 0, 0, 0, 0, 1),
('D3000003', 4, 'material', NULL, NULL, 'FMATERIALID', 'D3000001', 'Material', 0, 0, 0, 0, 1),
('D3000003', 5, 'qty', 'BIGDECIMAL', NULL, 'FQTY', NULL, 'Quantity', 0, 28, 4, 0, 1),
('D3000003', 6, 'price', 'BIGDECIMAL', NULL, 'FPRICE', NULL, 'Price', 0, 28, 4, 0, 1);
INSERT INTO T_MD_EXTPROP (FOWNER, FKEY, FVALUE) VALUES
('D3000001', 'defaultF7Query', 'com.dornemex.eas.demo.app.MaterialQuery'),
('D3000002', 'defaultF7Query', 'com.dornemex.eas.demo.app.PurchaseBillQuery'),
('com.dornemex.eas.demo.app.PurchaseBillQuery.number', 'isCommonQueryFilter', 'true');
INSERT INTO T_MD_QUERY (FFULLNAME, FALIAS, FMAINTYPE, FKEYFIELD) VALUES
('com.dornemex.eas.demo.app.PurchaseBillQuery', 'Purchase bills', 'D3000002', 'id'),
('com.dornemex.eas.demo.app.MaterialQuery', 'Materials', 'D3000001', 'id');
INSERT INTO T_MD_QUERYFIELD (FQUERY, FSEQ, FNAME, FALIAS) VALUES
('com.dornemex.eas.demo.app.PurchaseBillQuery', 1, 'id', 'ID'),
('com.dornemex.eas.demo.app.PurchaseBillQuery', 2, 'number', 'Number'),
('com.dornemex.eas.demo.app.PurchaseBillQuery', 3, 'bizDate', 'Business date'),
('com.dornemex.eas.demo.app.PurchaseBillQuery', 4, 'status', 'Status'),
('com.dornemex.eas.demo.app.PurchaseBillQuery', 5, 'amount', 'Amount'),
('com.dornemex.eas.demo.app.PurchaseBillQuery', 6, 'creator.name', 'Creator'),
('com.dornemex.eas.demo.app.MaterialQuery', 1, 'id', 'ID'),
('com.dornemex.eas.demo.app.MaterialQuery', 2, 'number', 'Number'),
('com.dornemex.eas.demo.app.MaterialQuery', 3, 'name', 'Name');
INSERT INTO T_MD_ENUM (FFULLNAME, FALIAS) VALUES ('com.dornemex.eas.demo.BillStatusEnum', 'Bill status');
INSERT INTO T_MD_BRIEFVIEW (FVIEW, FSEQ, FID, FPARENTID, FALIAS, FFULLNAME, FTYPE, FBOSTYPE) VALUES
('com_dornemex_eas_base_subsystemEntity', 1, 'demo', NULL, 'Demo', 'com.dornemex.eas.demo', '0000E007', NULL),
('com_dornemex_eas_base_subsystemEntity', 2, 'PurchaseBill', 'demo', 'Purchase bill', 'com.dornemex.eas.demo.PurchaseBill', '0000E001', 'D3000002'),
('com_dornemex_eas_base_subsystemEntity', 3, 'Material', 'demo', 'Material', 'com.dornemex.eas.demo.Material', '0000E001', 'D3000001'),
('com_dornemex_eas_base_query', 1, 'demo', NULL, 'Demo', 'com.dornemex.eas.demo.app', '0000E007', NULL),
('com_dornemex_eas_base_query', 2, 'PurchaseBillQuery', 'demo', 'Purchase bills', 'com.dornemex.eas.demo.app.PurchaseBillQuery', '0000E005', NULL),
('com_dornemex_eas_base_query', 3, 'MaterialQuery', 'demo', 'Materials', 'com.dornemex.eas.demo.app.MaterialQuery', '0000E005', NULL),
('com_dornemex_eas_base_enum', 1, 'demo', NULL, 'Demo', 'com.dornemex.eas.demo', '0000E007', NULL),
('com_dornemex_eas_base_enum', 2, 'BillStatusEnum', 'demo', 'Bill status', 'com.dornemex.eas.demo.BillStatusEnum', '0000E009', NULL);
-- sample data: three materials, three purchase bills (two with entries)
INSERT INTO T_DEMO_MATERIAL (FID, FNUMBER, FNAME_L2, FMODEL) VALUES
('AAAAAAAAAAAAAAAAAAAAAdMAAAE=', 'M001', 'Steel plate', 'SP-2'),
('AAAAAAAAAAAAAAAAAAAAAtMAAAE=', 'M002', 'Copper wire', 'CW-1'),
('AAAAAAAAAAAAAAAAAAAAA9MAAAE=', 'M003', 'Bolt', 'B-8');
INSERT INTO T_DEMO_PURBILL (FID, FNUMBER, FBIZDATE, FSTATUS, FAMOUNT, FDESCRIPTION, FCREATORID) VALUES
('AAAAAAAAAAAAAAAAAAAAAdMAAAI=', 'PO-001', '2026-01-05', 10, 1200.00, 'First order', 'AAAAAAAAAAAAAAAAAADQARO33n8='),
('AAAAAAAAAAAAAAAAAAAAAtMAAAI=', 'PO-002', '2026-01-06', 20, 350.50, 'Second order', 'AAAAAAAAAAAAAAAAAADQARO33n8='),
('AAAAAAAAAAAAAAAAAAAAA9MAAAI=', 'PO-003', '2026-01-07', 30, 80.00, 'Third order', 'AAAAAAAAAAAAAAAAAADQARO33n8=');
INSERT INTO T_DEMO_PURBILLENTRY (FID, FPARENTID, FSEQ, FMATERIALID, FQTY, FPRICE) VALUES
('AAAAAAAAAAAAAAAAAAAAAdMAAAM=', 'AAAAAAAAAAAAAAAAAAAAAdMAAAI=', 1, 'AAAAAAAAAAAAAAAAAAAAAdMAAAE=', 10, 100),
('AAAAAAAAAAAAAAAAAAAAAtMAAAM=', 'AAAAAAAAAAAAAAAAAAAAAdMAAAI=', 2, 'AAAAAAAAAAAAAAAAAAAAAtMAAAE=', 20, 10),
('AAAAAAAAAAAAAAAAAAAAA9MAAAM=', 'AAAAAAAAAAAAAAAAAAAAAtMAAAI=', 1, 'AAAAAAAAAAAAAAAAAAAAA9MAAAE=', 701, 0.5);
-- a sample office (DWP) form "Leave request": head and one entry, a form enum on its leave type
INSERT INTO T_BAS_FORMSUBSYSTEM (FSUBSYSID, FNAME_L2) VALUES ('SUB001', 'Office');
INSERT INTO T_BAS_FORM (FID, FNAME_L2, FSUBSYSID, FBOSTYPE, FISHIDE) VALUES ('FORM001', 'Leave request', 'SUB001', 'D3000010', 0);
INSERT INTO T_BAS_FORMENTITY (FID, FFORMID, FBOSTYPE, FKEY, FENTRYNAME, FTABLENAME) VALUES
('FE001', 'FORM001', 'D3000010', 'FBillHead', NULL, 'CT_WFB_LEAVE'),
('FE002', 'FORM001', 'D3000011', 'FEntry1', 'entrys', 'CT_WFB_LEAVEENTRY');
INSERT INTO T_BAS_FORMENUM (FID, FKEYNAME, FNAME_L2, FENUMCLASSNAME) VALUES
('101', 'leaveType', 'Leave type', NULL),
('102', 'billStatus', 'Leave bill status', 'com.dornemex.eas.demo.BillStatusEnum');
INSERT INTO T_BAS_FORMENUMITEM (FENUMID, FVALUE, FDISPLAY_L2) VALUES ('101', 1, 'Annual leave'), ('101', 2, 'Sick leave');
INSERT INTO T_BAS_FORMFIELD (FFORMID, FENTITYKEY, FPROPERTYNAME, FENUMTYPE, FBOSTYPE, FELEMENTTYPEID, FLOOKUPOBJECTID, FLINK) VALUES
('FORM001', 'FBillHead', 'leaveType', '101', 'D3000010', 29, NULL, NULL),
('FORM001', 'FEntry1', 'dayKind', '101', 'D3000010', 29, NULL, NULL),
('FORM001', 'FBillHead', 'reason', NULL, 'D3000010', 1, NULL, NULL);
INSERT INTO T_BAS_USERDEFINEDDATAENTRY (FID, FHEAD, FNUMBER, FDATAVALUE_L2) VALUES ('UD001', 'UDH001', 'C01', 'Beijing'), ('UD002', 'UDH001', 'C02', 'Shanghai');
-- value classes of the host's user and person entities
UPDATE T_MD_ENTITY SET FVALUECLASS = 'com.dornemex.eas.base.permission.UserInfo' WHERE FBOSTYPE = '13B7DE7F';
UPDATE T_MD_ENTITY SET FVALUECLASS = 'com.dornemex.eas.basedata.person.PersonInfo' WHERE FBOSTYPE = '80A3B1C2';
-- the organisation: a group (the fixed root id), two companies (control units), a department, a sealed-up
-- branch; demo works in the sales company (its default unit) as sales manager, lisi as buyer
INSERT INTO T_ORG_BASEUNIT (FID, FNUMBER, FNAME_L2, FLONGNUMBER, FLEVEL, FPARENTID, FISCU, FISCOMPANYORGUNIT, FISADMINORGUNIT, FISSALEORGUNIT, FISPURCHASEORGUNIT, FISSTORAGEORGUNIT, FISOUSEALUP) VALUES
('00000000-0000-0000-0000-000000000000CCE7AED4', 'DMX', 'Dornemex Group', 'DMX', 1, NULL, 1, 1, 1, 0, 0, 0, 0),
('AAAAAAAAAAAAAAAAAACgAcznrtQ=', 'DMX01', 'Dornemex Sales', 'DMX!DMX01', 2, '00000000-0000-0000-0000-000000000000CCE7AED4', 1, 1, 1, 1, 0, 1, 0),
('AAAAAAAAAAAAAAAAAACgAsznrtQ=', 'DMX02', 'Dornemex Trading', 'DMX!DMX02', 2, '00000000-0000-0000-0000-000000000000CCE7AED4', 1, 1, 1, 0, 1, 0, 0),
('AAAAAAAAAAAAAAAAAACgA8znrtQ=', 'DMX0101', 'Sales Department', 'DMX!DMX01!DMX0101', 3, 'AAAAAAAAAAAAAAAAAACgAcznrtQ=', 0, 0, 1, 0, 0, 0, 0),
('AAAAAAAAAAAAAAAAAACgBMznrtQ=', 'DMX03', 'Closed Branch', 'DMX!DMX03', 2, '00000000-0000-0000-0000-000000000000CCE7AED4', 1, 0, 1, 0, 0, 0, 1);
-- an administrative unit's control unit is the nearest control unit at or above it
INSERT INTO T_ORG_ADMIN (FID, FNUMBER, FNAME_L2, FDISPLAYNAME_L2, FLONGNUMBER, FLEVEL, FPARENTID, FCONTROLUNITID, FISLEAF)
SELECT u.FID, u.FNUMBER, u.FNAME_L2, REPLACE(u.FLONGNUMBER, '!', '_'), u.FLONGNUMBER, u.FLEVEL, u.FPARENTID,
(SELECT TOP 1 c.FID FROM T_ORG_BASEUNIT c WHERE c.FISCU = 1 AND (u.FLONGNUMBER = c.FLONGNUMBER OR u.FLONGNUMBER LIKE c.FLONGNUMBER || '!%') ORDER BY c.FLEVEL DESC),
CASE WHEN EXISTS (SELECT 1 FROM T_ORG_BASEUNIT s WHERE s.FPARENTID = u.FID) THEN 0 ELSE 1 END FROM T_ORG_BASEUNIT u;
INSERT INTO T_ORG_TREE (FID, FTYPE) VALUES ('TREE-CU', 10);
INSERT INTO T_ORG_STRUCTURE (FID, FTREEID, FUNITID, FPARENTID, FLONGNUMBER, FLEVEL, FISLEAF)
SELECT 'C-' || u.FNUMBER, 'TREE-CU', u.FID, u.FPARENTID, u.FLONGNUMBER, u.FLEVEL,
CASE WHEN u.FLEVEL = 1 THEN 0 ELSE 1 END FROM T_ORG_BASEUNIT u WHERE u.FISCU = 1;
INSERT INTO T_BD_PERSON (FID, FNUMBER, FNAME_L2, FCELL, FEMAIL) VALUES ('AAAAAAAAAAAAAAAAAACgCYCjscI=', 'E001', 'Demo User', '13800000001', 'demo@dornemex.example');
UPDATE T_PM_USER SET FPERSONID = 'AAAAAAAAAAAAAAAAAACgCYCjscI=' WHERE FNUMBER = 'demo';
INSERT INTO T_ORG_POSITION (FID, FNUMBER, FNAME_L2, FADMINORGUNITID) VALUES
('AAAAAAAAAAAAAAAAAACgBxorPE0=', 'P01', 'Sales Manager', 'AAAAAAAAAAAAAAAAAACgA8znrtQ='),
('AAAAAAAAAAAAAAAAAACgCBorPE0=', 'P02', 'Buyer', 'AAAAAAAAAAAAAAAAAACgAsznrtQ=');
INSERT INTO T_ORG_POSITIONMEMBER (FID, FPERSONID, FPOSITIONID, FISPRIMARY) VALUES
('PM-1', 'AAAAAAAAAAAAAAAAAACgCYCjscI=', 'AAAAAAAAAAAAAAAAAACgBxorPE0=', 1),
('PM-2', 'AAAAAAAAAAAAAAAAAADQAUI3Kn8=', 'AAAAAAAAAAAAAAAAAACgCBorPE0=', 1);
INSERT INTO T_PM_ORGRANGE (FID, FUSERID, FORGID, FTYPE) VALUES
('OR-1', 'AAAAAAAAAAAAAAAAAADQARO33n8=', 'AAAAAAAAAAAAAAAAAACgAcznrtQ=', 10),
('OR-2', 'AAAAAAAAAAAAAAAAAADQARO33n8=', 'AAAAAAAAAAAAAAAAAACgAsznrtQ=', 10),
('OR-3', 'AAAAAAAAAAAAAAAAAADQARO33n8=', 'AAAAAAAAAAAAAAAAAACgAcznrtQ=', 20),
('OR-4', 'AAAAAAAAAAAAAAAAAADQARO33n8=', 'AAAAAAAAAAAAAAAAAACgA8znrtQ=', 20),
('OR-5', 'AAAAAAAAAAAAAAAAAADQARO44n8=', 'AAAAAAAAAAAAAAAAAACgAsznrtQ=', 20);
-- function permissions; demo may add bills in the sales company
INSERT INTO T_PM_PERMITEM (FID, FNUMBER, FNAME_L2) VALUES ('PI-1', 'bill_addnew', 'Add a bill'), ('PI-2', 'bill_audit', 'Audit a bill');
INSERT INTO T_PM_USERORGPERM (FID, FOWNER, FORGID, FPERMITEMID) VALUES ('UP-1', 'AAAAAAAAAAAAAAAAAADQARO33n8=', 'AAAAAAAAAAAAAAAAAACgAcznrtQ=', 'PI-1');
-- the permission tree's folders of the items, and two more items
UPDATE T_PM_PERMITEM SET FGROUP = 'EAS系统.Demo.Bill';
INSERT INTO T_PM_PERMITEM (FID, FNUMBER, FNAME_L2, FGROUP) VALUES
('PI-3', 'demo_purbill_view', 'View purchase bills', 'EAS系统.Demo.Purchase'),
('PI-4', 'demo_material_view', 'View materials', 'EAS系统.Demo.Basedata');
-- value classes of the sample entities (the bill, its entries and the base data)
UPDATE T_MD_ENTITY SET FVALUECLASS = 'com.dornemex.eas.demo.MaterialInfo' WHERE FBOSTYPE = 'D3000001';
UPDATE T_MD_ENTITY SET FVALUECLASS = 'com.dornemex.eas.demo.PurchaseBillInfo' WHERE FBOSTYPE = 'D3000002';
UPDATE T_MD_ENTITY SET FVALUECLASS = 'com.dornemex.eas.demo.PurchaseBillEntryInfo' WHERE FBOSTYPE = 'D3000003';
UPDATE T_MD_PROPERTY SET FREFTYPE = 'com.dornemex.eas.demo.PurchaseBillEntryCollection' WHERE FBOSTYPE = 'D3000002' AND FNAME = 'entries';
-- the sample target bill of push-down (purchase receipt) and the mapping purchase bill -> receipt
INSERT INTO T_MD_ENTITY (FBOSTYPE, FFULLNAME, FVALUECLASS, FFACTORY, FTABLE, FALIAS) VALUES
('D3000004', 'com.dornemex.eas.demo.Receipt', 'com.dornemex.eas.demo.ReceiptInfo', NULL, 'T_DEMO_RECEIPT', 'Receipt'),
('D3000005', 'com.dornemex.eas.demo.ReceiptEntry', 'com.dornemex.eas.demo.ReceiptEntryInfo', NULL, 'T_DEMO_RECEIPTENTRY', 'Receipt entry');
INSERT INTO T_MD_PROPERTY (FBOSTYPE, FSEQ, FNAME, FDATATYPE, FREFTYPE, FCOLUMN, FSUPPLIER, FALIAS) VALUES
('D3000004', 1, 'id', 'BOSUUID', NULL, 'FID', NULL, 'ID'),
('D3000004', 2, 'number', 'STRING', NULL, 'FNUMBER', NULL, 'Number'),
('D3000004', 3, 'bizDate', 'DATE', NULL, 'FBIZDATE', NULL, 'Business date'),
('D3000004', 4, 'status', 'ENUM', 'com.dornemex.eas.demo.BillStatusEnum', 'FSTATUS', NULL, 'Status'),
('D3000004', 5, 'amount', 'BIGDECIMAL', NULL, 'FAMOUNT', NULL, 'Amount'),
('D3000004', 6, 'srcNumber', 'STRING', NULL, 'FSRCNUMBER', NULL, 'Source bill'),
('D3000004', 7, 'entries', NULL, 'com.dornemex.eas.demo.ReceiptEntryCollection', NULL, 'D3000005', 'Entries'),
('D3000005', 1, 'id', 'BOSUUID', NULL, 'FID', NULL, 'ID'),
('D3000005', 2, 'parent', NULL, NULL, 'FPARENTID', 'D3000004', 'Receipt'),
('D3000005', 3, 'seq', 'INTEGER', NULL, 'FSEQ', NULL, 'Line'),
('D3000005', 4, 'material', NULL, NULL, 'FMATERIALID', 'D3000001', 'Material'),
('D3000005', 5, 'qty', 'BIGDECIMAL', NULL, 'FQTY', NULL, 'Quantity');
INSERT INTO T_BOT_MAPPING (FID, FNAME, FALIAS, FSRCTYPE, FDESTTYPE, FISTEMPSAVE, FEXTCONFIG, FFILTER, FDATAFILTER, FRULES) VALUES
('AAAAAAAAAAAAAAAAAACwAUuMKhE=', 'PUR2REC', 'Purchase bill to receipt', 'D3000002', 'D3000004', 1, '<extConfig reBuildControl="0"/>', NULL, NULL, 'srcNumber=number'),
('AAAAAAAAAAAAAAAAAACwAkuMKhE=', 'PUR2REC-BIG', 'Large purchase bills to receipt', 'D3000002', 'D3000004', 0, NULL, 'amount >= 1000', NULL, 'srcNumber=number');
-- a bill text and a dispatched document
INSERT INTO T_BAS_BILLATTACHMENT (FID, FNAME, FEXTNAME, FSIZE, FBILLID) VALUES ('BA-1', 'Contract PO-001', 'pdf', '12KB', 'AAAAAAAAAAAAAAAAAAAAAdMAAAI=');
INSERT INTO T_CP_DOCDISPATCH (FID, FNAME) VALUES ('DD-1', 'Notice of price change');
-- a reference holds a value of the referred entity's value class
UPDATE T_MD_PROPERTY p SET FREFTYPE = (SELECT e.FVALUECLASS FROM T_MD_ENTITY e WHERE e.FBOSTYPE = p.FSUPPLIER)
WHERE p.FSUPPLIER IS NOT NULL AND p.FCOLUMN IS NOT NULL AND p.FREFTYPE IS NULL;
-- metadata of the organisation: units (with all roles), trees and the units' places in them (parent: the
-- parent unit), and the two queries of the organisation picker (over places in a tree, and over units)
INSERT INTO T_MD_ENTITY (FBOSTYPE, FFULLNAME, FVALUECLASS, FFACTORY, FTABLE, FALIAS) VALUES
('CCE7AED4', 'com.dornemex.eas.basedata.org.Unit', 'com.dornemex.eas.basedata.org.FullOrgUnitInfo', NULL, 'T_ORG_BASEUNIT', 'Organisation unit'),
('A0E4B2C1', 'com.dornemex.eas.basedata.org.OrgStructure', NULL, NULL, 'T_ORG_STRUCTURE', 'Place in an organisation tree'),
('A0E4B2C2', 'com.dornemex.eas.basedata.org.OrgTree', NULL, NULL, 'T_ORG_TREE', 'Organisation tree');
INSERT INTO T_MD_PROPERTY (FBOSTYPE, FSEQ, FNAME, FDATATYPE, FREFTYPE, FCOLUMN, FSUPPLIER, FALIAS) VALUES
('CCE7AED4', 1, 'id', 'STRING', NULL, 'FID', NULL, 'ID'),
('CCE7AED4', 2, 'number', 'STRING', NULL, 'FNUMBER', NULL, 'Number'),
('CCE7AED4', 3, 'code', 'STRING', NULL, 'FNUMBER', NULL, 'Code'),
('CCE7AED4', 4, 'name', 'STRING', NULL, 'FNAME_L2', NULL, 'Name'),
('CCE7AED4', 5, 'longNumber', 'STRING', NULL, 'FLONGNUMBER', NULL, 'Long number'),
('CCE7AED4', 6, 'level', 'INTEGER', NULL, 'FLEVEL', NULL, 'Level'),
('CCE7AED4', 7, 'parent', NULL, NULL, 'FPARENTID', 'CCE7AED4', 'Parent'),
('CCE7AED4', 8, 'isOUSealUp', 'INTEGER', NULL, 'FISOUSEALUP', NULL, 'Sealed up'),
('CCE7AED4', 9, 'isAssistantOrg', 'INTEGER', NULL, 'FISASSISTANTORG', NULL, 'Assistant'),
('A0E4B2C1', 1, 'id', 'STRING', NULL, 'FID', NULL, 'ID'),
('A0E4B2C1', 2, 'tree', NULL, NULL, 'FTREEID', 'A0E4B2C2', 'Tree'),
('A0E4B2C1', 3, 'unit', NULL, NULL, 'FUNITID', 'CCE7AED4', 'Unit'),
('A0E4B2C1', 4, 'parent', NULL, NULL, 'FPARENTID', 'CCE7AED4', 'Parent unit'),
('A0E4B2C1', 5, 'longNumber', 'STRING', NULL, 'FLONGNUMBER', NULL, 'Long number'),
('A0E4B2C1', 6, 'level', 'INTEGER', NULL, 'FLEVEL', NULL, 'Level'),
('A0E4B2C1', 7, 'isLeaf', 'INTEGER', NULL, 'FISLEAF', NULL, 'Leaf'),
('A0E4B2C2', 1, 'id', 'STRING', NULL, 'FID', NULL, 'ID'),
('A0E4B2C2', 2, 'type', 'INTEGER', NULL, 'FTYPE', NULL, 'View');
INSERT INTO T_MD_QUERY (FFULLNAME, FALIAS, FMAINTYPE, FKEYFIELD) VALUES
('com.dornemex.eas.basedata.org.app.NewOrgF7Query', 'Organisation tree', 'A0E4B2C1', 'id'),
('com.dornemex.eas.basedata.org.app.NewOrgF74BaseUnitQuery', 'Organisation units', 'CCE7AED4', 'id');
INSERT INTO T_MD_QUERYFIELD (FQUERY, FSEQ, FNAME, FALIAS) VALUES
('com.dornemex.eas.basedata.org.app.NewOrgF7Query', 1, 'id', 'ID'),
('com.dornemex.eas.basedata.org.app.NewOrgF7Query', 2, 'unit.id', 'Unit'),
('com.dornemex.eas.basedata.org.app.NewOrgF7Query', 3, 'unit.name', 'Name'),
('com.dornemex.eas.basedata.org.app.NewOrgF7Query', 4, 'unit.code', 'Code'),
('com.dornemex.eas.basedata.org.app.NewOrgF7Query', 5, 'longNumber', 'Long number'),
('com.dornemex.eas.basedata.org.app.NewOrgF74BaseUnitQuery', 1, 'id', 'ID'),
('com.dornemex.eas.basedata.org.app.NewOrgF74BaseUnitQuery', 2, 'number', 'Number'),
('com.dornemex.eas.basedata.org.app.NewOrgF74BaseUnitQuery', 3, 'name', 'Name'),
('com.dornemex.eas.basedata.org.app.NewOrgF74BaseUnitQuery', 4, 'longNumber', 'Long number');
-- the value classes of the units that sign-in puts into the context (a unit in one role) and their entities
INSERT INTO T_MD_ENTITY (FBOSTYPE, FFULLNAME, FVALUECLASS, FFACTORY, FTABLE, FALIAS) VALUES
('A0E4B2C3', 'com.dornemex.eas.basedata.org.OrgUnit', 'com.dornemex.eas.basedata.org.OrgUnitInfo', NULL, 'T_ORG_BASEUNIT', 'Organisation unit in a role'),
('A0E4B2C4', 'com.dornemex.eas.basedata.org.CtrlUnit', 'com.dornemex.eas.basedata.org.CtrlUnitInfo', NULL, 'T_ORG_BASEUNIT', 'Control unit'),
('A0E4B2C5', 'com.dornemex.eas.basedata.org.CompanyOrgUnit', 'com.dornemex.eas.basedata.org.CompanyOrgUnitInfo', NULL, 'T_ORG_BASEUNIT', 'Company'),
('A0E4B2C6', 'com.dornemex.eas.basedata.org.AdminOrgUnit', 'com.dornemex.eas.basedata.org.AdminOrgUnitInfo', NULL, 'T_ORG_ADMIN', 'Administrative unit'),
('A0E4B2C7', 'com.dornemex.eas.basedata.org.Parent', NULL, NULL, 'T_ORG_ADMIN', 'Parent administrative unit');
INSERT INTO T_MD_PROPERTY (FBOSTYPE, FSEQ, FNAME, FDATATYPE, FREFTYPE, FCOLUMN, FSUPPLIER, FALIAS)
SELECT e.FBOSTYPE, p.FSEQ, p.FNAME, p.FDATATYPE, p.FREFTYPE, p.FCOLUMN, p.FSUPPLIER, p.FALIAS FROM T_MD_ENTITY e, T_MD_PROPERTY p
WHERE e.FBOSTYPE IN ('A0E4B2C3', 'A0E4B2C4', 'A0E4B2C5') AND p.FBOSTYPE = 'CCE7AED4';
-- an administrative unit: its parent (the entity Parent over the same table, as the stand-in's relationship tells
-- the two sides of a link by their entities), its control unit, and itself as an organisation unit; the admin
-- tree query over them
INSERT INTO T_MD_PROPERTY (FBOSTYPE, FSEQ, FNAME, FDATATYPE, FREFTYPE, FCOLUMN, FSUPPLIER, FALIAS) VALUES
('A0E4B2C6', 1, 'id', 'STRING', NULL, 'FID', NULL, 'ID'),
('A0E4B2C6', 2, 'number', 'STRING', NULL, 'FNUMBER', NULL, 'Number'),
('A0E4B2C6', 3, 'name', 'STRING', NULL, 'FNAME_L2', NULL, 'Name'),
('A0E4B2C6', 4, 'longNumber', 'STRING', NULL, 'FLONGNUMBER', NULL, 'Long number'),
('A0E4B2C6', 5, 'level', 'INTEGER', NULL, 'FLEVEL', NULL, 'Level'),
('A0E4B2C6', 6, 'isLeaf', 'INTEGER', NULL, 'FISLEAF', NULL, 'Leaf'),
('A0E4B2C6', 7, 'parent', NULL, NULL, 'FPARENTID', 'A0E4B2C7', 'Parent'),
('A0E4B2C6', 8, 'CtrlUnit', NULL, NULL, 'FCONTROLUNITID', 'A0E4B2C4', 'Control unit'),
('A0E4B2C6', 9, 'AdminOrgUnit', NULL, NULL, 'FID', 'CCE7AED4', 'Organisation unit'),
('A0E4B2C7', 1, 'id', 'STRING', NULL, 'FID', NULL, 'ID');
INSERT INTO T_MD_QUERY (FFULLNAME, FALIAS, FMAINTYPE, FKEYFIELD) VALUES
('com.dornemex.eas.basedata.org.app.NewAdminTreeQuery', 'Administrative units', 'A0E4B2C6', 'id');
INSERT INTO T_MD_QUERYFIELD (FQUERY, FSEQ, FNAME, FALIAS) VALUES
('com.dornemex.eas.basedata.org.app.NewAdminTreeQuery', 1, 'id', 'ID'),
('com.dornemex.eas.basedata.org.app.NewAdminTreeQuery', 2, 'name', 'Name'),
('com.dornemex.eas.basedata.org.app.NewAdminTreeQuery', 3, 'longNumber', 'Long number'),
('com.dornemex.eas.basedata.org.app.NewAdminTreeQuery', 4, 'isLeaf', 'Leaf'),
('com.dornemex.eas.basedata.org.app.NewAdminTreeQuery', 5, 'parent.id', 'Parent');
-- a two-step process on the sample purchase bills: lisi (buyer) approves, then demo confirms
INSERT INTO T_WFR_PROCDEF (FPROCDEFID, FPROCCODE, FNAME_L2, FBILLBOSTYPE, FMD5HASHVALUE, FRESPONSIBLEID) VALUES
('purchase-flow-WFPRDEF', 'PO-FLOW', 'Purchase approval', 'D3000002', 'purchase-flow-md5', 'AAAAAAAAAAAAAAAAAADQAUI3Kn8=');
INSERT INTO T_WFR_ACTDEF (FACTDEFID, FPROCDEFID, FSEQ, FNAME_L2, FTYPE, FPERFORMERID) VALUES
('purchase-act-buyer', 'purchase-flow-WFPRDEF', 1, 'Buyer approval', 'approve', 'AAAAAAAAAAAAAAAAAADQARO44n8='),
('purchase-act-applier', 'purchase-flow-WFPRDEF', 2, 'Applier confirms', 'approve', 'AAAAAAAAAAAAAAAAAADQARO33n8=');
-- demo submitted purchase bill PO-001 into it: lisi's to-do
INSERT INTO T_WFR_PROCINST (FPROCINSTID, FPROCDEFNAME, FHOLDEDOBJECTID, FSTATE, FCREATEDTIME, FPROCDEFID, FPROCDEFNAME_L2,
  FPROCINSTTOPIC_L2, FINITIATORID, FINITIATORNAME_L2, FLASTSTATETIME) VALUES
('seed-po001-WFPCINST', 'Purchase approval', 'AAAAAAAAAAAAAAAAAAAAAdMAAAI=', 'open.running', TIMESTAMP '2026-01-05 09:00:00',
  'purchase-flow-WFPRDEF', 'Purchase approval', 'Purchase approval PO-001', 'AAAAAAAAAAAAAAAAAADQARO33n8=', 'Demo User',
  TIMESTAMP '2026-01-05 09:00:00');
INSERT INTO T_WFR_ACTINST (FACTINSTID, FPROCINSTID, FACTDEFID, FACTDEFNAME_L2, FSTATE, FCREATEDTIME) VALUES
('seed-po001-WFACTINST', 'seed-po001-WFPCINST', 'purchase-act-buyer', 'Buyer approval', 'open.running', TIMESTAMP '2026-01-05 09:00:00');
INSERT INTO T_WFR_ASSIGN (FASSIGNID, FPROCINSTID, FACTINSTID, FACTDEFID, FACTDEFNAME_L2, FPERSONUSERID, FPERSONUSERNAME_L2,
  FBIZFUNCTION, FBIZOBJID, FBILLENTITY, FSUBJECT_L2, FCREATEDTIME, FSTATE, FISSENDMSG, FISSUPPORTMOBILE) VALUES
('seed-po001-WFASSIGN', 'seed-po001-WFPCINST', 'seed-po001-WFACTINST', 'purchase-act-buyer', 'Buyer approval',
  'AAAAAAAAAAAAAAAAAADQARO44n8=', 'Li Si', 'MultiApproveUIFunction', 'AAAAAAAAAAAAAAAAAAAAAdMAAAI=',
  'com.dornemex.eas.demo.PurchaseBill', 'Purchase approval PO-001', TIMESTAMP '2026-01-05 09:00:00', 1, 1, 1);
INSERT INTO T_BAS_ASSIGNREAD (FASSIGNID, FSENDERID, FSENDER_L2) VALUES ('seed-po001-WFASSIGN', 'AAAAAAAAAAAAAAAAAADQARO33n8=', 'Demo User');
-- a third user, wangwu / wangwu123 (person E003, a buyer like lisi), bound to Yunzhijia as xt-wangwu
INSERT INTO T_BD_PERSON (FID, FNUMBER, FNAME_L2, FCELL, FEMAIL) VALUES ('AAAAAAAAAAAAAAAAAACgCoCjscI=', 'E003', 'Wang Wu', '13800000003', 'wangwu@dornemex.example');
INSERT INTO T_PM_USER (FID, FNUMBER, FNAME_L1, FNAME_L2, FNAME_L3, FPERSONID, FDEFORGUNITID, FPASSWORD, FISDELETE, FFORBIDDEN)
VALUES ('AAAAAAAAAAAAAAAAAACgCxO33n8=', 'wangwu', 'Wang Wu', 'Wang Wu', 'Wang Wu', 'AAAAAAAAAAAAAAAAAACgCoCjscI=', 'AAAAAAAAAAAAAAAAAACgAsznrtQ=', 'wangwu123', 0, 0);
INSERT INTO T_ORG_POSITIONMEMBER (FID, FPERSONID, FPOSITIONID, FISPRIMARY) VALUES ('PM-3', 'AAAAAAAAAAAAAAAAAACgCoCjscI=', 'AAAAAAAAAAAAAAAAAACgCBorPE0=', 1);
INSERT INTO T_PM_ORGRANGE (FID, FUSERID, FORGID, FTYPE) VALUES ('OR-6', 'AAAAAAAAAAAAAAAAAACgCxO33n8=', 'AAAAAAAAAAAAAAAAAACgAsznrtQ=', 10);
INSERT INTO T_PM_EASXTUSERMAP (FID, FPERSONID, FUSERID, FXTID, FPERSONNAME, FUSERNUMBER, FUSERNAME) VALUES
('XM-WANGWU', 'AAAAAAAAAAAAAAAAAACgCoCjscI=', 'AAAAAAAAAAAAAAAAAACgCxO33n8=', 'xt-wangwu', 'Wang Wu', 'wangwu', 'Wang Wu');
-- the sample office form "Expense claim" (BOS type D3000020, head table CT_WFB_CLAIM): its fields by key,
-- a condition (amount 100), the flow template in use (control unit of the group) starting the purchase
-- process when the condition holds; the flow documents' entity
INSERT INTO T_BAS_FORM (FID, FNAME_L2, FSUBSYSID, FBOSTYPE, FISHIDE) VALUES ('FORM-CLAIM', 'Expense claim', 'SUB001', 'D3000020', 0);
INSERT INTO T_BAS_FORMENTITY (FID, FFORMID, FBOSTYPE, FKEY, FENTRYNAME, FTABLENAME) VALUES
('FE-CLAIM', 'FORM-CLAIM', 'D3000020', 'FBillHead', NULL, 'CT_WFB_CLAIM');
INSERT INTO T_BAS_FORMFIELD (FFORMID, FENTITYKEY, FPROPERTYNAME, FBOSTYPE, FKEY, FFIELDNAME) VALUES
('FORM-CLAIM', 'FBillHead', 'number', 'D3000020', 'number', 'FNUMBER'),
('FORM-CLAIM', 'FBillHead', 'title', 'D3000020', 'title', 'FTITLE'),
('FORM-CLAIM', 'FBillHead', 'proposer', 'D3000020', 'proposer', 'FPROPOSERID'),
('FORM-CLAIM', 'FBillHead', 'requestDate', 'D3000020', 'requestDate', 'FREQUESTDATE'),
('FORM-CLAIM', 'FBillHead', 'amount', 'D3000020', 'amount', 'FAMOUNT');
INSERT INTO T_BAS_FORMCONDITION (FID, FFORMID, FKEY, FVALUE) VALUES ('COND-100', 'FORM-CLAIM', 'amount', '100.00');
INSERT INTO T_BAS_TEMPLATE (FID, FFORMID, FCONTROLUNITID, FUSEDSTATE, FTEMPLATETYPE, FTITLEKEY, FPROPOSERKEY,
  FBILLNUMBERKEY, FPROPOSERDATEKEY) VALUES
('AAAAAAAAAAAAAAAAAAAAAdMAACA=', 'FORM-CLAIM', 'eThjryu4wEKoEK1veu3ZzDUlqpQ=', 2, 1, 'title', 'proposer', 'number', 'requestDate');
INSERT INTO T_BAS_TEMPLATEWORKFLOW (FID, FPARENTID, FSEQ, FFLOWID, FSTARTCONDITIONID) VALUES
('TW-CLAIM', 'AAAAAAAAAAAAAAAAAAAAAdMAACA=', 1, 'purchase-flow-WFPRDEF', 'COND-100');
INSERT INTO T_MD_ENTITY (FBOSTYPE, FFULLNAME, FVALUECLASS, FFACTORY, FTABLE) VALUES
('D8D254B4', 'com.dornemex.eas.base.form.extend.flow.DocumentInfo', NULL, NULL, 'T_WFM_DOCUMENTINFO');
INSERT INTO T_MD_PROPERTY (FBOSTYPE, FSEQ, FNAME, FDATATYPE, FREFTYPE, FCOLUMN, FSUPPLIER) VALUES
('D8D254B4', 1, 'id', 'BOSUUID', NULL, 'FID', NULL),
('D8D254B4', 2, 'sourcePK', 'STRING', NULL, 'FSOURCEPK', NULL);
-- the office form "Expense claim" as an entity (value class ClaimInfo over CT_WFB_CLAIM) and its coding rule
INSERT INTO T_MD_ENTITY (FBOSTYPE, FFULLNAME, FVALUECLASS, FFACTORY, FTABLE, FALIAS) VALUES
('D3000020', 'com.dornemex.eas.demo.Claim', 'com.dornemex.eas.demo.ClaimInfo', NULL, 'CT_WFB_CLAIM', 'Expense claim');
INSERT INTO T_MD_PROPERTY (FBOSTYPE, FSEQ, FNAME, FDATATYPE, FREFTYPE, FCOLUMN, FSUPPLIER, FALIAS) VALUES
('D3000020', 1, 'id', 'BOSUUID', NULL, 'FID', NULL, 'ID'),
('D3000020', 2, 'number', 'STRING', NULL, 'FNUMBER', NULL, 'Number'),
('D3000020', 3, 'title', 'STRING', NULL, 'FTITLE', NULL, 'Title'),
('D3000020', 4, 'proposer', NULL, NULL, 'FPROPOSERID', '80A3B1C2', 'Proposer'),
('D3000020', 5, 'requestDate', 'STRING', NULL, 'FREQUESTDATE', NULL, 'Request date'),
('D3000020', 6, 'amount', 'BIGDECIMAL', NULL, 'FAMOUNT', NULL, 'Amount'),
('D3000020', 7, 'workflowStatus', 'STRING', NULL, 'FWORKFLOWSTATUS', NULL, 'Workflow status');
INSERT INTO T_BAS_CODINGRULE (FBOSTYPE, FPREFIX, FLENGTH, FSERIAL) VALUES ('D3000020', 'CLAIM-', 4, 0);
