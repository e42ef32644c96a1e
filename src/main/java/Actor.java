/**
 * Holds one game object's position, motion, timing and animation state. Width, height and fire
 * cooldown are looked up by type, and nextFrame cycles frame 1 to 4, or 1 to 2 for types 2 and 5.
 */
public final class Actor{

  public byte frame;
  public byte direction;
  public byte speed;
  public byte hits;

  public int x,y,timer=Midlet.timerStart;
  public long lastUpdate;

  public byte type;
  public byte state,kind;
  public int score;

  public final int    getWidth()         { return Midlet.typeWidths[type]; }
  public final int    getHeight()        { return Midlet.typeHeights[type]; }
  public final int    getFireCooldown()  { return GameConfig.fireCooldowns[type]; }

  public final boolean isSpecialType(){
    return type==2||type==5;
  }

  public final void nextFrame()
  {
    frame++;

    if( isSpecialType() && frame>2 ){
      frame=1; return;
    }

    if(frame>4) frame=1;

  }

}
