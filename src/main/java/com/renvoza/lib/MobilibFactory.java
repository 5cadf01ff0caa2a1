/*
 * Turns decoded field values into domain objects: titles, top-ups and validations. makeTitulo
 * picks a Titulo subclass from the title code and type. Plain titles read the tariff group stored
 * by setTGTA, so setTGTA must be called before the titles are built. Empty top-up and history
 * slots come back as null so the caller can skip them. The static state is the name table and the
 * application context, which Claves uses to open its key file, so setContext must run before
 * Claves.reset.
 */
package com.renvoza.lib;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the titles, top-ups and validations of a card from the values that MobilibReader decodes.
 *
 * <p>Title types (field TFnTT): 1 bono (trips left), 2 abono (valid until the card's expiry),
 * 3 bono renovable, 4 bono renovable recargable; any other type is a plain title ruled by the
 * card's tariff group (TGTA). A title code (TFnCOT) of 0 means "no title". Title codes name the
 * titles through the table NOMBRES.</p>
 */
public class MobilibFactory {

    /**
     * Values of TFnTT matched by makeTitulo's switch.
     */
    static final int TIPO_BONO = 1;
    static final int TIPO_ABONO = 2;
    static final int TIPO_BONO_RENOVABLE = 3;
    static final int TIPO_BONO_RENOVABLE_RECARGABLE = 4;

    /**
     * Name given to code 0 through NOMBRES.
     */
    static final String SIN_TITULO = "Sin titulo";

    /** Names of the title codes; an unknown code is named "Titulo <code>". */
    private static final Map<Integer, String> NOMBRES = new HashMap<>();

    static {
        NOMBRES.put(0, SIN_TITULO);
        NOMBRES.put(1, "Bono 10 viajes");
        NOMBRES.put(2, "Bono 30 viajes");
        NOMBRES.put(3, "Abono mensual");
        NOMBRES.put(4, "Abono anual");
        NOMBRES.put(5, "Bono joven");
        NOMBRES.put(6, "Bono jubilado");
    }

    /** Application context: Claves reads its settings file through it. */
    static Context context = null;

    /** Tariff group of the card being built. */
    private int tgta = 0;

    /**
     * @param tarjeta the card whose titles and uses this factory builds (the reader adds them)
     */
    public MobilibFactory(Tarjeta tarjeta) {
    }

    public static void setContext(Context c) {
        // Keeps the application context rather than an activity, so the static field does not hold
        // a screen in memory.
        context = c.getApplicationContext();
    }

    /**
     * Reads a date as Field.GetValue writes it: "dd/MM/yyyy" or "dd/MM/yyyy HH:mm", in the
     * device's time zone. Null or "" (no date) gives null.
     *
     * @throws ParseException when the text is not such a date
     */
    public static Date dateParser(String fecha) throws ParseException {
        // "" is what Field.GetValue writes for a count of 0.
        if (fecha == null || fecha.isEmpty())
            return null;
        // The pattern is chosen by length. "02/01/2020" has 10 characters and is a date;
        // "02/01/2020 01:30" has 16 and carries a time.
        SimpleDateFormat sdf = new SimpleDateFormat(fecha.length() > 10 ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy", Locale.ROOT);
        // Strict parsing: "32/01/2020" throws ParseException instead of rolling over into
        // February.
        sdf.setLenient(false);
        return sdf.parse(fecha);
    }

    /** Sets the card's tariff group, used by the plain titles built afterwards. */
    public void setTGTA(int tgta) {
        this.tgta = tgta;
    }

    public Titulo makeTitulo1(Boolean bitAmpliacionTemporalTitulo, Integer codigoTitulo, Integer numeroViajes,
                              Date fechaRevisionDeLista, int tipoUbicacionDeValidacion, int numeroTransbordos,
                              boolean utilizadoEnMetro, Date valido, Date expira, Integer tipoDeTitulo,
                              Integer codigoTerritorialAplicacion, boolean permiteTransbordos,
                              Integer validationOtherTo) {
        // Titles 1 and 2 are built alike, and only the listed values reach makeTitulo.
        return makeTitulo(bitAmpliacionTemporalTitulo, codigoTitulo, numeroViajes, valido, expira, tipoDeTitulo, permiteTransbordos);
    }

    public Titulo makeTitulo2(Boolean bitAmpliacionTemporalTitulo, Integer codigoTitulo, Integer numeroViajes,
                              Date fechaRevisionDeLista, int tipoUbicacionDeValidacion, int numeroTransbordos,
                              boolean utilizadoEnMetro, Date valido, Date expira, Integer tipoDeTitulo,
                              Integer codigoTerritorialAplicacion, boolean permiteTransbordos,
                              Integer validationOtherTo) {
        return makeTitulo(bitAmpliacionTemporalTitulo, codigoTitulo, numeroViajes, valido, expira, tipoDeTitulo, permiteTransbordos);
    }

    /**
     * Code 0: a title named "Sin titulo" that cannot travel. Otherwise the type decides: bono and
     * the renewable bonos keep the trips left, an abono keeps the card's expiry and whether today
     * lies between valido and expira, any other type gets the Tarifa of the card's group.
     */
    private Titulo makeTitulo(Boolean bitAmpliacionTemporalTitulo, Integer codigoTitulo, Integer numeroViajes,
                              Date valido, Date expira, Integer tipoDeTitulo, boolean permiteTransbordos) {
        Titulo titulo;
        // Code 0 takes precedence over the type: the slot is empty whatever TFnTT says.
        if (codigoTitulo == 0) {
            titulo = new Titulo(codigoTitulo);
        } else {
            switch (tipoDeTitulo) {
                case TIPO_BONO:
                    titulo = new TituloBono(codigoTitulo, numeroViajes);
                    break;
                case TIPO_ABONO:
                    titulo = new TituloAbono(codigoTitulo, bitAmpliacionTemporalTitulo, expira,
                            expira != null && Tarifa.vigente(valido, expira, new Date()));
                    break;
                case TIPO_BONO_RENOVABLE:
                    titulo = new TituloBonoRenovable(codigoTitulo, numeroViajes);
                    break;
                case TIPO_BONO_RENOVABLE_RECARGABLE:
                    titulo = new TituloBonoRenovableRecargable(codigoTitulo, numeroViajes);
                    break;
                default:
                    titulo = new Titulo(codigoTitulo);
                    // Uses the tgta set beforehand. A group of 0 yields a Tarifa that
                    // PermiteViajar refuses.
                    titulo.tarifa = new Tarifa(tgta, valido, expira);
                    break;
            }
            // Only non-empty titles reach this point, so only they can carry this state.
            if (permiteTransbordos)
                titulo.estado = "Transbordo permitido";
        }
        // Runs for both empty and real titles; for example, code 3 gives "Abono mensual".
        titulo.titulo = nombreTitulo(codigoTitulo);
        return titulo;
    }

    /**
     * A top-up, or null for an empty slot (company 0).
     */
    public UsoRecarga makeRecargas(int empresa, int codigoTitulo, Date fecha, int importe, int viajes) {
        // Company 0 marks a slot that was never used.
        if (empresa == 0)
            return null;
        return new UsoRecarga(nombreTitulo(codigoTitulo), fecha, importe, viajes);
    }

    /**
     * A validation, or null for an empty slot (kind 0).
     */
    public UsoValidacion makeValidaciones(int tipo, int codigoTitulo, Date fecha, int empresa, int linea, int validadora) {
        // Kind 0 marks an empty history entry. For other kinds, only the title name, date and line
        // are kept.
        if (tipo == 0)
            return null;
        return new UsoValidacion(nombreTitulo(codigoTitulo), fecha, linea);
    }

    private static String nombreTitulo(int codigoTitulo) {
        String nombre = NOMBRES.get(codigoTitulo);
        // Codes missing from the table get a generated name: 9 gives "Titulo 9".
        return nombre != null ? nombre : "Titulo " + codigoTitulo;
    }
}
