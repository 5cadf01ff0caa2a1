/*
 * Runs one on-demand data sync through the application's shared SynchronizationManager and reports
 * a single success or error outcome to a listener. sync registers an inner listener on the manager
 * before starting the update so that no event is missed. Terminal manager events map to success or
 * error. Either outcome removes the inner listener, reconfigures the manager with app info and
 * then notifies the caller. Non-terminal progress events are only logged.
 */
package com.zenmeren.apptransporteurbano.notifications;

import android.os.Handler;

import com.zenmeren.apptransporteurbano.AppTransporteUrbanoApplication;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.mdf.sync.datachanges.SyncConflict;
import com.zenmeren.mdf.sync.synchronizationmanager.ISynchronizationManagerListener;
import com.zenmeren.mdf.sync.synchronizationmanager.SynchronizationManager;

import java.util.ArrayList;

public class ManualSynchronizationHelper {

    /**
     * May be null; the outcome is then simply not reported.
     */
    private IManualSynchronizationListener listener;
    private Handler m_Handler;

    /**
     * Created once per helper so the same instance is removed in unregister that was added in
     * register.
     */
    private ManualSynchronizationHelperSynchronizationListener synchronizationListener;

    // Methods

    public ManualSynchronizationHelper(Handler handler, IManualSynchronizationListener listener){
        super();
        this.m_Handler = handler;
        this.listener = listener;
        this.synchronizationListener = new ManualSynchronizationHelperSynchronizationListener();
    }

    /**
     * Registration must come before startUpdate, or a quick outcome event could fire with nobody
     * listening.
     */
    public void sync(){
        this.registerAsSynchronizationListener();
        AppTransporteUrbanoApplication.getInstance().getSynchronizationManager().startUpdate();
    }

    /**
     * Unregistering first keeps this helper from reacting to later syncs run by the shared
     * manager.
     */
    protected void synchronizationFinished() {
        this.unregisterAsSynchronizationListener();
        AppTransporteUrbanoApplication.getInstance().configureSynchronizationManagerWithAppInfo();

        if(listener != null) {
            listener.manualSynchronizationFinished();
        }
    }

    /**
     * Same cleanup as the success path. The caller's callback runs directly on the thread that
     * delivered the manager event.
     */
    protected void synchronizationFinishedWithError() {
        this.unregisterAsSynchronizationListener();
        AppTransporteUrbanoApplication.getInstance().configureSynchronizationManagerWithAppInfo();

        if(listener != null){
            listener.manualSynchronizationFinishedWithError();
        }
    }

    protected void registerAsSynchronizationListener(){
        AppTransporteUrbanoApplication.getInstance().getSynchronizationManager().addISynchronizationManagerListener(this.synchronizationListener);
    }

    protected void unregisterAsSynchronizationListener(){
        AppTransporteUrbanoApplication.getInstance().getSynchronizationManager().removeISynchronizationManagerListener(this.synchronizationListener);
    }

    // INNER CLASSES
    /**
     * Da por terminada la sincronizacion manual, con o sin error, segun los eventos del gestor de sincronizacion
     */
    class ManualSynchronizationHelperSynchronizationListener implements ISynchronizationManagerListener {

        /**
         * Up-to-date data, no local changes to send, and a successful data sync all end the manual
         * sync as success.
         */
        @Override
        public void dataIsUpToDate(SynchronizationManager manager) {
            synchronizationFinished();
        }

        @Override
        public void dataSyncNotDoneBecauseNoLocalChanges(SynchronizationManager manager) {
            synchronizationFinished();
        }

        /**
         * Start and file-progress events only log and leave the helper registered.
         */
        @Override
        public void didStartSynchronization(SynchronizationManager manager) {
            LogUtils.d("startsync");
        }

        @Override
        public void didFileSyncDownloadFinished(SynchronizationManager manager) {
            LogUtils.d("filesyncdownload");
        }

        @Override
        public void didFileSyncUploadFinished(SynchronizationManager manager) {
            LogUtils.d("filesyncupload");
        }

        @Override
        public void didFinishSinchronization(SynchronizationManager manager) {
            LogUtils.d("finishsincronization");
        }

        /**
         * Timestamp failures, data or auth errors, conflicts and file sync errors all end the
         * manual sync as an error.
         */
        @Override
        public void failRetrieveSyncTimestamp(SynchronizationManager manager, String message) {
            LogUtils.d("failretrievesync");
            synchronizationFinishedWithError();
        }

        @Override
        public void dataSynSuccess(SynchronizationManager manager, int newElements, int editedElements) {
            synchronizationFinished();
        }

        @Override
        public void dataSyncError(SynchronizationManager manager, String message) {
            LogUtils.d("dataSyncError");
            synchronizationFinishedWithError();
        }

        @Override
        public void dataSyncAuthError(SynchronizationManager manager) {
            synchronizationFinishedWithError();
        }

        @Override
        public void dataSyncFinishedWithConflicts(SynchronizationManager manager, ArrayList<SyncConflict> conflicts) {
            LogUtils.d("dataSyncConflicts");
            synchronizationFinishedWithError();
        }

        @Override
        public void fileSyncStarted(SynchronizationManager manager, int uploads, int downloads) {
            LogUtils.d("filesyncstarted");
        }

        @Override
        public void fileSyncDownloadStarted(SynchronizationManager manager, int downloads) {
            LogUtils.d("filesyncdownload");
        }

        @Override
        public void fileSyncUploadStarted(SynchronizationManager manager, int uploads) {
            LogUtils.d("filesyncupload");
        }

        @Override
        public void fileSyncDownloadFinishedWithErrors(SynchronizationManager manager, int errors) {
            LogUtils.d("filesyncdownloadfinished");
            synchronizationFinishedWithError();
        }

        @Override
        public void fileSyncUploadFinishedWithErrors(SynchronizationManager manager, int errors) {
            LogUtils.d("filesyncuploadfinished");
            synchronizationFinishedWithError();
        }

        @Override
        public void fileSyncFinishedWithError(SynchronizationManager manager, String message) {
            LogUtils.d("filesyncfinished");
            synchronizationFinishedWithError();
        }
    }
}
