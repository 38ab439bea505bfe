/*
 * Fixed colour palettes for report charts and tables, stored as packed ARGB ints. Static
 * initialisers run in file order: the static block rebuilds CHART_COLORS from the BASE_COLORS hex
 * strings before HighLight_COLORS, PIE_COLORS, BAR_COLORS and LINE_COLORS are assigned, so all
 * four are built from the rebuilt array.
 */
package com.lorrabex.canteen.report.base;

import android.graphics.Color;

import java.util.Arrays;

public class Colors {

    // 柱图  线图
    public final static int[] VORDIPLOM_COLORS={Color.rgb(75,217,99)};


    public final static int[] MAIN_COLORS = {
            Color.rgb(163, 225, 121),
            Color.rgb(117, 196, 231),
            Color.rgb(243, 127, 127),
            Color.rgb(241, 191, 75),
            Color.rgb(242, 142, 107),
            Color.rgb(228, 124, 196)
    };

    /**
     * Three colours listed twice, so six consecutive items cycle through the same set.
     */
    public final static int[] TABLE_ITEM_COLORS = {
            Color.rgb(255, 121, 121),
            Color.rgb(100, 203, 203),
            Color.rgb(176, 192, 100),

            Color.rgb(255, 121, 121),
            Color.rgb(100, 203, 203),
            Color.rgb(176, 192, 100),
    };

    // 通用显示的颜色
    public static int[] CHART_COLORS = new int[]{
            Color.rgb(52, 121, 249),// 蓝
            Color.rgb(255, 128, 170),
            Color.rgb(0, 216, 255),
            Color.rgb(255, 162, 53),
            Color.rgb(16, 228, 121),
            Color.rgb(233, 78, 78),

            Color.rgb(57, 243, 215),
            Color.rgb(251, 244, 137),
            Color.rgb(209, 143, 255),
            Color.rgb(4, 168, 0),

            Color.rgb(255, 83, 192),
            Color.rgb(24, 89, 149),
    };

    /**
     * Six-digit hex strings without the leading '#', in mixed case, which Color.parseColor accepts
     * either way.
     */
    public static final String[] BASE_COLORS = {
            "DEA681", "77cbab", "EEE8AB", "6495ED", "8ae19c", "d4c8fc",
            "FD5B78", "5ddfb9", "e9d568", "5173df", "77cb89", "b376f0",
            "FE4C40", "46c293", "f6ee9d", "6d88ff", "7dcd5d", "8466c3",
            "DE3163", "5f968b", "e1b345", "426ab3", "01b18a", "d991d3",
            "db6f5c", "7ad4be", "fdb933", "228fbd", "69a600", "db86af",
            "c93a3a", "28a876", "da885b", "48a4d3", "b2d154", "e39fcf",
            "FFA07B", "9cebd7", "f7d292", "7bbfea", "aae6af", "f3d4e8",
            "fe52a8", "87C4ED", "a56541", "2A8FBD", "79a056", "baa9f0",
            "f3715c", "57d1c4", "f2ae4e", "589ff6", "8ed563", "ee85ed",
            "ff6c6e", "003D99", "B58D4C", "5ba3d0", "77cf7b", "8a7ce6",
            "f661b5", "58C3E0", "ece5ac", "7cb5fb", "9bba7a", "CCCCFF",
            "e46084", "4bb6f0", "f5c36e", "00b3cb", "7ed7a1", "a768b3",
            "FF84BA", "66d4b4", "EDD340", "1f92b8", "69d864", "dc62ea",
            "cc363b", "2cb297", "D6C560", "3fb6e7", "1faf7e", "997bbe",
            "e04e50", "1f9880", "f8ea9a", "8bcfff", "68a84e", "aa95f0",
            "ad4748", "52bdb4", "E8A600", "305aae", "007850", "8F76AD",
            "ff7ca2", "91d4cb", "F2CA5C", "4482e5", "15AD66", "733C80",
            "fc5449", "ADD4D9", "FFEBB5", "62b2ff", "62b2ff", "725C9E",
            "eba1c3", "8de6c4", "FFDF78", "B0E0E6", "abdc95", "725C9E",
            "9d45ac", "9d46ac", "9d47ac", "9d48ac", "9d49ac", "9d50ac"};

    static {
        // Replaces the twelve-colour literal array with one entry per BASE_COLORS string,
        // discarding the earlier values.
        CHART_COLORS = new int[BASE_COLORS.length];
        for (int i = 0; i < BASE_COLORS.length; i++) {
            try {
                // Prepending '#' turns "DEA681" into "#DEA681". A string that fails to parse falls
                // back to MAIN_COLORS by index, so index 7 takes MAIN_COLORS[7 % 6], that is
                // MAIN_COLORS[1].
                CHART_COLORS[i] = Color.parseColor("#" + BASE_COLORS[i]);
            } catch (Exception e) {
                CHART_COLORS[i] = MAIN_COLORS[i % MAIN_COLORS.length];
            }
        }
    }

    /**
     * This is the same array object as CHART_COLORS, not a copy, as are PIE_COLORS and
     * LINE_COLORS, so writing into one changes what all of them see.
     */
    public final static int[] HighLight_COLORS = CHART_COLORS ;

    public final static int[] PIE_COLORS = CHART_COLORS ;

    /**
     * A one-element copy holding only the first chart colour, so every bar gets that colour and
     * later writes to CHART_COLORS don't reach it.
     */
    public final static  int[] BAR_COLORS=Arrays.copyOfRange(CHART_COLORS, 0, 1);

    public final  static int[] LINE_COLORS=CHART_COLORS;
}
