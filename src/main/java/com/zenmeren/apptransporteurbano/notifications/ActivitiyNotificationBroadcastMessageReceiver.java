/*
 * Handles push notification broadcasts for an activity. It reads type, id, title and alert text
 * from the JSON payload and shows an info dialog on the activity through the given Handler. When
 * the user accepts, it starts a manual data synchronization, with a progress dialog unless the
 * type is "txt". Once sync ends, whether or not it failed, it hides the progress dialog and opens
 * the screen for the notified line, stop or promotion. The progress dialog is held in one field,
 * so the show and hide calls share that state.
 */
package com.zenmeren.apptransporteurbano.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.activities.AppTransporteUrbanoActionBarActivity;
import com.zenmeren.apptransporteurbano.model.Line;
import com.zenmeren.apptransporteurbano.model.LineStop;
import com.zenmeren.apptransporteurbano.model.LineStopTable;
import com.zenmeren.apptransporteurbano.model.LineTable;
import com.zenmeren.apptransporteurbano.model.Promotion;
import com.zenmeren.apptransporteurbano.model.PromotionTable;
import com.zenmeren.apptransporteurbano.utils.LaunchUtils;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;

import org.json.JSONObject;

/**
 * Gestiona las notificaciones recibidas, mostrara un dialogo y realizara la accion asociada a la
 * notificaacion
 */
public class ActivitiyNotificationBroadcastMessageReceiver extends BroadcastReceiver{

	/**
	 * At most one progress dialog is tracked; showing a new one hides the previous one first.
	 */
	private ProgressDialog currentDialog;
	private Activity activity;
    /**
     * Used to run dialog and navigation work via post, including the sync callbacks, which may
     * arrive from the sync manager's thread.
     */
    private Handler handler;


	public ActivitiyNotificationBroadcastMessageReceiver(Activity activity,
			Handler handler) {
		super();
        this.activity = activity;
        this.handler=handler;
	}

	/**
	 * Any exception while parsing or posting, such as missing extras or malformed JSON, is printed
	 * and the broadcast is dropped.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

        try{

            LogUtils.d("ActivityNotificationBroadcastMessageReceiver - onReceive");

            Bundle extras = intent.getExtras();

            // Payload is a JSON string under the "com.parse.Data" extra; keys "tp", "id", "t" and
            // "aps.alert" carry type, id, title and message.
            String jsonData = extras.getString("com.parse.Data");


            JSONObject json = new JSONObject(jsonData);

            // Every field defaults to an empty string when its key is absent, so later equals
            // calls never see null.
            String type ="";
            if(json.has("tp")) {
                type=StringUtils.getStringNullSafe(json.getString("tp"));
            }
            String id ="";
            if(json.has("id")) {
                id=StringUtils.getStringNullSafe(json.getString("id"));
            }
            String title="";
            if(json.has("t")) {
                title=StringUtils.getStringNullSafe(json.getString("t"));
            }
            String message="";
            if(json.has("aps")) {
                JSONObject jsonAps = json.getJSONObject("aps");
                if(jsonAps.has("alert")) {
                    message=StringUtils.getStringNullSafe(jsonAps.getString("alert"));
                }
            }

            if(intent!=null){
                // Copied into finals so the posted runnable and click listener can capture them.
                final String fTitle=title;
                final String fMessage=message;
                final String fType=type;
                final String fId=id;

                //MostrarDialogo y actuar cuando se pulse ok

                handler.post(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(activity)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle(fTitle)
                                .setMessage(fMessage)
                                .setNeutralButton(I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                // A "txt" notification gets no progress dialog, but
                                                // sync still runs and doOpenIfExists is still called
                                                // for it.
                                                if (!fType.equals("txt")) {
                                                    showProgressDialog(
                                                            I18nUtils
                                                                    .getTranslatedResource(R.string.TR_ACCEDIENDO_A_SECCION),
                                                            activity);
                                                }


                                                // Navigation waits for sync so the targeted line,
                                                // stop or promotion can be looked up in the
                                                // refreshed local data.
                                                new ManualSynchronizationHelper(handler,
                                                        new IManualSynchronizationListener() {

                                                            @Override
                                                            public void manualSynchronizationFinishedWithError() {

                                                                // Both outcomes post the same work, so navigation is
                                                                // attempted even when sync failed, using whatever
                                                                // data is stored locally.
                                                                handler.post(new Runnable(){
                                                                    public void run() {
                                                                        hideProgressDialog();
                                                                        doOpenIfExists(activity,fType,fId);
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void manualSynchronizationFinished() {

                                                                handler.post(new Runnable(){
                                                                    public void run() {
                                                                        hideProgressDialog();
                                                                        doOpenIfExists(activity,fType,fId);
                                                                    }
                                                                });
                                                            }
                                                        }).sync();
                                            }
                                        }).show();
                            }
                        });

            }


        }
        catch(Exception e){
            e.printStackTrace();

        }

	}
	
	
	/**
	 * Abrira la seccion adecuada
	 * @param activity
	 * @param tipo
	 * @param id
	 */
	public void doOpenIfExists(Activity activity, String tipo, String id) {
		
		try {
            // -1 is passed when the activity does not supply a section colour.
            int iD_color=-1;
            if (activity instanceof AppTransporteUrbanoActionBarActivity) {
                iD_color=(((AppTransporteUrbanoActionBarActivity) activity).getSectionColorDrawableResourceId());
            }

			// A non-numeric or empty id throws NumberFormatException here, which the catch below
			// turns into a silent no-op.
			Long idL = Long.valueOf(id);
			
			if(tipo==null)
				return;
			
			// "l" opens the map with a line, "ls" opens it with a stop, and "pr" opens the
			// promotions screen; any other type opens nothing.
			if(tipo.equals("l")){
				Line line = LineTable.getCurrent().findOneByPk(idL);
				LaunchUtils.launchPlanoActivityWithLinea(activity, line, false,iD_color);
			}
			else{
				if(tipo.equals("ls")){
					LineStop lineStop = LineStopTable.getCurrent().findOneByPk(idL);
					LaunchUtils.launchPlanoActivityWithParada(activity, lineStop, false,iD_color);
				}
				else{
					if(tipo.equals("pr")){
						Promotion promotion = PromotionTable.getCurrent().findOneByPk(idL);
						LaunchUtils.launchPromosActivity(activity);
					}
				}
				
			}					

		} catch (Exception e) {			
			// Lookup or launch failures are swallowed, so an unknown id just leaves the user where
			// they are.
			return;
		}
	}

	/**
	 * Muestra un dialogo de progreso
	 * @param message	Mensaje a mostrar
	 * @param activity	Actividad que lanza el progressDialog
	 */
	public void showProgressDialog(String message, Activity activity) {
		showProgressDialog(message, activity, true);
	}
	
	/**
	 * touchToCancel decides whether the user can dismiss the dialog; the public overload always
	 * passes true.
	 */
	protected void showProgressDialog(String message, Activity activity, boolean touchToCancel) {
		if (currentDialog != null) {
			hideProgressDialog();
		}
		// Indeterminate dialog with an empty title.
		currentDialog = ProgressDialog.show(activity, "", message, true);
		currentDialog.setCancelable(touchToCancel);
	}

	/**
	 * Oculta el dialogo de progreso
	 */
	public void hideProgressDialog() {
		if(currentDialog == null) {
			return;
		}

		// Errors from dismiss are ignored, and the field is cleared anyway so the next show starts
		// clean.
		try{
			currentDialog.dismiss();
		}catch(Exception e){
		}
		currentDialog = null;
	}
	

	/**
	 * Abrira la seccion adecuada para los datos del intent
	 * @param activity
	 * @param intent cargado de parametros de notificaciones
	 */
	public void doOpenIfExists(Activity activity, Intent intent) {
		// Expects the "EXTRA_NOTIFICATION_TYPE" extra to be present, since it is compared without
		// a null check. The id extra read depends on the type, and navigation uses the receiver's
		// stored activity, not the argument.
		String id="";
		
		String type=intent.getStringExtra("EXTRA_NOTIFICATION_TYPE");

		
		if(type.equals("l")) {
			id=intent.getStringExtra("EXTRA_KEY_LINEA_ID");
			doOpenIfExists(this.activity, type, id);
		}
		else if(type.equals("ls")) {
			id=intent.getStringExtra("EXTRA_KEY_PARADA_ID");
			doOpenIfExists(this.activity, type, id);
		}
		else if(type.equals("pr")){
			id=intent.getStringExtra("EXTRA_KEY_PROMO_ID");
			doOpenIfExists(this.activity, type, id);
		}
		
		
	}
	

}
