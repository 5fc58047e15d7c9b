package com.dornemex.mbos.common.util;

public interface NodeMeta {
	public String getName();

	public String getCaption();

	public String getMime();
}
