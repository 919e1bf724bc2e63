/*
 * Starts the app on the first startApp only: stores this MIDlet in d.midlet, shows a new DCWall
 * and runs it on its own thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class DCWallMIDlet extends MIDlet {
    protected void startApp() {
        if (d.midlet == null) {
            d.midlet = this;
            DCWall game = new DCWall();
            Display.getDisplay(this).setCurrent(game);
            new Thread(game).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
