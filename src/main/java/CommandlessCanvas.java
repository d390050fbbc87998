/*
 * Canvas base that throws IllegalStateException when a command or command listener is attached, so
 * subclasses take input without soft-key commands.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

public abstract class CommandlessCanvas extends Canvas {
	public void addCommand(Command _command) {
		throw new IllegalStateException();
	}
	
	public void setCommandListener(CommandListener _listener) {
		throw new IllegalStateException();
	}
}
