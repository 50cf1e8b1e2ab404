/*
 * Wraps a Rational manual-mode setting with a display title and an indicator flag, and replaces a
 * null value with 0/1 and a null title with an empty string, so the getters never return null. A
 * value of -1 marks the automatic setting, as in AUTO_VALUE.
 */
package com.htc.camera.manualcapture;

import com.htc.camera.Rational;

public class MModeData {
    public static final MModeData AUTO_VALUE = new MModeData(new Rational(-1.0, 1.0));
    public static final MModeData ZERO_VALUE = new MModeData(new Rational(0.0, 1.0));

    private Rational m_Value;
    private String m_Title;
    private boolean m_Indicator;

    public MModeData(Rational value) {
        // The title defaults to the value's text. A null value gives an empty title here and is
        // then replaced by 0 in the other constructor.
        this(value, (value == null ? "" : value.toString()), false);
    }

    public MModeData(Rational value, String labelText, boolean labelIndicator) {

        m_Value = value;
        if (m_Value == null) {
            m_Value = new Rational(0.0, 1.0);
        }

        m_Title = labelText;
        if (m_Title == null) {
            m_Title = "";
        }

        m_Indicator = labelIndicator;
    }

    @Override
    public MModeData clone() {
        // The copy shares the same Rational reference, because the constructor stores it directly
        // rather than copying it.
        return new MModeData(
            m_Value,
            m_Title,
            m_Indicator);
    }

    public double toDouble() {
        return m_Value.toDouble();
    }

    public int toInteger() {
        return m_Value.toInteger();
    }

    @Override
    public String toString() {
        return m_Value.toString();
    }

    public Rational getValue() {
        return m_Value;
    }

    public String getTitle() {
        return m_Title;
    }

    public boolean isAuto() {

        return (m_Value.toDouble() == -1.0);
    }

    public boolean isIndicator() {

        return m_Indicator;
    }

    public boolean isZero() {

        return (m_Value.toDouble() == 0.0);
    }
}
