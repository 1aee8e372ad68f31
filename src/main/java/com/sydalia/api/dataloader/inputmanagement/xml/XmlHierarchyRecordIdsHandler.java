/*
 * Tracks the chain of open record elements while an XML input file is read, so that each new
 * record gets its parent's id and its root's id through a RecordIdHandlerInterface. setDepth
 * pushes an entry when a record starts and closeElement pops it, which keeps openedElementDepth
 * equal to the stack size minus one. A separate jump mode copies that stack into temporary state.
 * startRecordJumping picks a target depth, and then endRecordDuringJump and isRecordDepth move
 * only the copy until an element at or above that depth starts. openFile resets the main state for
 * each new file.
 */
package com.sydalia.api.dataloader.inputmanagement.xml;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.inputmanagement.RecordIdHandlerInterface;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.LinkedList;

/**
 * 
 * This class is responsible computing the record id's related to a record of the input structured xml file <br>
 * 
 */
public class XmlHierarchyRecordIdsHandler implements Configurable {
    /**
     * One entry per open record element, innermost last; its last entry supplies the parent id.
     */
    private LinkedList<XmlRecordIdHandler> openedElementsStack;
    /**
     * Id passed as root to setIdFields: the default id at top level, and the top-level record's id
     * below it.
     */
    private Object currentRootId;
    private int openedElementDepth;

    /**
     * Copy of the open-elements stack used only while jumping, so the real stack and depth stay
     * untouched.
     */
    private LinkedList<XmlRecordIdHandler> tempOpenedElementsStack;
    private int tempOpenedElementDepth;
    /**
     * Target depth from getJumpingMethodDepth; isRecordDepth stops the jump once the copy reaches
     * it.
     */
    private int depthToJump;

    private static String JUMP_TO_SIBLING = "sibling";
    private static String JUMP_TO_UNCLE = "uncle";
    private static String JUMP_TO_ROOT = "root";
    private static int TOP_DEPTH = 0;
    private static int NO_DEPTH = -1;


    public XmlHierarchyRecordIdsHandler() {
        this.openFile();
    }

   public void openFile() {
        this.openedElementsStack = new LinkedList<XmlRecordIdHandler>();
        this.openedElementsStack.clear();
        this.currentRootId = null;
        this.openedElementDepth = NO_DEPTH;
   }
    /**
    * Configuration method - called by the framework for initialization of
    * a configurable object
    *
    * @param conf - an XML configuration file holding configuration data
    * @throws Exception
    */
    public void init(Conf conf) throws Exception {
    }

    /**
     * Example: record A at top level gets depth 0 with the default id as parent and root. Its
     * child B gets depth 1, parent A's id and root A's id. A grandchild C gets depth 2, parent B's
     * id and still root A's id. Returns the new depth.
     */
    public int setDepth(String name, Record record, RecordIdHandlerInterface recordIdHandler) {
        Object parentId;
        if (this.openedElementDepth == NO_DEPTH) { //set default root ID
            this.setDefaultId(recordIdHandler);
            this.currentRootId = this.setDefaultId(recordIdHandler);
        }
        if (this.openedElementsStack.isEmpty()) { //add default id to record with no father
            this.openedElementDepth = TOP_DEPTH;
            parentId = this.setDefaultId(recordIdHandler);
            this.currentRootId = this.setDefaultId(recordIdHandler);
        }
        else {
            this.openedElementDepth++;
            //set the parent id
            parentId = this.openedElementsStack.getLast().getId();
            // A null root id is replaced by the default id, which is null again when there is no
            // handler.
            if (this.currentRootId != null && this.openedElementDepth != TOP_DEPTH) {
                //otherwise the current root id stays the same as the higher quasi root
                if (this.openedElementDepth == TOP_DEPTH + 1) { //child record of a quasi root 
                    this.currentRootId = parentId;
                }
            }
            else { //father of a record with no father, father is the 1st record node of the file
                this.currentRootId = this.setDefaultId(recordIdHandler);
            }
        }
        Object currentId = null;
        if (recordIdHandler != null) {
            // With no handler, currentId stays null, but an entry is still pushed so depth and
            // stack stay aligned.
            currentId = recordIdHandler.setIdFields(record, parentId, this.currentRootId);
            Logger.fine("computed ids for record " + record);
            Logger.fine("ids for compute:: parentId = " + parentId + " currentRootId = " + this.currentRootId);
        }
        if (currentId == null)
            Logger.fine("pushing null id to " + name + " record ");
        else
            Logger.fine("pushing " + currentId + " id to " + name + " record ");
        this.openedElementsStack.addLast(new XmlRecordIdHandler (name, currentId));
        return this.openedElementDepth;
    }

    public void closeElement(String name) {
        // Must match an earlier setDepth call; on an empty stack LinkedList.removeLast throws
        // NoSuchElementException.
        this.openedElementsStack.removeLast();
        this.openedElementDepth--;
    }

     public boolean elementsProccesed() {
        return !(this.openedElementsStack.isEmpty());
     }

     public void startRecordJumping(String method) {
        this.depthToJump = this.getJumpingMethodDepth (method, this.openedElementDepth);
        this.tempOpenedElementDepth = this.openedElementDepth;
        if (this.openedElementsStack != null && !(this.openedElementsStack.isEmpty())){
            this.tempOpenedElementsStack = new LinkedList <XmlRecordIdHandler>();
            tempOpenedElementsStack.addAll(this.openedElementsStack);
        }
        else {
            this.tempOpenedElementsStack = new LinkedList <XmlRecordIdHandler>();
        }
     }

     public void endRecordDuringJump() {
        if (this.tempOpenedElementsStack != null && !(this.tempOpenedElementsStack.isEmpty())){
            this.tempOpenedElementsStack.removeLast();
            this.tempOpenedElementDepth--;
        }
     }

     /**
      * An unknown method name falls back to the root depth, the same as "root".
      */
     private int getJumpingMethodDepth (String jumpingMethod, int depth ) {
         if (jumpingMethod.equals(JUMP_TO_SIBLING))
              return depth;
         if (jumpingMethod.equals(JUMP_TO_UNCLE))
              return depth - 1;
         if (jumpingMethod.equals(JUMP_TO_ROOT))
             return TOP_DEPTH;
         return TOP_DEPTH;
     }

     /**
      * Must follow startRecordJumping, which creates the temporary stack. Example: a sibling jump
      * at depth 2 sets the target to 2. After one endRecordDuringJump the copy is at depth 1, and
      * the next start brings it to 2, which is within the target and returns true.
      */
     public boolean isRecordDepth (){
         if (this.tempOpenedElementsStack.isEmpty())
             this.tempOpenedElementDepth = TOP_DEPTH;
         else
             this.tempOpenedElementDepth++;
         if (this.tempOpenedElementDepth <= this.depthToJump){
             this.tempOpenedElementsStack.clear();
             return true;
         } else {
             // A placeholder with no name or id keeps the copy's size matched to the skipped
             // nesting.
             this.tempOpenedElementsStack.addLast(new XmlRecordIdHandler(null, null));
             return false;
         }
     }

    private Object setDefaultId(RecordIdHandlerInterface recordIdHandler) {
        if (recordIdHandler == null)
            return null;
        else
            return recordIdHandler.getDefaultId();
     }

}
