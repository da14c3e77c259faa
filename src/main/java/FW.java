/*
 * Starts the app: creates the canvas M.T and an off-screen image M.I of its size with graphics
 * M.G, then shows M.T and runs it on a new thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class FW extends MIDlet
{
    public static FW fw = null;

    public void startApp()
    {
        FW.fw = this;
        M.T = new M();
        M.I = Image.createImage(M.T.getWidth(), M.T.getHeight());
        M.G = M.I.getGraphics();
        Display.getDisplay(this).setCurrent(M.T);
        new Thread(M.T).start();
    }

    public void pauseApp() { }

    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }
}
