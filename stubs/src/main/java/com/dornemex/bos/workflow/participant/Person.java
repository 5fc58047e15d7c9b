// Stand-in for the ERP host: a person who may take part in an activity (user, person, name).
package com.dornemex.bos.workflow.participant;

public class Person {
	private final String userId;
	private final String employeeId;
	private final String name;

	public Person(String userId, String employeeId, String name) {
		this.userId = userId;
		this.employeeId = employeeId;
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public String getName() {
		return name;
	}
}
