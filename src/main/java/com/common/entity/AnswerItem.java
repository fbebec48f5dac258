/*
 * Read-only record of one question's answer setup: its index, a total count, the number of
 * options, the correct answer string and whether several options may be picked. The constructor
 * sets every field once, and only getters follow.
 */
package com.common.entity;

public class AnswerItem {
    private int index;
    private int allNum;
    private int optionNum;
    private String trueAnswer;
    private boolean multipleSelect;

    public AnswerItem(int index, int allNum, int optionNum, String trueAnswer, boolean multipleSelect) {
        this.index = index;
        this.allNum = allNum;
        this.optionNum = optionNum;
        this.trueAnswer = trueAnswer;
        this.multipleSelect = multipleSelect;
    }

    public int getAllNum() {
        return allNum;
    }

    public int getIndex() {
        return index;
    }

    public int getOptionNum() {
        return optionNum;
    }

    public String getTrueAnswer() {
        return trueAnswer;
    }

    public boolean isMultipleSelect() {
        return multipleSelect;
    }
}
