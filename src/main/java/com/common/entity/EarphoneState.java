/*
 * Unpacks one int into type (top 8 bits), objId and cwId, with the split of the low bits chosen by
 * type; toString prints all three.
 */
package com.common.entity;

public class EarphoneState {
    public int type;
    public int objId;
    public int cwId;

    public EarphoneState(int res) {
        type = (res >>> 24) & 0xff; // 取高八位表示类型
        if (type == 100) {
            objId = res & 0xffffff; // 取低24位
            cwId = -1;
        } else if (type == 8) {
            cwId = res & 0xffffff; // 取低24位
        } else {
            cwId = res & 0xfff; // 取低12位
            objId = (res >>> 12) & 0xfff; // 取去掉12位后的12位
        }
    }

    @Override
    public String toString() {
        return String.format("type: %d, objId: %d, cwId: %d", type, objId, cwId);
    }
}
