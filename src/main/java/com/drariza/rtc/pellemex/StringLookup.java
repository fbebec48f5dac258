/*
 * Turns numeric status and error codes into localized strings by resolving PellemexStrings
 * resource ids through the caller's Context. Any code without a case returns null, so callers must
 * handle a missing message.
 */
package com.drariza.rtc.pellemex;

import android.content.Context;

import com.jalnelia.youkelib.PellemexStrings;

public class StringLookup {
    /**
     * Covers status codes 111 through 122 without gaps; for example, 115 resolves
     * status_message_115, while 110 or 123 returns null.
     */
    public static String getStatusMessage(int stateCode, Context context) {
        switch (stateCode) {
            case 111:
                // A null context throws NullPointerException for any listed code, but the default
                // case never touches context, so an unknown code returns null even then.
                return context.getString(PellemexStrings.status_message_111);
            case 112:
                return context.getString(PellemexStrings.status_message_112);
            case 113:
                return context.getString(PellemexStrings.status_message_113);
            case 114:
                return context.getString(PellemexStrings.status_message_114);
            case 115:
                return context.getString(PellemexStrings.status_message_115);
            case 116:
                return context.getString(PellemexStrings.status_message_116);
            case 117:
                return context.getString(PellemexStrings.status_message_117);
            case 118:
                return context.getString(PellemexStrings.status_message_118);
            case 119:
                return context.getString(PellemexStrings.status_message_119);
            case 120:
                return context.getString(PellemexStrings.status_message_120);
            case 121:
                return context.getString(PellemexStrings.status_message_121);
            case 122:
                return context.getString(PellemexStrings.status_message_122);
            default:
                return null;
        }
    }

    /**
     * Error codes form three groups: 100 to 110, 1000, and 900 to 902. The order of the cases does
     * not affect the lookup, and status codes such as 111 return null here.
     */
    public static String getErrorMessage(int errorCode, Context context) {
        switch (errorCode) {
            case 1000:
                return context.getString(PellemexStrings.error_message_1000);
            case 100:
                return context.getString(PellemexStrings.error_message_100);
            case 101:
                return context.getString(PellemexStrings.error_message_101);
            case 102:
                return context.getString(PellemexStrings.error_message_102);
            case 103:
                return context.getString(PellemexStrings.error_message_103);
            case 104:
                return context.getString(PellemexStrings.error_message_104);
            case 105:
                return context.getString(PellemexStrings.error_message_105);
            case 106:
                return context.getString(PellemexStrings.error_message_106);
            case 107:
                return context.getString(PellemexStrings.error_message_107);
            case 108:
                return context.getString(PellemexStrings.error_message_108);
            case 109:
                return context.getString(PellemexStrings.error_message_109);
            case 110:
                return context.getString(PellemexStrings.error_message_110);
            case 900:
                return context.getString(PellemexStrings.error_message_900);
            case 901:
                return context.getString(PellemexStrings.error_message_901);
            case 902:
                return context.getString(PellemexStrings.error_message_902);
            // As in getStatusMessage, unknown codes return null without reading the context.
            default:
                return null;
        }
    }
}
