package org.belriren.custom.util;

/**
 * Tables shared by the fragments. Some are filled at run time from resources or the engine.
 */
public final class Constants {

	// shown on the About page; the main fragment sets it
	public static String appVersion = "";

	// General MIDI instrument names, loaded from GMIDI_array
	public static String[] midiP = { "" };

	// tuning preset names, loaded from Tunings_array, parallel to tuningNotes
	public static String[] tuning = { "" };

	// titles of the tunes of an ABC or ZIP file; an entry shorter than 2 characters ends the list
	public static String[] tuneList = { "" };

	/**
	 * Values sent to the engine (4319) for the buttons of the repeats dialog, and tested against
	 * the bar flags it reports (223): 0 plain bar, 1 left repeat, 2 right repeat, 3 to 5 first to
	 * third ending, 6 double bar, 7 end bar, 8 check. The endings and the double bar are values of
	 * the low three bits; the others are bits of their own.
	 */
	public static int[] repeatsTags = { 0, 0x08, 0x10, 1, 2, 3, 4, 0x20, 0x40 };

	// offset of the note-name language in sNoteNames: 0 English, 12 French, 24 German
	public static int iLanguage = 0;

	/**
	 * Twelve names per language, indexed by (string value % 12). String values run the other way
	 * from pitch (value = 96 - MIDI note, so E2 = 40 is 56), so the names go down from C.
	 */
	public static final String[] sNoteNames = {
		"C", "B", "A#", "A", "G#", "G", "F#", "F", "E", "D#", "D", "C#",
		"Do", "Si", "La#", "La", "Sol#", "Sol", "Fa#", "Fa", "Mi", "R\u00e9#", "R\u00e9", "Do#",
		"C", "H", "A#", "A", "G#", "G", "F#", "F", "E", "D#", "D", "C#"
	};

	// time signature denominators: entry i is 1 << i
	public static final String[] types = { "1", "2", "4", "8", "16", "32" };

	// key signatures from seven flats (0) through C (7) to seven sharps (14)
	public static final String[] keys_e = {
		"Cb", "Gb", "Db", "Ab", "Eb", "Bb", "F", "C", "G", "D", "A", "E", "B", "F#", "C#"
	};
	public static final String[] keys_f = {
		"Dob", "Solb", "R\u00e9b", "Lab", "Mib", "Sib", "Fa", "Do", "Sol", "R\u00e9", "La", "Mi", "Si", "Fa#", "Do#"
	};
	public static final String[] keys_d = {
		"Ces", "Ges", "Des", "As", "Es", "B", "F", "C", "G", "D", "A", "E", "H", "Fis", "Cis"
	};

	/**
	 * The strings of each preset in Tunings_array, highest-numbered string last: string 1 first,
	 * 0 for an unused string, value = 96 - MIDI note. Rows 10 and 11 are the five-string banjos
	 * (module flag 4); rows 24 to 32 are instruments that take no capo.
	 */
	public static final int[][] tuningNotes = {
		{ 32, 37, 41, 46, 51, 56, 0, 0, 0, 0, 0, 0 },	// 0 guitar standard EADGBE
		{ 32, 37, 41, 46, 51, 58, 0, 0, 0, 0, 0, 0 },	// 1 guitar drop D
		{ 34, 39, 41, 46, 51, 58, 0, 0, 0, 0, 0, 0 },	// 2 guitar DADGAD
		{ 34, 37, 41, 46, 53, 58, 0, 0, 0, 0, 0, 0 },	// 3 guitar open G
		{ 34, 39, 42, 46, 51, 58, 0, 0, 0, 0, 0, 0 },	// 4 guitar open D
		{ 32, 37, 40, 44, 49, 56, 0, 0, 0, 0, 0, 0 },	// 5 guitar open E
		{ 32, 36, 41, 48, 53, 60, 0, 0, 0, 0, 0, 0 },	// 6 guitar open C
		{ 34, 37, 41, 46, 51, 58, 0, 0, 0, 0, 0, 0 },	// 7 guitar double drop D
		{ 33, 38, 42, 47, 52, 57, 0, 0, 0, 0, 0, 0 },	// 8 guitar half step down
		{ 32, 37, 41, 46, 51, 56, 61, 0, 0, 0, 0, 0 },	// 9 guitar 7 strings
		{ 34, 37, 41, 46, 29, 0, 0, 0, 0, 0, 0, 0 },	// 10 banjo 5 strings open G
		{ 34, 36, 41, 48, 29, 0, 0, 0, 0, 0, 0, 0 },	// 11 banjo 5 strings double C
		{ 32, 39, 46, 53, 0, 0, 0, 0, 0, 0, 0, 0 },		// 12 tenor banjo GDAE
		{ 34, 37, 41, 48, 0, 0, 0, 0, 0, 0, 0, 0 },		// 13 plectrum banjo CGBD
		{ 27, 32, 36, 29, 0, 0, 0, 0, 0, 0, 0, 0 },		// 14 ukulele GCEA
		{ 27, 32, 36, 41, 0, 0, 0, 0, 0, 0, 0, 0 },		// 15 ukulele low G
		{ 32, 37, 41, 46, 0, 0, 0, 0, 0, 0, 0, 0 },		// 16 baritone ukulele DGBE
		{ 34, 37, 41, 46, 49, 53, 0, 0, 0, 0, 0, 0 },	// 17 dobro open G
		{ 32, 36, 39, 41, 44, 48, 0, 0, 0, 0, 0, 0 },	// 18 lap steel C6
		{ 34, 39, 46, 53, 0, 0, 0, 0, 0, 0, 0, 0 },		// 19 bouzouki GDAD
		{ 27, 32, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0 },		// 20 balalaika EEA
		{ 22, 25, 29, 34, 0, 0, 0, 0, 0, 0, 0, 0 },		// 21 cavaquinho DGBD
		{ 20, 27, 20, 24, 29, 0, 0, 0, 0, 0, 0, 0 },	// 22 charango GCEAE
		{ 32, 35, 39, 44, 51, 56, 0, 0, 0, 0, 0, 0 },	// 23 guitar open A
		{ 20, 27, 34, 41, 0, 0, 0, 0, 0, 0, 0, 0 },		// 24 violin / mandolin GDAE
		{ 27, 34, 41, 48, 0, 0, 0, 0, 0, 0, 0, 0 },		// 25 viola / mandola CGDA
		{ 39, 46, 53, 60, 0, 0, 0, 0, 0, 0, 0, 0 },		// 26 cello CGDA
		{ 53, 58, 63, 68, 0, 0, 0, 0, 0, 0, 0, 0 },		// 27 bass 4 strings EADG
		{ 53, 58, 63, 68, 73, 0, 0, 0, 0, 0, 0, 0 },	// 28 bass 5 strings BEADG
		{ 48, 53, 58, 63, 68, 73, 0, 0, 0, 0, 0, 0 },	// 29 bass 6 strings BEADGC
		{ 53, 58, 63, 70, 0, 0, 0, 0, 0, 0, 0, 0 },		// 30 bass drop D
		{ 20, 27, 32, 39, 0, 0, 0, 0, 0, 0, 0, 0 },		// 31 fiddle AEAE
		{ 22, 27, 34, 39, 0, 0, 0, 0, 0, 0, 0, 0 }		// 32 fiddle ADAD
	};

	private Constants() {
	}
}
