/*
 * Checks ChartUtil.calcTotal on a mutable list of row maps keyed by KEYS. It appends a total row
 * that sums each numeric column, shows dashes for values that are zero, leaves null values alone,
 * sums correctly under a comma-decimal default locale, and returns an empty list as it is.
 */
package com.lorrabex.canteen.report.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChartUtilTest {
    /**
     * NAME holds the row label, and the total row puts its label there. NUM and PRICE are the
     * summed columns.
     */
    private static final String[] KEYS = {"NAME", "NUM", "PRICE"};

    private static Map<String, Object> row(Object name, Object num, Object price) {
        Map<String, Object> row = new HashMap<>();
        row.put("NAME", name);
        row.put("NUM", num);
        row.put("PRICE", price);
        return row;
    }

    @Test
    public void theTotalRowSumsEachColumnAndAllZeroRowsShowDashes() {
        // Values mix ints, doubles, numeric strings and null. Worked sums: NUM is 1+0+3+0.004 =
        // 4.004, shown as "4", and PRICE is 2.25+0+null+0.006 = 2.256, shown as "2.26". Row b's
        // zero values turn into "--", and row c keeps its original 3 and null. The list must be
        // mutable because the total row is appended to it, which makes 5 rows.
        List<Map<String, Object>> rows = new ArrayList<>(Arrays.asList(
                row("a", 1, 2.25), row("b", 0, "0"), row("c", 3, null), row("d", 0.004, 0.006)));
        List<?> table = ChartUtil.calcTotal(rows, KEYS);

        assertEquals(5, table.size());
        assertEquals(row("合计", "4", "2.26"), table.get(4));
        assertEquals(row("b", "--", "--"), table.get(1));
        assertEquals(row("c", 3, null), table.get(2));
    }

    @Test
    public void aCommaDecimalLocaleStillSumsFractions() {
        Locale locale = Locale.getDefault();
        // Germany writes decimals with a comma. The sums 1.5+1.25 = "2.75" and 2+3 = "5" must
        // still come out with a dot. The finally block restores the default locale so other tests
        // are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            List<Map<String, Object>> rows = new ArrayList<>(Arrays.asList(row("a", 1.5, 2), row("b", 1.25, 3)));
            assertEquals(row("合计", "2.75", "5"), ChartUtil.calcTotal(rows, KEYS).get(2));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void anEmptyListGetsNoTotalRow() {
        List<Map<String, Object>> rows = new ArrayList<>();
        // The same list instance comes back, and no total row is added.
        assertSame(rows, ChartUtil.calcTotal(rows, KEYS));
        assertEquals(0, rows.size());
    }
}
