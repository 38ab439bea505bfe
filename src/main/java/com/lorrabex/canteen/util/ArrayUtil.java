/*
 * Copies an array's elements in order into a new raw ArrayList. A null array throws
 * NullPointerException.
 */
package com.lorrabex.canteen.util;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtil {

    public static List arrayToList(Object[] Data){
        List list = new ArrayList();
        for(Object s : Data){
            list.add(s);
        }
        return list;
    }
}
