/*
 * Registers metadata for a demo bill and its entries in T_MD_ENTITY and T_MD_PROPERTY. It then
 * converts nested-class business objects, common data objects and enums to JSON and back. Typed
 * round trips go through JSONUtils with Kson.getGson(), common data objects through JSONUtils
 * alone. Each test compares the values read back as well as the re-serialised text, and the
 * @BeforeClass method puts the metadata in place before any test runs.
 */
package com.dornemex.bos.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.Context;
import com.dornemex.bos.cdo.CommonDataObject;
import com.dornemex.bos.cdo.CommonEnumObject;
import com.dornemex.bos.dao.AbstractObjectCollection;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.demo.BillStatusEnum;
import com.dornemex.eas.demo.PurchaseBillInfo;
import com.dornemex.eas.framework.CoreBaseInfo;
import com.dornemex.util.enums.EnumUtils;
import com.dornemex.util.enums.IntEnum;

import java.math.BigDecimal;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/** ERP objects to JSON and back through Kson's Gson and JSONUtils (adapters from gson.properties). */
public class KsonTest {
	/**
	 * BILL and ENTRY serve both as bos types in the metadata and as seeds for object ids. T is the
	 * binary-name prefix, ending in $, that the metadata uses to find the nested classes below.
	 */
	static final String BILL = "0A1B2C3D", ENTRY = "0A1B2C3E", T = "com.dornemex.bos.json.KsonTest$";
	static final Context ctx = new Context(null, "eas", "mbosdemo", Locale.CHINA);

	public static class DemoStatusEnum extends IntEnum {
		public static final DemoStatusEnum SAVED = new DemoStatusEnum("saved", 1);
		public static final DemoStatusEnum AUDITED = new DemoStatusEnum("audited", 2);

		private DemoStatusEnum(String name, int value) {
			// Name and alias get the same text, so the JSON alias of AUDITED is audited.
			super(name, name, value);
		}

		public static DemoStatusEnum getEnum(int value) {
			// Looks the constant up by its int value, so 2 gives AUDITED.
			return (DemoStatusEnum) EnumUtils.getEnum(DemoStatusEnum.class, value);
		}
	}

	public static class DemoBillInfo extends CoreBaseInfo {
		public DemoBillInfo() {
			// Every bill made by this constructor starts with an empty entry collection, so
			// entries can be added through getEntries straight away.
			put("entries", new DemoBillEntryCollection());
		}
		public String getNumber() { return (String) get("number"); }
		public Date getBizDate() { return (Date) get("bizDate"); }
		public BigDecimal getAmount() { return (BigDecimal) get("amount"); }
		public DemoStatusEnum getStatus() { return (DemoStatusEnum) get("status"); }
		public DemoBillEntryCollection getEntries() { return (DemoBillEntryCollection) get("entries"); }
	}

	public static class DemoBillEntryInfo extends CoreBaseInfo {
		public String getRemark() { return (String) get("remark"); }
	}

	public static class DemoBillEntryCollection extends AbstractObjectCollection {
	}

	@BeforeClass
	public static void metadata() throws Exception {
		Connection cn = EJBFactory.getConnection(null);
		try {
			// Deleting first lets the inserts run again on a database that already holds these
			// rows.
			cn.createStatement().execute("DELETE FROM T_MD_PROPERTY WHERE FBOSTYPE IN ('" + BILL + "','" + ENTRY + "')");
			cn.createStatement().execute("DELETE FROM T_MD_ENTITY WHERE FBOSTYPE IN ('" + BILL + "','" + ENTRY + "')");
			cn.createStatement().execute("INSERT INTO T_MD_ENTITY (FBOSTYPE, FFULLNAME, FVALUECLASS, FFACTORY, FTABLE) VALUES ('" + BILL + "','demo.DemoBill','" + T + "DemoBillInfo',NULL,'T_DEMO_BILL'),"
					+ "('" + ENTRY + "','demo.DemoBillEntry','" + T + "DemoBillEntryInfo',NULL,'T_DEMO_BILLENTRY')");
			// status is an ENUM whose FREFTYPE names the enum class. entries has no data type or
			// column; its FREFTYPE is the collection class and FSUPPLIER points at the entry
			// entity.
			cn.createStatement().execute("INSERT INTO T_MD_PROPERTY (FBOSTYPE, FSEQ, FNAME, FDATATYPE, FREFTYPE, FCOLUMN, FSUPPLIER) VALUES ('" + BILL + "',1,'id','BOSUUID',NULL,'FID',NULL),"
					+ "('" + BILL + "',2,'number','STRING',NULL,'FNUMBER',NULL),('" + BILL + "',3,'bizDate','DATE',NULL,'FBIZDATE',NULL),"
					+ "('" + BILL + "',4,'amount','BIGDECIMAL',NULL,'FAMOUNT',NULL),('" + BILL + "',5,'status','ENUM','" + T + "DemoStatusEnum','FSTATUS',NULL),"
					+ "('" + BILL + "',6,'entries',NULL,'" + T + "DemoBillEntryCollection',NULL,'" + ENTRY + "'),"
					+ "('" + ENTRY + "',1,'id','BOSUUID',NULL,'FID',NULL),('" + ENTRY + "',2,'remark','STRING',NULL,'FREMARK',NULL)");
		} finally {
			cn.close();
		}
	}

	static DemoBillInfo bill() throws Exception {
		DemoBillInfo bill = new DemoBillInfo();
		// The id is created from BILL, and the JSON then carries bosType BILL.
		bill.setId(BOSUuid.create(BILL));
		bill.put("number", "B-001");
		bill.put("bizDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-17 09:30:00"));
		// Scale matters here: BigDecimal.equals tells 12.50 from 12.5, so the amount read back
		// must keep two decimals.
		bill.put("amount", new BigDecimal("12.50"));
		bill.put("status", DemoStatusEnum.AUDITED);
		for (String remark : Arrays.asList("first", "second")) {
			DemoBillEntryInfo e = new DemoBillEntryInfo();
			e.setId(BOSUuid.create(ENTRY));
			e.put("remark", remark);
			bill.getEntries().addObject(e);
		}
		return bill;
	}

	@Test
	public void businessObjectRoundTrip() throws Exception {
		DemoBillInfo bill = bill();
		String json = JSONUtils.convertObjectToJson(ctx, bill);
		// Passing json as the message shows the whole text when a fragment is missing. Dates are
		// written as yyyy-MM-dd HH:mm:ss, and enums as an object with isenum, alias and value.
		assertTrue(json, json.contains("\"bosType\":\"" + BILL + "\"") && json.contains("\"bizDate\":\"2026-12-17 09:30:00\"")
				&& json.contains("\"status\":{\"isenum\":true,\"alias\":\"audited\",\"value\":2}"));

		DemoBillInfo back = (DemoBillInfo) JSONUtils.convertJsonToObject(ctx, json, DemoBillInfo.class, Kson.getGson());
		assertEquals(bill.getId(), back.getId());
		assertEquals("B-001", back.getNumber());
		assertEquals(bill.getBizDate(), back.getBizDate());
		assertEquals(new BigDecimal("12.50"), back.getAmount());
		// assertSame requires the same constant instance, not just an equal value.
		assertSame(DemoStatusEnum.AUDITED, back.getStatus());
		assertEquals(2, back.getEntries().size());
		assertEquals("second", ((DemoBillEntryInfo) back.getEntries().getObject(1)).getRemark());
		// Writing the copy again must give identical text, so field order and formats survive the
		// round trip.
		assertEquals(json, Kson.getGson().toJson(back));
	}

	@Test
	public void commonDataObjectAndEnumRoundTrip() throws Exception {
		CommonEnumObject status = new CommonEnumObject();
		status.setEnumType(DemoStatusEnum.class.getName());
		status.setKey("saved");
		status.setValue(1);
		String json = Kson.getGson().toJson(status);
		CommonEnumObject e = Kson.getGson().fromJson(json, CommonEnumObject.class);
		assertEquals(DemoStatusEnum.class.getName(), e.getEnumType());
		assertEquals("saved", e.getKey());
		// Parsing the value's text accepts it whether it comes back as a string or as a number.
		assertEquals(1, Double.parseDouble(e.getValue().toString()), 0);

		CommonDataObject cdo = new CommonDataObject();
		cdo.setBosType(BILL);
		cdo.put("number", "B-002");
		cdo.put("status", status);
		json = JSONUtils.convertObjectToJson(ctx, cdo);
		CommonDataObject back = (CommonDataObject) JSONUtils.convertJsonToObject(ctx, json, CommonDataObject.class);
		assertEquals(BILL, back.getBosType());
		assertEquals("B-002", back.get("number"));
		CommonEnumObject s = (CommonEnumObject) back.get("status");
		assertEquals("saved", s.getKey());
		// Through JSONUtils, inside a common data object, the value reads back as the integer 1,
		// unlike the Gson copy e.
		assertEquals(1, s.getValue());
		assertEquals("1", e.getValue()); // the value reads back as the text it was written from
		// entries was never put on cdo, yet it reads back as an empty list.
		assertEquals(0, ((List) back.get("entries")).size());
	}

	/** The sample bill's enum status, as a value and inside a common data object. */
	@Test
	public void sampleBillStatus() throws Exception {
		PurchaseBillInfo bill = new PurchaseBillInfo();
		bill.setStatus(BillStatusEnum.SUBMITTED);
		String json = JSONUtils.convertObjectToJson(ctx, bill);
		// The typed read-back yields the same SUBMITTED constant.
		assertSame(BillStatusEnum.SUBMITTED, ((PurchaseBillInfo) JSONUtils.convertJsonToObject(ctx, json, PurchaseBillInfo.class, Kson.getGson())).getStatus());
		CommonDataObject cdo = (CommonDataObject) JSONUtils.convertJsonToObject(ctx, json, CommonDataObject.class);
		// Read as a common data object, the status becomes a CommonEnumObject holding the value
		// 20.
		assertEquals(20, ((CommonEnumObject) cdo.get("status")).getValue());
		// Serialising that common data object gives the same text as the typed bill.
		assertEquals(json, JSONUtils.convertObjectToJson(ctx, cdo));
	}
}
