// Stand-in for the ERP host: a host user (T_PM_USER row) and its person.
package com.dornemex.eas.base.permission;

import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.basedata.person.PersonInfo;
import com.dornemex.eas.framework.CoreBaseInfo;

import java.io.Serializable;

public class UserInfo extends CoreBaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public BOSUuid getId() {
		return (BOSUuid) get("id");
	}

	public void setId(BOSUuid id) {
		put("id", id);
	}

	public String getName() {
		return (String) get("name");
	}

	public void setName(String name) {
		put("name", name);
	}

	public String getNumber() {
		return (String) get("number");
	}

	public void setNumber(String number) {
		put("number", number);
	}

	public PersonInfo getPerson() {
		return (PersonInfo) get("person");
	}

	public void setPerson(PersonInfo person) {
		put("person", person);
	}
}
