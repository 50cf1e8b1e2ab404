/*
 * Provides static logging helpers that turn integer message codes into the names of a class's MSG_
 * constants and that capture, format and log stack frames. getMessageName scans a class's fields
 * once and caches the result in a shared table, walking up superclasses when a code is missing.
 * getMethodCallers trims the current stack to start at its caller's caller. printArgumentNullLog
 * and printStackTrace format those frames through getStackTraceElementString.
 */
package com.htc.camera.debug;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

public abstract class Debugger
{
    // [[ CONSTANTS
    public static final int GENERIC_DEBUG_LEVEL = 2; // VERBOSE
    public static final int METHOD_DEBUG_LEVEL = 2; // VERBOSE
    // ]] CONSTANTS

    // [[ FIELDS
    private static final Hashtable<Class, Hashtable<Integer, String>> m_MessageNames = new Hashtable<Class, Hashtable<Integer, String>>();
    // ]] FIELDS

    // [[ PUBLIC METHODS
    public static String getMessageName(Class clazz, int msg)
    {
        String msgName = null;
        // With no class the name is synthesized, so msg 42 gives "MSG_42".
        if (clazz == null)
        {
            printArgumentNullLog("clazz");
            msgName = "MSG_" + msg;
        }
        else
        {
            Hashtable<Integer, String> table = null;
            synchronized (m_MessageNames)
            {
                if (m_MessageNames.containsKey(clazz) == false)
                {
                    table = new Hashtable<Integer, String>();

                    Field[] fields = clazz.getDeclaredFields();
                    // Only static final int fields whose names start with "MSG_" and are longer
                    // than that prefix qualify. The loop runs backwards, so when two constants
                    // share a value, the one earlier in the getDeclaredFields array is put last
                    // and wins.
                    for (int i = fields.length - 1; i >= 0; --i)
                    {
                        Field f = fields[i];
                        String name = f.getName();
                        if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == (Modifier.STATIC | Modifier.FINAL) &&
                            f.getType() == Integer.TYPE &&
                            name.length() > 4 &&
                            name.substring(0, 4).equals("MSG_"))
                        {
                            try
                            {
                                f.setAccessible(true);
                                table.put(f.getInt(null), name);
                            }
                            catch (IllegalAccessException e)
                            {
                                // A field that can't be read is skipped after logging, and the
                                // rest of the table is still built and cached.
                                Log.e("Debugger", "getMessageName() - Illegal access occurs");
                            }
                        }
                    }

                    m_MessageNames.put(clazz, table);
                }
                else
                    table = m_MessageNames.get(clazz);
            }

            Integer key = msg;
            // Codes not declared here fall through to the superclass, so inherited constants are
            // found. Reaching Object or a null superclass ends the walk with "MSG_" plus the
            // number.
            if (table.containsKey(key))
                msgName = table.get(key);
            else
            {
                Class superClazz = clazz.getSuperclass();
                if (superClazz == Object.class || superClazz == null)
                    msgName = "MSG_" + key;
                else
                    msgName = getMessageName(superClazz, msg);
            }
        }

        return msgName;
    }

    /**
     * A levels value of 0 yields null, a negative value returns every frame up to the bottom of
     * the stack, and a positive value caps the count.
     */
    public static StackTraceElement[] getMethodCallers(int levels)
    {
        if (levels == 0)
        {
            Log.e("Debugger", "levels is 0 in getMethodCallers()");
            return null;
        }

        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        int index = 0;

        // Search for the caller self (it's us!)
        while (index < stackTraceElements.length)
        {
            if (stackTraceElements[index].getMethodName().equals("getMethodCallers"))
            {
                // Skipping two frames also drops this method's direct caller, so element 0 is
                // whoever called that caller. A stack of [getStackTrace, getMethodCallers,
                // printStackTrace, onClick, ...] gives index 3, which starts at onClick.
                index += 2;
                break;
            }
            ++index;
        }

        // Get the range of stack trace elements
        int indexEnd = -1;
        // With 10 frames, index 3 and levels 4, indexEnd is 7 and 4 elements are returned; levels
        // 20 is clamped to 10.
        if (levels > 0)
            indexEnd = Math.min(index + levels, stackTraceElements.length);
            else
                indexEnd = stackTraceElements.length;

        // Check range
        if (indexEnd <= index)
        {
            // Also reached when this method's own frame is never found, since index then equals
            // the stack length.
            Log.e("Debugger", "size of stack trace is " + stackTraceElements.length);
            return null;
        }

        // Copy result
        StackTraceElement[] resultStackTraceElements = new StackTraceElement[indexEnd - index];
        System.arraycopy(stackTraceElements, index, resultStackTraceElements, 0, indexEnd - index);
        return resultStackTraceElements;
    }

    /**
     * Builds "Class.method (File.java:42)", where the class prefix and the location are each
     * optional. A native frame shows " (Native Method)", an unknown file drops the location, and a
     * non-positive line number leaves just the file name.
     */
    public static String getStackTraceElementString(StackTraceElement ste, boolean hasClassName, boolean hasMethodLocation)
    {
        String resultString = null;

        if (ste == null)
        {
            Log.e("Debugger", "element = NULL in getStackTraceElementString()");
            resultString = "Unknown";
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            if (hasClassName)
                sb.append(ste.getClassName() + ".");
            sb.append(ste.getMethodName());
            if (hasMethodLocation)
            {
                if (ste.isNativeMethod())
                    sb.append(" (Native Method)");
                else
                {
                    String fileName = ste.getFileName();
                    if (fileName != null)
                    {
                        sb.append(" (" + fileName);

                        int lineNumber = ste.getLineNumber();
                        if (lineNumber > 0)
                            sb.append(":" + lineNumber);

                        sb.append(')');
                    }
                }
            }
            resultString = sb.toString();
        }

        return resultString;
    }

    public static void printArgumentNullLog(String argName)
    {
        if (argName == null)
        {
            Log.e("Debugger", "argName = NULL in printArgumentNullLog()");
        }
        else
        {
            // Element 0 is the method that called this one, the method whose argument was null, so
            // it is logged without a location while the frames above it get file and line.
            StackTraceElement[] callers = Debugger.getMethodCallers(-1);
            Log.e("Debugger", "'" + argName + "' is NULL in " + Debugger.getStackTraceElementString(callers[0], true, false));
            for (int i = 1; i < callers.length; ++i)
                Log.e("Debugger", "    called by " + Debugger.getStackTraceElementString(callers[i], true, true));
        }
    }

    public static final void printStackTrace(String tag)
    {
        if (tag != null)
            Log.d("Debugger", tag + " :");

        Log.d("Debugger", "[ Thread : " + Thread.currentThread().getName() + " ]");
        // The frames start at this method's caller, so this method itself is not printed.
        StackTraceElement[] callers = Debugger.getMethodCallers(-1);
        for (int i = 0; i < callers.length; ++i)
            Log.d("Debugger", "    at " + Debugger.getStackTraceElementString(callers[i], true, true));
    }
    // ]] PUBLIC METHODS
}
