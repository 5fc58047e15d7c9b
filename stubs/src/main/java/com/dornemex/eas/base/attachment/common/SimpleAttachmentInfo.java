// Stand-in for the ERP host: what a client hands in for a new attachment: content, main and extension name, note.
package com.dornemex.eas.base.attachment.common;

public class SimpleAttachmentInfo {
	private byte[] content;
	private String extName;
	private String beizhu;
	private String mainName;

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getExtName() {
		return extName;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	public String getBeizhu() {
		return beizhu;
	}

	public void setBeizhu(String beizhu) {
		this.beizhu = beizhu;
	}

	public String getMainName() {
		return mainName;
	}

	public void setMainName(String mainName) {
		this.mainName = mainName;
	}
}
