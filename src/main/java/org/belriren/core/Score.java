package org.belriren.core;

/**
 * This class holds the message ID constants and the tablature structure fields.
  */
public class Score {

	//********************************** Tablature structure fields *************************
	private String title, author, notice, comments;
	
	/**
	 * @return the notice
	 */
	public String getNotice() {
		return notice;
	}
	/**
	 * @param notice the notice to set
	 */
	public void setNotice(String notice) {
		this.notice = notice;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}
	/**
	 * @param author the author to set
	 */
	public void setAuthor(String author) {
		this.author = author;
	}
	/**
	 * @return the comments
	 */
	public String getComments() {
		return comments;
	}
	/**
	 * @param comments the comments to set
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}
		
	/**
	 * Nothing here ties currentInstrument to instrumentsCount; both setters store any int,
	 * including negatives or values past the count.
	 */
	private int currentInstrument;
	private int instrumentsCount;
	
	/**
	 * @return the currentInstrument
	 */
	public int getCurrentInstrument() {
		return currentInstrument;
	}
	/**
	 * @param currentInstrument the currentInstrument to set
	 */
	public void setCurrentInstrument(int currentInstrument) {
		this.currentInstrument = currentInstrument;
	}
	/**
	 * @return the instrumentsCount
	 */
	public int getInstrumentsCount() {
		return instrumentsCount;
	}
	/**
	 * @param instrumentsCount the instrumentsCount to set
	 */
	public void setInstrumentsCount(int instrumentsCount) {
		this.instrumentsCount = instrumentsCount;
	}

	/**
	 * Stored as given, with no range check.
	 */
	private int chorus, reverb;
	
	/**
	 * @return the chorus
	 */
	public int getChorus() {
		return chorus;
	}
	/**
	 * @param chorus the chorus to set
	 */
	public void setChorus(int chorus) {
		this.chorus = chorus;
	}
	/**
	 * @return the reverb
	 */
	public int getReverb() {
		return reverb;
	}
	/**
	 * @param reverb the reverb to set
	 */
	public void setReverb(int reverb) {
		this.reverb = reverb;
	}
	
	private int tempo;
	
	/**
	 * @return the tempo
	 */
	public int getTempo() {
		return tempo;
	}
	/**
	 * @param tempo the tempo to set
	 */
	public void setTempo(int tempo) {
		this.tempo = tempo;
	}
	private int picking;
	/**
	 * @return the picking
	 */
	public int getPicking() {
		return picking;
	}
	/**
	 * @param picking the picking to set
	 */
	public void setPicking(int picking) {
		this.picking = picking;
	}
	

	/**
	 * Plain independent ints with no range check and no consistency between them. Like every int
	 * field here they start at zero, and the string fields start null until set.
	 */
	private int curMeasure, curPos, curCorde, curRow, pos;

	/**
	 * @return the curMeasure
	 */
	public int getCurMeasure() {
		return curMeasure;
	}

	/**
	 * @param curMeasure the curMeasure to set
	 */
	public void setCurMeasure(int curMeasure) {
		this.curMeasure = curMeasure;
	}

	/**
	 * @return the curPos
	 */
	public int getCurPos() {
		return curPos;
	}

	/**
	 * @param curPos the curPos to set
	 */
	public void setCurPos(int curPos) {
		this.curPos = curPos;
	}

	/**
	 * @return the curCorde
	 */
	public int getCurCorde() {
		return curCorde;
	}

	/**
	 * @param curCorde the curCorde to set
	 */
	public void setCurCorde(int curCorde) {
		this.curCorde = curCorde;
	}

	/**
	 * @return the curRow
	 */
	public int getCurRow() {
		return curRow;
	}

	/**
	 * @param curRow the curRow to set
	 */
	public void setCurRow(int curRow) {
		this.curRow = curRow;
	}

	/**
	 * @return the pos
	 */
	public int getPos() {
		return pos;
	}

	/**
	 * @param pos the pos to set
	 */
	public void setPos(int pos) {
		this.pos = pos;
	}
	

	
	//********************************** Tablature change events ID **********************
	
	public static final int ID_EDIT_COMMAND     = 4096;
	/**
	 * Message IDs are plain int constants, not an enum. ID_EDIT_COMMAND above, at 4096, is larger
	 * than every other ID here (the next highest is 2034). Value ranges are spread across the
	 * comment headings, so check the whole class before choosing a new value.
	 */
	public static final int ID_PLAY             = 400;
	public static final int ID_NEW              = 100;
	public static final int ID_OPEN             = 101;
	public static final int ID_REVERT           = 102;
	public static final int ID_SAVE             = 103;
	public static final int ID_PRINT            = 105;
	public static final int ID_EXPORT_MIDI		= 107;
	public static final int ID_QUIT             = 110;
	public static final int ID_EXPORT_TXT		= 113;
	public static final int ID_IMPORT_TUNE		= 116;
	public static final int ID_EXPORT_ABC		= 117;
	public static final int ID_EXPORT_XML		= 121;
	public static final int ID_GETPDF           = 123;
	public static final int ID_SCORE            = 132;
	public static final int ID_INSTRUMENT       = 130;
	public static final int ID_DELETE_MODULE	= 134;
	public static final int ID_INSERT_MODULE	= 133;
	/**
	 * Shares 1010 with ID_INSTRUMENTNAME, so the two cannot be separate case labels in one switch,
	 * because Java rejects duplicate labels, and a receiver comparing the value cannot tell them
	 * apart.
	 */
	public static final int ID_EDIT_MODULES		= 1010;
	public static final int ID_EDIT_TEMPO		= 220;
	public static final int ID_EDIT_REPEATS		= 223;
	public static final int ID_STOP             = 420;
	public static final int ID_PAUSE            = 410;
	public static final int ID_REWIND           = 430;
	public static final int ID_SPEED            = 440;
	public static final int ID_EDIT_TEXT        = 221;
	public static final int ID_DELETE_MESURES   = 510;
	public static final int ID_INSERT_MESURES   = 511;
	public static final int ID_APERCU	        = 109;
	public static final int ID_INSTRUMENTS      = 1008;
	public static final int ID_METRONOME		= 1005;
	
	// measure selection
	public static final int ID_SELECTMEASURE    = 992;
	/**
	 * 2030 to 2034 are taken in a row by ID_SELECTED_MEASURES, ID_TRIPLET_FEEL, ID_DRUM_TAB,
	 * ID_MEASURE_FLAGS and ID_GET_TABNUMBER, so the next free value in that run is 2035.
	 */
	public static final int ID_SELECTED_MEASURES= 2030;
	
	// message IDs related to module edition or information
	public static final int ID_MODULE_FLAGS		= 2018;
	public static final int ID_MODULE_CLEF		= 2019;
	public static final int ID_MODULE_MIDDLEC	= 2020;
	public static final int ID_MODULE_CONVERT	= 2021;
	public static final int ID_MEASURE_FLAGS	= 2033;
	
	// message IDs related to localized messages
	public static final int ID_GET_ERROR_STRING = 1420;
	
	public static final int ID_GETCONTEXT       = 490;
	
	public static final int ID_GET_TEFNAME		= 460;
	public static final int ID_GET_TEFTITLE		= 461;
	
	public static final int ID_TRIPLET_FEEL		= 2031;
	
	public static final int ID_EDIT_TRANSPOSE   = 716;
	
	public static final int ID_GET_TABNUMBER	= 2034;
	
	
	// old style tablature edition management
	public static final int ID_SYSTEMS          = 1003;
	
	// Playback management message IDs
	public static final int ID_TEMPO			= 1004;
	public static final int ID_TIMESIGN			= 501;
	public static final int ID_PLAYEDMEASURE    = 1007;
	public static final int ID_PLAYEDPOSITION   = 994;
	public static final int ID_CURRENT_POSITION = 993;
	public static final int ID_METROBEATS		= 1006;
	
	// picture management
	public static final int ID_ONCLICK           = 995;
	/**
	 * Every value from 987 to 999 is taken, from ID_ONDBLCLICK through ID_MEASURES, so that block
	 * has no free number.
	 */
	public static final int ID_CURPAGE           = 991;
	public static final int ID_NPAGES            = 990;
	public static final int ID_MEASURES          = 999;
	
	public static final int ID_GETINFO           = 1090;
	
	public static final int ID_ATTRIBUTES_GET = 761;
	
	// text string IDs
	public static final int ID_GET_TUNING_NAME = 1328;
	/**
	 * Same value as ID_EDIT_MODULES; the two are indistinguishable wherever only the number is
	 * seen.
	 */
	public static final int ID_INSTRUMENTNAME = 1010;
	
	public static final int ID_GET_ABCCONTENTS       = 1400;
	
	// instrument information
	public static final int ID_INSTRUMENTOUTPUT = 1042;
	public static final int ID_INSTRUMENTVOLUME = 1026;
	public static final int ID_INSTRUMENTPATCHNAME = 1058;
	public static final int ID_STRING_NOTE       = 2000;
	
	// print management values
	public static final int ID_PRINTOPTIONS = 950;
	public static final int ID_PAGEFORMAT = 989;
	/**
	 * P_ values form a separate numbering from 0 to 34 and never meet the ID values, all of which
	 * are 100 or above. Every P_ value is distinct. 6, 11, 25, 27, 28 and 30 are unused, so a new
	 * option can take one of those or a value above 34.
	 */
	public static final int P_FIXEDWIDTH  = 3;
	public static final int P_CHARSPACING = 4;
	public static final int P_GRIL        = 5;
	public static final int P_VSTAV       = 1;
	public static final int P_ITVH        = 2;
	public static final int P_SLURS       = 0;
	
	public static final int P_TUNE        = 8;
	public static final int P_NUMBER      = 7;
	public static final int P_INDENT	  = 9;
	public static final int P_STAV		  = 10;
	
	public static final int P_MBOT		  = 13;
	public static final int P_MTOP		  = 12;
	public static final int P_MLEF		  = 15;
	public static final int P_MRIG		  = 14;
	
	public static final int P_FIRST       = 19;
	public static final int P_ALL         = 20;
	public static final int P_DIATO       = 21;
	public static final int P_ORDER   	 = 22;
	public static final int P_PAGENUMBER  = 23;
	
	public static final int P_TETE = 16;
	public static final int P_TETE2 = 17;
	public static final int P_NOTI = 18;
	public static final int P_ORIENTATION = 29;
	public static final int P_PROPORTIONAL = 31;
	public static final int P_PRINTSCALE = 34;
	public static final int P_CONNECTLINES = 33;
	public static final int P_ALLNUMBER = 24;
	public static final int P_VLINE = 26;
	public static final int P_ADJUSTPAGES = 32;

	//********************************** Constant values used to create textual representation of tablature content *************
	public static final int ID_SETNOTENAMES     = 1097;
	public static final int ID_TABLANOTE        = 1099;
	public static final int ID_GETMIDINAME      = 1200;
	public static final int ID_GETNOTENAME      = 1104;
	
	public static final int ID_GETLINESIZE       = 997;
	public static final int ID_XDEB              = 988;
	public static final int ID_ONDBLCLICK        = 987;
	public static final int ID_YDEB              = 998;
	public static final int ID_ONMOVE            = 996;
	public static final int ID_EDIT_NB_STRINGS   = 227;
	public static final int ID_EDIT_FINGERINGS   = 222;
	public static final int ID_EDIT_DIAGRAM      = 228;
	public static final int ID_DEST_MEASURE      = 225;
		
	public static final int ID_CAPO				 = 2016;
	public static final int ID_CAPO_5TH			 = 2017;
	
	public static final int ID_GUIDES			 = 455;
	
	public static final int ID_EDIT_DIAGRAM_NAME    = 236;
	public static final int ID_EDIT_GUESS_NAME      = 237;
	public static final int ID_EDIT_DIAGRAM_BASE    = 235;
	
	public static final int ID_ATTRIBUTES_GETFLAGS  = 760;
	public static final int ID_ATTRIBUTES_SETFLAGS  = 762;
	public static final int ID_ATTRIBUTES_SET       = 763;
	/**
	 * Every value from 1000 to 1010 is taken by IDs in different groups, with 1010 used twice.
	 */
	public static final int ID_DEBMEASURE           = 1000;
	public static final int ID_DRUM_TAB             = 2032;
	
	//********************************** Constant values used to create textual representation of tablature config **************
	public static final int ID_PREFERREDTUNING  = 1096;
	
	public static final int ID_SCREENMODE       = 200;		
	
	public static final int ID_COMPLETE         = 421;		
	
	public static final int ID_TEFPADPRO         = 496;		
	public static final int ID_PASSWORD         = 498;		
	public static final int ID_USERNAME         = 499;		
	public static final int ID_KEYSIGN        = 503;
	
	public static final int ID_TRANSPOSE        = 702;
	
	public static final int ID_GRACENOTE        = 742;
	public static final int ID_MOBILECREATED        = 530;
	public static final int ID_GET_TEXTS        = 1402;
	public static final int ID_GET_ZIPCONTENTS  = 1401;
	
	public static final int ID_INSTRUMENTMIDI   = 1074;
	
	public static final int ID_SETFGCOLOR       = 1103;
	public static final int ID_SETBGCOLOR       = 1102;
	/**
	 * Every value from 1096 to 1104 is taken.
	 */
	public static final int ID_SETTMPDIR        = 1100;
	public static final int ID_SETTEF265TTF     = 1101;
	public static final int ID_SETINSTRUMENT2   = 1009;
	public static final int ID_SETLANGUAGE        = 1098;
	public static final int ID_RESETDEFAULT       = 1380;
	public static final int ID_SETSCALEFACTOR       = 1390;
	
	// view message IDs
	public static final int ID_SCALEVIEW       = 1001;
	public static final int ID_TABSTEMS       = 1002;
	
	
    
}
