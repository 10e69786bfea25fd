/*
 * Also makes the owner window's p3 panel visible when run.
 */
package drarolin;

class ShowPanelTask2 implements Runnable {
  private final drarolin_2 owner;

  ShowPanelTask2(drarolin_2 owner){
    this.owner = owner;
  }

  public void run(){
    owner.p3.setVisible(true);
  }
}
