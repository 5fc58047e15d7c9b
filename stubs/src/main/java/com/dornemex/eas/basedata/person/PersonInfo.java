// Stand-in for the ERP host: a person (T_BD_PERSON row).
package com.dornemex.eas.basedata.person;

import com.dornemex.bos.util.BOSUuid;

import java.io.Serializable;

public class PersonInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private BOSUuid id;
	private String name;
	private String number;
	private String cell;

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

	public String getCell() {
		return cell;
	}

	public void setCell(String cell) {
		this.cell = cell;
	}
}
