/*
 * Tracks a position window for a cwId and uid: start, last and limit positions, with the int uid
 * stored as a string. The two range checks ask whether a step past lastPos still lands strictly
 * between start and limit, and the setters move the window.
 */
package com.common.entity;

public class AtomicIdInfo {
    private String cwId;
    private String uid;
    private int startPos, lastPos, limitPos;


    /**
     * uid becomes its decimal string, e.g. 42 gives "42".
     */
    public AtomicIdInfo(String cwId, int uid, int startPos, int limitPos, int lastPos) {
        this.cwId = cwId;
        this.startPos = startPos;
        this.limitPos = limitPos;
        this.lastPos = lastPos;
        this.uid = uid + "";
    }

    public String getCwId() {
        return cwId;
    }

    public int getLastPos() {
        return lastPos;
    }

    public int getLimitPos() {
        return limitPos;
    }

    public int getStartPos() {
        return startPos;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Steps by 10: start 0, limit 50, last 35 gives 45, true; last 40 gives 50, false.
     */
    public boolean hasMorePages() {
        return startPos < limitPos && lastPos + 10 > startPos && lastPos + 10 < limitPos;
    }

    public boolean hasNextInRange() {
        return startPos < limitPos && lastPos + 1 > startPos && lastPos + 1 < limitPos;
    }

    public void setLastPos(int lastPos) {
        this.lastPos = lastPos;
    }

    public void setLimitPos(int limitPos) {
        this.limitPos = limitPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    @Override
    public String toString() {
        return "AtomicIdInfo{" +
                "cwId='" + cwId + '\'' +
                "uid='" + uid + '\'' +
                ", startPos=" + startPos +
                ", lastPos=" + lastPos +
                ", limitPos=" + limitPos +
                '}';
    }
}
