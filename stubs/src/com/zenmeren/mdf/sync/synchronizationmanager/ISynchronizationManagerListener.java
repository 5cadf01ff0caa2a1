// Stand-in for the maker's data framework
// (com.zenmeren.mdf.sync.synchronizationmanager.ISynchronizationManagerListener), not served by
// any registry: the events of a SynchronizationManager. This stand-in's manager sends
// didStartSynchronization, then dataSynSuccess, dataIsUpToDate or dataSyncError, then
// didFinishSinchronization; the other events belong to the maker's upload and file sync, which
// the stand-in does not have.
package com.zenmeren.mdf.sync.synchronizationmanager;

import com.zenmeren.mdf.sync.datachanges.SyncConflict;

import java.util.ArrayList;

public interface ISynchronizationManagerListener {

	void dataIsUpToDate(SynchronizationManager manager);

	void dataSyncNotDoneBecauseNoLocalChanges(SynchronizationManager manager);

	void didStartSynchronization(SynchronizationManager manager);

	void didFileSyncDownloadFinished(SynchronizationManager manager);

	void didFileSyncUploadFinished(SynchronizationManager manager);

	void didFinishSinchronization(SynchronizationManager manager);

	void failRetrieveSyncTimestamp(SynchronizationManager manager, String message);

	void dataSynSuccess(SynchronizationManager manager, int newElements, int editedElements);

	void dataSyncError(SynchronizationManager manager, String message);

	void dataSyncAuthError(SynchronizationManager manager);

	void dataSyncFinishedWithConflicts(SynchronizationManager manager, ArrayList<SyncConflict> conflicts);

	void fileSyncStarted(SynchronizationManager manager, int uploads, int downloads);

	void fileSyncDownloadStarted(SynchronizationManager manager, int downloads);

	void fileSyncUploadStarted(SynchronizationManager manager, int uploads);

	void fileSyncDownloadFinishedWithErrors(SynchronizationManager manager, int errors);

	void fileSyncUploadFinishedWithErrors(SynchronizationManager manager, int errors);

	void fileSyncFinishedWithError(SynchronizationManager manager, String message);
}
