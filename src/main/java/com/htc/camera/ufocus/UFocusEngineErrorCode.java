/*
 * Maps uFocus engine result codes onto two outcomes. Zero becomes NO_ERROR with stringId -1 (no
 * message), and any other code becomes ERROR with its message resource.
 */
package com.htc.camera.ufocus;

import com.htc.camera.R;

public enum UFocusEngineErrorCode
{
    /**
     * Error code when the operation is successful
     */
    NO_ERROR(0),

    /**
     * Error type when uFocus engine return error
     */
    ERROR(0x80000000, R.string.ufocus_cannot_find_subject);

    public final int code;
    public final int stringId;

    private UFocusEngineErrorCode(int code)
    {
        this.code = code;
        this.stringId = -1;
    }

    private UFocusEngineErrorCode(int code, int stringId)
    {
        this.code = code;
        this.stringId = stringId;
    }

    /**
     * Any nonzero code maps to ERROR; for example, findMatchingCode(5) returns ERROR even though
     * ERROR.code is 0x80000000.
     */
    public static UFocusEngineErrorCode findMatchingCode(int code)
    {
        if (code == NO_ERROR.code)
            return NO_ERROR;
        else
            return ERROR;
    }
}
