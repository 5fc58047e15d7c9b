// Stand-in for the ERP host: an attachment (a row of T_BAS_ATTACHMENT); the file content travels with it until
// it is stored, and the business object it belongs to is the one of its boID.
package com.dornemex.eas.base.attachment;

import com.dornemex.eas.framework.CoreBaseInfo;

public class AttachmentInfo extends CoreBaseInfo {
	public byte[] getFile() {
		return (byte[]) get("file");
	}

	public void setFile(byte[] file) {
		put("file", file);
	}

	public String getName() {
		return (String) get("name");
	}

	public void setName(String name) {
		put("name", name);
	}

	public String getSimpleName() {
		return (String) get("simpleName");
	}

	public void setSimpleName(String simpleName) {
		put("simpleName", simpleName);
	}

	public String getBeizhu() {
		return (String) get("beizhu");
	}

	public void setBeizhu(String beizhu) {
		put("beizhu", beizhu);
	}

	public String getBoID() {
		return (String) get("boID");
	}

	public void setBoID(String boID) {
		put("boID", boID);
	}

	public String getAttachID() {
		return (String) get("attachID");
	}

	public void setAttachID(String attachID) {
		put("attachID", attachID);
	}
}
