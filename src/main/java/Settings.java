/*
 * Stores three byte settings (level, sound, vibration) as one record in a record store named
 * "Settings". Every getter reopens the store and reads the whole record. Every setter reads the
 * current values, changes one byte and writes the whole record back, adding it when the store has
 * none. Store errors are swallowed, so reads fall back to defaults and failed writes are lost.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class Settings {

  // Indexes of the values in the settings record
  private static final int LEVEL = 0;
  private static final int SOUND = 1;
  private static final int VIBRATION = 2;

  public static byte getUseLevel() {
    return getValues()[LEVEL];
  }

  public static void setUseLevel(byte level) {
    setValue(LEVEL, level);
  }

  public static boolean getUseSound() {
    return getValues()[SOUND] != 0;
  }

  public static void setUseSound(boolean enabled) {
    setValue(SOUND, (byte) (enabled ? 1 : 0));
  }

  public static boolean getUseVibration() {
    return getValues()[VIBRATION] != 0;
  }

  public static void setUseVibration(boolean enabled) {
    setValue(VIBRATION, (byte) (enabled ? 1 : 0));
  }

  private static byte[] getValues() {
    // Until one is set: level normal, sound on, vibration on
    byte values[] = {1, 1, 1};
    try {
      RecordStore rs = RecordStore.openRecordStore("Settings", true);
      // The store is read only when it holds exactly one record, which is taken to have id 1.
      if (rs.getNumRecords() == 1) {
        values = rs.getRecord(1);
      }
      rs.closeRecordStore();
    } catch (RecordStoreException e) {
    }
    return values;
  }

  private static void setValue(int index, byte value) {
    byte values[] = getValues();
    // On an empty store, turning sound off changes the defaults {1,1,1} to {1,0,1} and adds that
    // as the first record.
    values[index] = value;
    try {
      RecordStore rs = RecordStore.openRecordStore("Settings", true);
      if (rs.getNumRecords() == 1) {
        rs.setRecord(1, values, 0, values.length);
      } else {
        rs.addRecord(values, 0, values.length);
      }
      rs.closeRecordStore();
    } catch (RecordStoreException e) {
    }
  }
}
