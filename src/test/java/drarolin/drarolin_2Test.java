/*
 * These tests drive the real window through a subclass whose dialogs take their answers from a
 * queue and record the messages they would show. Each test opens the window as main() does and
 * acts through its buttons and combo boxes. It then waits with awaitIdle for the window's
 * background threads to end, and checks the boxes, labels and button states, or the browser log
 * named by BROWSER_LOG. Tests that change routes or addresses with the ip command undo the change
 * in a finally block. After each test, close() waits for the threads, then calls closeDS and
 * disposes the window.
 */
package drarolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs of the window, run on the stand-in LAN of stubs/lan.sh (devices DAS-A in the PC's
 * subnet, DAS-B and DAS-C in another; surefire's jvm is stubs/jvm/bin/java).
 */
public class drarolin_2Test {

  /** The window, with its dialogs answered from a queue and the messages it shows recorded. */
  static class Window extends drarolin_2 {
    /**
     * Each dialog override takes the next answer in order, so a test queues one answer per dialog
     * its flow will show; remove() throws NoSuchElementException if the queue runs dry.
     */
    final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
    /**
     * Synchronized because the dialogs are called on the window's own threads while the test
     * thread reads the list.
     */
    final List<String> shown = Collections.synchronizedList(new ArrayList<String>());

    /** Like a user, answers only once the window has disabled Connect on its own thread. */
    public int showDifferentSubnetDialog(){
      // Busy-waits until the window has disabled Connect.
      while(jbtConnect.isEnabled())
        Thread.yield();
      // A queued answer here must be an Integer; a String would throw ClassCastException.
      return (Integer) answers.remove();
    }
    public int showAutoOrManualDialog(){ return (Integer) answers.remove(); }
    public String showNewIPInputDialog(String pcIP, String nasIP){ return (String) answers.remove(); }
    public void showInterfaceChangedDialog(){ shown.add("interface changed"); }
    public void showChangeFailedDialog(){ shown.add("change failed"); }
    public void showDuplicateIPDialog(String value){ shown.add("duplicate " + value); }
    public void showFormatErrorDialog(){ shown.add("incorrect"); }
  }

  Window w;

  /** As main() builds it. */
  void open(){
    w = new Window();
    w.setSize(620, 145);
    w.setVisible(true);
  }

  @After
  public void close() throws Exception {
    if(w != null){
      // Waits first, so the window's threads have ended before closeDS and dispose run.
      awaitIdle();
      w.closeDS();
      w.dispose();
    }
  }

  /**
   * Waits until the window's own threads (Thread-N) have ended. They are listed from the thread
   * group, since getAllStackTraces can leave out a thread that has only just started.
   */
  static void awaitIdle() throws InterruptedException {
    // One two-minute deadline covers the whole wait, including every join.
    long end = System.currentTimeMillis() + 120000;
    boolean busy = true;
    while(busy && System.currentTimeMillis() < end){
      busy = false;
      // The 16 spare slots cover threads started between activeCount and enumerate, since
      // enumerate drops any that do not fit.
      Thread[] threads = new Thread[Thread.activeCount() + 16];
      for(Thread t : Arrays.copyOf(threads, Thread.enumerate(threads))){
        // Only threads with the default Thread-N name count, which leaves out the test thread and
        // the AWT threads.
        if(t != Thread.currentThread() && t.getName().startsWith("Thread-") && t.isAlive()){
          busy = true;
          // The outer loop enumerates again after joining, because a thread that ended may have
          // started another.
          t.join(end - System.currentTimeMillis());
        }
      }
    }
    assertFalse("window threads still running", busy);
  }

  static List<String> items(javax.swing.JComboBox box){
    List<String> list = new ArrayList<String>();
    for(int i = 0; i < box.getItemCount(); i++)
      list.add(box.getItemAt(i).toString());
    return list;
  }

  int indexOf(String host){
    return items(w.namebox).indexOf(host);
  }

  String pcIP(){
    return w.net.iaddr.getHostAddress();
  }

  /** The first address from prefix + first on that is not listed. */
  static String freeAddress(List<String> listed, String prefix, int first){
    // For example, if prefix+200 and prefix+201 are listed, this returns prefix+202.
    while(listed.contains(prefix + first))
      first++;
    return prefix + first;
  }

  /** The three boxes list the three devices, one entry each. */
  void assertListsEveryDevice(){
    List<String> hosts = items(w.namebox);
    // Sorted because devices answer in no fixed order.
    Collections.sort(hosts);
    assertEquals(Arrays.asList("DAS-A", "DAS-B", "DAS-C"), hosts);
    assertEquals(3, w.ipbox.getItemCount());
    assertEquals(3, w.groupbox.getItemCount());
  }

  /** Waits for the browser stand-in to be given http://ip/. */
  static void awaitBrowser(String ip) throws Exception {
    String url = "http://" + ip + "/";
    Path log = Paths.get(System.getenv("BROWSER_LOG"));
    // 300 tries at 100 ms each gives the browser about 30 seconds.
    for(int i = 0; i < 300; i++){
      if(Files.exists(log) && Files.readAllLines(log).contains(url))
        return;
      Thread.sleep(100);
    }
    throw new AssertionError("browser not given " + url);
  }

  static void ip(String... args) throws Exception {
    List<String> command = new ArrayList<String>(Arrays.asList("ip"));
    command.addAll(Arrays.asList(args));
    // A nonzero exit status from ip fails the test.
    assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
  }

  @Test
  public void startListsEveryDevice(){
    open();
    assertListsEveryDevice();
    for(int i = 0; i < 3; i++)
      assertEquals(w.namebox.getItemAt(i).toString().replace("DAS-", "Group"), w.groupbox.getItemAt(i));
    assertTrue(w.ipIsInNet(w.ipbox.getItemAt(indexOf("DAS-A")).toString(), pcIP()));
    assertEquals(w.namebox.getItemAt(0), w.name.getText());
    assertEquals(w.groupbox.getItemAt(0), w.group.getText());
    assertTrue(w.jbtConnect.isEnabled());
  }

  @Test
  public void startWithThePortHeldShowsNotFound() throws Exception {
    // Holding port 14675 while the window opens makes its search fail, which leaves only the
    // placeholder entries.
    DatagramSocket other = new DatagramSocket(14675);
    try{
      open();
    }
    finally{
      other.close();
    }
    assertEquals(Arrays.asList("0.0.0.0"), items(w.ipbox));
    assertEquals("Not Found!", w.name.getText());
    assertFalse(w.jbtConnect.isEnabled());
  }

  @Test
  public void searchButtonSearchesAgain() throws Exception {
    open();
    // showInfo leaves only the placeholder entries, as setInfoAddsEachNewAnswerOnce checks.
    w.showInfo();
    w.jbtSearch.doClick();
    awaitIdle();
    assertListsEveryDevice();
    assertTrue(w.ipbox.isEnabled() && w.jbtSearch.isEnabled() && w.jbtConnect.isEnabled());
    assertFalse(w.p3.isVisible());

    // The broadcast route goes once the first round has an answer, so the later requests fail.
    String dev = w.net.ni.getName();
    w.showInfo();
    w.jbtSearch.doClick();
    // Waits until the first answer has arrived before removing the route.
    while(!String.valueOf(w.namebox.getItemAt(0)).startsWith("DAS-"))
      Thread.yield();
    ip("route", "del", "255.255.255.255/32", "dev", dev);
    try{
      awaitIdle();
    }
    finally{
      // Re-adds the broadcast route even if the wait fails, so later tests can still search.
      ip("route", "add", "255.255.255.255/32", "dev", dev);
    }
    // Entries from the first round stay in place although the later requests failed.
    assertTrue(w.namebox.getItemAt(0).toString().startsWith("DAS-"));
    assertTrue(w.jbtConnect.isEnabled());
  }

  @Test
  public void pickingAnAddressShowsItsHostAndGroup(){
    open();
    int last = w.ipbox.getItemCount() - 1;
    w.ipbox.setSelectedIndex(last);
    assertEquals(w.namebox.getItemAt(last), w.name.getText());
    assertEquals(w.groupbox.getItemAt(last), w.group.getText());
    assertFalse(w.name.getText().equals(w.namebox.getItemAt(0)));
  }

  @Test
  public void connectInTheSameSubnetOpensTheBrowser() throws Exception {
    open();
    w.ipbox.setSelectedIndex(indexOf("DAS-A"));
    w.jbtConnect.doClick();
    awaitBrowser(w.ipbox.getSelectedItem().toString());
  }

  @Test
  public void connectMovesADeviceToAFreeAddressAutomatically() throws Exception {
    open();
    List<String> listed = items(w.ipbox);
    w.ipbox.setSelectedIndex(indexOf("DAS-B"));
    // The first 0 answers the different-subnet dialog; the second picks the automatic choice,
    // where 1 would pick a typed address.
    w.answers.add(0);
    w.answers.add(0);
    w.jbtConnect.doClick();
    awaitIdle();
    int b = indexOf("DAS-B");
    String moved = w.ipbox.getItemAt(b).toString();
    assertTrue(w.ipIsInNet(moved, pcIP()));
    // The new address is one that no device held before.
    assertFalse(listed.contains(moved));
    assertEquals(3, w.ipbox.getItemCount());
    awaitBrowser(moved);
  }

  @Test
  public void connectMovesADeviceToATypedAddress() throws Exception {
    open();
    List<String> listed = items(w.ipbox);
    String prefix = pcIP().substring(0, pcIP().lastIndexOf(".") + 1);
    String free = freeAddress(listed, prefix, 200);
    String a = listed.get(indexOf("DAS-A"));
    // The three tries are the bare prefix, which is rejected as malformed, DAS-A's address, which
    // is rejected as a duplicate, and a free address, which is accepted.
    String[] typed = { prefix, a, free };
    for(String value : typed){
      w.ipbox.setSelectedIndex(indexOf("DAS-C"));
      w.answers.add(0);
      w.answers.add(1);
      w.answers.add(value);
      w.jbtConnect.doClick();
      awaitIdle();
    }
    // Only the first two tries show a message.
    assertEquals(Arrays.asList("incorrect", "duplicate " + a), w.shown);
    assertEquals(free, w.ipbox.getItemAt(indexOf("DAS-C")));
    awaitBrowser(free);
  }

  @Test
  public void connectAfterTheInterfaceMovedSearchesAgain() throws Exception {
    open();
    String dev = w.net.ni.getName();
    String pc = pcIP();
    String[] o = pc.split("\\.");
    String other = o[0] + "." + o[1] + "." + (Integer.parseInt(o[2]) + 1) + "." + o[3];
    // The new address goes on before the old one comes off, as the device program does.
    ip("addr", "add", other + "/24", "dev", dev);
    ip("addr", "del", pc + "/24", "dev", dev);
    try{
      w.showInfo();
      w.jbtConnect.doClick();
      awaitIdle();
      assertEquals(Arrays.asList("interface changed"), w.shown);
      assertListsEveryDevice();
    }
    finally{
      ip("addr", "add", pc + "/24", "dev", dev);
      ip("addr", "del", other + "/24", "dev", dev);
    }
  }

  static byte[] answer(int a, int b, int c, int d, String host, String group){
    // Layout: byte 0 is 1, byte 2 is the kind (0 request, 1 answer, 2 set-address), bytes 4–7 hold
    // the address octets, the host starts at 8, the group at 24, and the rest stays zero.
    byte[] buf = new byte[72];
    buf[0] = 1;
    buf[2] = 1;
    buf[4] = (byte) a;
    buf[5] = (byte) b;
    buf[6] = (byte) c;
    buf[7] = (byte) d;
    byte[] text = host.getBytes(StandardCharsets.UTF_8);
    System.arraycopy(text, 0, buf, 8, text.length);
    text = group.getBytes(StandardCharsets.UTF_8);
    System.arraycopy(text, 0, buf, 24, text.length);
    return buf;
  }

  void receive(byte[] packet, String mode){
    // Writes straight into the window's receive buffer, then has setInfo parse it as if it had
    // arrived.
    System.arraycopy(packet, 0, w.net.getBuf(), 0, packet.length);
    w.setInfo(mode);
  }

  @Test
  public void setInfoAddsEachNewAnswerOnce(){
    open();
    w.showInfo();
    receive(answer(200, 129, 255, 7, "NAS", "HOME"), "null");
    assertEquals(Arrays.asList("0.0.0.0", "200.129.255.7"), items(w.ipbox));
    assertEquals(Arrays.asList("Not Found!", "NAS"), items(w.namebox));
    assertEquals(Arrays.asList("Not Found!", "HOME"), items(w.groupbox));
    // A repeated answer, an all-zero address and a kind-0 request must each add nothing.
    receive(answer(200, 129, 255, 7, "NAS", "HOME"), "null");
    receive(answer(0, 0, 0, 0, "ZERO", "HOME"), "null");
    byte[] request = answer(10, 1, 1, 1, "REQ", "HOME");
    request[2] = 0;
    receive(request, "null");
    // In getIP mode the address goes to ip_s, and the boxes still hold two entries.
    receive(answer(10, 2, 2, 2, "GET", "HOME"), "getIP");
    assertEquals("10.2.2.2", w.ip_s);
    assertEquals(2, w.ipbox.getItemCount());
    assertEquals(2, w.namebox.getItemCount());
  }

  @Test
  public void ipUsedTellsAnsweringFromFreeAddresses(){
    open();
    List<String> listed = items(w.ipbox);
    String a = listed.get(indexOf("DAS-A"));
    String free = freeAddress(listed, a.substring(0, a.lastIndexOf(".") + 1), 250);
    // "Used" means a device answered at that address; "nyUsed" means none did.
    assertEquals("Used", w.ipUsed(a));
    assertEquals("nyUsed", w.ipUsed(free));
  }

  @Test
  public void setIPRequestLayout() throws Exception {
    open();
    // Reuse is set before binding, so this socket can share port 14675 with the window's.
    DatagramSocket listener = new DatagramSocket(null);
    listener.setReuseAddress(true);
    listener.bind(new InetSocketAddress(14675));
    // The timeout makes a request that never arrives fail the test instead of hanging it.
    listener.setSoTimeout(2000);
    DatagramPacket packet = new DatagramPacket(new byte[72], 72);
    try{
      assertTrue(w.net.setIP_request("203.0.113.250", "nobody", "nogroup"));
      listener.receive(packet);
    }
    finally{
      listener.close();
    }
    byte[] expected = answer(203, 0, 113, 250, "nobody", "nogroup");
    // Kind 2 marks a set-address request; all 72 bytes must match.
    expected[2] = 2;
    assertTrue(Arrays.equals(expected, packet.getData()));
    // The request's own echo is no answer, and no device answers it.
    assertFalse(w.net.getresponse());
  }
}
