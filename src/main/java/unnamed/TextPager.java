/*
 * Lays out and draws text in a small system font, using the width of one CJK glyph as the cell
 * size for every character and charWidth+2 as the line height. paginate, or showText which also
 * fixes the draw position, splits text into grid pages and keeps the first in pageText, which draw
 * and drawAt render cell by cell. startScroll instead wraps the text by measured width into
 * wrappedLines. drawScroll, called once per frame, then moves and fades those lines and finally
 * flags the text as finished. Both modes share font, charWidth and rows, so the last setup call
 * decides rows for the next draw.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager {

	public TextPager() {
		// 默认使用系统小字体
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// The cell size comes from one wide glyph, so in the paged grid narrower Latin characters
		// get the same spacing as CJK ones.
		charWidth = font.charWidth('国');
	}
	
	/*
	 * 分页显示文本
	 */
	public final void showText(String text,int x,int y,int width,int height){
		// The position that draw uses is set to (16, 80) here.
		posX=16;
		posY=80;
		paginate(text, width, height);
	}

	/*
	 * 滚动显示文本
	 */
	public final void startScroll(String text,int x, int y, int width, int height) {
		finished=false;
		// The scroll window is a fixed 200 by 100 pixel region at (20, 179), whatever the
		// arguments are.
		clipX=20;
		clipY=179;
		clipWidth=200;
		clipHeight=100;
		
		Vector vector = new Vector();
		StringBuffer line = new StringBuffer();
		for (int i = 0, start = 0; i < text.length(); i++) {
			if (text.charAt(i) == lineBreak) {
				vector.addElement(line.toString());
				start = i + 1;
				line.delete(0, line.length());
			} else {
				// The width of the characters already on this line plus one cell estimates the
				// width once character i is added. Past 200 pixels the line is flushed and
				// character i starts the next line.
				if (font.substringWidth(text, start, i - start) + charWidth > clipWidth) {
					vector.addElement(line.toString());
					start =i;
					line.delete(0, line.length());
				}
				line.append(text.charAt(i));
			}
		}
		
		// Keeps the last line when the text does not end with a line break.
		if (line.length() != 0) {
			vector.addElement(line.toString());
		}
		
		wrappedLines =new String[vector.size()];
		
		for(int i=0;i< vector.size();i++){
			wrappedLines[i]=(String) vector.elementAt(i);
		}
		
		// One row more than fits fully, so a partly visible line is drawn as lines move up; with
		// charWidth 12 that is 100/14 + 1 = 8 rows.
		rows = clipHeight / (charWidth + 2)+1;

		scrollLine=0;
		scrollOffset=0;
		// scrollDelay is also added to each line's y, so the text starts 100 pixels lower, at the
		// window's bottom edge, and rises while the delay counts down.
		scrollDelay=100;
		
		lineAlpha=new int[wrappedLines.length];
		for(int i=0;i<lineAlpha.length;i++){
			// Every line starts mid gray and is then brightened or dimmed by drawScroll according
			// to its position.
			lineAlpha[i]=150;
		}
	}
	
	/**
	 * 分页结算
	 * 画面上每一页的内容实际上就存放在vector的一个元素中
	 * <pre>
	 * 页面大小是:
	 * 行数：画面高度 / 字高的大小
	 * 列数：画面宽度 / 字宽的大小
	 * 每行字数是列数
	 * 设计上是居中显示的
	 * ---------------
	 * XXXXXXXXXXXXXXX
	 * XXXXXXXXXXXXXXX
	 * XXXXXXXXXXXXXXX
	 * XXXXXXXXXXXXXXX
	 * ---------------
	 * </pre>
	 *
	 * @param text  需要分页显示的字符串
	 * @param width  每屏幕的宽度
	 * @param height 每屏幕的高度
	 */
	public final void paginate(String text, int width, int height) {
		// Clears earlier state so a repeat call does not append to old pages.
		pages.removeAllElements();
		lineCount = 0;
		this.text = text;
		pageStart = 0;
		pageEnd = 0;
		cursor = 0;

		// 每行的文字个数
		columns = width / charWidth;
		// X偏移量，主要是用于居中的时候取计算X坐标的 
		offsetX = (width - (columns * charWidth)) / 2;
		// 每屏文本的行数	
		rows = height / (charWidth + 2);
		// 与上面同理，用于居中的时候计算Y坐标的  
		offsetY = (height - (rows * (charWidth + 2))) / 2;
		// width must be at least charWidth and height at least charWidth+2; otherwise columns or
		// rows is 0, the cursor never advances and the loop does not end on non-empty text. For
		// example, width 200 with charWidth 12 gives 16 columns and offsetX (200-192)/2 = 4.
		while (true) {
			// 循环的是每屏的开始位置
			pageStart = cursor;
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < columns; j++) {
					if (cursor >= text.length()) {
						break;
					} else if (text.charAt(cursor) == lineBreak) {
						// The line break is taken into this page and ends the row early, so a
						// short line still uses a whole row.
						cursor++;
						break;
					} else {
						cursor++;
					}
				}
			}
			// 循环结束后，记录的位置就是每屏的结束位置
			pageEnd = cursor;
			// 把每屏的字符信息存放在vector中的一个元素中			
			pages.addElement(new String(text.substring(pageStart, pageEnd)));

			// lineCount ends as the number of pages after the first; empty text yields a single
			// empty page.
			if (cursor >= text.length()) {
				break;
			} else {
				lineCount++;
			}
		}
		// Only the first page is shown; later pages stay in pages.
		pageText =
			(String) pages.elementAt(0);
		countRows();
	}
	
	/*
	 * 计算行数
	 */
	private void countRows(){
		// Walks the page the same way drawAt does and sets usedRows to the last row, counted from
		// 1, that holds a visible character.
		int k=0;
		for(int i=0;i<rows;i++){
			for(int j=0;j<columns;j++){
				if(k<pageText.length()){
					if(pageText.charAt(k)==lineBreak){
						k++;
						break;
					}else{
						usedRows=i+1;
						k++;
					}
				}
			}
		}
	}

	/*
	 * 画静态文本
	 */
	public final void draw(Graphics g) {
		drawAt(g, posX, posY);
	}

	/**
	 * 在指定坐标位置显示文本
	 */
	public final void drawAt(Graphics g, int xx, int yy) {
		g.setColor(color);
		g.setFont(font);
		// 游标位置
		int k = 0;

		// 根据每屏的行数循环
		for (int i = 0; i < rows; i++) {
			// 根据每行的字数循环
			for (int j = 0; j < columns; j++) {
				// 防止搜索范围超过了字符的总长度
				if (k < pageText.length()) {
					if (pageText.charAt(k) == lineBreak) {
						k++;
						break;
					} else {
						// Each character gets its own cell, so positions do not depend on real
						// glyph widths; characters beyond rows*columns are not drawn.
						g.drawChar(pageText.charAt(k), xx + offsetX + (j * charWidth), yy + offsetY + (i * (charWidth + 2)), Graphics.TOP | Graphics.LEFT);
						k++;
					}
				}
			}
		}
	}

	private int clipX, clipY;
	private int clipWidth, clipHeight;
	//滚动时的偏移量
	private int scrollOffset;
	//起始滚动到第几句
	private int scrollLine;
	//滚动之前的停顿帧数
	private int scrollDelay;
	/**
	 * Gray level for each wrapped line, from 0 to 250, used as equal red, green and blue.
	 */
	private int[] lineAlpha;
	private int color = 0xffffff;
	private boolean finished=false;

	/**
	 * 滚动显示文本
	 */
	public final void drawScroll(Graphics g) {
		g.setFont(font);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		for (int i = 0; i < rows; i++) {
			if ((i + scrollLine) < wrappedLines.length) {
				g.setColor(lineAlpha[i + scrollLine] , lineAlpha[i + scrollLine] , lineAlpha[i + scrollLine]);
				g.drawString(wrappedLines[i + scrollLine], clipX , clipY+(i * (charWidth + 2)) + scrollOffset+ scrollDelay, Graphics.TOP | Graphics.LEFT);
				
				// Lines inside the top two rows of the window dim by 10 per frame, lines above the
				// bottom row brighten by 25, and lines in the bottom row keep their level.
				if (clipY+(i * (charWidth + 2)) + scrollOffset + scrollDelay < (clipY+((charWidth + 2)<<1))) {
					lineAlpha[i + scrollLine] -= 10;
					if (lineAlpha[i + scrollLine] < 0) {
						lineAlpha[i + scrollLine] = 0;
					}
				} else if (clipY+(i * (charWidth + 2)) + scrollOffset + scrollDelay < (clipY+clipHeight-(charWidth + 2))) {
					lineAlpha[i + scrollLine] += 25;
					if (lineAlpha[i + scrollLine] > 250) {
						lineAlpha[i + scrollLine] = 250;
					}
				}
			}
		}
		// Motion advances only on every second frame.
		if (FrameClock.ticks % 2 == 0) {
			//首先等待停顿帧数归零
			if (scrollDelay > 0) {
				scrollDelay--;
			} else {
				if(scrollLine<wrappedLines.length){
					// After moving up one full line height the offset resets and scrollLine
					// advances, so the next line takes the same spot and the motion looks
					// continuous.
					if (scrollOffset > -(charWidth + 2)) {
						scrollOffset--;
					} else {
						scrollOffset = 0;
						scrollLine++;
					}
				}else{
					// Set once scrollLine has reached the number of lines, meaning every line has
					// moved out past the top.
					finished=true;
				}
			}
		}
		// Restores the full-screen clip so later drawing is not confined to the window.
		g.setClip(0, 0, Screen.width, Screen.height);
	}
	
	public final boolean isFinished(){
		return finished;
	}
	
	private int posX, posY;
	public int charWidth;
	private int rows;
	private int columns;
	private char lineBreak = '\n';
	// 每屏的X坐标偏移量
	private int offsetX;
	// 每屏的Y坐标偏移量
	private int offsetY;
	// 每屏开始的游标
	private int pageStart; 
	// 每屏结束的游标
	private int pageEnd; 
	// 整个字符串的游标，记录每屏的开始和结束位置
	private int cursor;
	private Vector pages=new Vector();   
	private String text; 
	private String pageText; 
	private String[] wrappedLines;
	private int lineCount; 
	private Font font;
	/**
	 * Rows in use on the first page, set by countRows.
	 */
	public int usedRows=0;

	public static TextPager instance = new TextPager();
}
