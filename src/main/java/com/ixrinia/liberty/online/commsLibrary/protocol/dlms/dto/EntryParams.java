/*
 * Bounds for an entry range and a value range, copied field by field by clone.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

 public final class EntryParams {
    public int fromEntry;
    public int toEntry;
    public short fromValue;
    public short toValue;

     /**
      * Overrides Object.clone without calling super, so no Cloneable check or
      * CloneNotSupportedException applies, and it returns a new instance holding all four fields.
      */
     @Override
     public EntryParams clone()  {
         EntryParams clone = new EntryParams();
         clone.fromEntry = this.fromEntry;
         clone.toEntry = this.toEntry;
         clone.fromValue = this.fromValue;
         clone.toValue = this.toValue;

         return clone;


    }
}
