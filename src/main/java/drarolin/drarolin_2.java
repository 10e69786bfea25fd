/*
 * Shows a window listing devices found by a three-round search, and opens the selected device's
 * address in a browser. Each click builds fresh background threads. A search or check first calls
 * closeDS, which keeps the old net as prevNet, then builds a new net. A change of ni together with
 * different first three octets is treated as a changed network. When the device and PC differ in
 * their first three octets, the connect thread offers a new address, random or typed. It checks
 * the address with ipUsed, sends it with setIP_request, and polls replies through setInfo until
 * one reports it, then opens the browser and searches again.
 */
package drarolin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class drarolin_2 extends frame implements ActionListener {
  /**
   * The reply buffer most recently fetched from net by setInfo.
   */
  private byte[] buf;
  /**
   * The address decoded from the latest reply with a non-zero address; the change loops compare it
   * with the address they requested.
   */
  String ip_s;
  private JLabel img;
  JLabel state;

  JTextField name;
  JTextField group;

  /**
   * ipbox, namebox and groupbox are parallel lists. setInfo and showInfo add to all three
   * together, so one index gives one device's address, host and group.
   */
  JComboBox ipbox;
  JComboBox namebox;
  JComboBox groupbox;

  private JPanel p1 = new JPanel();
  private JPanel p2 = new JPanel();
  /**
   * The center panel holding the loading image and the state label. It is hidden except while a
   * search or address check runs.
   */
  JPanel p3 = new JPanel();

  /**
   * Replaced by a new network object before each search and check, after closeDS has saved the old
   * one.
   */
  network net = new network();
  /**
   * Set only by closeDS. The interface tests read its ni and address.
   */
  network prevNet;

  JButton jbtSearch = new JButton("Search");
  JButton jbtConnect = new JButton("Connect");
  /**
   * The image is resolved relative to this class's package.
   */
  private URL imgURL = getClass().getResource("loading.gif");

  /**
   * Lays out the address box with the host and group fields on top, the two buttons below, and the
   * hidden status panel in the center. It then runs a first search on the calling thread, before
   * main makes the window visible.
   */
  public drarolin_2() {
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(p1, BorderLayout.NORTH);
    getContentPane().add(p2, BorderLayout.SOUTH);
    getContentPane().add(p3, BorderLayout.CENTER);

    ipbox = new JComboBox();
    ipbox.setPreferredSize(new Dimension(123, 23));
    ipbox.setMaximumRowCount(6);
    // A placeholder, so the box has an entry before the first search clears it.
    ipbox.addItem("0.0.0.0");

    namebox = new JComboBox();

    name = new JTextField("Unknown");
    name.setPreferredSize(new Dimension(133, 23));
    name.setEditable(false);


    groupbox = new JComboBox();

    group = new JTextField("Unknown");
    group.setPreferredSize(new Dimension(133, 23));
    group.setEditable(false);

    img=new JLabel(new ImageIcon(this.imgURL));
    state = new JLabel("");

    p1.setLayout(new FlowLayout());
    p1.add(new Label("IP :"));
    p1.add(ipbox);
    p1.add(new Label("||　Host :"));
    p1.add(name);
    p1.add(new Label("||　Group :"));
    p1.add(group);

    p2.setLayout(new FlowLayout());
    p2.add(jbtSearch);
    p2.add(jbtConnect);

    p3.setLayout(new FlowLayout());
    p3.add(img);
    p3.add(state);
    p3.setVisible(false);

    ipbox.addActionListener(this);
    jbtSearch.addActionListener(this);
    jbtConnect.addActionListener(this);


    // Up to three search rounds. j makes the boxes clear only once, on the first round whose
    // request succeeds, so later rounds add to the list instead of replacing it. A request that
    // fails after that round still ends its round with a receive, so the third round's check runs.
    short i=0;
    short j=0;
    while(i < 3) {
      if(!net.request() && j == 0){
        if(i == 0){
          showInfo();
          jbtConnect.setEnabled(false);
        }
        // If every round's request fails, only round 0 resets the lists, and the loop ends without
        // the round-three check. That leaves the placeholders in place and Connect disabled.
        i += 1;
      }
      else{
        while(true) {
          if(j == 0){
            j += 1;
            ipbox.removeAllItems();
            namebox.removeAllItems();
            groupbox.removeAllItems();
          }
          else if(net.getresponse()){
            setInfo("null");
            // After each reply the fields show the first listed device, but only once all three
            // lists have entries.
            if(ipbox.getItemCount() != 0 && namebox.getItemCount() != 0 && groupbox.getItemCount() != 0){
              name.setText(namebox.getItemAt(0).toString());
              group.setText(groupbox.getItemAt(0).toString());
            }
          }
          else{
            break;
          }
        }
        i += 1;
        if(i < 3)
          continue;
        else if(i == 3){
          // After the third round, Connect is enabled only if every list has an entry; otherwise
          // the lists are reset to placeholders.
          if(ipbox.getItemCount() != 0 && namebox.getItemCount() != 0 && groupbox.getItemCount() != 0){
            jbtConnect.setEnabled(true);
          }
          else{
            showInfo();
            jbtConnect.setEnabled(false);
          }
        }
      }
    }
  }

  public static void main(String args[])
  {
    drarolin_2 drarolin1 = new drarolin_2();
    drarolin1.setSize(620, 145);
    drarolin1.setVisible(true);
  }

  /**
   * Builds new search and connect threads on every event, because a Thread starts only once. It
   * then starts the one that matches the source; an ipbox event only updates the host and group
   * fields.
   */
  public void actionPerformed(ActionEvent e)
  {
    final Thread searchThread = new Thread(new Runnable(){
      public void run(){
        // Runs alongside the search rounds, so the controls go disabled and the searching text
        // shows while the rounds are still going.
        Thread statusThread = new Thread(new Runnable(){
          public void run(){
            ipbox.setEnabled(false);
            jbtSearch.setEnabled(false);
            jbtConnect.setEnabled(false);
            showSearchingState();
            p3.setVisible(true);
          }
        });

        statusThread.start();

        closeDS();

        net = new network();

        short i=0;
        short j=0;
        while(i < 3) {
          if(!net.request() && j == 0){
            if(i == 0){
              showInfo();
              jbtConnect.setEnabled(false);
            }
            i += 1;
          }
          else{
            while(true) {
              if(j == 0){
                j += 1;
                ipbox.removeAllItems();
                namebox.removeAllItems();
                groupbox.removeAllItems();
              }
              else if(net.getresponse()){
                setInfo("null");
                if(ipbox.getItemCount() != 0 && namebox.getItemCount() != 0 && groupbox.getItemCount() != 0){
                  name.setText(namebox.getItemAt(0).toString());
                  group.setText(groupbox.getItemAt(0).toString());
                }
              }
              else{
                break;
              }
            }
            i += 1;
            if(i < 3)
              continue;
            else if(i == 3){
              if(ipbox.getItemCount() != 0 && namebox.getItemCount() != 0 && groupbox.getItemCount() != 0){
                jbtConnect.setEnabled(true);
              }
              else{
                showInfo();
                jbtConnect.setEnabled(false);
              }
            }
          }
        }
        // ipbox and Search come back whatever the result, while Connect stays as the rounds left
        // it.
        ipbox.setEnabled(true);
        jbtSearch.setEnabled(true);
        p3.setVisible(false);
      }
    });

    final Thread connectThread = new Thread(new Runnable(){
      public void run(){
        // This hides p3 rather than showing it, because the panel appears only when a candidate
        // address is being checked.
        Thread disableThread = new Thread(new Runnable(){
          public void run(){
            ipbox.setEnabled(false);
            jbtSearch.setEnabled(false);
            jbtConnect.setEnabled(false);
            p3.setVisible(false);
          }
        });

        disableThread.start();

        closeDS();

        net = new network();

        // On either interface exit, the new search refreshes the list and later re-enables ipbox
        // and Search.
        if(net.ni == null){
          showInterfaceChangedDialog();
          searchThread.start();
          return;
        }
        else if(!prevNet.ni.equals(net.ni) && !ipIsInNet(prevNet.iaddr.toString().substring(1), net.iaddr.toString().substring(1))){
          showInterfaceChangedDialog();
          searchThread.start();
          return;
        }

        final String computerIP = net.iaddr.toString().substring(1);
        // The three boxes are read at one selected index, relying on the parallel-list rule kept
        // by setInfo and showInfo.
        final String nasIP = ipbox.getItemAt(ipbox.getSelectedIndex()).toString();
        final String nasHost = namebox.getItemAt(ipbox.getSelectedIndex()).toString();
        final String nasGroup = groupbox.getItemAt(ipbox.getSelectedIndex()).toString();

        // With the same first three octets, Connect opens the selected address and re-enables the
        // controls, and the lines at the end run again.
        if(ipIsInNet(nasIP, computerIP)){
          Connect("null");
        }
        else{
          // A NO answer, or closing the dialog, skips any change and falls through to the
          // re-enable lines at the end.
          int i = showDifferentSubnetDialog();

          // YES leads to automatic choice, NO to manual entry.
          if(i == JOptionPane.YES_OPTION){
            // Closing this dialog gives CLOSED_OPTION, which is not YES, so it leads to manual
            // entry.
            i = showAutoOrManualDialog();
            if(i == JOptionPane.YES_OPTION){
              // h stores the octets already tried and j counts them. The zeros never match, since
              // every draw is 1 to 254.
              short j=0;
              int[] h = new int[254];
              int count = ipbox.getItemCount();
              for(short m=0; m < h.length; m++){
                h[m] = 0;
              }

              while(j < 254){
                short k=0;
                i = (int)(Math.random() * 254) + 1;
                String ip = computerIP.substring(0, computerIP.lastIndexOf(".")+1)+i;

                // k turns non-zero for an octet drawn before, and that octet is redrawn without
                // being counted again.
                for(short m=0; m < h.length; m++){
                  if(h[m] == i)
                    k += 1;
                }

                for(short m=0; m < count; m++){
                  String item = ipbox.getItemAt(m).toString();
                  if(item.equals(ip)){
                    // A listed candidate counts as tried the first time it is drawn, so j still
                    // reaches 254.
                    if(k == 0){
                      h[j] = i;
                      j += 1;
                    }
                    k += 1;
                  }
                }

                // Each new candidate gets its own short-lived thread to show p3 while the check
                // runs.
                if(k == 0){
                  h[j] = i;

                  Thread showPanelThread = new Thread(new Runnable(){
                    public void run(){
                      p3.setVisible(true);
                    }
                  });
                  showCheckingState(ip);
                  showPanelThread.start();

                  // ipUsed closes and rebuilds net and waits up to 2000 ms for a reply; the
                  // request and polling below go through that new net.
                  String checkIP = ipUsed(ip);
                  if(checkIP.equals("nyUsed")){
                    if(net.setIP_request(ip, nasHost, nasGroup)){
                      i=0;

                      try{
                        // A failed lookup is only printed, and polling runs anyway.
                        net.packet.setAddress(InetAddress.getByName(ip));
                      }
                      catch(Exception ex){ System.out.println(ex);}

                      // Up to 60 polls about 666 ms apart. Success is a reply reporting the
                      // requested address; the browser is then opened and the list searched again,
                      // so the search's own thread keeps the controls disabled until it ends.
                      while(i < 60){
                        // The label counts down from 60 on the first poll to 1 on the last.
                        showConnectingState(60 - i);
                        if(net.request()){
                          while(net.getresponse()){
                            setInfo("getIP");
                            if(ip_s.equals(ip)){
                              // Connect opens the browser and re-enables the controls. The search
                              // started next disables them again and lists the device under its
                              // new address.
                              Connect(ip);
                              searchThread.start();
                              return;
                            }
                          }
                          i += 1;
                          if(i < 60){
                            try{ Thread.sleep(666); }
                            catch(InterruptedException ex){ System.out.println(ex); }
                          }
                        }
                        else{
                          i += 1;
                        }
                      }
                      // All 60 polls passed without a reply carrying the candidate; the new search
                      // later restores ipbox and Search.
                      showChangeFailedDialog();
                      searchThread.start();
                      return;
                    }
                    else{
                      showChangeFailedDialog();
                      searchThread.start();
                      return;
                    }
                  }
                  else if(checkIP.equals("ex")){
                    showChangeFailedDialog();
                    searchThread.start();
                    return;
                  }
                  // A candidate that is in use counts as tried. After 254 octets the loop ends and
                  // control reaches the re-enable lines below.
                  j += 1;
                }
              }
            }
            else{ // manually change IP
              // Cancelling gives null, which skips everything down to the re-enable lines.
              String inputValue = showNewIPInputDialog(computerIP, nasIP);
              if(inputValue != null){
                short j = 0;
                int count = ipbox.getItemCount();

                StringTokenizer ip = new StringTokenizer(inputValue, ".");
                if(ip.countTokens() != 4){
                  j += 1;
                }
                else{
                  if(inputValue.matches("[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}")){
                    short a = Short.parseShort(ip.nextToken());
                    short b = Short.parseShort(ip.nextToken());
                    short c = Short.parseShort(ip.nextToken());
                    short d = Short.parseShort(ip.nextToken());

                    if(a < 1 || a > 223 || b < 0 || b > 255 || c < 0 || c > 255 || d < 1 || d > 254){
                      j += 1;
                    }
                  }
                  else{
                    j += 1;
                  }
                }

                // Used on early exits that do not search again: it re-enables all three controls
                // and hides p3.
                Thread restoreThread = new Thread(new Runnable(){
                  public void run(){
                    ipbox.setEnabled(true);
                    jbtSearch.setEnabled(true);
                    jbtConnect.setEnabled(true);
                    p3.setVisible(false);
                  }
                });

                Thread showPanelThread2 = new Thread(new Runnable(){
                  public void run(){
                    p3.setVisible(true);
                  }
                });

                if(j!=0){ // Incorrect IP  address
                  showFormatErrorDialog();
                  restoreThread.start();
                  return;
                }
                else{ // Format correct
                  showCheckingState(inputValue);
                  showPanelThread2.start();
                  // Here any listed address counts as a duplicate, including the selected device's
                  // current one.
                  for(i = 0; i < count; i++){
                    String item = ipbox.getItemAt(i).toString();
                    if(item.equals(inputValue)){
                      showDuplicateIPDialog(inputValue);
                      restoreThread.start();
                      return;
                    }
                  }

                  String checkIP = ipUsed(inputValue);
                  // "Used" means a reply arrived within 2000 ms or the address has a
                  // reverse-lookup name.
                  if(checkIP.equals("Used")){
                    showDuplicateIPDialog(inputValue);
                    restoreThread.start();
                    return;
                  }
                  else if(checkIP.equals("nyUsed")){
                    if(net.setIP_request(inputValue, nasHost, nasGroup)){
                      i=0;

                      try{
                        net.packet.setAddress(InetAddress.getByName(inputValue));
                      }
                      catch(Exception ex){ System.out.println(ex); }

                      while(i < 60){
                        // This uses the same 60-poll loop as the automatic path, matched against
                        // the typed address.
                        showConnectingState(60 - i);
                        if(net.request()){
                          while(net.getresponse()){
                            setInfo("getIP");
                            if(ip_s.equals(inputValue)){
                              Connect(inputValue);
                              searchThread.start();
                              return;
                            }
                          }
                          i += 1;
                          if(i < 60){
                            try{ Thread.sleep(666); }
                            catch(InterruptedException ex){ System.out.println(ex); }
                          }
                        }
                        else{
                          i += 1;
                        }
                      }
                      showChangeFailedDialog();
                      searchThread.start();
                      return;
                    }
                    else{
                      showChangeFailedDialog();
                      searchThread.start();
                      return;
                    }
                  }
                  else{
                    // This is the "ex" result: the interface test, the lookup or the reachability
                    // check failed.
                    showChangeFailedDialog();
                    searchThread.start();
                    return;
                  }
                }
              }
            }
          }
        }
        // Reached after a same-subnet connect, a declined dialog, a cancelled input, or once all
        // 254 automatic candidates have been tried.
        ipbox.setEnabled(true);
        jbtSearch.setEnabled(true);
        jbtConnect.setEnabled(true);
      }
    });

    if(e.getSource() == jbtSearch){
      searchThread.start();
    }
    else if(e.getSource() == ipbox){
      int i = ipbox.getSelectedIndex();
      // The guard keeps the index inside namebox. For example, selecting index 2 while only two
      // names are listed leaves the fields as they were.
      if(i >= 0 && namebox.getItemCount() >= i + 1){
        name.setText(namebox.getItemAt(i).toString());
        group.setText(groupbox.getItemAt(i).toString());
      }
    }
    else if(e.getSource() == jbtConnect){
      connectThread.start();
    }
  }

  /**
   * Decodes the current reply only when bytes 0 and 2 are both 1. Bytes 4 to 7 are the address,
   * and an all-zero address is ignored. In getIP mode only ip_s is set. Otherwise a new address is
   * appended, with its host from bytes 8 to 23 and its group from bytes 24 to 39, both trimmed. An
   * address already listed is skipped, so the three lists stay aligned.
   */
  public void setInfo(String mode){
    buf = net.getBuf();
    if(buf[0] == 0x01){
      if(buf[2] == 0x01){

        // Java bytes are signed, so adding 256 maps -128..-1 to 128..255; for example, -64 becomes
        // 192.
        short part1 = buf[4];
        if(part1 < 0)
          part1 += 256;
        short part2 = buf[5];
        if(part2 < 0)
          part2 += 256;
        short part3 = buf[6];
        if(part3 < 0)
          part3 += 256;
        short part4 = buf[7];
        if(part4 < 0)
          part4 += 256;

        if(part1 != 0x00 || part2 != 0x00 || part3 != 0x00 || part4 != 0x00){
          ip_s = part1+"."+part2+"."+part3+"."+part4;

          if(mode.equals("getIP"))
            return;

          int count = ipbox.getItemCount();
          for(short i=0; i < count; i++){
            String item = ipbox.getItemAt(i).toString();
            if(item.equals(ip_s)){
              return;
            }
          }
          ipbox.addItem(ip_s);
          namebox.addItem(new String(buf, 8, 16).trim());
          groupbox.addItem(new String(buf, 24, 16).trim());
        }
      }
    }
  }

  /**
   * Resets all three lists to a single placeholder each, keeping them aligned at index 0, and
   * shows the placeholders in the host and group fields.
   */
  public void showInfo(){
    ipbox.removeAllItems();
    ipbox.addItem("0.0.0.0");
    namebox.removeAllItems();
    namebox.addItem("Not Found!");
    groupbox.removeAllItems();
    groupbox.addItem("Not Found!");
    name.setText(namebox.getItemAt(0).toString());
    group.setText(groupbox.getItemAt(0).toString());
  }

  public boolean ipIsInNet(String ip1, String ip2){
    StringTokenizer st1 = new StringTokenizer(ip1, ".");
    StringTokenizer st2 = new StringTokenizer(ip2, ".");
    short a1 = Short.parseShort(st1.nextToken());
    short b1 = Short.parseShort(st1.nextToken());
    short c1 = Short.parseShort(st1.nextToken());
    short d1 = Short.parseShort(st1.nextToken());

    short a2 = Short.parseShort(st2.nextToken());
    short b2 = Short.parseShort(st2.nextToken());
    short c2 = Short.parseShort(st2.nextToken());
    short d2 = Short.parseShort(st2.nextToken());

    return (a1 == a2 && b1 == b2 && c1 == c2);
  }

  /**
   * Rebuilds net first, so callers continue with the new object. Returns "ex" for a missing or
   * changed interface or an exception. Returns "nyUsed" when the address neither answers within
   * 2000 ms nor has a reverse-lookup name, and "Used" otherwise.
   */
  public String ipUsed(String ip){
    try{
      closeDS();

      net = new network();

      if(net.ni == null){
        return "ex";
      }
      else if(!prevNet.ni.equals(net.ni) && !ipIsInNet(prevNet.iaddr.toString().substring(1), net.iaddr.toString().substring(1))){
        return "ex";
      }

      InetAddress address = InetAddress.getByName(ip);
      // A ttl of 0 asks for the default hop limit.
      boolean reachable = address.isReachable(net.ni, 0, 2000);

      // getHostName returns the literal address when the reverse lookup finds no name, so equality
      // means no name is registered.
      if(!reachable && address.getHostName().equals(address.getHostAddress())){
        return "nyUsed";	//IP is not been used
      }
      else{
        return "Used"; 		//IP is used
      }
        
    }
    catch(UnknownHostException ex){
      System.out.println(ex);
      return "ex";
    }
    catch(IOException ex){
      System.out.println(ex);
      return "ex";
    }
  }

  /**
   * A second call on the same net does nothing, because its ds is already closed.
   */
  public void closeDS(){
    if(net != null && !net.ds.isClosed()){
      prevNet = net;
      net.ds.close();
    }
  }

  public void Connect(String ip){
    String url;

    if(ip.equals("null"))
        url = ipbox.getSelectedItem().toString();
    else
        url = ip;

    try {
      String osName = System.getProperty("os.name");
      if (osName.startsWith("Mac OS")) {
        Class fileMgr = Class.forName("com.apple.eio.FileManager");

        Method openURL = fileMgr.getDeclaredMethod("openURL",
            new Class[] {String.class});

        openURL.invoke(null, new Object[] {"http://"+url+"/"});
      }
      else if (osName.startsWith("Windows")) {
        Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler http://"+url+"/");
      }
      else {
        String[] browsers = {"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
        String browser = null;
        // The loop stops at the first browser found, so the order of the list decides which one is
        // used.
        for (int count = 0; count < browsers.length && browser == null; count++)
          if (Runtime.getRuntime().exec(
              new String[] {"which", browsers[count]}).waitFor() == 0)
            browser = browsers[count];
        if (browser == null)
          throw new Exception("Could not find web browser");
        else
          Runtime.getRuntime().exec(new String[] {browser, "http://"+url+"/"});
      }
    }
    catch (Exception ex) {
      System.out.println(ex);
    }
    ipbox.setEnabled(true);
    jbtSearch.setEnabled(true);
    jbtConnect.setEnabled(true);
  }

  /**
   * Returns YES_OPTION, NO_OPTION or CLOSED_OPTION; only YES_OPTION leads on to the address
   * change.
   */
  public int showDifferentSubnetDialog(){
    return JOptionPane.showConfirmDialog(this, "LAN-DAS and PC are in different subnet, Please change LAN-DAS IP first.", "Change IP of LAN-DAS", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
  }

  public int showAutoOrManualDialog(){
    return JOptionPane.showConfirmDialog(this, "(Yes)Automatically\n(No)Manually", "Change IP", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
  }

  public String showNewIPInputDialog(String pcIP, String nasIP){
    return JOptionPane.showInputDialog(this, "PC IP : "+pcIP+"\n"
    +"Currently LAN-DAS IP : "+nasIP+"\n"
    +"Please input new LAN-DAS IP :", pcIP.substring(0, pcIP.lastIndexOf(".")+1));
  }

  public void showInterfaceChangedDialog(){
    JOptionPane.showMessageDialog(this, "Network interface has been change, Please re-search LAN-DAS first.", "Network interface has been change", JOptionPane.INFORMATION_MESSAGE);
  }

  public void showChangeFailedDialog(){
    JOptionPane.showMessageDialog(this, "IP change fail!", "fail!", JOptionPane.ERROR_MESSAGE);
  }

  public void showDuplicateIPDialog(String value){
    JOptionPane.showMessageDialog(this, "IP ("+value+") has already been used!", "IP address duplicate!", JOptionPane.WARNING_MESSAGE);
  }

  public void showFormatErrorDialog(){
    JOptionPane.showMessageDialog(this, "Incorrect IP  address!", "Format error!", JOptionPane.WARNING_MESSAGE);
  }

  public void showSearchingState(){
    state.setText("Searching...");
  }

  public void showCheckingState(String str){
    state.setText("IP ("+str+") checking..., hold on, please.");
  }

  /**
   * num is the number of polls left, passed as 60 - i by the connect loops.
   */
  public void showConnectingState(int num){
    state.setText("Try to connect LAN-DAS..., hold on ("+num+" sec), please.");
  }
    
}
