/*
 * Draws one rectangle of a sheet image by clipping to the destination and placing the whole image
 * so that source corner (x,y) lands at (offs_x,offs_y). dir 2 shifts the image up by one height,
 * which shows the region one height lower. The clip is then reset to the full screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteDrawer{


	public static void drawClipped(
                                    Graphics g,
                                    Image img,
                                    int x, int y,
                                    int width, int height,
 								    int dir,
 								    int offs_x, int offs_y,
 							        int anchor
 							      )
 	{

 		if( dir == 2 ){

 			g.setClip(offs_x, offs_y, width, height);

 			g.drawImage(
 						img,
 						offs_x-x,
 						(offs_y-y)-height,
 						anchor
 					  );

 			g.setClip(0, 0, Midlet.screenWidth, Midlet.screenHeight);

 		} else {

 			g.setClip(offs_x, offs_y, width, height);

 			g.drawImage(
 					   img,
 					   offs_x-x,
 					   offs_y-y,
 					   anchor
 					  );

 			g.setClip(0, 0, Midlet.screenWidth, Midlet.screenHeight);
 		}

 	}

}
