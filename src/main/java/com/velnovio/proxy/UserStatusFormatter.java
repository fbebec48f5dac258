/*
 * Turns numeric user codes into readable strings: identity codes, lock states, masked class states
 * and an eight-bit permission flag set.
 */
package com.velnovio.proxy;

public class UserStatusFormatter {

    /**
     * Known identity codes step by three; any other value, such as 4, gives unknow identity: 4.
     */
    public static String identityName(int identity) {
        switch (identity) {
            case 0: return "identityUnknown";
            case 3: return "observer";
            case 6: return "student";
            case 9: return "teacher";
            case 12: return "admin";
        }

        return "unknow identity: " + identity;
    }

    public static String lockName(int lockState) {
        switch (lockState) {
            case 0: return "[normal]";
            case 1: return "[locked]";
            case 2: return "[idle]";
        }

        return "[unknown]";
    }

    public static String stateName(int state) {
        // Only the low eight bits select the state, so 0x102 prints [LECTURE], while an unknown
        // value prints the full unmasked number.
        int masked = state & 0xff;
        switch (masked) {
            case 1: return "[SUPERVISOR]";
            case 2: return "[LECTURE]";
            case 3: return "[DISCUSSING]";
            case 4: return "[LIVE]";
        }
        return "[UNKNOWN]: " + state;
    }

    /**
     * Each of the eight low bits prints as 0 or 1; for example, 5 gives mic 1, stage 0, chat 1 and
     * 0 for the rest, and bits above 128 are ignored.
     */
    public static String micFlagsText(int micFlags) {
        return String.format(
                "[mic: %d, stage: %d, chat: %d, kick: %d, auth: %d, head: %d, pen: %d, group:%d]",
                flagValue(micFlags, 1),
                flagValue(micFlags, 2),
                flagValue(micFlags, 4),
                flagValue(micFlags, 8),
                flagValue(micFlags, 16),
                flagValue(micFlags, 32),
                flagValue(micFlags, 64),
                flagValue(micFlags, 128));
    }

    /**
     * Returns 1 when any bit of mask is set in flags, otherwise 0.
     */
    public static int flagValue(int flags, int mask) {
        return !hasFlag(flags, mask) ? 0 : 1;
    }

    public static boolean hasFlag(int flags, int mask) {
        return (flags & mask) != 0;
    }
}
