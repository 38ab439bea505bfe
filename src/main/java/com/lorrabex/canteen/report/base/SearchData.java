/*
 * Serializable holder for one report search filter: a title, a Type naming the kind of picker, the
 * chosen value, and for list pickers two arrays of display names and values. position means
 * different things depending on Type, and stays -1 when the three-argument constructor is used.
 */
package com.lorrabex.canteen.report.base;

import java.io.Serializable;

public class SearchData implements Serializable {
    public String title;
    public String selectedData;

    public Type dataType;

    /**
     * @param position     Type==Selcet,需要设置默认选中Item的位置
     *                     Type==DayType,需要设置默认显示的图表样式
     */
    public SearchData(String title, Type dataType, String selectedData, int position, String[] dataNameArray, String[] dataValueArray) {
        // Field initialisers, including position = -1, run before this body, so the position
        // passed in replaces that default.
        this.dataValueArray = dataValueArray;
        this.title = title;
        this.dataType = dataType;
        this.position = position;
        this.selectedData = selectedData;
        this.dataNameArray = dataNameArray;
    }

    /**
     * Leaves position at -1 and both arrays null.
     */
    public SearchData(String title, Type dataType, String selectedData) {
        this.title = title;
        this.dataType = dataType;
        this.selectedData = selectedData;
    }

    /**
     * Type==Selcet,需要设置默认选中Item的位置
     * Type==DayType,需要设置默认显示的图表样式
     */
    public int position = -1;

    /**
     * Kept beside dataNameArray; nothing here checks that the two arrays have the same length.
     */
    public String[] dataValueArray;
    public String[] dataNameArray;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Type getDataType() {
        return dataType;
    }

    public void setDataType(Type dataType) {
        this.dataType = dataType;
    }

    public String getSelectedData() {
        return selectedData;
    }

    public void setSelectedData(String selectedData) {
        this.selectedData = selectedData;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String[] getDataNameArray() {
        return dataNameArray;
    }

    public void setDataNameArray(String[] dataNameArray) {
        this.dataNameArray = dataNameArray;
    }

    public String[] getDataValueArray() {
        return dataValueArray;
    }

    public void setDataValueArray(String[] dataValueArray) {
        this.dataValueArray = dataValueArray;
    }

    /**
     * Java serializes enum constants by name, so renaming a constant breaks reading objects
     * serialized earlier.
     */
    public enum Type {
        Date, Select, GoodType, DayType
    }

}
