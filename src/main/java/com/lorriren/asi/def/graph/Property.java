/*
 * Lists the property names used on graph elements, each bound to the string key that PropertyMap
 * stores it under. Callers go through key(), not name(), so the stored key may differ from the
 * constant's name: PROC_ID is stored as "PID" and COMMAND as "CMD". Keys are compared as plain
 * strings, so two constants that share a key read and write the same map entry.
 */
package com.lorriren.asi.def.graph;

public enum Property {
    
    EXIT_CODE               ("EXIT_CODE"),
    DATA_ID                 ("DATA_ID"),
    VOL_ID                  ("VOL_ID"),
    ACL                     ("ACL"),
    LABEL                   ("LABEL"),
    SELF_UD_PATH            ("SELF_UD_PATH"),
    REMOTE_UD_PATH          ("REMOTE_UD_PATH"),
    LOCAL_UD_PATH           ("LOCAL_UD_PATH"),
    REMOTE_INET_ADDR        ("REMOTE_INET_ADDR"),
    LOCAL_INET_ADDR         ("LOCAL_INET_ADDR"),
    REMOTE_PORT             ("REMOTE_PORT"),
    LOCAL_PORT              ("LOCAL_PORT"),
    IS_INCOMING             ("IS_INCOMING"),
    CONN_TYPE               ("CONN_TYPE"),
    TIMESTAMP               ("TIMESTAMP"),
    SEQ        		        ("SEQ"),
    /**
     * THREAD_ID and SRC_TID both use the key "TID". In one PropertyMap, whichever is set last
     * replaces the other, and getProperty returns the same value for both.
     */
    THREAD_ID               ("TID"),
    THREAD_STARTTIME        ("THREAD_STARTTIME"),
    PROC_ID                 ("PID"),
    PROC_STARTTIME          ("PROC_STARTTIME"),
    OWNER_ID                ("OUID"),
    GROUP_ID                ("OGID"),
    ACCESS_USER_ID          ("AUID"),
    ACCESS_GROUP_ID         ("AGID"),
    REAL_USER_ID            ("UID"),
    REAL_GROUP_ID           ("GID"),
    EFFECTIVE_USER_ID       ("EUID"),
    EFFECTIVE_GROUP_ID      ("EGID"),
    PORT_NAME               ("PORT_NAME"),
    AGENT_ID                ("AGENT_ID"),
    HOST_ID                 ("HOST_ID"),
    ACCOUNT_IDENT           ("ACCOUNT_ID"),
    LINUX_PERMISSION_BITS   ("LINUX_PERM"),
    LINUX_PERMISSION_STRING ("LINUX_PERM_STR"),
    AR_SET                  ("ACCESS_RIGHTS"),
    IS_LISTENING            ("IS_LISTENING"),
    EXE_NAME                ("EXE_NAME"),
    EXE_NAMES               ("EXE_NAMES"),
    EXE_CMDLINE             ("EXE_CMDLINE"),
    IMAGEOP_TYPE            ("IMAGE_OP"),
    IMAGE_LOADCOUNT         ("IMAGE_LOADS"),
    IMAGE_UNLOADCOUNT       ("IMAGE_UNLOADS"),
    CHANNEL_TYPE            ("CHANNEL_TYPE"),
    CHANNEL_STATE           ("CHANNEL_STATE"),
    FILENAME_SET            ("FILENAME_SET"),
    ACCESS_AMOUNT           ("ACCESS_AMOUNT"),
    ACCESS_DURATION         ("ACCESS_DURATION"),
    ACCESS_RIGHT            ("ACCESS_RIGHT"),
    SIGNATURE               ("SIGNATURE"),
    PATH_NAME               ("PATH_NAME"),
    PATH_NAME_TYPE          ("PATH_NAME_TYPE"),
    COMMAND                 ("CMD"),
    META_STRINGS            ("META_STRINGS"),
    DESC_ARGS               ("DESC_ARGS"),
    SRC_TID                 ("TID"),
    DESCRIPTOR              ("DESC"),
    KVSTORE_KIND            ("KVSTORE_KIND"),
    KVSTORE_NAME            ("KVSTORE_NAME"),
    OWNER                   ("OWNER"),
    OWNERS                  ("OWNERS"),
    EXEC_CONTEXT            ("EXEC_CONTEXT"),
    LIBRARIES               ("LIBRARIES"),
    ACCESS_OWNER            ("ACCESS"),
    EFFECTIVE_OWNER         ("EFFECTIVE"),
    REAL_OWNER              ("REAL"),

    
    //Windows-specific properties
    USER                    ("USER"),
    GROUP                   ("GROUP"),

    SEQtoTS                 ("SEQtoTS"),

    //Debug Info property
    DEBUG_INFO				("DEBUG_INFO");
    
    
    private final String strVal;
    
    Property(String sval) {
        strVal = sval;
    }
    
    /**
     * Returns the stored key string. Use it, not name() or toString(), when reading maps filled
     * through PropertyMap, since for example REAL_USER_ID is stored as "UID".
     */
    public String key() {
        return strVal;
    }
    
    
}
