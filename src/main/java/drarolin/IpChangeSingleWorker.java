/*
 * Runs one connect attempt for the window. It rebuilds owner.net and stops with a dialog if the
 * network looks changed against owner.prevNet. If the selected device shares the PC's first three
 * octets, it opens the device in a browser. Otherwise it gives the device a new address, drawn at
 * random or typed, and sends it with owner.net.setIP_request. It then polls owner.net.request and
 * owner.net.getresponse, decoding each reply with owner.setInfo, until a reply reports that
 * address. The interface, failure and success exits start thread2 and thread3 and join both before
 * returning; the same-subnet, format-error and duplicate exits do not.
 */
package drarolin;

import java.net.InetAddress;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Same flow as IpChangeWorker, with two differences. Instead of a status thread, it runs thread2's
 * task before each address check; thread2 itself is started only at the end. It also keeps the
 * candidate in a local variable rather than in owner.ip_s.
 */
class IpChangeSingleWorker implements Runnable {
  private final Thread thread2;
  private final Thread thread3;
  private final drarolin_2 owner;

  /**
   * thread2 and thread3 must not have been started yet: the exits call start on each, and a Thread
   * can be started only once.
   */
  IpChangeSingleWorker(drarolin_2 owner, Thread thread2, Thread thread3){
    this.owner = owner;
    this.thread2 = thread2;
    this.thread3 = thread3;
  }

  public void run(){
    // closeDS moves the current owner.net into owner.prevNet, but only while its ds is still open,
    // and the interface test below compares against that saved object.
    owner.closeDS();

    owner.net = new network();

    // A fresh network object with no ni ends the attempt: the user is asked to search again, and
    // both threads run to completion before run returns.
    if(owner.net.ni == null){
      owner.showInterfaceChangedDialog();
      thread2.start();
      thread3.start();
      try{
        thread2.join();
        thread3.join();
      }
      catch(InterruptedException ex){ System.out.println(ex); }
      return;
    }
    else if(!owner.prevNet.ni.equals(owner.net.ni) && !owner.ipIsInNet(owner.prevNet.iaddr.toString().substring(1), owner.net.iaddr.toString().substring(1))){
      owner.showInterfaceChangedDialog();
      thread2.start();
      thread3.start();
      try{
        thread2.join();
        thread3.join();
      }
      catch(InterruptedException ex){ System.out.println(ex); }
      return;
    }

    final String computerIP = owner.net.iaddr.toString().substring(1);
    // All three boxes are read at ipbox's selected index, which relies on setInfo and showInfo
    // adding to the three boxes together so that one index describes one device.
    final String nasIP = owner.ipbox.getItemAt(owner.ipbox.getSelectedIndex()).toString();
    final String nasHost = owner.namebox.getItemAt(owner.ipbox.getSelectedIndex()).toString();
    final String nasGroup = owner.groupbox.getItemAt(owner.ipbox.getSelectedIndex()).toString();

    // Same first three octets, so no change is needed. Connect("null") opens the selected ipbox
    // entry and re-enables the controls; neither thread is started on this path.
    if(owner.ipIsInNet(nasIP, computerIP)){
      owner.Connect("null");
    }
    else{
      // Any answer but YES, including closing the dialog, ends run with nothing changed and
      // neither thread started.
      int i = JOptionPane.showConfirmDialog(null, "LAN-DAS and PC are in different subnet, Please change LAN-DAS IP first.", "Change IP of LAN-DAS", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

      // YES leads to automatic choice, NO to manual entry.
      if(i == JOptionPane.YES_OPTION){
        // Closing this dialog returns CLOSED_OPTION, which is not YES, so it leads to manual
        // entry.
        i = JOptionPane.showConfirmDialog(null, "(Yes)Automatically\n(No)Manually", "Change IP", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if(i == JOptionPane.YES_OPTION){
          // h holds the last octets already tried and j counts them. Unused slots stay 0, which no
          // draw can equal, since draws run from 1 to 254.
          short j=0;
          int[] h = new int[254];
          int count = owner.ipbox.getItemCount();
          for(short m=0; m < h.length; m++){
            h[m] = 0;
          }

          while(j < 254){
            short k=0;
            i = (int)(Math.random() * 254) + 1;
            String ip = computerIP.substring(0, computerIP.lastIndexOf(".")+1)+i;

            // k turns non-zero if this octet was drawn before, so a repeat is simply redrawn and
            // does not count toward j.
            for(short m=0; m < h.length; m++){
              if(h[m] == i)
                k += 1;
            }

            for(short m=0; m < count; m++){
              String item = owner.ipbox.getItemAt(m).toString();
              // A listed candidate counts as tried the first time it is drawn, so j still reaches
              // 254.
              if(item.equals(ip)){
                if(k == 0){
                  h[j] = i;
                  j += 1;
                }
                k += 1;
              }
            }

            // Only an octet that is neither already tried nor listed in ipbox gets the network
            // check.
            if(k == 0){
              h[j] = i;

              owner.state.setText("檢查IP("+ip+")是否已被使用，請稍候...");

              // Runs thread2's task to its end before the reachability check starts. A Thread
              // starts only once, so thread2 itself is left for the end.
              thread2.run();

              // ipUsed closes and replaces owner.net, so setIP_request and the polling below go
              // through the new object. "ex" means the interface test, the lookup or the
              // reachability check failed.
              String checkIP = owner.ipUsed(ip);
              if(checkIP.equals("nyUsed")){
                // setIP_request is given the candidate along with the selected device's host and
                // group names; a false result ends with the failure dialog.
                if(owner.net.setIP_request(ip, nasHost, nasGroup)){
                  i=0;

                  try{
                    // A failed lookup here is only printed, and polling still goes on.
                    owner.net.packet.setAddress(InetAddress.getByName(ip));
                  }
                  catch(Exception ex){ System.out.println(ex);}

                  // Allows up to 30 rounds, with a one-second sleep after each successful request
                  // except the last. A failed request uses up a round without sleeping, so a dead
                  // link ends quickly.
                  while(i < 30){
                    if(owner.net.request()){
                      while(owner.net.getresponse()){
                        owner.setInfo("getIP");
                        // In getIP mode setInfo only updates owner.ip_s, and only from a reply
                        // with a non-zero address. An empty reply keeps the previous value, and
                        // the inner loop drains every reply that is waiting.
                        if(owner.ip_s.equals(ip)){
                          thread2.start();
                          thread3.start();
                          try{
                            thread2.join();
                            thread3.join();
                          }
                          catch(InterruptedException ex){ System.out.println(ex); }
                          // Connect runs only after both threads have finished, and opens the
                          // browser at the new address.
                          owner.Connect(ip);
                          return;
                        }
                      }
                      i += 1;
                      if(i < 30){
                        try{ Thread.sleep(1000); }
                        catch(InterruptedException ex){ System.out.println(ex); }
                      }
                    }
                    else{
                      i = i + 1;
                    }
                  }
                  // All 30 rounds passed without a reply reporting the candidate.
                  owner.showChangeFailedDialog();
                  thread2.start();
                  thread3.start();
                  try{
                    thread2.join();
                    thread3.join();
                  }
                  catch(InterruptedException ex){ System.out.println(ex); }
                  return;
                }
                else{
                  owner.showChangeFailedDialog();
                  thread2.start();
                  thread3.start();
                  try{
                    thread2.join();
                    thread3.join();
                  }
                  catch(InterruptedException ex){ System.out.println(ex); }
                  return;
                }
              }
              else if(checkIP.equals("ex")){
                owner.showChangeFailedDialog();
                thread2.start();
                thread3.start();
                try{
                  thread2.join();
                  thread3.join();
                }
                catch(InterruptedException ex){ System.out.println(ex); }
                return;
              }
              // A candidate found in use counts as tried. Once all 254 octets are used up, the
              // loop ends and run returns without starting thread2 or thread3.
              j += 1;
            }
          }
        }
        else{ // manually change IP
          // Cancelling gives null, which ends run silently. The prefilled prefix means only the
          // last octet has to be typed.
          String inputValue = JOptionPane.showInputDialog(null, "PC IP : "+computerIP+"\n"
          +"Currently LAN-DAS IP : "+nasIP+"\nPlease input new LAN-DAS IP :", computerIP.substring(0, computerIP.lastIndexOf(".")+1));
          if(inputValue != null){
            short j = 0;               //IP correct signal
            int count = owner.ipbox.getItemCount();

            StringTokenizer ip = new StringTokenizer(inputValue, ".");
            // StringTokenizer skips empty tokens, so "1..2.3" yields three tokens and is rejected
            // here.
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

            if(j!=0){ // Incorrect IP  address
              JOptionPane.showMessageDialog(null, "Incorrect IP  address!", "Format error!", JOptionPane.WARNING_MESSAGE);
              return;
            }
            else{ // Format correct
              // An address already listed for another device is refused. Retyping the selected
              // device's own current address passes this loop and goes on to the reachability
              // check.
              for(i = 0; i < count; i++){
                String item = owner.ipbox.getItemAt(i).toString();
                if(item.equals(inputValue)){
                  if(!item.equals(nasIP)){
                    owner.showDuplicateIPDialog(inputValue);
                    return;
                  }
                }
              }

              // "Used" means the address answered within ipUsed's timeout or has a reverse-lookup
              // name.
              String checkIP = owner.ipUsed(inputValue);
              if(checkIP.equals("Used")){
                owner.showDuplicateIPDialog(inputValue);
                return;
              }
              else if(checkIP.equals("nyUsed")){
                if(owner.net.setIP_request(inputValue, nasHost, nasGroup)){
                  i=0;

                  try{
                    owner.net.packet.setAddress(InetAddress.getByName(inputValue));
                  }
                  catch(Exception ex){ System.out.println(ex); }

                  while(i < 30){
                    if(owner.net.request()){
                      while(owner.net.getresponse()){
                        owner.setInfo("getIP");
                        if(owner.ip_s.equals(inputValue)){
                          thread2.start();
                          thread3.start();
                          try{
                            thread2.join();
                            thread3.join();
                          }
                          catch(InterruptedException ex){ System.out.println(ex); }
                          owner.Connect(inputValue);
                          return;
                        }
                      }
                      i += 1;
                      if(i < 30){
                        try{ Thread.sleep(1000); }
                        catch(InterruptedException ex){ System.out.println(ex); }
                      }
                    }
                    else{
                      i += 1;
                    }
                  }
                  owner.showChangeFailedDialog();
                  thread2.start();
                  thread3.start();
                  try{
                    thread2.join();
                    thread3.join();
                  }
                  catch(InterruptedException ex){ System.out.println(ex); }
                  return;
                }
                else{
                  owner.showChangeFailedDialog();
                  thread2.start();
                  thread3.start();
                  try{
                    thread2.join();
                    thread3.join();
                  }
                  catch(InterruptedException ex){ System.out.println(ex); }
                  return;
                }
              }
              else{
                // This is the "ex" case: the interface test, the lookup or the reachability check
                // failed.
                owner.showChangeFailedDialog();
                thread2.start();
                thread3.start();
                try{
                  thread2.join();
                  thread3.join();
                }
                catch(InterruptedException ex){ System.out.println(ex); }
                return;
              }
            }
          }
        }
      }
    }
  }
}
