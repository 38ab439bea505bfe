/*
 * Formats chart values with a DecimalFormat pattern and appends a fixed unit suffix; for example,
 * pattern "0.##" with unit "kg" turns 12.5f into "12.5kg".
 */
package com.lorrabex.canteen.report.base;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class YValueFormatter implements ValueFormatter {
    private DecimalFormat mFormat;
    private String unit;
    
    public YValueFormatter(String unit) {
        // Groups thousands, so 1234567 shows as 1,234,567 in an English default locale.
        mFormat = new DecimalFormat("###,###,###,##0.##");
        this.unit = unit;
    }

    public YValueFormatter(String format, String unit) {
        mFormat = new DecimalFormat(format);
        this.unit = unit;
    }

    @Override
    public String getFormattedValue(float value) {
            return mFormat.format(value) + unit;
    }

}
