/*
 * Draws a chord diagram: a grid of strings and five fret rows, a start-fret label, mute or open
 * marks, finger dots, barres and note names under the strings. All chord data lives in the static
 * sInfo model, which the setters change and setSettings replaces; nothing is drawn until
 * setSettings has run. Each onDraw recenters the grid and calls findBarres, which groups same-fret
 * notes into spans. testForBar accepts or rejects each span from lookAhead counts, and drawBarres
 * paints the accepted ones. Coordinates are unscaled units, multiplied by density when drawn.
 */
package org.belriren.edit.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.belriren.custom.CompatibilityUtil;
import org.belriren.custom.util.Constants;

public class ChordBuilder extends View {

    private boolean isBanjo = false;
    private boolean isInitializing = true;
    /**
     * Static, so every instance shares it, and the setters write straight into it.
     */
    public static EditChordModel sInfo;
    
    private Paint bg;
    private Paint pen, penFill, textBold, textNormal, textSmall;

    /**
     * Grid origin and cell size in unscaled units; onDraw overwrites chX on each pass to center
     * the grid.
     */
    public int chX = 40;
    public int chY = 100;
    public int frXY = 35; 

    private final Rect bounds = new Rect();
    public float density;
    
    public void setStrings(int strings) {
    	ChordBuilder.sInfo.strings = strings;
    }

    public void setFret(int fret) {
    	ChordBuilder.sInfo.fret = fret;
    }
    
    /**
     * Instrument 4 selects the banjo layout, which draws the first string's cell column only from
     * absolute fret 5 on.
     */
    public void setInstrument(int value) {
    	ChordBuilder.sInfo.inst = value;
        isBanjo = ChordBuilder.sInfo.inst == 4;
    }

    public void setFingers(int[][] value) {
    	ChordBuilder.sInfo.fingers = value;
    }
    
    public void setSettings(EditChordModel value) {
    	ChordBuilder.sInfo = value;
        isBanjo = ChordBuilder.sInfo.inst == 4;
        isInitializing = false;
        invalidate();
    }
    
	float fr5DX, fr5DY;
	
	/**
	 * Strings fretted at, and strings holding a secondary note at, the fret group findBarres last
	 * collected; testForBar reads unFilled.length.
	 */
	private Integer[] filled = new Integer[0];
	private Integer[] unFilled = new Integer[0];

	public ChordBuilder(Context context) {
		super(context);
		init(context);
	}

	public ChordBuilder(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChordBuilder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}


    private void init(Context context) {
    	
    	density = CompatibilityUtil.density;

        bg = new Paint();
        bg.setStyle(Paint.Style.FILL);
        bg.setColor(Color.WHITE);

        pen = new Paint();
        pen.setAntiAlias(true);
        pen.setStyle(Paint.Style.STROKE);
        pen.setColor(Color.BLACK);
        pen.setStrokeWidth(1.0f);
        
        penFill = new Paint();
        penFill.setAntiAlias(true);
        penFill.setStyle(Paint.Style.FILL_AND_STROKE);
        penFill.setColor(Color.BLACK);
        penFill.setStrokeWidth(1.0f);

        textBold = new Paint();
        textBold.setAntiAlias(true);
        textBold.setStyle(Paint.Style.STROKE);
        textBold.setColor(Color.BLACK);
        Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC); 
        textBold.setTypeface(tf);
    	int textSize = (int) (26 * density + .5f); 
        textBold.setTextSize(textSize);

        textNormal = new Paint();
        textNormal.setAntiAlias(true);
        textNormal.setStyle(Paint.Style.STROKE);
        textNormal.setColor(Color.BLACK);
        tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        textNormal.setTypeface(tf);
    	textSize = (int) (18 * density + .5f);
        textNormal.setTextSize(textSize);

        textSmall = new Paint();
        textSmall.setAntiAlias(true);
        textSmall.setStyle(Paint.Style.STROKE);
        textSmall.setColor(Color.BLACK);
        tf = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL);
        textSmall.setTypeface(tf);
    	textSize = (int) (16 * density + .5f);
        textSmall.setTextSize(textSize);

    }
    
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

    private String getNoteName(int t, int str) {
        if (str < 0)
        	return "";
        int note = t % 12;
        return Constants.sNoteNames[note + Constants.iLanguage];
    }
    
	@Override
    protected void onDraw(Canvas canvas)  {
        super.onDraw(canvas);
        
    	if (isInitializing)
    		return;
    	
    	// Half the width in units, minus half the grid span, plus 2; e.g. 700 px at density 2 with
    	// 6 strings gives 175 - 87 + 2 = 90.
    	chX = (int) ( (getWidth( ) / density) /2 ) - ((ChordBuilder.sInfo.strings - 1) * frXY / 2) + 2;

        canvas.drawRect(0, 0, getWidth(), getHeight(), bg);

        if (ChordBuilder.sInfo == null || ChordBuilder.sInfo.strings > 7)
            return;

        isBanjo = ChordBuilder.sInfo.inst == 4;
        fr5DX = fr5DY = 0.0f;
        // fr5DX shifts the start of the nut line one cell right when the banjo view begins below
        // fret 5.
        if (isBanjo && ChordBuilder.sInfo.fret < 5) {
            fr5DX = frXY;
            fr5DY = (5 - ChordBuilder.sInfo.fret) * frXY;
        }

        if (ChordBuilder.sInfo.fret == 0)
            canvas.drawLine((fr5DX + chX) * density, (chY - 10) * density, (chX + frXY * (ChordBuilder.sInfo.strings - 1)) * density, (chY - 10) * density, pen);

        // Cells lie between adjacent strings. On the banjo layout the first column gets only a
        // closing line at absolute fret 4, with full cells below it; e.g. start fret 2 gives a
        // line under row 2 and cells in rows 3 and 4.
        for (int fr = 0; fr < 5; fr++)
            for (int st = 0; st < ChordBuilder.sInfo.strings - 1; st++) {
            	float x = chX + st * frXY;
            	float y = chY + fr * frXY;
                if (isBanjo && ChordBuilder.sInfo.fret < 5 && st == 0) {
                    if (fr < 5)
                        if ((ChordBuilder.sInfo.fret + fr) == 4) {
                            canvas.drawLine(x * density, (y + frXY) * density, (x + frXY) * density, (y + frXY) * density, pen);
                        }
                        else if ((ChordBuilder.sInfo.fret + fr) > 4) {
                            canvas.drawRect(x * density, y * density, (x + frXY) * density, (y + frXY) * density, pen);
                        }
                }
                else
                    canvas.drawRect(x * density, y * density, (x + frXY) * density, (y + frXY) * density, pen);
            }

        float x = (chX - 36);
        float y = chY + 23;
        // The label is the start fret plus one, e.g. fret 4 prints [5].
        if (ChordBuilder.sInfo.fret > 0)
            canvas.drawText("[" + (ChordBuilder.sInfo.fret + 1) + "]", x * density, y * density, textSmall);
        
        Vector<Barre> barres = findBarres();
        if (barres.size() > 0) {
        	drawBarres(canvas, barres, penFill);
        }
        for (int st = 0; st < ChordBuilder.sInfo.strings; st++) {
            fr5DX = fr5DY = 0;
            // On the banjo layout, an open or muted first string has its marker moved down by (6 -
            // fret) cells less 25 units, e.g. 185 units at fret 0.
            if (isBanjo && ChordBuilder.sInfo.fret < 5 && st == 0 && ChordBuilder.sInfo.fingers[st][0] <= 0) {
                fr5DX = frXY;
                fr5DY = (6 - ChordBuilder.sInfo.fret) * frXY - 25;
            }
            int val = ChordBuilder.sInfo.fingers[st][0];
            // A nonzero value below the start fret lies outside the window and becomes an X.
            // Positive values become a row, e.g. start fret 3 and value 5 give row 2, value 2
            // gives an X, and row 0 draws a hollow circle.
            if (val != 0 && val < ChordBuilder.sInfo.fret)
                val = -1;
            if (val > 0)
                val = val - ChordBuilder.sInfo.fret;

            if (val == -1) {
            	float xY;
                // The X sits 40 units above the grid at the nut, otherwise 30 units above it (40
                // for the banjo first string).
                if (ChordBuilder.sInfo.fret == 0)
                    xY = chY - 40;
                else {
                    xY = (chY - frXY + 5);
                    if (isBanjo && st == 0 && ChordBuilder.sInfo.fret < 5)
                        xY -= 10;
                }
                drawX(canvas, chX - 12.5f + (st * frXY), xY + fr5DY, pen);
            }
            else 
            	drawFinger(canvas, st, val, fr5DY, val > 0);

            // The secondary value is shifted the same way and drawn as a hollow red circle when
            // the result is 0 or more; values below the start fret go negative and are skipped.
            val = ChordBuilder.sInfo.fingers[st][1];
            if (val > 0)
                val = val - ChordBuilder.sInfo.fret;
            if (val > -1)  {
                // pen is shared with the grid lines and X marks, so its color and width are
                // restored right after.
                pen.setColor(Color.RED);
                pen.setStrokeWidth(3);
                drawFinger(canvas, st, val, fr5DY, false);
                pen.setColor(Color.BLACK);
                pen.setStrokeWidth(1.0f);
            }
        }

        x = chX;
        // st walks tuning from its end while i walks the strings forward, so tuning is read in
        // reverse string order.
        int st = ChordBuilder.sInfo.strings - 1;

        for (int i = 0; i < ChordBuilder.sInfo.strings; i++, x += frXY, st--)  {
            String n;
            // A negative primary value gives no name; otherwise the name comes from the tuning
            // entry minus the primary value.
            if (ChordBuilder.sInfo.fingers[i][0] > -1)
                n = getNoteName(ChordBuilder.sInfo.tuning[st] - ChordBuilder.sInfo.fingers[i][0], i);
            else
                n = "";

            y = chY + 5 * frXY + 22;
            if (!n.equals("")) {
            	textSmall.getTextBounds(n, 0, n.length(), bounds);
                // bounds is in pixels, so half its width is subtracted after scaling, which
                // centers the name on the string.
                canvas.drawText(n, x * density - bounds.width() / 2, y * density, textSmall);
            }
        }

    }

    private void drawX(Canvas canvas, float x, float y, Paint pen) {
    	float dxy = 25.0f; 
        canvas.drawLine(x * density, y * density, (x + dxy) * density, (y + dxy) * density, pen);
        canvas.drawLine((x + dxy) * density, y * density, (x + dxy - dxy) * density, (y + dxy) * density, pen);
    }

    private void drawFinger(Canvas canvas, float st, float val, float dy, boolean fill) {
        float x = chX + st * frXY;
        // Row val spans chY + (val - 1) * 35 to chY + val * 35, so the dot sits about mid-row.
        float y = (chY + (val * frXY)) - 17.25f;
        
        if (val == 0 && ChordBuilder.sInfo.fret == 0)
            y = chY - 28;
        
        // The banjo layout raises open dots to 28 units above the grid, lowering them by 11 for
        // strings after the first once the start fret is above 0.
        if (isBanjo && val == 0 && ChordBuilder.sInfo.fret < 5) {
            y = chY - 28;
            if (st > 0 && ChordBuilder.sInfo.fret > 0)
                y = y + 11;
        }
        canvas.drawCircle(x * density, (y + dy) * density, 12.5f * density, (fill ? penFill : pen));
    }

    private void drawBarres(Canvas canvas, Vector<Barre> barres, Paint pen)	{
    	float x, y; 
    	Barre barre = null;
        
        for(int j = 0; j < barres.size(); ++j)   {            	        	
        	barre = barres.elementAt(j);
        	x = chX + barre.from * frXY;
    		int len = barre.to - barre.from;
            // The bar is 25 units tall and starts 5 units below the row's upper line, matching the
            // 25-unit diameter of the end dots.
            y = chY + ((barre.fret - 1) * frXY) + 5;
    		drawFinger(canvas, barre.from, barre.fret, 0, true);
    		drawFinger(canvas, barre.to, barre.fret, 0, true);
        	canvas.drawRect(
        		x * density, 
        		y * density, 
        		(x + len * frXY) * density,
        		(y + 25) * density, 
        		pen);	
    	}
    }

    /**
     * Over all strings, data[0] counts fretted notes below fret, data[1] notes at fret strictly
     * inside the span, and data[3] notes above fret inside a span of length 2. data[2] counts the
     * rest above fret, and also notes at fret outside the span when the span is 2 or less. A
     * secondary note counts only when it differs from the primary, and it reaches data[2] only
     * when len is 2 or less.
     */
    private int[] lookAhead(int len, int fret, int start, int to) {
    	int val0, val1;	
    	int[] data = { 0, 0, 0, 0 };

    	for (int i = 0; i < ChordBuilder.sInfo.strings; ++i) {
    		val0 = ChordBuilder.sInfo.fingers[i][0] - ChordBuilder.sInfo.fret;
    		val1 = ChordBuilder.sInfo.fingers[i][1] - ChordBuilder.sInfo.fret;
    		if (val0 > 0 && val0 < fret)
    			data[0]++;
    		else if (val0 == fret && (i > start && i < to))
    			data[1]++;
    		else if ((len == 2) && (val0 > fret)	&& (i > start && i < to))  { 
    			data[3]++;
    		}
    		else if (val0 > fret || (len <= 2 && val0 == fret) && (i < start || i > to))
    			data[2]++;
    		
    		if (val1 > 0 && val1 < fret) {
    			if (val1 != val0)
    				data[0]++;
    		}
    		else if (val1 == fret && (i > start && i < to)) {
    			if (val1 != val0)
    				data[1]++;
    		}
    		else if ((len == 2) && (val1 > fret) && (i > start && i < to)) {
    			if (val1 != val0)
    				data[3]++;
    		}
    		else if ((len <= 2 && val1 > fret)
    				|| (len <= 2 && val1 == fret)
    				&& ((i < start) || (i > to))) {
    			if (val1 != val0)
    				data[2]++;
    		}
    	}
    	return data;
    }
    
    /**
     * Counts in data[0] the strings from start up to but not including to whose primary value,
     * less the start fret, is 0 to fret - 1; the other slots stay 0.
     */
    private int[] lookAhead(boolean dangler, int fret, int start, int to) {
    	int val;	
    	int[] data = { 0, 0, 0, 0 };
    	
    	for (int i = start; i < to; ++i) {
    		val = ChordBuilder.sInfo.fingers[i][0] - ChordBuilder.sInfo.fret;
    	
    		if ((val > -1) && (val < fret))	
    			data[0]++;

    	}
    	return data;
    }

    /**
     * For each relative fret held by a primary note, collects the strings fretted there and those
     * with a secondary note there, then tries spans between the fretted strings and keeps every
     * span testForBar accepts.
     */
    private Vector<Barre> findBarres() {
    	
    	int fret, to;	
    	Vector<Barre> barres = new Vector<Barre>();
    	List<Integer> bar = new ArrayList<Integer>();
    	List<Integer> unFilledNotes = new ArrayList<Integer>();
    	// One flag per relative fret 1 to 6, so each fret group is collected once; a later string
    	// on a checked fret leaves bar empty and adds nothing.
    	boolean[] checked = new boolean[6];

    	for (int i = 0; i < checked.length; ++i)
    		checked[i] = false;

    	for (int i = 0; i < ChordBuilder.sInfo.strings; ++i)  {
    		bar.clear();
    		unFilledNotes.clear();
    		
    		if (ChordBuilder.sInfo.fingers[i][0] > 0)  {
    			fret = ChordBuilder.sInfo.fingers[i][0] - ChordBuilder.sInfo.fret;
    			if (fret - 1 >= 0 && !checked[fret - 1]) {
    				for (int s = 0; s < ChordBuilder.sInfo.strings; ++s) {
    					
    					int currentFret = ChordBuilder.sInfo.fingers[s][0] - ChordBuilder.sInfo.fret;
    					if (fret > 0 && fret == currentFret)
    						bar.add(s);
    					currentFret = ChordBuilder.sInfo.fingers[s][1] - ChordBuilder.sInfo.fret;
    					
    					if (currentFret > 0 && fret == currentFret) {
    						unFilledNotes.add(s);
    					}
    				}
    				checked[fret - 1] = true;
    			}
    			
    			this.filled = bar.toArray(new Integer[bar.size()]);
    			this.unFilled = unFilledNotes.toArray(new Integer[unFilledNotes.size()]);
    			
    			for (int s = 0; s < this.filled.length; ++s) {
    				int from = this.filled[s];

    				to = ChordBuilder.sInfo.strings - 1;
    				boolean lookNext = false;
    				
    				// If the last fretted string has no secondary note of its own, it is tested
    				// against the last string whenever that string holds a secondary note at this
    				// fret.
    				if (s == this.filled.length - 1 && !unFilledNotes.contains(from) && unFilledNotes.contains(to)	&& this.filled.length >= 1) {
       					lookNext = false; 
       					int len = to - from;
       					testForBar(s, barres, lookNext, fret, len, from, to);
    				}
    				else
       					lookNext = false;
    				
    				int k = s + 1;
    				
    				// Pairs from with each later fretted string f2. A secondary note on from ends
    				// the scan, and a secondary note on f2, when f2 is adjacent or last, switches
    				// to the lookNext rule; otherwise the span may widen to the last string if
    				// that string has a secondary note here.
    				while (from > -1 && k < this.filled.length) {
    					int f2 = this.filled[k];
    					int len = f2 - from;
    					
    					if (unFilledNotes.contains(from)) {
    						from = -1;
    					}
    					else if ((len == 1 && unFilledNotes.contains(f2)) || (k == this.filled.length - 1 && unFilledNotes.contains(f2))) {
    						lookNext = true;
    					}
    					else if (len > 0 && this.filled.length > 1)	{
    						if (unFilledNotes.contains(ChordBuilder.sInfo.strings - 1)) {
    							f2 = ChordBuilder.sInfo.strings - 1;
    							len = f2 - from;
    							lookNext = true;
    						}
    					}
    					
    					if (from > -1 && len > 0) {
    						// An accepted lookNext span sets the outer loop index to f2 and stops
    						// this scan.
    						if (testForBar(k, barres, lookNext, fret, len, from, f2) && lookNext) {
    							s = f2;
    							break;
    						}
    					}
    					k += 1;
    				}
    			}
    		}			
    	}
    	
    	return barres;
    }

    private boolean testForBar(int s, Vector<Barre> barres, boolean lookNext, int fret, int len, int from, int to) {
    	
    	int[] data;

    	if (lookNext)
    		data = lookAhead(lookNext, fret, from, to);
    	else
    		data = lookAhead(len, fret, from, to);
    	
    	int maxF = this.sInfo.strings - 1;
    	
    	if (!lookNext) {
        	// Without lookNext a span is kept unless notes at or past the fret crowd it. A span of
        	// 5 or more needs data[1] + data[2] under 4, span 4 under 3 and span 3 under 2, so
        	// span 3 with one inside note at the fret passes. Span 2 has extra limits on starting
        	// at string 0, on two or more unFilled strings and on stray notes. A span of 1 ending
        	// on the last string also passes when data[0] and data[2] are both at least 1, or
        	// either is at least 2.
        	if (!((len < 5 || ((data[1] + data[2]) < 4))
       				&& (len != 4 || ((data[1] + data[2]) < 3))
       				&& (len != 3 || ((data[1] + data[2]) < 2))
       				&& (!(len == 2) || from != 0 || data[1] != 1)
       				&& (!(len == 2) || unFilled.length < 2)
       				&& (!(len == 2) || data[1] != 1	|| !(data[0] >= 1 || data[2] >= 1))
       				&& (!(len == 2) || data[1] != 1 || data[2] + data[3] < 1)
       				&& (!(len == 2) || to != maxF || !(data[1] + data[3] == 1
       						&& data[2] >= 1)))
       				|| ((len == 1 && to == maxF) && !((data[0] < 1 || data[2] < 1) && data[0] < 2 && data[2] < 2))) {
        		
        		addBarre(fret, from, to, barres);
        	} else
        		return false;
    	} else {
    		// With lookNext the span is kept only when no string from from up to to - 1 has a
    		// primary note 0 to fret - 1 rows past the start fret.
    		if (data[0] == 0)   {
    			addBarre(fret, from, to, barres);
    		} else
    			return false;
    	}
    	return true;

    }

    private void addBarre(int f, int start, int to, Vector<Barre> barres) {
    	Barre b = new Barre();
    	b.fret = f;
    	b.from = start;
    	b.to = to;
    	barres.add(b);
    }

    /**
     * One barre to draw: the relative fret row and the first and last string indices, with -1
     * marking an unset end.
     */
    class Barre {
    	
    	public int fret = 0;
    	public int from = -1;
    	public int to = -1;
    	
    	public Barre() {
    	
    	} 
    	
    	public Barre(int f, int from, int t) {
    		fret = f;
    		this.from = from;
    		to = t;
    	}

    	public String toString()  {
    		
    		StringBuilder str = new StringBuilder();

    		str.append("  Barre ") ;
    		str.append("- Fret: ");
	       	str.append(this.fret + "  ");
	       	str.append("From: ");
	       	str.append(this.from + "  ");
	       	str.append("To: ");
	       	str.append(Integer.toString(this.to));
    		return str.toString();
    	}
    }
}
