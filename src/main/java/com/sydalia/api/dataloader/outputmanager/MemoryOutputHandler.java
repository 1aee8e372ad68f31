package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.transaction.UnsharedObjectsSerializor;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Persistentable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds records in memory in three stages: prepared, committed and picked up. Picked-up records
 * are kept until the next signRecords or deleteRecords.
 */
public class MemoryOutputHandler implements OutputHandler, Serializable, Persistentable {

  /**
   * These lists are transient, so after deserialization they are null until setPersistent runs.
   */
  private transient Collection<Record> committedRecordsList = new ArrayList<Record>();

  private transient Collection<Record> preparedRecordsList = new ArrayList<Record>();

  private transient Collection<Record> pickedUpCommittedRecordsList = new ArrayList<Record>();

  /**
   * Serialization writes the committed and prepared records, not the picked-up ones.
   */
  private transient Collection<Record> loadedStateRecordsList; // for recovery-purposes.

  public MemoryOutputHandler() {
  }

  public void init(Conf conf) throws Exception {
  }

  public void writeRecord(Collection<Record> records) throws OutputterException {
    preparedRecordsList.addAll(records);
  }

  public void writeRecord(Record record) throws OutputterException {
    preparedRecordsList.add(record);
  }

  public void signRecords() throws OutputterException {
    // Commits move every prepared record to committed in one step.
    committedRecordsList.addAll(preparedRecordsList);
    preparedRecordsList.clear();
    pickedUpCommittedRecordsList.clear(); // Ensuring that previously-picked records are not kept in this record-handler
  }

  public void finalizeWriting() throws OutputterException {
  }

  public void deleteRecords() {
    // Discards the committed records that have not been picked up, then puts back the ones picked
    // up since the last sign.
    committedRecordsList.clear();
    committedRecordsList.addAll(pickedUpCommittedRecordsList); 
    pickedUpCommittedRecordsList.clear();
  }

  /**
   * @return committedRecordsList The records that were committed but were not yet picked up.
   */
  public Collection<Record> getCommittedRecordsList() {
    return committedRecordsList;
  }

  /**
   * This method clears the committedRecordsList and returns a collection of those records.
   * The returned records are also kept as picked-up records until the next signRecords or deleteRecords.
   * @return A new collection holding the records that were committed
   */
  public Collection<Record> pickUpCommittedRecords() {
    Collection<Record> returnedCommitedRecords = new ArrayList<Record>(committedRecordsList.size()); // Creating new list (rather than returning the current one) in order to avoid another method holding the list and not updating it
    returnedCommitedRecords.addAll(committedRecordsList);
    pickedUpCommittedRecordsList.addAll(committedRecordsList);
    committedRecordsList.clear();
    return returnedCommitedRecords;
  }

  /**
   * @return The records that were prepared but were not committed yet.
   */
  public Collection<Record> getPreparedRecordsList() {
    return preparedRecordsList;
  }

  /**
   * @return A list of all records that are currently associated with the local memory output-handler (both prepared records and committed records)
   */
  public Collection<Record> getAllRecordsList() {
    Collection<Record> resultList = new ArrayList<Record>();

    resultList.addAll(committedRecordsList);
    resultList.addAll(preparedRecordsList);

    return resultList;
  }

   private void writeObject(ObjectOutputStream out) throws IOException {
    // On reload, prepared records come back as committed, because setPersistent puts everything it
    // loaded into committedRecordsList.
    UnsharedObjectsSerializor.writeList((List)getAllRecordsList(),out);
   }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    loadedStateRecordsList = new ArrayList<Record>();
    UnsharedObjectsSerializor.readList((List)loadedStateRecordsList, in); // The records are incorporated into the committed records on setPersistent
  }

  /**
   * Called on recovery. Initializes the local collections and fills them back with the records loaded from the persistence-state.
   * @param obj The persistentObject
   */
  public void setPersistent(Object obj) {
    PersistentObject persistentObject = (PersistentObject)obj;
    Record persistentRecord = persistentObject.getRecord();

    if (preparedRecordsList == null) // Transient fields are not initialized on deserialization
      preparedRecordsList = new ArrayList<Record>();

    if (committedRecordsList == null) // Transient fields are not initialized on deserialization
      committedRecordsList = new ArrayList<Record>();

    if (pickedUpCommittedRecordsList == null) // Transient fields are not initialized on deserialization
      pickedUpCommittedRecordsList = new ArrayList<Record>();

    // Incorporating the loaded records into committedRecordsList
    for (int i=0; i<loadedStateRecordsList.size(); i++) {
      Record currRecord = (Record)((List)loadedStateRecordsList).get(i);

      // Attaching the loaded record to the persistent record
      currRecord.setPersistent(persistentRecord);
      committedRecordsList.add(currRecord);
    }
    // Clearing the list makes isPersistent return false, so a second call adds nothing.
    loadedStateRecordsList.clear();
  }

  /**
   * @return True if there are records loaded from the persistence-state that were not yet incorporated.
   */
  public boolean isPersistent() {
    return !loadedStateRecordsList.isEmpty();
  }
}
