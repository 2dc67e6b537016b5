package com.solmetor.eyu.solmetor.core.ptsdk.base;

public class ObjFactory {

    /**
     * True when a class of this name can be loaded, i.e. the optional library holding it is bundled.
     */
    public static boolean isHaveClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
