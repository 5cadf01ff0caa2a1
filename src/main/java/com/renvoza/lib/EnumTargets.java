/*
 * Declares the only readable group, Datos_Face1, as a list of Field descriptors and derives from
 * them the blocks a reader must fetch. The constructor collects every field's block in a sorted
 * set, so each block appears once and in ascending order, and pairs it with its sector (block /
 * 4). face1 builds the descriptors in layout order: manufacturer block, card block, the two
 * titles, the two top-ups and eight history entries. Because sorting keeps the blocks of one
 * sector next to each other, a reader can authenticate each sector once and read its blocks
 * together.
 */
package com.renvoza.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * Groups of card data that MobilibReader can read. Each group lists its fields and the
 * (sector, absolute block) pairs that hold them, blocks of one sector together.
 *
 * <h3>Datos_Face1: layout on a MIFARE Classic 1K card</h3>
 * 16 sectors of 4 blocks; block b lies in sector b / 4; the last block of each sector (its
 * trailer, with the keys) holds no data. Bits of a block are counted from the top bit of its
 * first byte (bit 0) to the low bit of its last byte (bit 127); a field is "first bit +
 * length". Kinds: see {@link Field.Kind} (NUMBER decimal, HEX, BCD, DATE = days since
 * 01/01/2020, DATETIME = minutes since 01/01/2020 00:00; a date of 0 is "no date").
 * <pre>
 * sector 0, block 0   (manufacturer block)
 *   TNS     0+32  HEX   chip serial number (UID)
 *   TNSCB  28+12  HEX   last UID digit + check byte (BCC); the reader keeps the BCC
 * sector 1, block 4   (card)
 *   TNT     0+40  BCD   card number, 10 digits (all zeros: no number)
 *   VFH    40+16  DATE  card valid from
 *   TGTA   56+8   NUM   tariff group (0: none, 1 general, 2 joven, 3 jubilado)
 *   VFDA   64+1   NUM   last validation cancelled (flag)
 *   VFD    65+1   NUM   last validation opens a transfer (flag)
 * sector 2, block 8 (title 1) and block 9 (title 2): fixed data of title n, TFn...
 *   TFnCOT   0+5  NUM   title code (0: no title; names in MobilibFactory)
 *   TFnTT    5+4  NUM   title type: 1 bono, 2 abono, 3 bono renovable,
 *                       4 bono renovable recargable, other: plain title ruled by the tariff
 *   TFnCTA   9+8  NUM   territorial code
 *   TFnTUVT 17+3  NUM   kind of place of the validation
 *   TFnNUVT 20+4  NUM   transfers made
 *   TFnUC   24+1  NUM   used in metro (flag)
 *   TFnVOTT 25+1  NUM   transfer to another title allowed (flag)
 *   TFnVOT  26+5  NUM   code of that other title
 * sector 3, block 12 (title 1) and block 13 (title 2): variable data of title n, TVn...
 *   TVnSV    0+16 NUM   trips left
 *   TVnFIV  16+16 DATE  list revision date
 *   TVnBTA  32+1  NUM   temporal extension (flag)
 *   TV2CTA  33+1  NUM   (title 2 only) transfer connection active (flag)
 * sector 4, block 16 (top-up 1) and block 17 (top-up 2), Cn...
 *   CnE      0+4  NUM   company that sold it (0: empty slot)
 *   CnTO     4+5  NUM   title code loaded
 *   CnFC     9+16 DATE  expiry of the load (the card expires at the earlier of C1FC, C2FC)
 *   CnCI    25+20 NUM   amount, in cents
 *   CnCT    45+8  NUM   trips loaded
 * sector 11, blocks 44, 45, 46: validation history H1..H8 (H1 the newest), three entries of
 * 42 bits per block: Hi lies in block 44 + (i-1)/3, from bit 42*((i-1)%3) on
 *   HiVTV    +0  2   NUM      kind (0: empty slot, 1 trip, 2 transfer, 3 cancelled)
 *   HiVCT    +2  5   NUM      title code used
 *   HiVFH    +7  24  DATETIME date and time
 *   HiVEO   +31  2   NUM      operator company
 *   HiVLEPS +33  6   NUM      line
 *   HiVLUCV +39  3   NUM      validator number in the vehicle
 * </pre>
 * Bits not named above are 0. A sector 11 that cannot be authenticated yields the blocks
 * "000...0B1": their entries have kind 0, so they are empty.
 */
public enum EnumTargets {

    /**
     * face1 runs while the enum constant is created, before the constructor receives the list.
     */
    Datos_Face1(face1());

    /** A pair of numbers: here (sector, absolute block). */
    public static class cPair {
        /**
         * The constructor fills first with the sector and second with the absolute block.
         */
        public final int first;
        public final int second;

        public cPair(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }

    /** (sector, absolute block) of every block that holds a field of list, in block order. */
    public final List<cPair> bloques;
    /** The fields of the group. */
    public final List<Field> list;

    EnumTargets(List<Field> list) {
        // Wrapped read-only, so callers cannot add or remove fields of the shared enum constant.
        this.list = Collections.unmodifiableList(list);
        // The TreeSet drops duplicates and sorts. The 18 fields of H1 to H3 all collapse into
        // block 44. The whole group yields 11 blocks: 0, 4, 8, 9, 12, 13, 16, 17, 44, 45, 46.
        TreeSet<Integer> blocks = new TreeSet<>();
        for (Field f : list)
            blocks.add(f.getAbsoluteBlock());
        List<cPair> pairs = new ArrayList<>();
        // The sector is block / 4: block 45 gives (11, 45) and block 13 gives (3, 13).
        for (int block : blocks)
            pairs.add(new cPair(block / 4, block));
        this.bloques = Collections.unmodifiableList(pairs);
    }

    private static List<Field> face1() {
        List<Field> l = new ArrayList<>();
        Field.Kind num = Field.Kind.NUMBER;
        Field.Kind date = Field.Kind.DATE;

        // 32 bits from bit 0: the first four bytes of block 0.
        l.add(new Field("Numero de serie del chip", "TNS", 0, 0, 32, Field.Kind.HEX));
        // Overlaps TNS. Bits 28 to 39 are the last hex digit of TNS followed by the next byte, 3
        // hex digits in all.
        l.add(new Field("Byte de control del numero de serie", "TNSCB", 0, 28, 12, Field.Kind.HEX));

        // 40 bits read as BCD give 10 decimal digits. GetValue rejects any nibble above 9.
        l.add(new Field("Numero de tarjeta", "TNT", 4, 0, 40, Field.Kind.BCD));
        l.add(new Field("Tarjeta valida desde", "VFH", 4, 40, 16, date));
        l.add(new Field("Grupo tarifario", "TGTA", 4, 56, 8, num));
        l.add(new Field("Ultima validacion anulada", "VFDA", 4, 64, 1, num));
        l.add(new Field("Ultima validacion abre transbordo", "VFD", 4, 65, 1, num));

        for (int n = 1; n <= 2; n++) {
            // Fixed data: title 1 is in block 8 and title 2 in block 9, both in sector 2.
            int fixed = 7 + n;
            String t = "Titulo " + n + ": ";
            l.add(new Field(t + "codigo", "TF" + n + "COT", fixed, 0, 5, num));
            l.add(new Field(t + "tipo", "TF" + n + "TT", fixed, 5, 4, num));
            l.add(new Field(t + "codigo territorial", "TF" + n + "CTA", fixed, 9, 8, num));
            l.add(new Field(t + "tipo de ubicacion de validacion", "TF" + n + "TUVT", fixed, 17, 3, num));
            l.add(new Field(t + "numero de transbordos", "TF" + n + "NUVT", fixed, 20, 4, num));
            l.add(new Field(t + "utilizado en metro", "TF" + n + "UC", fixed, 24, 1, num));
            l.add(new Field(t + "transbordo con otro titulo", "TF" + n + "VOTT", fixed, 25, 1, num));
            l.add(new Field(t + "otro titulo", "TF" + n + "VOT", fixed, 26, 5, num));

            // Variable data: title 1 is in block 12 and title 2 in block 13, both in sector 3.
            int variable = 11 + n;
            l.add(new Field(t + "saldo de viajes", "TV" + n + "SV", variable, 0, 16, num));
            l.add(new Field(t + "fecha de revision de lista", "TV" + n + "FIV", variable, 16, 16, date));
            l.add(new Field(t + "ampliacion temporal", "TV" + n + "BTA", variable, 32, 1, num));
        }
        // Only title 2 has this flag, at bit 33 of block 13, right after TV2BTA.
        l.add(new Field("Titulo 2: conexion de transbordo activa", "TV2CTA", 13, 33, 1, num));

        for (int n = 1; n <= 2; n++) {
            // Top-up 1 is in block 16 and top-up 2 in block 17, both in sector 4.
            int block = 15 + n;
            String c = "Carga " + n + ": ";
            l.add(new Field(c + "empresa", "C" + n + "E", block, 0, 4, num));
            l.add(new Field(c + "titulo", "C" + n + "TO", block, 4, 5, num));
            l.add(new Field(c + "fecha de caducidad", "C" + n + "FC", block, 9, 16, date));
            // 20 bits hold amounts up to 1048575 cents.
            l.add(new Field(c + "importe", "C" + n + "CI", block, 25, 20, num));
            l.add(new Field(c + "viajes", "C" + n + "CT", block, 45, 8, num));
        }

        for (int i = 1; i <= 8; i++) {
            // Three entries fit in each block. For i = 5: (5 - 1) / 3 = 1, so the block is 45. For
            // i = 8 the block is 46.
            int block = 44 + (i - 1) / 3;
            // For i = 5 the base is 42 * (4 % 3) = 42, so H5 occupies bits 42 to 83. Three entries
            // use 126 of the 128 bits.
            int base = 42 * ((i - 1) % 3);
            String h = "Validacion " + i + ": ";
            l.add(new Field(h + "tipo", "H" + i + "VTV", block, base, 2, num));
            l.add(new Field(h + "titulo", "H" + i + "VCT", block, base + 2, 5, num));
            // 24 bits of minutes cover about 31.9 years from 2020.
            l.add(new Field(h + "fecha y hora", "H" + i + "VFH", block, base + 7, 24, Field.Kind.DATETIME));
            l.add(new Field(h + "empresa", "H" + i + "VEO", block, base + 31, 2, num));
            l.add(new Field(h + "linea", "H" + i + "VLEPS", block, base + 33, 6, num));
            l.add(new Field(h + "validadora", "H" + i + "VLUCV", block, base + 39, 3, num));
        }
        return l;
    }
}
