package com.htc.camera.io;

import com.htc.camera.LOG;
import com.htc.camera.StringSerializable;

/**
 * Key for identifying storage.
 * 
 */
public class StorageKey implements StringSerializable, Comparable<StorageKey> {

    // [Constant]
    /** Invalid key */
    public static final StorageKey INVALID = new StorageKey(null, 0);



    // [Variable]
    /** Storage type */
    public final StorageType type;

    /** Storage index */
    public final int index;



    // [Constructor]
    /**
     * Create storage key.
     * 
     * @param type (Nullable) Storage type. When NULL is given, {@link StorageType#INVALID} will be
     *            set.
     * @param index Storage index.
     */
    public StorageKey(StorageType type, int index) {
        // A null type is replaced here so that type is never null, which compareTo relies on when
        // it calls type.compareTo.
        this.type = (type == null ? StorageType.INVALID : type);
        this.index = index;
    }



    /** {@inheritDoc} */
    @Override
    public int compareTo(StorageKey another) {
        // A null argument sorts before this key, because the result stays positive.
        int result = 1;
        if (another != null) {
            // Keys order by the declaration order of StorageType first, then by index.
            result = this.type.compareTo(another.type);
            if (result == 0)
                result = this.index - another.index;
        }
        return result;
    }

    /**
     * Deserialize the serialized string to form storage key.
     * 
     * @param strKey String to be deserialized.
     * @return Storage key, or {@link #INVALID} if deserialize failed.
     */
    public static StorageKey deserialize(String strKey) {
        StorageKey result = null;

        int seperator;
        // The separator must sit after at least one character, so "#3" and a string with no
        // separator both fall through to INVALID.
        if (strKey != null && (seperator = strKey.indexOf(SEPERATOR)) > 0) {
            try {
                // An unknown type name or a non-numeric index throws and leaves result null; the
                // exception is dropped and the failure is logged below.
                StorageType type = Enum.valueOf(StorageType.class, strKey.substring(0, seperator));
                int index = Integer.parseInt(strKey.substring(seperator + 1));
                result = new StorageKey(type, index);

            } catch (Throwable error) {}
        }
        if (result == null) {
            LOG.E(TAG, "deserialize() - Invalid string : " + strKey);
            result = INVALID;
        }

        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof StorageKey) {
            StorageKey another = (StorageKey)o;
            // Types are compared by reference, which is correct for enum constants.
            result = (this.type == another.type && this.index == another.index);
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return this.type.hashCode() * 31 + this.index;
    }

    /** {@inheritDoc} */
    @Override
    public String serializeToString() {
        return this.toString();
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // This produces the form deserialize() accepts, e.g. type name "#" 2; a key built with a
        // null type prints as StorageType.INVALID.
        return String.valueOf(this.type) + SEPERATOR + this.index;
    }



    // [Definition]
    /** Seperator between storage type and index */
    private static final char SEPERATOR = '#';

    /** Log tag */
    private static final String TAG = "StorageKey";
}
