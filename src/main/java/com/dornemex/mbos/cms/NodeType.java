/*
 * Type strings returned by getNodeType: FileNode gives FILE, PackageNode PACKAGE or ROOT.
 */
package com.dornemex.mbos.cms;

public interface NodeType {

	public final static String ROOT = "ROOT";

	public final static String PACKAGE = "PACKAGE";

	public final static String FILE = "FILE";

}
