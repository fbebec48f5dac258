/*
 * Input filter that keeps an inserted chunk only when each of its characters is an ASCII letter or
 * a CJK ideograph in U+4E00–U+9FA5.
 */
package com.jalnelia.aclass.utils.inputfilter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/*输入字母和汉字*/
public class LetterChineseFilter implements InputFilter {


    public static boolean isLetterOrChinese(String value){
        String regex = "^[a-zA-Z\u4e00-\u9fa5]+$";
        return Pattern.compile(regex).matcher(value).matches();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The whole source is tested; null keeps it, empty text drops it, and an empty source from
        // a deletion fails the regex but still deletes.
        if (isLetterOrChinese(source.toString())) {
            return null;
        }
        return "";
    }
}
