package com.dornemex.mbos.common.util;

public interface NodeType {

	public final static String ROOT = "ROOT";

	public final static String PACKAGE = "PACKAGE";

	public final static String FILE = "FILE";

}
