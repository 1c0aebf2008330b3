/*
 * Keeps high scores in a six-record RMS store named "Scores", each record holding one integer as
 * four base-100 digits. Every public getter or setter opens the store, reads or writes one record
 * and closes it again. If the store does not hold exactly six records, it is deleted and rebuilt
 * with zeros. Marathon level n uses record n + 1; time-trial minutes and seconds use 4 and 5, and
 * the five-minute score uses 6. Errors are swallowed: reads then return 0, and writes are dropped.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class Scores {

  /**
   * Open only inside a single get or set, between openRecordStore and closeRecordStore; null
   * otherwise.
   */
  private static RecordStore rs = null;

  private static void openRecordStore() throws RecordStoreException {
    if (rs == null) {
      rs = RecordStore.openRecordStore("Scores", true);
    }
    // Any other count, including a new empty store, triggers a rebuild so that record IDs 1 to 6
    // all exist.
    if (rs.getNumRecords() != 6) {
      resetRecordStore();
    }
  }

  private static void closeRecordStore() throws RecordStoreException {
    if (rs != null) {
      rs.closeRecordStore();
      rs = null;
    }
  }

  private static void resetRecordStore() throws RecordStoreException {
    rs.closeRecordStore();
    // Deleting and recreating restarts record IDs at 1, so the six adds below get IDs 1 to 6.
    RecordStore.deleteRecordStore("Scores");
    rs = RecordStore.openRecordStore("Scores", true);
    // Create empty records
    byte defaultScore[] = {0, 0, 0, 0};
    rs.addRecord(defaultScore, 0, defaultScore.length);
    rs.addRecord(defaultScore, 0, defaultScore.length);
    rs.addRecord(defaultScore, 0, defaultScore.length);
    rs.addRecord(defaultScore, 0, defaultScore.length);
    rs.addRecord(defaultScore, 0, defaultScore.length);
    rs.addRecord(defaultScore, 0, defaultScore.length);
  }

  public static int getMarathonScore(int level) {
    int score = 0;
    try {
      // Marathon scores are stored in records 1 to 3
      score = getValue(level + 1);
    } catch (Exception e) {
    }
    return score;
  }

  public static int getTimeTrialMin() {
    int value = 0;
    try {
      value = getValue(4);
    } catch (Exception e) {
    }
    return value;
  }

  public static int getTimeTrialSec() {
    int value = 0;
    try {
      value = getValue(5);
    } catch (Exception e) {
    }
    return value;
  }

  public static int get5MinsScore() {
    int score = 0;
    try {
      score = getValue(6);
    } catch (Exception e) {
    }
    return score;
  }

  public static void setMarathonScore(int level, int score) {
    try {
      setValue(level + 1, score);
    } catch (Exception e) {
    }
  }

  public static void setTimeTrial(int minutes, int seconds) {
    try {
      setValue(4, minutes);
      setValue(5, seconds);
    } catch (Exception e) {
    }
  }

  public static void set5MinsScore(int score) {
    try {
      setValue(6, score);
    } catch (Exception e) {
    }
  }

  public static int convBytesToInt(byte[] bytes) {
    int number = 0;
    int count = 0;
    int pow = 1;
    for (count = 0; count < bytes.length; count++) {
      // Little-endian base 100: bytes [45, 23, 1, 0] give 45 + 2300 + 10000 = 12345.
      number += bytes[count] * pow;
      pow *= 100;
    }
    return number;
  }

  public static byte[] convIntToBytes(int value) {
    byte[] number = {0, 0, 0, 0};
    // Each digit is 0 to 99, so it fits a signed byte; values of 100,000,000 or more lose their
    // top digits.
    number[0] = (byte) (value % 100);
    number[1] = (byte) (value / 100 % 100);
    number[2] = (byte) (value / 10000 % 100);
    number[3] = (byte) (value / 1000000 % 100);
    return number;
  }

  private static void setValue(int index, int value) throws RecordStoreException {
    openRecordStore();
    byte[] valueBytes = convIntToBytes(value);
    rs.setRecord(index, valueBytes, 0, valueBytes.length);
    closeRecordStore();
  }

  private static int getValue(int index) throws RecordStoreException {
    openRecordStore();
    int value = convBytesToInt(rs.getRecord(index));
    closeRecordStore();
    return value;
  }
}
