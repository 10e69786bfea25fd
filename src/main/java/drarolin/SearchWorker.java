package drarolin;

class SearchWorker implements Runnable {
  private final drarolin_2 owner;

  SearchWorker(drarolin_2 owner){
    this.owner = owner;
  }

  /**
   * Three search rounds, as in the window's own search. Search stays disabled from the first clear
   * until a round ends with entries, and p3 is hidden at the end. A request that fails after the
   * first clear still ends its round, so the third round's check runs.
   */
  public void run(){
    owner.closeDS();

owner.net = new network();

short i=0;
short j=0;
while(i < 3) {
  if(!owner.net.request() && j == 0){
    if(i == 0){
      owner.showInfo();
    }
    i += 1;
  }
  else{
    while(true) {
      if(j == 0){
        j += 1;
        owner.ipbox.removeAllItems();
        owner.namebox.removeAllItems();
        owner.groupbox.removeAllItems();
        owner.jbtSearch.setEnabled(false);
      }
      else if(owner.net.getresponse()){
        owner.setInfo("null");
        // Nothing is listed yet, so the header fields are left as they are.
        if(owner.ipbox.getItemCount() == 0 && owner.namebox.getItemCount() == 0 && owner.groupbox.getItemCount() == 0)
          continue;
        owner.name.setText(owner.namebox.getItemAt(0).toString());
        owner.group.setText(owner.groupbox.getItemAt(0).toString());
      }
      else{
        break;
      }
    }
    i += 1;
    if(i < 3)
      continue;
    else if(i == 3){
      if(owner.ipbox.getItemCount() != 0 && owner.namebox.getItemCount() != 0 && owner.groupbox.getItemCount() != 0){
        owner.jbtSearch.setEnabled(true);
      }
      else{
        owner.showInfo();
      }
    }
  }
}
owner.ipbox.setEnabled(true);
owner.jbtConnect.setEnabled(true);
owner.p3.setVisible(false);
  }
}
