/*
 * Draws text from one glyph-sheet image with a width for each glyph. The constructor lays out each
 * glyph's sheet position from the glyph order string and builds the character-to-glyph tables that
 * charIndex and measureWidth use. wrapText inserts '\r' breaks to fit a width and stores the line
 * count in lineCount, which drawParagraph reads right after the call. Each line is then drawn
 * through drawLine and drawGlyphs, optionally over a shaded copy taken from a second band of the
 * sheet.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {


  private Image img;

  public int     spaceWidth;
  /**
   * Height of one glyph row in the sheet and of each drawn row; drawn lines are spaced lineHeight
   * + lineGap apart.
   */
  public int     lineHeight;
  /**
   * Set by wrapText to the number of '\r' breaks it appended, and read by drawParagraph as the
   * number of lines to draw.
   */
  public int    lineCount;
  public int   [] glyphWidths;
  public int     letterSpacing;
  public int     lineGap = 2;

  private    int    glyphCount;

  private int [] glyphX;
  private int [] glyphY;

  /**
   * Glyph index for each character code, stored at entry c; -1 where the sheet has no glyph.
   */
  private int [] asciiIndex;
  /**
   * Glyph index for each Cyrillic code, stored at code - 1025; -1 where the sheet has no glyph.
   */
  private int [] cyrillicIndex;

  /**
   * Replaces each lowercase Russian letter in the list with the uppercase letter at the same
   * position, one replace pass per letter, and leaves every other character as it is.
   */
  public static String mapCharset(String text)
  {
    String converted;
    String from;
    String to;

    converted = text;
    from      = "йцукенгшщзхъфывапролджэячсмитьбюё";
    to        = "ЙЦУКЕНГШЩЗХЪФЫВАПРОЛДЖЭЯЧСМИТЬБЮЁ";

    for(int i=0;i<from.length();i++)
      converted = converted.replace(from.charAt(i), to.charAt(i));

    return converted;
  }

  public BitmapFont(
                    String path,
                    String glyphsOrder,
                    int    spaceWidth,
                    int    lineHeight,
                    int [] glyphWidths,
                    int    letterSpacing
  )
  {
    this.spaceWidth    = spaceWidth;
    this.lineHeight    = lineHeight;
    this.glyphWidths   = glyphWidths;
    this.letterSpacing = letterSpacing;

    // If the image fails to load, the error is ignored and img stays null; the layout below still
    // runs.
    try{
      img = Image.createImage(path);
    }catch(Exception e){ }

    glyphCount = 0;

    for(int i=0;i<glyphsOrder.length();i++){

      char c = glyphsOrder.charAt(i);
      if( c == '\r' || c == '~' || c == '\n' ) continue;

      glyphCount++;
    }

    glyphCount++;

    glyphX = new int [glyphCount];
    glyphY = new int [glyphCount];

    asciiIndex    = new int [127];
    cyrillicIndex = new int [88];

    glyphX[0] = 0;

    // Characters never listed in glyphsOrder keep -1, which charIndex reports as not drawable.
    for(int i=0;i< 88;i++) cyrillicIndex[i] = -1;
    for(int i=0;i<127;i++) asciiIndex[i]    = -1;

    int currentGlyph=0;
    boolean newLine=false;

    char c;
    for(int i=0;i<glyphsOrder.length();i++)
    {

      if( (c=glyphsOrder.charAt(i)) == '\n' )
        continue;

      // A '~' or '\r' starts a new sheet row for the next glyph and takes no glyph slot itself.
      if( c == '~' || c == '\r' ){

        newLine=true;

        continue;
      }

      if( c>=0 && c<=127 )
        asciiIndex   [c]       = currentGlyph;
      else
        if( c>=1025 && c<=1113 )
          cyrillicIndex[c-1025] = currentGlyph;

      // Glyphs are placed left to right along the sheet. With widths {5,6,4} and order "AB~C", A
      // sits at (0,0), B at (5,0) and C at (0,lineHeight).
      if( newLine==true ){

        glyphX[currentGlyph] = 0;
        glyphY[currentGlyph] = glyphY[currentGlyph-1] + lineHeight;

        newLine = false;

      } else if( currentGlyph == 0 ) {

        glyphX[currentGlyph] = 0;
        glyphY[currentGlyph] = 0;

      } else {

        glyphX[currentGlyph] = glyphX[currentGlyph-1] + glyphWidths[currentGlyph-1];
        glyphY[currentGlyph] = glyphY[currentGlyph-1];
      }

      currentGlyph++;

    }

  }

  /**
   * Measures s only up to its first '\r' or '~'. Each known glyph adds its width plus
   * letterSpacing, each space adds spaceWidth, and unknown characters add nothing. With glyph
   * widths 5 and 6 and spacing 1, "AB " measures 6+7 = 13.
   */
  private int measureWidth(String s)
  {
    int text_width=0;

    int len = s.length();

    char c;

    for(int i=0;i<len;i++)
    {

      if( (c=s.charAt(i)) == '\n' )
        continue;

      if( c == '\r'  ||  c == '~' )
      {

        // A space just before the break was already counted, so its width is taken back.
        if( i >= 1 && s.charAt(i-1) == ' ' )
          text_width -= spaceWidth;

        break;
      }

      if( c == ' ' )
      {
        if(i!=len-1)          // a trailing space adds no width
          text_width += spaceWidth;

        continue;
      }

      int glyph_index;

      if( (glyph_index=charIndex(c)) == -1)
        continue;

      text_width += glyphWidths [ glyph_index ] + letterSpacing;

    }

    return text_width;
  }

  /**
   * Returns the glyph index for c, or -1 when c falls outside both tables or has no glyph; the
   * catch turns any out-of-range table access into -1.
   */
  private int charIndex(char c)
  {

    if( c>=0 && c<=126 )
      try{
        return asciiIndex[c];
      }catch(Exception e){

        return -1;
      }

    if( c>=1025 && c<=1105 )
      try{
        return cyrillicIndex[c-1025];
      }catch(Exception e){

        return -1;
      }

    return -1;
  }

  /**
   * Greedy word wrap that returns the text with '\r' at each line end and sets lineCount.
   * words_width is the width used on the current line. A word is placed when the next space, break
   * or end of text arrives, and a '\r' goes before it if it does not fit the remaining width. With
   * letters 4 wide, spacing 1, spaceWidth 3 and width 15, "AA BB" gives 10+3 = 13 for "AA ", then
   * "BB" needs 10 > 2, so the result is "AA\rBB\r" with lineCount 2.
   */
  public final String wrapText( String textToWrap , int maxTextWidth )
  {
    StringBuffer word       = new StringBuffer();
    StringBuffer current	= new StringBuffer();

    char     c;

    int      words_width=0;
    int      lines_count=0;

    for( int i=0;i<textToWrap.length();i++ )
    {

      if(   (c=textToWrap.charAt(i)) == '\n'   )
        continue;

      if( c == '\r' || c == '~' ){

        if( word.length() != 0 ){

          if( (maxTextWidth-words_width) < measureWidth(word.toString()) ){

            // A space left at the end of the line being closed is dropped, so no space sits before
            // the break.
            if( current.length() >= 1 && current.charAt( current.length()-1 ) == ' ' )
              current = current.deleteCharAt( current.length()-1 );

            current.append('\r');
            lines_count++;

            current.append(word);

          } else
            current.append(word);

        }

        // An explicit break always ends the line, and the next line starts at zero width.
        current.append('\r');
        lines_count++;

        words_width = 0;

        word.delete(0, word.length());

        continue;
      }

      if( c == ' ' )
      {

        if( word.length() != 0 ){

          if( (maxTextWidth-words_width) < measureWidth(word.toString()) ){

            if( current.length() >= 1 && current.charAt( current.length()-1 ) == ' ' )
              current = current.deleteCharAt( current.length()-1 );

            word.append(' ');
            // The new line starts with this word and its space, counting spaceWidth on top of the
            // word's measured width.
            words_width = measureWidth(word.toString()) + spaceWidth;

            current.append('\r');
            lines_count++;

            current.append(word);
            word.delete(0, word.length());

          } else {

            word.append(' ');
            words_width += measureWidth(word.toString()) + spaceWidth;

            current = current.append(word);
            word.delete(0, word.length());
          }

        } else {

          current = current.append(' ');
          words_width += spaceWidth;

        }

        continue;
      }

      word.append(c);

      // Only a word that starts a line is checked while it grows. If it outgrows the width, it is
      // flushed as it stands on the line it starts, which splits an overlong word.
      if(
          (current.length()==0)   ||
          ( current.length() >= 1 && current.charAt( current.length()-1 ) == '\r' )
        )
        if( (maxTextWidth-words_width) < measureWidth(word.toString())  )
        {

          if( current.length() >= 1 && current.charAt( current.length()-1 ) == ' ' )
            current = current.deleteCharAt( current.length()-1 );

          words_width = measureWidth(word.toString());

          current.append(word);
          word.delete(0, word.length());
        }

    }

    // The last word is placed by the same fit rule, and a '\r' always closes it.
    if( word.length() != 0  ){

      if( (maxTextWidth-words_width) < measureWidth(word.toString()) ){

        if( current.length() >= 1 && current.charAt( current.length()-1 ) == ' ' )
          current = current.deleteCharAt( current.length()-1 );

        current.append('\r');
        lines_count++;

        current.append(word);

        current.append('\r');
        lines_count++;

        word.delete(0, word.length());

      } else {
        current.append(word);

        current.append('\r');
        lines_count++;

        word.delete(0, word.length());
      }

    }

    // drawParagraph relies on this value being set by the call it makes just before reading it.
    lineCount = lines_count;

    return current.toString();
  }

  /**
   * band 1 reads glyphs one lineHeight below their sheet position. A drawing exception abandons
   * the rest of the string.
   */
  private void drawGlyphs(Graphics g, String str, int x, int y, int xofs,int yofs,int band)
  {
    int current_y = y;
    int current_x = x;
    
    char glyph_code;
    int glyph_index;

    for(int k=0;k<str.length();k++)
    {

      // A space advances by spaceWidth alone, with no letterSpacing.
      if( (glyph_code=str.charAt(k)) == ' ' ){

        current_x += spaceWidth;
        continue;
      }

      // Breaks return to the start x, so xofs is applied again on every following line.
      if( glyph_code == '\r' ){
        current_x = x; current_y += lineHeight + lineGap; continue;
      }

      if( glyph_code == '~' ){
        current_x = x; current_y += lineHeight + lineGap; continue;
      }

      // Characters with no glyph draw nothing and do not move the pen.
      if( (glyph_index=charIndex(glyph_code)) == -1 )
        continue;

      int src_x = glyphX[glyph_index];
      int src_y = glyphY[glyph_index] + band*lineHeight;

      try{
        SpriteDrawer.drawClipped(
          g,
          img,
          src_x,
          src_y,
          glyphWidths[glyph_index],
          lineHeight,
          0,
          current_x+xofs,
          current_y+yofs,
          Graphics.TOP | Graphics.LEFT
        );
      }catch(Exception e){
        return;
      }

      current_x += glyphWidths[glyph_index] + letterSpacing;
    }
  }

  private void drawLine(Graphics g,String str,int x,int y,int yofs,int format,boolean shaded)
  {
    // Format 0 aligns left, 1 centres and 2 aligns right on x, using the measured width. For a
    // width of 13, centring gives -13 >> 1 = -7. Any other value draws left-aligned.
    int offset = 0;

    switch( format ){

      case  0:
               break;

      case  1:
               offset = (-(measureWidth(str))) >> 1;

               break;

      case  2:
               offset = -measureWidth(str);

               break;

    }

    // Band 1 is drawn one pixel right and down first, so the main band lands on top.
    if( shaded ){
      drawGlyphs(g, str, x+1, y+1, offset, yofs, 1);
    }


    drawGlyphs(g, str, x, y, offset, yofs, 0);

  }
  
  /**
   * Does the same as drawLine with no vertical offset. Alignment uses the width of the text before
   * its first break, while drawGlyphs still draws any later lines.
   */
  public final void drawString(Graphics g,String str,int x, int y,int format,boolean shaded)
  {
    int offset = 0;

    switch( format ){
      case 0:
           break;

      case 1:
           offset = (-(measureWidth(str))) >> 1;

           break;

      case 2:
           offset = -measureWidth(str);
           
           break;

    }
    
    if( shaded ){
      drawGlyphs(g, str, x+1, y+1, offset, 0, 1);
    }


    drawGlyphs(g, str, x, y, offset, 0, 0);
  }

  /**
   * Wraps str to width, then draws line i at y + i*(lineHeight + lineGap), aligning each line on
   * its own. A format other than 0, 1 or 2 matches no case, so nothing is drawn, though the loop
   * still runs.
   */
  public final void drawParagraph(Graphics g,String str,int x,int y,int width, int format, boolean shaded)
  {    
    String wrapped_str = wrapText(str, width);

    int lines_count = lineCount;
    int str_beg=0,str_end=0;
    int yofs=0;

    for(int i=0;i<lines_count;i++){

      for(str_end=str_beg;str_end<wrapped_str.length();str_end++)
        if( wrapped_str.charAt(str_end) == '\r' ||
            wrapped_str.charAt(str_end) == '~')
          break;

      switch(format)
      {
        case 0:
                drawLine(
                         g,
                         wrapped_str.substring(str_beg, str_end),
                         x,
                         y,
                         yofs,
                         format,
                         shaded
                         );

                break;

        case 1:
                drawLine(
                         g,
                         wrapped_str.substring(str_beg, str_end),
                         x,
                         y,
                         yofs,
                         format,
                         shaded
                         );

                break;

        case 2:
                drawLine(
                         g,
                         wrapped_str.substring(str_beg, str_end),
                         x,
                         y,
                         yofs,
                         format,
                         shaded
                         );

                break;
      }

      yofs += lineHeight + lineGap;

      str_beg = str_end + 1;
    }

  }

}
