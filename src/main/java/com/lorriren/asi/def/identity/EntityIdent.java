package com.lorriren.asi.def.identity;

public class EntityIdent extends ObjectIdent {

    /**
     * Shared placeholder with a null context for an unknown process.
     */
    public static EntityIdent UNKNOWN_PROCESS_IDENT = new EntityIdent(null);

    public EntityIdent(Identifier ctx) {
        super(ctx);
    }

    /**
     * -1 means the entity has no ID number; subclasses override this.
     */
    public long getIdNumber() {
        // indicate that the entity does not have an ID.
        return -1;
    }
}
