/*
 * Canvas base that turns its two soft-key commands into key presses. setSoftKeys replaces both
 * commands with new ones carrying the given labels and registers the canvas as its own listener
 * again. commandAction passes the left or right command to keyPressed with KeyMapper's soft key
 * codes, so subclasses handle soft keys in their key code path.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class ScreenBase extends Canvas implements CommandListener{

	private Command leftCommand;
	private Command rightCommand;

    public void paint(Graphics g){};

    public void commandAction(Command command, Displayable displayable) {


		if(command == leftCommand)
			keyPressed(KeyMapper.softLeftKey);

		else
			if( command == rightCommand )
			  keyPressed(KeyMapper.softRightKey);
        
    }


    public final void setSoftKeys(
    								String leftKLabel,
    								String rightKLabel
                                 ){

		// On the constructor's first call both commands are still null, and any error from
		// detaching is ignored.
		try{
			
			setCommandListener(null);
			
			removeCommand(leftCommand);
			removeCommand(rightCommand);
		}catch(Exception e){ }
		
		leftCommand =
			new Command(
							leftKLabel,
							Command.OK,
							1
						);

		rightCommand =
			new Command(
							rightKLabel,
							Command.SCREEN,
							1
						);

		addCommand(leftCommand);
		addCommand(rightCommand);

		setCommandListener(this);

    }

	public ScreenBase(){
		setSoftKeys("","");
	}


}
