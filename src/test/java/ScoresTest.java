/*
 * Checks that Scores, finding its store with only one record, rebuilds it with six, and that a
 * score read from it is 0.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ScoresTest {

  @Test
  public void aRecordStoreWithoutItsSixRecordsIsReset() throws Exception {
    TestUtil.start();
    RecordStore rs = RecordStore.openRecordStore("Scores", true);
    rs.addRecord(new byte[] {7, 0, 0, 0}, 0, 4);
    rs.closeRecordStore();

    assertEquals(0, Scores.getMarathonScore(0));
    rs = RecordStore.openRecordStore("Scores", false);
    assertEquals(6, rs.getNumRecords());
    rs.closeRecordStore();
  }
}
