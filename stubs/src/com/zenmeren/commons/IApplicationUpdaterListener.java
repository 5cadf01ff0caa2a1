// Stand-in for the maker's common library (com.zenmeren.commons), not served by any registry:
// the listener an application updater reports the end of a data load to.
package com.zenmeren.commons;

public interface IApplicationUpdaterListener {

	/** The data were loaded (or were already up to date). */
	void infoUpdated();

	/** The data were loaded, but some part of the load failed; error says which. */
	void infoUpdatedWithErrors(String error);

	/** The data could not be loaded. */
	void errorUpdatingInfo();

	/** The server refused the credentials of the load. */
	void authErrorUpdatingInfo();
}
