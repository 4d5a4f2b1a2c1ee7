/*
 * State that ConfigFile stores: load reads what save writes, and writeDefaultState writes the
 * first record of a new store.
 */
package sk.minotra.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * State kept in a ConfigFile.
 */
public interface Persistable {
  public void load(DataInputStream dis) throws IOException;

  public void save(DataOutputStream dos) throws IOException;

  public void writeDefaultState(DataOutputStream dos) throws IOException;
}
