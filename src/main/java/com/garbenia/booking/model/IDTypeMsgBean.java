/*
 * Holds an int CID and a DocumentTypeName string; until their setters run, CID reads 0 and the
 * name reads null.
 */
package com.garbenia.booking.model;

public class IDTypeMsgBean {

    private int CID;
    private String DocumentTypeName;

    public int getCID() {
        return CID;
    }

    public String getDocumentTypeName() {
        return DocumentTypeName;
    }

    public void setCID(int CID) {
        this.CID = CID;
    }

    public void setDocumentTypeName(String DocumentTypeName) {
        this.DocumentTypeName = DocumentTypeName;
    }
}
