package cyveren;

import java.awt.Frame;

/* Example host: does the browser's part, as no Java plug-in or appletviewer exists for JDK 17. */
public class AppletHost {
    public static void main(String[] args) {
        CyveRen applet = new CyveRen();
        Frame frame = new Frame("CyveRen");
        frame.add(applet);
        frame.setSize(300, 200);
        frame.setVisible(true);
        applet.init();
        applet.start();
        for (String pin : args) {
            System.out.println(applet.authenticate(pin));
        }
        frame.dispose();
    }
}
