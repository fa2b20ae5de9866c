/*
 * Holds the dictionary version as a constant behind a static getter, used for the copy check and
 * by StartTest.
 */
package com.mb14.wordnest.data;

/**
 * Facts about the dictionary shipped as the "dict.dat" asset.
 */
public class DictionaryHelper {

    /**
     * The version of the shipped dictionary. DictionaryCopyTask writes it into the hoverdict table
     * and copies the asset again whenever the stored value differs.
     */
    private static final int VERSION_CODE = 1;

    public static int getVersionCode() {
        return VERSION_CODE;
    }
}
