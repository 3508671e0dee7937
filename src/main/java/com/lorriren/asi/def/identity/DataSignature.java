package com.lorriren.asi.def.identity;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;

/**
 * Signature of some data: the source type, the hash method, and the raw hash bytes.
 */
public class DataSignature implements Identifier, Serializable {

    /**
     * Built with RAW, NONE and a null value; because it is a subclass, the class check in equals
     * keeps it unequal to plain signatures.
     */
    public static final DataSignature UNKNOWN = new DataSignature() {

        @Override
        public String serializeToRet() {
            return "(Unknown DataSignature)";
        }
    };

    /**
     * The type of the signature represents the type of source that was being
     * hashed to make the signature. This is either the type of an EventFactor
     * instance, of RAW binary data.
     */
    public enum DataType {

        ELF("ELF"),
        PE("PE"),
        RAW("RAW");
        public final String name;

        DataType(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }

        /**
         * Exact, case-sensitive match on the name field; lowercase "elf" does not match.
         */
        public static DataType ConvertFrom(String strType) {
            for (DataType type : DataType.values()) {
                if (type.name.equals(strType)) {
                    return type;
                }
            }
            Misc.FAIL("Unrecognized data type '%s'", strType);
            return null;
        }
    }

    ;

    /**
     * The hashing method used for the signature.
     * NOTE: NONE is a special signature method indicating that the event has no signature!
     */
    public enum SigMethod {

        NONE("NONE"),
        MD5("MD5"),
        SHA1("SHA1"),
        SHA256("SHA256");
        public final String name;

        SigMethod(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Exact, case-sensitive match on the name field, as in DataType.ConvertFrom.
         */
        public static SigMethod ConvertFrom(String strMethode) {
            for (SigMethod method : SigMethod.values()) {
                if (method.name.equals(strMethode)) {
                    return method;
                }
            }
            Misc.FAIL("Unrecognized signature method '%s'", strMethode);
            return null;
        }
    }

    ;

    /**
     * Test equality for DataSignature instances. Result should be true for signature
     * objects containing the same signature data, same signature method and same source
     * type, false otherwise.
     * <p>
     *
     * @param obj Object to check for equality
     * @return True if obj and this signature represent the same base object, false otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof DataSignature))
        {
            return false;
        }

        // ensure they are the same class!
        if (!obj.getClass().equals(this.getClass()))
        {
            return false;
        }

        DataSignature sig = (DataSignature)obj;

        // Arrays.equals compares byte contents and treats two null values as equal.
        return sig.method.equals(method)
                && sig.type.equals(type)
                && Arrays.equals(sig.value, value);
    }

    /**
     * The hash code is simply the hash code of the byte[] holding the signature data
     * XOR'd against the hash code of the SigMethod name XOR'd against the hash code of the
     * DataType name.
     * <p>
     *
     * @return The hash code of this signature instance
     */
    @Override
    public int hashCode() {
        // ByteBuffer's hash follows the byte contents, so it agrees with Arrays.equals; a null
        // value contributes 0.
        return type.name.hashCode() ^ method.name.hashCode() ^ (value == null ? 0 : ByteBuffer.wrap(value).hashCode());
    }
    public final DataType type;
    public final SigMethod method;
    /**
     * Only ever set to a copy of the caller's array, or null.
     */
    private final byte[] value;

    protected DataSignature() {
        type = DataType.RAW;
        method = SigMethod.NONE;
        value = null;
    }

    /**
     * Returns true if this signature signifies that a piece of data has no signature.
     * (no signature value is held)
     * <p>
     *
     * @return True if this signature is 'empty'.
     */
    public boolean isEmpty() {
        return value == null;
    }

    /**
     * Create a new DataSignature from the given base set up data.
     * <p>
     *
     * @param type      The type of the base object
     * @param method    The hashing method used to create the signature
     * @param signature The hashing signature data
     */
    public DataSignature(DataType type, SigMethod method, byte[] signature) {
        this.type = type;
        this.method = method;
        // Cloning means that changes the caller later makes to its array do not change this
        // signature.
        this.value = (signature != null) ? signature.clone() : null;
    }

    @Override
    public void serialize(PropertyMap map) {
        map.setProperty(Property.SIGNATURE, serializeToRet());
    }

    @Override
    public String serializeToRet() {
        // <type>:<method>:value
        StringBuilder sb = new StringBuilder();
        // With value {1,2,3} this gives "RAW:MD5:AQID"; with no value it gives just "RAW:NONE".
        sb.append(type).append(':').append(method);
        if (value != null) {
            sb.append(':').append(Base64.encodeBase64String(value));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return serializeToRet();
    }
}
