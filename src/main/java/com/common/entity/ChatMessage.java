/*
 * Holds one chat message set once in the constructor: uid, text, name, identity, group id and a
 * beSelf flag; every field but uid has a getter.
 */
package com.common.entity;

public class ChatMessage {

    private int uid;
    private String msg;
    private String name;
    private boolean beSelf;
    private int identity;
    private int groupId;


    public ChatMessage(int uid, String msg, String name, boolean beSelf, int identity, int groupId) {
        this.uid = uid;
        this.msg = msg;
        this.name = name;
        this.beSelf = beSelf;
        this.identity = identity;
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getIdentity() {
        return identity;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }


    public boolean isBeSelf() {
        return beSelf;
    }
}
