/*
 * Sends the typed credentials to the account service and reacts to its answer on the main thread.
 * onCreate reads the register flag once, and that flag sets both the title and the service type. A
 * tap disables the button and starts one asynchronous request with a new service and a new User.
 * The service calls back on its own thread, either onCODAccountResponse or onError, and both hand
 * their UI work to m_handler. Success reopens MasOpcionesMainActivity and finishes this screen.
 * Any other outcome re-enables the button and shows the error dialog.
 */
package com.zenmeren.apptransporteurbano.opciones;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeren.apptransporteurbano.AppTransporteUrbanoApplication;
import com.zenmeren.apptransporteurbano.FontManager;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.activities.AppTransporteUrbanoActionBarActivity;
import com.zenmeren.apptransporteurbano.model.User;
import com.zenmeren.apptransporteurbano.utils.LoginUtils;
import com.zenmeren.codroidaccount.CODAccountSerializer;
import com.zenmeren.codroidaccount.webservices.CODAccountRequest;
import com.zenmeren.codroidaccount.webservices.CODAccountResponse;
import com.zenmeren.codroidaccount.webservices.CODAccountResponseListener;
import com.zenmeren.codroidaccount.webservices.CODAccountService;
import com.zenmeren.codroidaccount.webservices.CODAccountService.CODAccountServiceType;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.InfoAlertManager;
import com.zenmeren.commons.webservice.ServiceResponseError;

/**
 * Logs in (or, with EXTRA_KEY_IS_REGISTER, registers) the e-mail and password typed against the
 * account service; the answered user becomes the logged user and the screen closes, back to a new
 * más-opciones screen. A refusal or a failed call shows TR_ERROR_LOGIN.
 */
public class LoginRegisterActivity extends AppTransporteUrbanoActionBarActivity implements CODAccountResponseListener {

	public static final String EXTRA_KEY_IS_REGISTER = "EXTRA_KEY_IS_REGISTER";

	/**
	 * Bound to the main looper, so the service callbacks, which run on another thread, can touch
	 * the views and start activities.
	 */
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private boolean m_isRegister;
	private EditText m_etEmail;
	private EditText m_etPassword;
	private TextView m_btnAccept;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);
		// Read once at creation; the login or register choice cannot change while the screen is
		// open.
		m_isRegister = getIntent().getBooleanExtra(EXTRA_KEY_IS_REGISTER, false);
		String title = I18nUtils.getTranslatedResource(m_isRegister ? R.string.TR_REGISTRO : R.string.TR_LOGIN);
		configureSectionActionBar(title);

		m_etEmail = findViewById(R.id.login_register_email);
		m_etEmail.setHint(I18nUtils.getTranslatedResource(R.string.TR_EMAIL));
		m_etPassword = findViewById(R.id.login_register_password);
		m_etPassword.setHint(I18nUtils.getTranslatedResource(R.string.TR_PASSWORD));

		m_btnAccept = findViewById(R.id.login_register_button);
		m_btnAccept.setTypeface(FontManager.getInstance().getHelveticaTypeface());
		m_btnAccept.setText(title);
		m_btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCredentials();
			}
		});
	}

	private void sendCredentials() {
		// Disabled so that repeated taps cannot send a second request while one is running; only
		// showLoginError enables it again, because on success the screen closes.
		m_btnAccept.setEnabled(false);
		// A new service and a new User on every attempt, so nothing from a failed try is reused.
		CODAccountService service = new CODAccountService(new User());
		service.setServiceUrl(AppTransporteUrbanoApplication.getInstance().getWebservicesBaseURL());
		service.setServiceType(m_isRegister ? CODAccountServiceType.SERVICE_REGISTER : CODAccountServiceType.SERVICE_LOGIN);
		service.setServiceCODASerializer(new CODAccountSerializer());
		// The e-mail is trimmed but the password is sent exactly as typed. Empty fields are not
		// checked here and are sent as they are.
		service.getCODAccountAsync(new CODAccountRequest(m_etEmail.getText().toString().trim(), m_etPassword.getText().toString()), this);
	}

	/** Called on the service's thread. */
	@Override
	public void onCODAccountResponse(CODAccountResponse response) {
		// Computed on the service's thread. The && chain stops early, so LoginUtils.loginWithUser
		// runs only for a successful response that carries a User. A null response, another object
		// type or a false from loginWithUser all end in showLoginError.
		final boolean logged = response != null && response.getSuccess() && response.getCodaObject() instanceof User
				&& LoginUtils.loginWithUser((User) response.getCodaObject());
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				if (logged) {
					// The más-opciones screen builds its logged state on creation: it is opened
					// again (clearing the old one) so that it shows the logged user.
					Intent intent = new Intent(LoginRegisterActivity.this, MasOpcionesMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// Closes this form so that back from the reopened screen does not return to
					// it.
					finish();
				} else {
					showLoginError();
				}
			}
		});
	}

	/** Called on the service's thread. */
	@Override
	public void onError(ServiceResponseError error) {
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				showLoginError();
			}
		});
	}

	private void showLoginError() {
		// Re-enabled before the dialog appears, so the user can correct the fields and try again.
		m_btnAccept.setEnabled(true);
		InfoAlertManager.showInfoDialog(this, I18nUtils.getTranslatedResource(R.string.TR_ERROR_LOGIN), I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base class sees the item only when handleHomeAsBack returns false.
		return handleHomeAsBack(item) || super.onOptionsItemSelected(item);
	}
}
