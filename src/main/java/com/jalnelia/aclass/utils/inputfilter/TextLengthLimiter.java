/*
 * Caps an EditText at a weighted length in which each character in U+4E00–U+9FA5 counts 2 and
 * every other code point counts 1. bind() adds a focus listener that puts the cursor at the end
 * and a TextWatcher that, after each edit, measures the weighted length and truncates the text to
 * the longest prefix that fits.
 */
package com.jalnelia.aclass.utils.inputfilter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

public class TextLengthLimiter {

    /**
     * Limit in weighted units, not characters.
     */
    private int maxLength;
    //统计中文字符个数
    private int countChineseChars(String s) {
        // 过滤掉非中文字符
        String chineseString = s.replaceAll("[^\u4e00-\u9fa5]+","");
        // Counting the ideographs once more and adding them to the code-point total gives each of
        // them a weight of 2.
        return countCodePoints(chineseString);
    }

    /**
     * s.length() 方法用于返回字符串s中UTF-16编码单元的个数。
     * s.codePointCount(0, s.length()) 方法用于返回字符串s中Unicode码点的个数，
     * 其中0和s.length()分别代表字符串的起始位置和结束位置，
     * 该方法会考虑字符串中的代理对，所以可以正确地处理包含辅助平面字符的字符串
     */
    private int countCodePoints(String s) {
        // A character outside the Basic Multilingual Plane, such as an emoji, counts as 1 here
        // even though it takes two chars.
        return s.codePointCount(0, s.length());
    }

    private String codePointToString(int value) {
        return String.valueOf(Character.toChars(value));
    }

    private boolean isChineseChar(String temp) {
        String regex = "^[\u4e00-\u9fa5]$";
        return Pattern.compile(regex).matcher(temp).matches();
    }

    public int getMaxLength() {
        return maxLength;
    }

    /*构造函数*/
    public TextLengthLimiter(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * 中文字符按2个长度计算，其余字符按1个长度计算，超出部分会被截掉
     * @param editText editText
     */
    public void bind(EditText editText) {
        //设置监听光标在末尾
        editText.setOnFocusChangeListener((v, hasFocu) -> {
            if (hasFocu) {
                // The trimmed length is never longer than the text, so it is always a valid cursor
                // position.
                editText.setSelection(editText.getText().toString().trim().length());
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example with limit 5: "ab中文" has 4 code points plus 2 ideographs, so its
                // weighted length is 6 and the text gets truncated.
                int currentLength = 0;
                String string = s.toString();
                int limit = getMaxLength();
                int codePointCount = countCodePoints(string);
                int chineseCount = countChineseChars(string);
                currentLength = codePointCount + chineseCount;
                if (currentLength <= limit) {
                    return;
                }
                // 截取位置（UTF-16编码单元个数）
                int tempLength = 0;
                int i = 0;
                // Continuing the example: a leaves 4, b leaves 3 and 中 leaves 1, but 文 drives the
                // limit to -1, so tempLength stays 3 and the result is "ab中".
                while (i < codePointCount) {
                    int codePoint = string.codePointAt(string.offsetByCodePoints(0, i));
                    String tempStr = codePointToString(codePoint);
                    if (isChineseChar(tempStr)) {
                        limit -= 2;
                    } else {
                        limit -= 1;
                    }
                    if (limit < 0) {
                        break;
                    }
                    // tempLength counts UTF-16 units, so a surrogate pair is never split by the
                    // cut.
                    tempLength += Character.charCount(codePoint);
                    i++;
                }
                CharSequence newCharSequence = s.subSequence(0, tempLength);
                // 替换EditText中的内容
                editText.setText(newCharSequence);
                // Puts the cursor at the end of the shortened text.
                editText.setSelection(editText.getText().length());
            }
        });
    }
}
