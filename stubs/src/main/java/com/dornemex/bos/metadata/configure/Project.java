// Stand-in for the ERP host: a metadata project; projects limit where metadata is looked up (one here).
package com.dornemex.bos.metadata.configure;

public class Project {
	public static class Projects {
		private final Project[] projects;

		private Projects(Project[] projects) {
			this.projects = projects;
		}

		public static Projects getProjects(Project[] projects) {
			return new Projects(projects);
		}
	}
}
