/*
 * Holds a public field name and its reflected Field, resolved in bulk against a class and read as
 * an int, with a sentinel returned on failure.
 */
package com.htc.lib3.media;

import android.util.Log;

import java.lang.reflect.Field;

class HtcField {

    String fieldName;

    Field field;

    public HtcField(String fieldName) {
        this.fieldName = fieldName;
        this.field = null;
    }

    public static void initFields(HtcField[] fields, Class<?> klass) {
        for (HtcField htcField : fields) {
            try {
                // Blank names are skipped; a missing field is printed and leaves field null.
                if (htcField.fieldName == null || htcField.fieldName.length() == 0) {
                    continue;
                }
                htcField.field = klass.getField(htcField.fieldName);
                Log.d("HtcField", klass.getName() + " found field : " + htcField.fieldName);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

    public static int getFileld_int(HtcField htcField, Object obj) {
        // Integer.MIN_VALUE is returned when the field is unresolved or the read throws.
        int result = Integer.MIN_VALUE;
        if (htcField == null || htcField.field == null) {
            return result;            
        }
        
        try {
            result = htcField.field.getInt(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }    
}
