/**
 * Static helpers for rectangle and span hit tests, a viewport test padded by one tile, and picking
 * out or counting lines in text split by '\r'. musicPath is shared state that the sound player
 * reads.
 */
public final class GameUtil {

  public static String musicPath = "/sounds/music1";

  /**
   * Edges that only touch do not count: a at x 0 with width 10 against b at x 10 gives 10 > 10,
   * which is false.
   */
  public static boolean rectsOverlap(   // rectangular collision test
                                     int ax, int ay, int aw, int ah,
                                     int bx, int by, int bw, int bh
                                 )
  {
    if( (ax < bx + bw && ax + aw > bx) && (by + bh > ay && by < ay + ah) )
      return true;
    else
      return false;
  }

  /**
   * True when the x ranges overlap or touch and a's bottom edge ay+ah lies within b's vertical
   * span, ends included.
   */
  public static boolean rectWithin(     // test of the bottom edge of a against b
                                     int ax, int ay, int aw, int ah,
                                     int bx, int by, int bw, int bh
                                 )
  {
    if(   (ax <= bx + bw && ax + aw >= bx) &&
          (by + bh >= ay + ah && by <= ay + ah) )
      return true;
    else
      return false;
  }

  public static boolean inViewport(
                                      int x,
                                      int y,
                                      int vx,
                                      int vy,
                                      int vw,
                                      int vh
                                   )
  {
    // x must lie within the view, ends included; y is accepted up to one tile above and below it.
    if( x>=vx && x<=vx+vw && y+Midlet.tileSize >= vy && y <= vy + vh + Midlet.tileSize )
      return true;
    else
      return false;

  }

  public static boolean rangeOverlap(  // 1d collision test
                                         int n1,
                                         int n2,
                                         int r1,
                                         int r2
                                      )
  {

    // Compares span n1..n1+n2 with r1..r1+r2, ends included, so spans that only touch count.
    if( n1<=r1+r2 && n1+n2>=r1 )
      return true;
    else
      return false;

  }

  /**
   * Returns line number line_idx, counting from 1, in text split by '\r'; ("ab\rcd", 2) gives
   * "cd". Returns null for empty text, an index below 1 or an index past the last line.
   */
  public static String getLine(String s,int line_idx)
  {

    int beg=0,end=0;
    int c=0;
    int len = s.length();

    if( len==0 ) return null;

    while(end<len){

      end=beg;
      while(end<len && s.charAt(end)!='\r')
        end++;

      c++;

      if(c==line_idx) break;

      beg=end+1;
    }

    if(c==line_idx)
      return s.substring(beg, end);
    else
      return null;

  }

  public static int countLines(String s)
  {
    int c=0;
    int len = s.length();

    for(int i=0;i<len;i++)
      if( s.charAt(i)=='\r' )
        c++;

    // A last line without a closing '\r' is counted too, so "ab\rcd" gives 2 and "ab\r" gives 1.
    // Empty text throws StringIndexOutOfBoundsException here.
    if( s.charAt(len-1)!='\r' ) c++;

    return c;
  }

}
