/*
 * Models four Parcelable value types with nullable boxed fields: Selection (slot and phone type),
 * Menu (title and summary), Setting (three tri-state flags) and DataRoamingSetting (three
 * Settings). Each type's Object constructor accepts several inputs: null, an instance of the same
 * type, a Parcel, an Object[] of field values in a fixed order, or any object whose class declares
 * same-named fields, read by reflection. Parcels carry only strings: Selection packs both fields
 * into one "slot+phoneType" string, Menu writes two strings, and Setting and DataRoamingSetting
 * write one string of flag characters. The package's Creator classes feed Parcels back into these
 * constructors, so each writeToParcel and its matching Parcel branch must stay in step.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.lang.reflect.Field;

public class MobileNetwork {
    /**
     * Holds a nullable slot and phone type; the single-string parcel form keeps either one null
     * across a round trip.
     */
    public static class Selection implements Parcelable {
        /**
         * Joins slot and phoneType with '+', adding the '+' only when phoneType is present: slot 1
         * and type 2 give "1+2", a null slot with type 2 gives "+2", both null give an empty
         * string, and a null selection gives null.
         */
        private static String fillIntoString(Selection selection) {
            String str = null;
            if (selection != null) {
                StringBuilder sb = new StringBuilder();
                if (selection.slot != null) {
                    sb.append(selection.slot);
                }
                if (selection.phoneType != null) {
                    sb.append("+");
                    sb.append(selection.phoneType);
                }
                str = sb.toString();
            }
            return str;
        }

        /**
         * Parses the "slot+phoneType" form into the given object, creating one if it is null; a
         * null string returns the argument unchanged. Each part is parsed on its own, and any
         * failure leaves that field as it was, such as the empty slot in "+2" or the missing
         * second part in "1".
         */
        private static Selection constructFromString(String str, Selection selection) {
            if (str != null) {
                if (selection == null) {
                    selection = new Selection();
                }
                // The '+' is escaped because split takes a regular expression.
                String[] fields = str.split("\\+");
                try {
                    selection.slot = Long.valueOf(fields[0]);
                } catch (Throwable th) {
                }
                try {
                    selection.phoneType = Integer.valueOf(fields[1]);
                } catch (Throwable th2) {
                }
            }
            return selection;
        }

        public Selection() {
        }

        /**
         * With null every field stays null; another Selection is copied, and a Parcel supplies one
         * string in the writeToParcel format. An Object[] is read as {Long slot, Integer
         * phoneType}, where null elements or a short array leave fields null and extra elements
         * are ignored. Any other object must declare fields named slot and phoneType.
         */
        public Selection(Object impl) {
            boolean z = true;
            if (impl != null) {
                boolean ok = false;
                if (impl instanceof Selection) {
                    this.slot = ((Selection) impl).slot;
                    this.phoneType = ((Selection) impl).phoneType;
                    ok = true;
                } else if (impl instanceof Parcel) {
                    constructFromString(((Parcel) impl).readString(), this);
                    ok = true;
                } else if (impl instanceof Object[]) {
                    Object[] arr = (Object[]) impl;
                    int i = 0;
                    if (arr.length <= 0) {
                        ok = true;
                    } else if (arr[0] == null) {
                        ok = true;
                        i = 1;
                    } else {
                        ok = arr[0] instanceof Long;
                        if (ok) {
                            i = 1;
                            this.slot = (Long) arr[0];
                        } else {
                            i = 1;
                        }
                    }
                    if (ok && arr.length > i) {
                        if (arr[i] == null) {
                            i++;
                        } else {
                            ok = arr[i] instanceof Integer;
                            if (ok) {
                                this.phoneType = (Integer) arr[i];
                            }
                            i++;
                        }
                    }
                }
                // A field that is absent or not of the expected type is skipped; the exception is
                // thrown only when neither field could be read.
                if (!ok) {
                    boolean readed = false;
                    try {
                        this.slot = (Long) MobileNetwork.readField(impl, "slot");
                        readed = true;
                    } catch (Throwable th) {
                    }
                    try {
                        this.phoneType = (Integer) MobileNetwork.readField(impl, "phoneType");
                    } catch (Throwable th2) {
                        z = readed;
                    }
                    if (!z) {
                        throw new IllegalArgumentException(impl.toString());
                    }
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            if (out != null) {
                out.writeString(fillIntoString(this));
            }
        }

        /**
         * Parcel rebuilds instances through this creator, which uses the Parcel branch of the
         * Object constructor.
         */
        public static final Creator<Selection> CREATOR = new SelectionCreator();
        public Long slot;
        public Integer phoneType;
    }

    /**
     * Holds a title and summary; the parcel form is two strings in that order, read back in the
     * same order by the constructor.
     */
    public static class Menu implements Parcelable {
        public Menu() {
        }

        /**
         * Uses the same dispatch as Selection: copy, two Parcel strings, an Object[] of {title,
         * summary} Strings with nulls or missing entries left null, or reflection on declared
         * fields named title and summary. IllegalArgumentException is thrown only when both
         * reflective reads fail, which is always the case for an array with a non-String element.
         */
        public Menu(Object impl) {
            boolean z = true;
            if (impl != null) {
                boolean ok = false;
                if (impl instanceof Menu) {
                    this.title = ((Menu) impl).title;
                    this.summary = ((Menu) impl).summary;
                    ok = true;
                } else if (impl instanceof Parcel) {
                    this.title = ((Parcel) impl).readString();
                    this.summary = ((Parcel) impl).readString();
                    ok = true;
                } else if (impl instanceof Object[]) {
                    Object[] arr = (Object[]) impl;
                    int i = 0;
                    if (arr.length <= 0) {
                        ok = true;
                    } else if (arr[0] == null) {
                        ok = true;
                        i = 1;
                    } else {
                        ok = arr[0] instanceof String;
                        if (ok) {
                            i = 1;
                            this.title = (String) arr[0];
                        } else {
                            i = 1;
                        }
                    }
                    if (ok && arr.length > i) {
                        if (arr[i] == null) {
                            i++;
                        } else {
                            ok = arr[i] instanceof String;
                            if (ok) {
                                this.summary = (String) arr[i];
                            }
                            i++;
                        }
                    }
                }
                if (!ok) {
                    boolean readed = false;
                    try {
                        this.title = (String) MobileNetwork.readField(impl, "title");
                        readed = true;
                    } catch (Throwable th) {
                    }
                    try {
                        this.summary = (String) MobileNetwork.readField(impl, "summary");
                    } catch (Throwable th2) {
                        z = readed;
                    }
                    if (!z) {
                        throw new IllegalArgumentException(impl.toString());
                    }
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            if (out != null) {
                out.writeString(this.title);
                out.writeString(this.summary);
            }
        }

        public static final Creator<Menu> CREATOR = new MenuCreator();
        public String summary;
        public String title;
    }

    /**
     * Groups three nullable Setting values, generic, national and area, which travel together as
     * one Parcel string of flag codes.
     */
    public static class DataRoamingSetting implements Parcelable {
        /**
         * Appends the settings in the fixed order generic, national, area to one writer: generic
         * {true, false, null}, national null and area all false give "10-_000".
         */
        private static void fillIntoWriter(CharArrayWriter writer, DataRoamingSetting setting) {
            if (setting != null) {
                Setting.fillIntoWriter(writer, setting.generic);
                Setting.fillIntoWriter(writer, setting.national);
                Setting.fillIntoWriter(writer, setting.area);
            }
        }

        /**
         * Decodes the three settings in the same order from one shared reader, each call consuming
         * either one '_' or up to three flag characters. Each field is assigned the fresh result,
         * so a '_' or running out of text sets it to null. An empty reader leaves the target
         * untouched, and read errors are swallowed.
         */
        private static DataRoamingSetting constructFromReader(CharArrayReader reader, DataRoamingSetting setting) {
            try {
                if (reader != null) {
                    if (reader.ready()) {
                        if (setting == null) {
                            setting = new DataRoamingSetting();
                        }
                        setting.generic = Setting.constructFromReader(reader, null);
                        setting.national = Setting.constructFromReader(reader, null);
                        setting.area = Setting.constructFromReader(reader, null);
                    }
                }
            } catch (Throwable th) {
            }
            return setting;
        }

        public DataRoamingSetting() {
        }

        /**
         * Array elements and reflected field values are each handed to the Setting constructor, so
         * they may be Settings, Parcels, Boolean arrays or objects with value, grayOut and hide
         * fields.
         */
        public DataRoamingSetting(Object impl) {
            boolean z = true;
            boolean ok = false;
            if (impl != null) {
                // Nested settings are copied into new Setting objects, so changing the copy's
                // flags leaves the source unchanged.
                if (impl instanceof DataRoamingSetting) {
                    if (((DataRoamingSetting) impl).generic != null) {
                        this.generic = new Setting(((DataRoamingSetting) impl).generic);
                    }
                    if (((DataRoamingSetting) impl).national != null) {
                        this.national = new Setting(((DataRoamingSetting) impl).national);
                    }
                    if (((DataRoamingSetting) impl).area != null) {
                        this.area = new Setting(((DataRoamingSetting) impl).area);
                    }
                    ok = true;
                } else if (impl instanceof Parcel) {
                    // A null or empty string leaves all three settings null; writeToParcel itself
                    // always writes at least three characters, "___" when every setting is null.
                    String str = ((Parcel) impl).readString();
                    if (!TextUtils.isEmpty(str)) {
                        constructFromReader(new CharArrayReader(str.toCharArray()), this);
                    }
                    ok = true;
                } else if (impl instanceof Object[]) {
                    // Elements map to generic, national and area in that order; a null element or
                    // a short array leaves that setting null. An element that Setting rejects
                    // clears ok and skips the rest, and the reflective path then throws because an
                    // array declares none of the fields.
                    Object[] arr = (Object[]) impl;
                    ok = true;
                    int i = 0;
                    if (arr.length <= 0) {
                        i = 0;
                    } else if (arr[0] != null) {
                        try {
                            this.generic = new Setting(arr[0]);
                            i = 1;
                        } catch (Throwable th) {
                            i = 1;
                            ok = false;
                        }
                    } else {
                        i = 1;
                    }
                    if (ok && arr.length > i) {
                        if (arr[i] != null) {
                            try {
                                this.national = new Setting(arr[i]);
                            } catch (Throwable th2) {
                                ok = false;
                            }
                        }
                        i++;
                    }
                    if (ok && arr.length > i) {
                        if (arr[i] != null) {
                            try {
                                this.area = new Setting(arr[i]);
                            } catch (Throwable th3) {
                                ok = false;
                            }
                        }
                        i++;
                    }
                }
                // readed is set once a field lookup succeeds, even if the value is null or its
                // conversion fails; the exception is thrown only when none of the three lookups
                // succeeds, and a failing area conversion is ignored.
                if (!ok) {
                    boolean readed = false;
                    try {
                        Object o = MobileNetwork.readField(impl, "generic");
                        if (o != null) {
                            readed = true;
                            this.generic = new Setting(o);
                        }
                        readed = true;
                    } catch (Throwable th4) {
                    }
                    try {
                        Object o2 = MobileNetwork.readField(impl, "national");
                        if (o2 != null) {
                            readed = true;
                            this.national = new Setting(o2);
                        }
                        readed = true;
                    } catch (Throwable th5) {
                    }
                    try {
                        Object o3 = MobileNetwork.readField(impl, "area");
                        if (o3 != null) {
                            try {
                                this.area = new Setting(o3);
                            } catch (Throwable th6) {
                            }
                        }
                    } catch (Throwable th7) {
                        z = readed;
                    }
                    if (!z) {
                        throw new IllegalArgumentException(impl.toString());
                    }
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            if (out != null) {
                // The whole group is written as one string, so the Parcel branch can decode it
                // with a single readString.
                CharArrayWriter writer = new CharArrayWriter();
                fillIntoWriter(writer, this);
                out.writeString(writer.toString());
            }
        }

        public static final Creator<DataRoamingSetting> CREATOR = new DataRoamingSettingCreator();
        public Setting national;
        public Setting generic;
        public Setting area;
    }

    /**
     * Holds three tri-state flags, value, grayOut and hide, each true, false or null.
     */
    public static class Setting implements Parcelable {
        // A missing setting is written as '_', otherwise as three flag chars.
        private static void fillIntoWriter(CharArrayWriter writer, Setting setting) {
            if (setting == null) {
                writer.append('_');
                return;
            }
            writer.append(MobileNetwork.booleanToCharCode(setting.value));
            writer.append(MobileNetwork.booleanToCharCode(setting.grayOut));
            writer.append(MobileNetwork.booleanToCharCode(setting.hide));
        }

        /**
         * 95 is the char code of '_', and an exhausted reader is treated the same way, so the
         * argument is returned unchanged, null when called from DataRoamingSetting. Otherwise the
         * first character decodes to value and up to two more fill grayOut and hide, stopping
         * early if the text runs out: "1-" gives value true, grayOut null and leaves hide
         * untouched.
         */
        private static Setting constructFromReader(CharArrayReader reader, Setting setting) {
            int valueChar;
            if (reader != null) {
                try {
                    if (reader.ready()) {
                        valueChar = reader.read();
                    } else {
                        valueChar = 95;
                    }
                    if (valueChar != 95) {
                        if (setting == null) {
                            setting = new Setting();
                        }
                        setting.value = MobileNetwork.charCodeToBoolean(valueChar);
                        if (reader.ready()) {
                            setting.grayOut = MobileNetwork.charCodeToBoolean(reader.read());
                        }
                        if (reader.ready()) {
                            setting.hide = MobileNetwork.charCodeToBoolean(reader.read());
                        }
                    }
                } catch (Throwable th) {
                }
            }
            return setting;
        }

        public Setting() {
        }

        /**
         * The array form is {value, grayOut, hide} as Booleans: {true, null} sets value and leaves
         * the other two null. Any non-Boolean element clears ok, and the reflective path then
         * throws for an array.
         */
        public Setting(Object impl) {
            boolean z = true;
            boolean ok = false;
            if (impl != null) {
                if (impl instanceof Setting) {
                    this.value = ((Setting) impl).value;
                    this.grayOut = ((Setting) impl).grayOut;
                    this.hide = ((Setting) impl).hide;
                    ok = true;
                } else if (impl instanceof Parcel) {
                    // An empty string, like a leading '_', leaves all three flags null.
                    String str = ((Parcel) impl).readString();
                    if (!TextUtils.isEmpty(str)) {
                        constructFromReader(new CharArrayReader(str.toCharArray()), this);
                    }
                    ok = true;
                } else if (impl instanceof Object[]) {
                    Object[] arr = (Object[]) impl;
                    ok = true;
                    int i = 0;
                    if (arr.length <= 0) {
                        i = 0;
                    } else if (arr[0] != null) {
                        ok = arr[0] instanceof Boolean;
                        if (ok) {
                            this.value = (Boolean) arr[0];
                        }
                        i = 1;
                    } else {
                        i = 1;
                    }
                    if (ok && arr.length > i) {
                        if (arr[i] != null) {
                            ok = arr[i] instanceof Boolean;
                            if (ok) {
                                this.grayOut = (Boolean) arr[i];
                            }
                        }
                        i++;
                    }
                    if (ok && arr.length > i) {
                        if (arr[i] != null) {
                            ok = arr[i] instanceof Boolean;
                            if (ok) {
                                this.hide = (Boolean) arr[i];
                            }
                        }
                        i++;
                    }
                }
                // A missing field, or one whose value is not a Boolean, is skipped;
                // IllegalArgumentException follows only when all three reads fail.
                if (!ok) {
                    boolean readed = false;
                    try {
                        this.value = (Boolean) MobileNetwork.readField(impl, "value");
                        readed = true;
                    } catch (Throwable th) {
                    }
                    try {
                        this.grayOut = (Boolean) MobileNetwork.readField(impl, "grayOut");
                        readed = true;
                    } catch (Throwable th2) {
                    }
                    try {
                        this.hide = (Boolean) MobileNetwork.readField(impl, "hide");
                    } catch (Throwable th3) {
                        z = readed;
                    }
                    if (!z) {
                        throw new IllegalArgumentException(impl.toString());
                    }
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Always writes three flag characters, because the argument here is never null, and
            // the Parcel branch reads them back with one readString.
            if (out != null) {
                CharArrayWriter writer = new CharArrayWriter();
                fillIntoWriter(writer, this);
                out.writeString(writer.toString());
            }
        }

        /**
         * Parcel rebuilds instances through this creator, which uses the Parcel branch of the
         * Object constructor.
         */
        public static final Creator<Setting> CREATOR = new SettingCreator();
        public Boolean grayOut;
        public Boolean hide;
        public Boolean value;
    }

    /**
     * Only fields declared by the object's own runtime class are found, so an inherited field
     * throws NoSuchFieldException; setAccessible lets private fields be read.
     */
    private static Object readField(Object base, String fieldId) throws IllegalAccessException, NoSuchFieldException {
        Field field = base.getClass().getDeclaredField(fieldId);
        field.setAccessible(true);
        return field.get(base);
    }

    /**
     * Encodes a nullable flag as '1' for true, '0' for false and '-' for null.
     */
    private static char booleanToCharCode(Boolean bool) {
        return bool == null ? '-' : bool.booleanValue() ? '1' : '0';
    }

    /**
     * Reverses booleanToCharCode: 45 is '-' and gives null, 48 is '0' and gives false, and any
     * other character, not only '1', gives true.
     */
    private static Boolean charCodeToBoolean(int valueChar) {
        return valueChar == 45 ? null : Boolean.valueOf(valueChar != 48);
    }
}
