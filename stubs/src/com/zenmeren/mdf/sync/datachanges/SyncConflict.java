// Stand-in for the maker's data framework (com.zenmeren.mdf.sync.datachanges.SyncConflict), not
// served by any registry: the type of the conflicts a two-way sync reports to
// ISynchronizationManagerListener.dataSyncFinishedWithConflicts. This stand-in's sync only
// downloads, so it never has local changes to conflict with and never builds one.
package com.zenmeren.mdf.sync.datachanges;

public class SyncConflict {
}
