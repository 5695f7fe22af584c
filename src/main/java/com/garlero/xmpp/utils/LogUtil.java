/*
 * Builds a log tag from a fixed prefix and the class's simple name, such as "TocMessage_Foo".
 */
package com.garlero.xmpp.utils;

public class LogUtil {

    public static String makeLogTag(Class cls) {
        return "TocMessage" + "_" + cls.getSimpleName();
    }

}
