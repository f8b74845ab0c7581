/*
 * Holds one name-graph entry: a name id and kind, an object reference, an integer type and an
 * object index. The setters for id, kind, object and type are synchronized on the record, while
 * the getters and setObjectIdx are not. Every accessor writes a DEBUG log line when the logger
 * exists and allows it.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

public class GraphRec {

   private String _nameID, _nameKind;
   private org.omg.CORBA.Object _object=null;
   /**
    * Stays 0 unless the five-argument constructor or setObjectIdx sets it.
    */
   private int _objectIdx=0;
   private int _type;

   /**
    * Shared by both constructors; it sets every field except the object index.
    */
   private void init(String nameID, String nameKind,
                     org.omg.CORBA.Object obj,      int type) {

      _nameID = nameID; 
      _nameKind = nameKind;
      _object=obj;
      _type=type;

   }


   public GraphRec(String nameID, String nameKind, org.omg.CORBA.Object obj, int type) {
     init(nameID,nameKind, obj, type);
   }

   public GraphRec(String nameID, String nameKind,
            org.omg.CORBA.Object obj,
            int type, int objectIdx) {
     init(nameID, nameKind, obj, type);
     // Set after init, since init leaves the index at its default.
     _objectIdx = objectIdx;
   }


   String getNameID() {
     if (LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("GraphRec.getNameID(): return name ID "+_nameID);
     }

     return _nameID;
   }

   /**
    * Locks on this record, the same monitor as the other synchronized setters.
    */
   synchronized void setNameID(String nameID) {
     if (LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("GraphRec.setNameID(): set name ID to "+nameID);
     }

     _nameID = nameID;
   }


   String getNameKind(){
     if (LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("GraphRec.getNameKind(): return name kind "+_nameKind);
     }

     return _nameKind;
   }


   synchronized void setNameKind(String nameKind) {
     if (LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("GraphRec.setNameKind(): set name kind to "+nameKind);
     }

     _nameKind=nameKind;
   }


   org.omg.CORBA.Object getObject() {
     if (LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("GraphRec.getObject(): return object reference from graph record");
     }

     return _object;
   }

   synchronized void setObject(org.omg.CORBA.Object obj) {
     if (LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("GraphRec.setObject(): set object reference in graph record");
     }

     _object = obj;
   }


   /**
    * Not synchronized, unlike the other setters.
    */
   void setObjectIdx(int idx) {
     if (LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("GraphRec.setObjectIdx(): set idx = "+idx);
     }

     _objectIdx = idx;
   }



   int getObjectIdx() {
     if (LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("GraphRec.getObjectIdx(): got idx = "+_objectIdx);
     }

     return _objectIdx;
   }


   int getType() {
     if (LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("GraphRec.getType(): return type "+_type);
     }
     return _type;
 }

   synchronized void setType(int type) {
     if (LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("GraphRec.setType(): set the type to "+type);
     }
      _type = type;
  }


}
