package lennon.fingermaze.engine;

/**
 * Called when a replay player node reaches the end of its replay.
 */
public interface IReplayNodeFinish {
  
  /**
   * Fires when replay is finished
   * @param node is a node which is reached the end
   */
  public void onFinished(CReplayPlayerNode node);
}
