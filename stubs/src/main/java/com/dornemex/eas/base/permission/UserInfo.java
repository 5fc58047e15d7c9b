// Stand-in for the ERP host: a host user (T_PM_USER row).
package com.dornemex.eas.base.permission;

import com.dornemex.bos.util.BOSUuid;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private BOSUuid id;
	private String name;
	private String number;

	public BOSUuid getId() {
		return id;
	}

	public void setId(BOSUuid id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	private com.dornemex.eas.basedata.person.PersonInfo person;

	public com.dornemex.eas.basedata.person.PersonInfo getPerson() {
		return person;
	}

	public void setPerson(com.dornemex.eas.basedata.person.PersonInfo person) {
		this.person = person;
	}
}
