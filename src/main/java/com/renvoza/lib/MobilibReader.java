/*
 * Reads a MIFARE Classic card, either live through Android NFC foreground dispatch or from a text
 * dump of hex block lines, and delivers the decoded Tarjeta to the MobilibListener.
 * startForeGroundDispatch enables dispatch and then consumes whatever the activity's current
 * intent carries: an ACTION_VIEW file goes to ReadByReader, and a tag extra goes to processIntent.
 * Both paths build a map from block number to hex text and pass it to InterpretField.
 * InterpretField turns each Field of grupo into a named property and builds titles, recharges and
 * validations from those properties. Results and most failures go to the listener instead of being
 * thrown.
 */
package com.renvoza.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

public class MobilibReader {

    private static final String TAG = MobilibReader.class.getSimpleName();
    /**
     * Set by the constructor when the activity implements MobilibListener, or later through
     * setMobilibListener. startForeGroundDispatch fails with a NullPointerException while it is
     * null, and the read paths call it directly.
     */
    MobilibListener mobilibListener = null;

    public void setMobilibListener(MobilibListener listener) {
        this.mobilibListener = listener;
    }

    /**
     * The NFC adapter may be null on phones without NFC; that is only reported later, when
     * dispatch starts. Fails with a NullPointerException if Claves.newInstance returns null.
     */
    public MobilibReader(Activity context) throws MobilibException {
        this.context = context;

        if (context instanceof MobilibListener)
            mobilibListener = (MobilibListener) context;

        nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        // SINGLE_TOP makes a detected tag arrive at the existing activity instance instead of
        // starting a new copy; this one PendingIntent is reused on every enableForegroundDispatch
        // call.
        pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        this.claves = Objects.requireNonNull(Claves.newInstance(), "NON KEYS is set");
        MobilibFactory.setContext(context);
    }

    /**
     * contexto desde donde se pide la operacion
     */
    Activity context = null;
    /**
     * Enumeracion que selecciona el tipo de datos que se recibiran
     */
    EnumTargets grupo = EnumTargets.Datos_Face1;
    /**
     * grupos de claves que recibirán al tarjeta.
     */
    Claves claves;
    /**
     * Se instancia como null al crear la clase. Una vez ya se usó una lectura, queda true ó false.
     */
    Boolean active = null;
    /**
     * Adapterador que administra la interaccion con el telefono
     */
    NfcAdapter nfcAdapter = null;
    PendingIntent pendingIntent;

    private EnumTargets getGrupoDatos() {
        return grupo;
    }

    private void setGrupoDatos(EnumTargets grupoDatos) {
        this.grupo = grupoDatos;
    }

    /**
     * The first call turns active from null to true; after setActive(false) it returns at once. A
     * missing or disabled adapter is reported, but the current intent is still processed, so a
     * file opened as ACTION_VIEW is parsed even when NFC is off.
     */
    public void startForeGroundDispatch() {

        if (active == null) {
            active = true;
        }
        if (!active)
            return;

        Objects.requireNonNull(mobilibListener, "NON Listener is set");

        if (nfcAdapter == null) {
            mobilibListener.onError(new MobilibError(this, EnumErrores.PHONE_WITHOUT_NFC));
        } else if (!nfcAdapter.isEnabled()) {
            mobilibListener.onError(new MobilibError(this, EnumErrores.NFC_DISABLE));
        } else {
            nfcAdapter.enableForegroundDispatch(this.context, pendingIntent, null, null);
        }

        Intent intent = this.context.getIntent();


        // An activity relaunched from recents would carry its old tag or file again, so nothing is
        // read.
        if (recycledIntent()) {
            return;
        } else {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                // The intent is replaced before reading, so a later call finds no action or tag
                // and does not read the same data twice; the tag branch below does the same.
                this.context.setIntent(new Intent());

                Uri uri = intent.getData();
                String ruta = uri.getEncodedPath() + "  complete: " + uri.toString();

                Log.d(TAG, "intent was ACTION_VIEW: " + ruta);

                // ReadByReader reports its own read errors, so the IOException caught here can
                // only come from closing the stream, and it is only logged.
                try (InputStream is = this.context.getContentResolver().openInputStream(uri)) {
                    this.ReadByInputStream(is);
                } catch (FileNotFoundException e) {
                    mobilibListener.onError(new MobilibError(this, EnumErrores.CARD_ERROR, new MobilibException("No se pudo abrir el fichero " + ruta, e)));
                } catch (IOException e) {
                    Log.d(TAG, "No se pudo cerrar el fichero " + ruta, e);
                }

            } else if (intent.hasExtra(NfcAdapter.EXTRA_TAG)) {
                this.context.setIntent(new Intent());
                processIntent(intent);
            }


        }

    }

    /**
     * Dispatch is only disabled while active is true; setActive relies on this and calls this
     * method before clearing the flag.
     */
    public void stopForeGroundDispatch() {
        if ((nfcAdapter != null) && isActive()) {
            nfcAdapter.disableForegroundDispatch(this.context);
        }
    }


    public boolean isActive() {
        return Boolean.TRUE.equals(active);
    }

    /**
     * The first call only records the state. Going from true to false stops dispatch first,
     * because stopForeGroundDispatch checks isActive. Going from false to true sets the flag
     * first, because startForeGroundDispatch returns early while it is false. Setting the same
     * value again does nothing.
     */
    public void setActive(boolean active) {
        if (this.active == null)
            this.active = active;
        else if (this.active && !active) {
            stopForeGroundDispatch();
            this.active = active;
        } else if (!this.active && active) {
            this.active = active;
            startForeGroundDispatch();
        }

    }

    public void ReadByInputStream(InputStream inputStream) {
        this.ReadByReader(new BufferedReader(new InputStreamReader(inputStream)));
    }

    public void ReadByReader(InputStreamReader inputStreamReader) {

        this.ReadByReader(new BufferedReader(inputStreamReader));

    }

    public void ReadByReader(BufferedReader bufferedReader) {
        String line;
        Map<Integer, String> mDatos = new HashMap<>();
        // Only the Datos_Face1 group is accepted; any other value is reported before anything is
        // read.
        if (grupo != EnumTargets.Datos_Face1) {
            mobilibListener.onError(new MobilibError(this, EnumErrores.UNKNOWN_ERROR, new MobilibException("Grupo no definido: " + grupo)));
            return;
        }

        try {
            for (int i = 0; i < 64; i++) {
                line = bufferedReader.readLine();
                if ((line == null) || (!line.matches("[0-9A-F]{32}"))) {
                    mobilibListener.onError(new MobilibError(this, EnumErrores.CARD_ERROR, new MobilibException("Linea " + i + " no es Hexadecimal")));
                    return;
                }
                mDatos.put(i, line);
            }
            line = bufferedReader.readLine();
            while ((line != null)) {
                if (!line.equals("")) {
                    mobilibListener.onError(new MobilibError(this, EnumErrores.CARD_ERROR, new MobilibException("Posee mas de  64 bloques")));
                    return;
                }
                line = bufferedReader.readLine();
            }

            // A file read has no warnings to carry, so the overload that creates a fresh Tarjeta
            // is used.
            InterpretField(mDatos);

        } catch (IOException e) {
            e.printStackTrace();
            mobilibListener.onError(new MobilibError(this, EnumErrores.CARD_ERROR, new MobilibException("No se pudo leer el fichero", e)));
        }
    }

    /**
     * Lee los bloques de la tarjeta MIFARE Classic recibida en el intent.
     *
     * @param intent intent que trae la tarjeta detectada.
     */
    private void processIntent(Intent intent) {
        Log.d(TAG, "processIntent");
        MifareClassic mfc = null;
        Tarjeta tarjeta;

        try {

            if (grupo != EnumTargets.Datos_Face1) {
                mobilibListener.onError(new MobilibError(this, EnumErrores.UNKNOWN_ERROR, new MobilibException("Grupo no definido: " + grupo)));
                return;
            }

            if (intent == null) {
                Log.d(TAG, "intent null");
                return;
            }

            Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            if (tagFromIntent == null) {
                Log.d(TAG, "no tagFromIntent set");
                return;
            }

            mfc = MifareClassic.get(tagFromIntent);

            if (mfc == null) {
                Log.d(TAG, "No hay tarjeta Classic que leer");
                mobilibListener.onError(new MobilibError(this, EnumErrores.NO_CLASSIC));
                return;
            }

            // Keys are reset once per card, before any sector is authenticated. The Tarjeta is
            // created at this point so that sector warnings can be attached to it.
            mfc.connect();
            claves.reset();
            tarjeta = new Tarjeta(this);

            Map<Integer, String> mBloq = new HashMap<>();

            // -1 forces authentication on the first pair. Consecutive pairs of one sector share a
            // single authentication, and a sector that shows up again later in the list is
            // authenticated again.
            int sector = -1;
            // lista de pares (sector, bloque)
            for (EnumTargets.cPair p : grupo.bloques) {
                // A block listed twice is read only once, and a placeholder stored after a failed
                // sector 11 block also counts as read.
                if (mBloq.containsKey(p.second)) continue;
                if (p.first != sector) {
                    sector = p.first;
                    if (claves.hasSector(sector)) {
                        if (!claves.authenticateSector(sector, mfc)) {
                            Log.d(TAG, "Falla al autenticar el sector " + sector);
                            // Only sector 11 tolerates a failed authentication: the block gets a
                            // warning and a fixed 32-digit placeholder instead of data. A failure
                            // in any other sector, or a sector with no keys, aborts the whole read
                            // with KEY_ERROR.
                            if (sector == 11) {
                                tarjeta.warnings.add(new MobilibWarning(EnumErrores.KEY_ERROR, "Sector 11. No se puede leer los bloque " + p.second));
                                mBloq.put(p.second, "000000000000000000000000000000B1");
                                // se vuelve a intentar autenticar en el siguiente bloque
                                sector = -1;
                                continue;
                            } else {
                                mobilibListener.onError(new MobilibError(this, EnumErrores.KEY_ERROR));
                                return;
                            }
                        }
                    } else {
                        Log.d(TAG, "No se pudo autenticar el sector " + sector);
                        mobilibListener.onError(new MobilibError(this, EnumErrores.KEY_ERROR));
                        return;
                    }
                }

                // The block's bytes are turned into text by GlobalFunctions.getHexString and
                // stored under the absolute block number that InterpretField looks up.
                mBloq.put(p.second, GlobalFunctions.getHexString(mfc.readBlock(p.second)));
            }

            InterpretField(mBloq, tarjeta);

        } catch (IOException e) {
            // This covers the tag leaving the field during connect or readBlock.
            Log.d(TAG, "No se pudo leer la tarjeta", e);
            mobilibListener.onError(new MobilibError(this, EnumErrores.CARD_ERROR));

        } catch (Throwable t) {
            Log.d(TAG, "ERROR desconocido", t);
            mobilibListener.onError(new MobilibError(this, EnumErrores.UNKNOWN_ERROR, t));
        } finally {
            // Runs on every path, including the early returns, but closes only if connect
            // succeeded.
            if (mfc != null && mfc.isConnected())
                try {
                    mfc.close();
                } catch (IOException e) {
                    Log.d(TAG, "TAG mfc.close fail", e);
                }
        }

    }

    private void InterpretField(Map<Integer, String> mBloq) {
        this.InterpretField(mBloq, new Tarjeta(this));
    }

    /**
     * Each Field is decoded from its absolute block into a property keyed by its mnemonic.
     * Integer.parseInt rejects an absent property with NumberFormatException, so every key read
     * below must come from grupo.list. Any Throwable, including one thrown by onSuccess, ends as a
     * single FIELD_ERROR.
     */
    private void InterpretField(Map<Integer, String> mBloq, Tarjeta tarjeta) {
        MobilibFactory mFac = new MobilibFactory(tarjeta);
        Properties properties = new Properties();
        Throwable t = null;

        Field campoError = null;


        try {
            for (Field field : grupo.list) {
                // Names the field being decoded so that a failure can report it; it is cleared
                // after the loop, so later failures count as instantiation errors.
                campoError = field;

                properties.setProperty(field.getMnemonico(), field.GetValue(mBloq.get(field.getAbsoluteBlock())));
                Log.d(TAG, field.getMnemonico() + ": " + properties.get(field.getMnemonico()));
            }
            campoError = null;

            String TNSCB = properties.getProperty("TNSCB");
            // When TNSCB is longer than two characters, the characters at indexes 1 and 2 are
            // kept, so "ABCD" gives "BC"; a shorter value is appended whole to TNS.
            String substring = TNSCB.length() > 2 ? TNSCB.substring(1, 3) : TNSCB;
            tarjeta.NumeroChip = properties.getProperty("TNS") + substring;
            tarjeta.NumeroTarjeta = properties.getProperty("TNT");
            if (tarjeta.NumeroTarjeta.matches("0+"))
                tarjeta.NumeroTarjeta = "Sin Número de tarjeta";


            Date valido = MobilibFactory.dateParser(properties.getProperty("VFH"));
            // The two C1FC/C2FC dates are combined by GlobalFunctions.min, and the same valido and
            // expira values are passed to both titles.
            Date expira = GlobalFunctions.min(
                    MobilibFactory.dateParser(properties.getProperty("C1FC")),
                    MobilibFactory.dateParser(properties.getProperty("C2FC")));
            mFac.setTGTA(Integer.parseInt(properties.getProperty("TGTA")));

            //"Titulo 1"

            Boolean bitAmpliacionTemporalTitulo = "1".equals(properties.getProperty("TV1BTA"));
            Integer codigoTitulo = Integer.parseInt(properties.getProperty("TF1COT"));
            Integer numeroViajes = Integer.parseInt(properties.getProperty("TV1SV"));
            Date fechaRevisionDeLista = MobilibFactory.dateParser(properties.getProperty("TV1FIV"));
            int tipoUbicacionDeValidacion = Integer.parseInt(properties.getProperty("TF1TUVT"));
            int numeroTransbordos = Integer.parseInt(properties.getProperty("TF1NUVT"));
            boolean utilizadoEnMetro = "1".equals(properties.getProperty("TF1UC"));
            Integer tipoDeTitulo = Integer.parseInt(properties.getProperty("TF1TT"));
            Integer codigoTerritorialAplicacion = Integer.parseInt(properties.getProperty("TF1CTA"));
            // Title 1 allows transfers only when VFDA is 0 and both VFD and TF1VOTT are 1; title 2
            // tests TV2CTA and TF2VOTT instead.
            boolean titulo1PermiteTransbordos = Integer.parseInt(properties.getProperty("VFDA")) == 0
                    && Integer.parseInt(properties.getProperty("VFD")) == 1
                    && Integer.parseInt(properties.getProperty("TF1VOTT")) == 1;
            Integer validationOtherTo = Integer.parseInt(properties.getProperty("TF1VOT"));
            tarjeta.titulo1 = mFac.makeTitulo1(
                    bitAmpliacionTemporalTitulo,
                    codigoTitulo,
                    numeroViajes,
                    fechaRevisionDeLista,
                    tipoUbicacionDeValidacion,
                    numeroTransbordos,
                    utilizadoEnMetro,
                    valido, expira,
                    tipoDeTitulo,
                    codigoTerritorialAplicacion,
                    titulo1PermiteTransbordos,
                    validationOtherTo);

            //"Titulo 2"

            Boolean bitAmpliacionTemporalTitulo2 = "1".equals(properties.getProperty("TV2BTA"));
            Integer codigoTitulo2 = Integer.parseInt(properties.getProperty("TF2COT"));
            Integer numeroViajes2 = Integer.parseInt(properties.getProperty("TV2SV"));
            Date fechaRevisionDeLista2 = MobilibFactory.dateParser(properties.getProperty("TV2FIV"));
            int tipoUbicacionDeValidacion2 = Integer.parseInt(properties.getProperty("TF2TUVT"));
            int numeroTransbordos2 = Integer.parseInt(properties.getProperty("TF2NUVT"));
            boolean utilizadoEnMetro2 = "1".equals(properties.getProperty("TF2UC"));
            Integer tipoDeTitulo2 = Integer.parseInt(properties.getProperty("TF2TT"));
            Integer codigoTerritorialAplicacion2 = Integer.parseInt(properties.getProperty("TF2CTA"));
            boolean titulo2PermiteTransbordos = Integer.parseInt(properties.getProperty("TV2CTA")) == 1
                    && Integer.parseInt(properties.getProperty("TF2VOTT")) == 1;
            Integer validationOtherTo2 = Integer.parseInt(properties.getProperty("TF2VOT"));
            tarjeta.titulo2 = mFac.makeTitulo2(
                    bitAmpliacionTemporalTitulo2,
                    codigoTitulo2,
                    numeroViajes2,
                    fechaRevisionDeLista2,
                    tipoUbicacionDeValidacion2,
                    numeroTransbordos2,
                    utilizadoEnMetro2,
                    valido, expira,
                    tipoDeTitulo2,
                    codigoTerritorialAplicacion2,
                    titulo2PermiteTransbordos,
                    validationOtherTo2);

            //"Recargas"
            for (int i = 1; i <= 2; i++) {
                // Slots 1 and 2 read the keys C1E to C1CT and C2E to C2CT; a null from the factory
                // means no recharge in that slot.
                UsoRecarga uRecarga = mFac.makeRecargas(Integer.parseInt(properties.getProperty("C" + i + "E")),
                        Integer.parseInt(properties.getProperty("C" + i + "TO")),
                        MobilibFactory.dateParser(properties.getProperty("C" + i + "FC")),
                        Integer.parseInt(properties.getProperty("C" + i + "CI")),
                        Integer.parseInt(properties.getProperty("C" + i + "CT")));
                if (uRecarga != null)
                    tarjeta.recargas.add(uRecarga);
            }

            //" Historia de Validaciones"
            for (int i = 1; i <= 8; i++) {
                // Eight history slots, H1 to H8. Only HnVTV falls back to "0" when absent; every
                // other key must exist.
                UsoValidacion uValidacion = mFac.makeValidaciones(
                        Integer.parseInt(properties.getProperty("H" + i + "VTV", "0")),
                        Integer.parseInt(properties.getProperty("H" + i + "VCT")),
                        MobilibFactory.dateParser(properties.getProperty("H" + i + "VFH")),
                        Integer.parseInt(properties.getProperty("H" + i + "VEO")),
                        Integer.parseInt(properties.getProperty("H" + i + "VLEPS")),
                        Integer.parseInt(properties.getProperty("H" + i + "VLUCV")));
                if (uValidacion != null)
                    tarjeta.validaciones.add(uValidacion);
            }


            mobilibListener.onSuccess(tarjeta);
            return;

        } catch (Throwable throwable) {
            t = throwable;

        }

        if (campoError != null) {
            Log.d(TAG, "Falla en lectura de campo " + campoError.getName(), t);
            mobilibListener.onError(new MobilibError(this, EnumErrores.FIELD_ERROR, new MobilibException("Falla en lectura de campo " + campoError.getName(), t)));
        } else {
            Log.d(TAG, "Falla en instanciación de tarjeta", t);
            mobilibListener.onError(new MobilibError(this, EnumErrores.FIELD_ERROR, new MobilibException("Falla en instanciación de tarjeta", t)));
        }
    }

    /**
     * An activity reopened from the recent-apps list gets its old intent back with this flag.
     * Replacing it with an empty intent stops this call and later ones from reading that stale tag
     * or file.
     */
    private boolean recycledIntent() {

        int flags = context.getIntent().getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            Log.i(TAG, "Launched from history, killing recycled intent");
            context.setIntent(new Intent());
            return true;
        }
        return false;
    }
}
