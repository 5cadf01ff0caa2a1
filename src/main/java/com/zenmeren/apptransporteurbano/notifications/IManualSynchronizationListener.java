/*
 * Callback with one method for a synchronization that ends normally and one for a synchronization
 * that ends with an error.
 */
package com.zenmeren.apptransporteurbano.notifications;

/**
 * Told by ManualSynchronizationHelper how its synchronization ended.
 */
public interface IManualSynchronizationListener {

	void manualSynchronizationFinished();

	void manualSynchronizationFinishedWithError();
}
