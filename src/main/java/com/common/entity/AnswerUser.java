/*
 * Plain holder filled through its constructor; group_name is not a constructor argument and stays
 * null until assigned directly.
 */
package com.common.entity;

/**
 * A member who answered on the answer sheet: the page answered, the member's identity (6 when the
 * member is unknown) and how the member is shown.
 */
public class AnswerUser {
    public int uid;
    public int page;
    public int identity;
    public String name;
    public String avatar;
    public String group_name;

    public AnswerUser(int uid, int page, int identity, String name, String avatar) {
        this.uid = uid;
        this.page = page;
        this.identity = identity;
        this.name = name;
        this.avatar = avatar;
    }
}
