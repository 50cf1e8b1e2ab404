package com.htc.lib3.medialinksharedmodule.medialinkhd;

/**
 * <p>
 * CookieException indicate that customer has wrong session cookie or duplicate cookie has been used.
 * </p>
 *
 */
public class CookieException extends Exception {
    /**
     * <p>
     * Session cookie is invalid, please generate new cookie through HtcDLNAServiceManager.generateNewSessionCookie(Context context) to generate new cookie.
     * </p>
     *
     * @see HtcDLNAServiceManager
     */
    public static final String INVALID_COOKIE = "Invalid cookie, please generate new cookie through HtcDLNAServiceManager.generateNewSessionCookie(Context context) to generate new cookie.";
    /**
     * <p>
     * Duplicate session cookie has been used
     * </p>
     *
     */
    public static final String DUPLICATE_COOKIE = "Duplicate cookie, There is already another HtcDLNAServiceManager connect to DLNA service with same cookie currently.";

    /**
     * <p>
     * Initialization method of CookieException
     * </p>
     */
    public CookieException() {
    }

    /**
     * Callers normally pass INVALID_COOKIE or DUPLICATE_COOKIE as the detail message so the two
     * cases can be told apart.
     */
    public CookieException(String detailmessage) {
        super(detailmessage);
    }
}
