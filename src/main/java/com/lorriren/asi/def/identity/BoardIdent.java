/*
 * Storage identity for a named board; getName returns the name given at construction.
 */
package com.lorriren.asi.def.identity;

public class BoardIdent extends StorageIdent implements NamedObject {

    private String boardName;

    public BoardIdent(Identifier context, String boardName) {
        super(context);
        this.boardName = boardName;
    }

    @Override
    public String getName() {
        return boardName;
    }
}
