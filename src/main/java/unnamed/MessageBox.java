/*
 * Shows a typewriter-style text box. show measures the text and lays out a character grid, update
 * reveals one character per five calls and runs the slides, paint draws the frame, a sliding
 * portrait and the revealed text, and handleKey skips ahead, turns pages and closes. The static
 * state is the shared mode: 1 slides in, 0 shows text, 2 slides out, 3 and 4 make the same moves
 * drawn upward, and 5 follows a finished slide-out. Text is split into pages of columns × rows
 * characters, and '$' plus a letter changes colour without taking a cell.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox {
    private int textX;
    private int textY;
    private int columns;
    private int rows;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    /**
     * Static, so every box shares one mode.
     */
    public static byte state = 0;
    /**
     * Set to 1 by show; it decides which slide-out state handleKey starts after the last page.
     */
    private byte phase = 0;
    /**
     * Index into slideOffsets: it rises to the last entry while opening and falls back to 0 while
     * closing; show does not reset it.
     */
    private byte scrollIndex = 0;
    // vertical slide offsets of the frame while it opens or closes
    private byte[] slideOffsets = new byte[]{50, 40, 31, 23, 15, 10, 8, 6, 4, 3, 2, 1, 1, 1, 0, 0};
    private String text = null;
    public static final Font smallFont;
    public static final Font baseFont;
    private Font font = null;
    private int charWidth = 0;
    private int pageIndex = 0;
    private int lineSpacing = 2;
    /**
     * Text index where the current page begins; paint starts reading here on every frame.
     */
    private int scrollStart = 0;
    private int textLength = 0;
    /**
     * Text index where paint stopped; handleKey copies it to scrollStart to begin the next page.
     */
    private int readPos = 0;
    private int totalChars = 0;
    /**
     * Drawable characters on pages already turned.
     */
    private int consumedChars = 0;
    private int visibleLimit = 0;
    /**
     * Characters revealed on the current page; update adds one at a time, and handleKey can jump
     * it to the end of the page.
     */
    private int visibleCount = 0;
    /**
     * Characters drawn by the last paint; update uses it to decide that the page is complete, so
     * paint must run between updates.
     */
    private int drawnCount = 0;
    private boolean finished = false;
    private byte tickCounter = 0;
    private byte padding = 10;
    /**
     * Colour from the last marker; it is copied to defaultColor when a page turns, so the colour
     * carries onto the next page.
     */
    private int textColor = 16777215;
    private int defaultColor = 16777215;
    private int faceIndex = 0;
    private int portraitX = 0;
    private int portraitY = 0;
    private Image portrait = null;
    private int portraitWidth = 0;
    /**
     * Signed pixels per frame for the portrait; its size shrinks by 1 each frame down to 1, so the
     * slide slows as it goes.
     */
    private byte portraitVelocity = 20;
    private byte portraitDirection = 0;

    static {
        smallFont = Font.getFont(0, 0, 8);
        baseFont = Font.getFont(0, 0, 0);
        Font.getFont(0, 1, 16);
    }

    /**
     * Keys -2, -5 and 53 act only in state 0. On a finished page they turn to the next page, or
     * after the last page clear all text state and start the slide-out; on a page still typing
     * they reveal the rest of the page at once. Example: 30 cells per page and 70 characters give
     * pages of 30, 30 and 10, since 60 + 30 exceeds 70.
     */
    public final void handleKey(int n) {
        switch (n) {
            case -2: 
            case -5: 
            case 53: {
                if (state != 0) break;
                if (this.finished) {
                    if (this.visibleCount + this.consumedChars != this.totalChars) {
                        this.consumedChars += this.visibleCount;
                        this.visibleCount = 0;
                        this.scrollStart = this.readPos;
                        this.tickCounter = 0;
                        this.finished = false;
                        this.defaultColor = this.textColor;
                        break;
                    }
                    this.readPos = 0;
                    this.scrollStart = 0;
                    this.visibleCount = 0;
                    this.visibleLimit = 0;
                    this.totalChars = 0;
                    this.consumedChars = 0;
                    this.textLength = 0;
                    this.tickCounter = 0;
                    this.textColor = 16777215;
                    this.defaultColor = 16777215;
                    this.text = null;
                    this.finished = false;
                    this.drawnCount = 0;
                    // The portrait starts leaving at speed 20 in the direction it came from.
                    switch (this.phase) {
                        case 1: {
                            state = 2;
                            if (this.portraitDirection < 0) {
                                this.portraitVelocity = -20;
                                break;
                            }
                            this.portraitVelocity = 20;
                            break;
                        }
                        case 3: {
                            state = 4;
                        }
                    }
                    break;
                }
                if (this.visibleLimit < this.totalChars) {
                    if (this.visibleCount < this.visibleLimit) {
                        if (this.consumedChars + this.visibleLimit < this.totalChars) {
                            this.visibleCount = this.visibleLimit;
                            break;
                        }
                        this.visibleCount = this.totalChars - this.consumedChars;
                        break;
                    }
                    break;
                }
                this.visibleCount = this.totalChars;
            }
        }
    }

    /**
     * The frame sits at rest in state 0 and is moved down by slideOffsets in states 1 and 2 and up
     * in states 3 and 4. The portrait's x is advanced inside paint, once per call. Text is drawn
     * only in state 0.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(smallFont);
        switch (state) {
            case 0: {
                MessageBox.drawFrame(graphics, this.boxX, this.boxY, this.boxHeight);
                break;
            }
            case 1: 
            case 2: {
                MessageBox.drawFrame(graphics, this.boxX, this.boxY + this.slideOffsets[this.scrollIndex], this.boxHeight);
                break;
            }
            case 3: 
            case 4: {
                MessageBox.drawFrame(graphics, this.boxX, this.boxY - this.slideOffsets[this.scrollIndex], this.boxHeight);
            }
        }
        // With direction not negative, as show sets it, the portrait's bottom-right corner sits on
        // the box top (anchor 40). Example with x 0, width 240 and a 60-pixel portrait: it enters
        // at 300 and moves 280, 261, 243, then 226, which is clamped to 240. On leaving it moves
        // right up to boxWidth + portraitWidth.
        if (this.portrait != null) {
            switch (state) {
                case 0: {
                    if (this.portraitDirection < 0) {
                        this.portraitX = 0;
                        break;
                    }
                    this.portraitX = this.boxWidth;
                    break;
                }
                case 1: {
                    if (this.portraitDirection < 0) {
                        this.portraitX += this.portraitVelocity;
                        if (this.portraitVelocity > 1) {
                            this.portraitVelocity = (byte)(this.portraitVelocity - 1);
                        }
                        if (this.portraitX > 0) {
                            this.portraitX = 0;
                            this.portraitVelocity = 0;
                        }
                        break;
                    }
                    this.portraitX += this.portraitVelocity;
                    if (this.portraitVelocity < -1) {
                        this.portraitVelocity = (byte)(this.portraitVelocity + 1);
                    }
                    if (this.portraitX < this.boxWidth) {
                        this.portraitX = this.boxWidth;
                        this.portraitVelocity = 0;
                    }
                    break;
                }
                case 2: {
                    if (this.portraitDirection < 0) {
                        this.portraitX += this.portraitVelocity;
                        if (this.portraitVelocity < -1) {
                            this.portraitVelocity = (byte)(this.portraitVelocity + 1);
                        }
                        if (this.portraitX < -this.portraitWidth) {
                            this.portraitX = -this.portraitWidth;
                            this.portraitVelocity = 0;
                        }
                        break;
                    }
                    this.portraitX += this.portraitVelocity;
                    if (this.portraitVelocity > 1) {
                        this.portraitVelocity = (byte)(this.portraitVelocity - 1);
                    }
                    if (this.portraitX > this.boxWidth + this.portraitWidth) {
                        this.portraitX = this.boxWidth + this.portraitWidth;
                        this.portraitVelocity = 0;
                    }
                }
            }
            if (this.portraitDirection < 0) {
                graphics.drawImage(this.portrait, this.portraitX, this.portraitY, 36);
            } else {
                graphics.drawImage(this.portrait, this.portraitX, this.portraitY, 40);
            }
        }
        if (state != 0) {
            return;
        }
        // Each frame redraws the page from scrollStart in the colour that held when the page
        // began; markers change textColor again as they are passed.
        graphics.setColor(this.defaultColor);
        int row = 0;
        int column = 0;
        this.drawnCount = 0;
        this.readPos = this.scrollStart;
        int n2 = 0;
        // Only drawn characters count toward visibleCount, and a marker uses two text positions
        // but no cell. Cells are charWidth wide and charWidth + lineSpacing tall, and wrapping
        // happens after the last column.
        while (n2 < this.visibleCount) {
            char c2 = this.text.charAt(this.readPos);
            if (c2 == '$') {
                // '$' followed by a letter switches the text colour
                char c = this.text.charAt(++this.readPos);
                switch (c) {
                    case 'a': {
                        this.textColor = 16385280;
                        break;
                    }
                    case 'b': {
                        this.textColor = 263172;
                        break;
                    }
                    case 'c': {
                        this.textColor = -1;
                        break;
                    }
                    case 'd': {
                        this.textColor = 16710651;
                        break;
                    }
                }
                // A letter other than a to d leaves textColor unchanged.
                graphics.setColor(this.textColor);
            } else {
                graphics.drawChar(c2, column * this.charWidth + this.textX, row * (this.charWidth + this.lineSpacing) + this.textY, 20);
                ++n2;
                ++this.drawnCount;
                if (column < this.columns - 1) {
                    ++column;
                } else {
                    column = 0;
                    ++row;
                }
            }
            ++this.readPos;
        }
    }

    /**
     * n is not read. In state 0 a character is revealed on every fifth call, and finished is set
     * once the last paint drew a full page or all remaining text. States 1 and 3 step scrollIndex
     * up through the 16 offsets and end in 0; states 2 and 4 step it down and end in 5.
     */
    public final void update(int n) {
        switch (state) {
            case 0: {
                // The counter passes 0 to 3 on four early returns, and the fifth call goes on; it
                // is reset only when a character may be revealed, not while the page is finished.
                if (this.tickCounter++ <= 3) break;
                if (this.drawnCount >= this.visibleLimit) {
                    this.finished = true;
                }
                if (this.drawnCount + this.consumedChars >= this.totalChars) {
                    this.finished = true;
                }
                if (this.finished) break;
                // Text longer than one page is revealed only up to the page limit or the end of
                // the text, whichever comes first.
                if (this.visibleLimit < this.totalChars) {
                    if (this.visibleCount < this.visibleLimit && this.consumedChars + this.visibleCount < this.totalChars) {
                        ++this.visibleCount;
                    }
                } else if (this.visibleCount < this.totalChars) {
                    ++this.visibleCount;
                }
                this.tickCounter = 0;
                break;
            }
            case 1: {
                ++this.scrollIndex;
                if (this.scrollIndex <= this.slideOffsets.length - 1) break;
                this.scrollIndex = (byte)(this.slideOffsets.length - 1);
                state = 0;
                break;
            }
            case 2: {
                --this.scrollIndex;
                if (this.scrollIndex >= 0) break;
                this.scrollIndex = 0;
                state = 5;
                break;
            }
            case 3: {
                ++this.scrollIndex;
                if (this.scrollIndex <= this.slideOffsets.length - 1) break;
                this.scrollIndex = (byte)(this.slideOffsets.length - 1);
                state = 0;
                break;
            }
            case 4: {
                --this.scrollIndex;
                if (this.scrollIndex >= 0) break;
                this.scrollIndex = 0;
                state = 5;
            }
        }
    }

    public static int getState() {
        return state;
    }

    /**
     * Box height is fixed at 80, and the width one fixed character has in the given font sets the
     * cell size; paint itself draws with smallFont. The portrait comes from ImageCache.faceImages,
     * with none for face -1, and state 1 starts the slide-in.
     */
    public final void show(Font font, String string, int face, Image image, int x, int y, int width, int height) {
        this.boxX = x;
        this.boxY = y;
        this.boxWidth = width;
        this.boxHeight = 80;
        System.out.println(string);
        this.font = font;
        this.charWidth = this.font.charWidth('\u56fd');
        this.text = string;
        this.totalChars = 0;
        int index = 0;
        this.textLength = string.length();
        // colour markers are not counted as drawable characters
        do {
            int skip;
            switch (string.charAt(index)) {
                case '$': 
                case 'a': 
                case 'b': 
                case 'c': 
                case 'd': 
                case 'e': 
                case 'f': 
                case 'g': {
                    // a letter is a colour marker only right after '$'
                    skip = string.charAt(index) == '$' || index > 0 && string.charAt(index - 1) == '$' ? 1 : 0;
                    break;
                }
                default: {
                    skip = 0;
                    break;
                }
            }
            // Example: "$aHi" counts only H and i, so totalChars is 2.
            if (skip == 0) {
                ++this.totalChars;
            }
            ++index;
        } while (index < this.textLength);
        System.out.println("txtDrawCharMax: " + this.totalChars);
        this.faceIndex = face;
        if (this.faceIndex != -1) {
            this.portrait = ImageCache.faceImages[this.faceIndex];
        } else {
            this.portrait = null;
        }
        if (this.portrait != null) {
            this.portraitWidth = this.portrait.getWidth();
            this.portrait.getHeight();
        } else {
            this.portraitWidth = 0;
        }
        // The portrait starts past the right edge and moves left at 20 pixels per frame.
        this.portraitX = x + width + this.portraitWidth;
        this.portraitVelocity = -20;
        this.portraitDirection = 1;
        this.portraitY = y;
        int x2 = x + this.padding;
        int y2 = y + this.padding;
        // Example: width 240 with a 12-pixel cell gives an inner area of 220 × 60, 18 columns with
        // 4 pixels spare (textX += 2) and 60 / 14 = 4 rows, so 72 cells per page.
        int innerWidth = width - (this.padding << 1);
        int innerHeight = 80 - (this.padding << 1);
        this.textX = x2;
        this.textY = y2;
        this.columns = innerWidth / this.charWidth;
        this.textX += innerWidth % this.charWidth / 2;
        this.rows = innerHeight / (this.charWidth + this.lineSpacing);
        this.textY += innerHeight % this.charWidth / 2;
        this.visibleLimit = this.columns * this.rows;
        state = 1;
        this.phase = 1;
    }

    /**
     * Tiles largeIcon in three rows 28 pixels apart and seven columns 34 pixels apart, then draws
     * smallIcon at the top-left and with its bottom-left at y + height. The width is fixed rather
     * than taken from boxWidth.
     */
    private static void drawFrame(Graphics graphics, int x, int y, int height) {
        for (int i = 0; i < 7; ++i) {
            graphics.drawImage(ImageCache.largeIcon, x + i * 34 + 1, y, 20);
            graphics.drawImage(ImageCache.largeIcon, x + i * 34 + 1, y + 28, 20);
            graphics.drawImage(ImageCache.largeIcon, x + i * 34 + 1, y + 56, 20);
        }
        graphics.drawImage(ImageCache.smallIcon, x, y, 20);
        graphics.drawImage(ImageCache.smallIcon, x, y + height, 36);
    }
}
