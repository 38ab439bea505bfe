/*
 * Defines the app's custom JPush message permission name as a constant.
 */
package com.lorrabex.canteen;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lorrabex.canteen.permission.JPUSH_MESSAGE";
    }
}
