// Stand-in for the iText class of this name (iText is not used here), handing on to OpenPDF.
package com.itextpdf.layout.properties;

public class UnitValue {

    private final float value;

    private UnitValue(float value) {
        this.value = value;
    }

    public static UnitValue createPercentValue(float percent) {
        return new UnitValue(percent);
    }

    public static UnitValue[] createPercentArray(float[] percents) {
        UnitValue[] values = new UnitValue[percents.length];
        for (int i = 0; i < percents.length; i++) values[i] = createPercentValue(percents[i]);
        return values;
    }

    public float getValue() {
        return value;
    }
}
