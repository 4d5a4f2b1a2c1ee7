/*
 * Keeps a Persistable in record 1 of a named RMS record store. The constructor loads it when the
 * store already exists, and loaded reports whether the last load or delete left it read. save
 * opens or creates the store and writes the current state into record 1; on an empty store it
 * first adds the default state, so that record 1 exists. Storage errors are caught inside each
 * method and never reach the caller.
 */
package sk.minotra.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Persistable kept in record 1 of an RMS record store.
 */
public final class ConfigFile {
  private String name;
  private Persistable data;
  private boolean loaded = false;
  
  public ConfigFile(String name, Persistable data) {
    this.name = name;
    this.data = data;
    
    if(exists()) {
      load();
    }
  }
  
  public final boolean exists() {
    String[] names = RecordStore.listRecordStores();
    
    // listRecordStores returns null when the MIDlet suite has no stores, hence the null check.
    for(int i = 0; names != null && i < names.length; i++) {
      if(names[i].equals(name)) {
        return true;
      }
    }
    
    return false;
  }
  
  public final boolean isLoaded() {
    return loaded;
  }
  
  public final void load() {
    try {
      RecordStore rs = RecordStore.openRecordStore(name, false);
      
      try {
        data.load(new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))));
        // Set only after data.load returns; any exception on the way leaves loaded false through
        // the catch below.
        loaded = true;
      } finally {
        // Closes the store even when reading fails.
        rs.closeRecordStore();
      }
    } catch(Exception e) {
      loaded = false;
    }
  }
  
  public final void save() {
    try {
      RecordStore rs = RecordStore.openRecordStore(name, true);
      
      try {
        if(rs.getNumRecords() == 0) {
          // In a store with no records, the first addRecord gets ID 1, which lets setRecord(1)
          // below overwrite it.
          byte[] defaults = toBytes(true);
          rs.addRecord(defaults, 0, defaults.length);
        }
        
        byte[] state = toBytes(false);
        rs.setRecord(1, state, 0, state.length);
      } finally {
        rs.closeRecordStore();
      }
    } catch(Exception e) {
      // A failed save is only printed; the caller is not told.
      System.out.println("Cannot save " + name + ": " + e);
    }
  }
  
  public final void delete() {
    try {
      RecordStore.deleteRecordStore(name);
    } catch(Exception e) {
      // nothing to delete
    }
    
    // Cleared even when the store could not be deleted.
    loaded = false;
  }
  
  private byte[] toBytes(boolean defaults) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    
    if(defaults) {
      data.writeDefaultState(dos);
    } else {
      data.save(dos);
    }
    
    // The DataOutputStream is flushed before the buffer is copied out.
    dos.flush();
    return bos.toByteArray();
  }
}
