package com.dornemex.mbos.ende;

public interface StringEnde {
	public String getMode();
	
	/**
	 * 将字符串进行混淆处理
	 * @param text
	 * @return
	 */
	public String encode(String text);
	
	/**
	 * 对混淆的字符进行解码
	 * @param text
	 * @return
	 */
	public String decode(String text);
}
