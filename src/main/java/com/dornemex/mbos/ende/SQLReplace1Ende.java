package com.dornemex.mbos.ende;

import com.dornemex.mbos.utils.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encoding replaces SQL keywords with numbered placeholders. The reversed keywords are appended
 * after a separator, Base64-encoded, so decode can put them back.
 */
public class SQLReplace1Ende implements StringEnde {
	private Pattern pattern = null;
	/**
	 * Matches placeholders such as <{0}> as produced by wrap.
	 */
	private Pattern decodePattern = Pattern.compile("<\\{([0-9]+)\\}>");
	
	public SQLReplace1Ende() {
		initMap();
	}
	
	private void initMap() {
		String[] kvs = new String[]{"select","delete","update","insert","union","join","from","where"};
		String pattern = "(";
		for(int i=0;i<kvs.length;i++) {
			if(i>0) 
				pattern += "|";
			pattern += kvs[i];
		}
		pattern += ")";
		
		// The pattern is case-insensitive and has no word boundaries. Keywords inside longer
		// words, such as "from" in "fromdate", are replaced too. Their original casing is kept in
		// the appended list.
		this.pattern = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE);
	}
	
	private void addMap(String pattern,String[] kvs) {
		for(int i=0;i<kvs.length;i++) {
			if(i>0) 
				pattern += "|";
			pattern += kvs[i];
		}
	}

	@Override
	public String getMode() {
		return Mode.SQL_REPLACE1;
	}

	private String wrap(int index) {
		return "<{"+index+"}>";
	}
	
	private String encodeGroup(String group) {
		return new StringBuffer(group).reverse().toString();
	}
	
	private String decodeGroup(String group) {
		return new StringBuffer(group).reverse().toString();
	}
	
	private String encodeAppend(String append) {
		return Base64.encodeString(append);
	}
	
	private String decodeAppend(String append) {
		return Base64.decodeToString(append);
	}
	
	private String appendSeperator = ",.,.,";
	@Override
	public String encode(String text) {
		if(text==null || "".equals(text)) {
			return text;
		}
		HashMap<String,Integer> groupMap = new HashMap<String,Integer>();
		ArrayList<String> groupList = new ArrayList<String>();
		
		Matcher matcher = pattern.matcher(text);
		
		String result = "";
		int lastEnd = 0;
		while(matcher.find()) {
			String group = matcher.group(1);
			
			// Each distinct spelling gets the next index in order of first appearance. "select"
			// and "SELECT" get separate indexes. Example: "select join join where" becomes "<{0}>
			// <{1}> <{1}> <{2}>" with appended list "tceles,nioj,erehw".
			if(!groupMap.containsKey(group)) {
				groupMap.put(group, groupMap.size());
				groupList.add(group);
			}
			int index = groupMap.get(group);
			
			int start = matcher.start(1);
			int end = matcher.end(1);
			
			result += text.substring(lastEnd, start);
			result += wrap(index);
			
			lastEnd = end;
		}
		result += text.substring(lastEnd, text.length());
		
		int count = groupList.size();
		// When no keyword is found, the input is returned unchanged with no separator. decode then
		// passes it through as one part.
		if(count==0) {
			return text;
		}
		
		String append = "";
		for(int i=0;i<count;i++) {
			if(i>0) {
				append += ",";
			}
			append += encodeGroup(groupList.get(i));
		}
		append = encodeAppend(append);

		result +=appendSeperator + append;
		
		return result;
	}
	
	@Override
	public String decode(String text) {
		if(text==null || "".equals(text)) {
			return text;
		}
		
		String[] parts = text.split(Pattern.quote(appendSeperator));
		if(parts.length==1) {
			return text;
		}
		String append = Base64.decodeToString(parts[1]);
		// Keywords contain no comma, so splitting the list on "," gives back exactly the encoded
		// groups in index order.
		String[] groups = append.split(",");
		
		HashMap<Integer,String> map = new HashMap<Integer,String>();
		for(int i=0;i<groups.length;i++) {
			map.put(i, decodeGroup(groups[i]));
		}
		
		text = parts[0];
		
		Matcher matcher = decodePattern.matcher(text);
		
		String result = "";
		int lastEnd = 0;
		while(matcher.find()) {
			int index = Integer.parseInt(matcher.group(1));
			
			int start = matcher.start(0);
			int end = matcher.end(0);
			
			result += text.substring(lastEnd, start);
			result += map.get(index);
			
			lastEnd = end;
		}
		result += text.substring(lastEnd, text.length());
		
		return result;
	}
	
	
	/**
	 * Throws when a value that goes through encode and then decode differs from its input.
	 */
	private static void test(String sql) throws Exception {
		System.out.println(sql);
		SQLReplace1Ende ende = new SQLReplace1Ende();
		String encoded = ende.encode(sql);
		System.out.println(encoded);
		String decoded = ende.decode(encoded);
		System.out.println(decoded);
		if(!sql.equals(decoded)) {
			throw new Exception("aaa");
		}
	}
	public static void main(String[] args) throws Exception {
		test("seLect * from t1 where a=100");
		
		test("updATE t1 set a='seleCT UNION' where a='SELECT Union'");
		
		test("delete from t1");
		
		test("insert into t1 values(1)");
		
		String sql = "select top 134 p.Fname_l2 FName,sum(isnull(FTaxAmount,0)) FAmount  From T_SD_SaleOrder sale  inner join T_SD_SaleOrderentry saleEntry on saleEntry.FParentID = sale.FID  inner join t_Org_Sale p on p.fid = saleEntry.FSaleOrgUnitID  where  sale.FSaleOrgUnitID IN (’lVIAAAAHN+LM567U’) and sale.FBizDate >= {ts’2015-1-16 00:00:00’} and sale.FBizDate <= {ts’2015-3-16 23:59:59’}  and sale.FBaseStatus in (4,7) and ’0.3152984054759145’ = ’0.3152984054759145’ and p.FName_l2 like ’%%’ group by  p.Fname_l2 order by sum(isnull(FTaxAmount,0)) desc";
		test(sql);
		
		sql = "select join join where";
		test(sql);
	}
}
