package drarolin;

import javax.swing.JFrame;

/**
 * The program's window: drarolin_2 lays out its panels in it. Closing it ends the program.
 */
public class frame extends JFrame {
  public frame() {
    super("LAN-DAS");
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }
}
