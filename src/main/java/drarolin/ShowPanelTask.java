/*
 * Shows the owner window's status panel p3 when run.
 */
package drarolin;

class ShowPanelTask implements Runnable {
  private final drarolin_2 owner;

  ShowPanelTask(drarolin_2 owner){
    this.owner = owner;
  }

  public void run(){
    owner.p3.setVisible(true);
  }
}
