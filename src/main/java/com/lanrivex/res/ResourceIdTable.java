/*
 * Holds public int constants for view ids. The first block sets raw literal values, under
 * placeholder names or names taken from those values. The second block copies the R.id values of
 * the views the binding layouts name. Nothing here is computed or looked up at run time: every
 * member is a static final field read by name.
 */
package com.lanrivex.res;

// Resource ids of this module; ids without a known name are named by their raw value.
public final class ResourceIdTable {
    /**
     * A static final int set to a literal is a compile-time constant, so javac copies the number
     * into each class that reads it. If a value here changes, callers must be recompiled or they
     * keep the old number.
     */
    public static final int resourceIdSlot81 = 2131362543;
    /**
     * The order of the fields follows neither the slot numbers nor the values; for example
     * 2131362543 is followed by 2131362257. Order has no effect, because each field is reached by
     * name only.
     */
    public static final int resourceIdSlot7 = 2131362257;
    public static final int resourceIdSlot90 = 2131362622;
    public static final int resourceIdSlot75 = 2131362479;
    public static final int resourceIdSlot74 = 2131362013;
    public static final int resourceIdSlot72 = 2131362469;
    public static final int resourceIdSlot71 = 2131361974;
    public static final int resourceIdSlot111 = 2131362074;
    /**
     * The number in a resourceIdSlot name does not match its value's position. resourceIdSlot13 is
     * 2131362263 while resourceIdSlot14 is 2131362675.
     */
    public static final int resourceIdSlot13 = 2131362263;
    public static final int resourceIdSlot70 = 2131362468;
    public static final int resourceIdSlot10 = 2131362673;
    public static final int resourceIdSlot26 = 2131362699;
    public static final int resourceIdSlot11 = 2131362259;
    public static final int resourceIdSlot96 = 2131362625;
    public static final int resourceIdSlot16 = 2131362688;
    public static final int resourceIdSlot14 = 2131362675;
    public static final int resourceIdSlot25 = 2131362306;
    public static final int resourceIdSlot91 = 2131362623;
    public static final int resourceIdSlot93 = 2131362624;
    public static final int resourceIdSlot2 = 2131362665;
    public static final int resourceIdSlot47 = 2131362430;
    public static final int resourceIdSlot37 = 2131362412;
    public static final int resourceIdSlot73 = 2131362841;
    public static final int resourceIdSlot40 = 2131362729;
    public static final int resourceIdSlot4 = 2131362666;
    public static final int resourceIdSlot78 = 2131362517;
    public static final int resourceIdSlot24 = 2131362698;
    public static final int resourceIdSlot8 = 2131362672;
    public static final int resourceIdSlot88 = 2131362863;
    public static final int resourceIdSlot18 = 2131362691;
    public static final int resourceIdSlot30 = 2131362702;
    public static final int resourceIdSlot83 = 2131362029;
    public static final int resourceIdSlot87 = 2131362605;
    public static final int resourceIdSlot86 = 2131362033;
    public static final int resourceIdSlot62 = 2131361919;
    public static final int resourceIdSlot20 = 2131362693;
    public static final int resourceIdSlot9 = 2131362258;
    public static final int resourceIdSlot56 = 2131361873;
    public static final int resourceIdSlot65 = 2131361956;
    public static final int resourceIdSlot59 = 2131361891;
    public static final int resourceIdSlot80 = 2131362022;
    public static final int resourceIdSlot68 = 2131361968;
    public static final int resourceIdSlot67 = 2131362793;
    /**
     * A _0 suffix marks a separate constant with its own value, not an alias. resourceIdSlot10 is
     * 2131362673 and resourceIdSlot10_0 is 2131362674.
     */
    public static final int resourceIdSlot10_0 = 2131362674;
    public static final int resourceIdSlot110 = 2131362659;
    public static final int resourceIdSlot89 = 2131362034;
    /**
     * The only field in the literal block with a descriptive name. Its value, 2131362050, sits
     * beside resourceIdSlot38_0 (2131362049), just as the other literals do.
     */
    public static final int fullTime = 2131362050;
    public static final int resourceIdSlot6 = 2131362667;
    public static final int resourceIdSlot28 = 2131362701;
    public static final int resourceIdSlot114 = 2131362661;
    public static final int resourceIdSlot53 = 2131361868;
    public static final int resourceIdSlot35 = 2131362410;
    public static final int resourceIdSlot38 = 2131362728;
    /**
     * Unlike resourceIdSlot91 (2131362623), this is 2131362035. Choosing the wrong suffix compiles
     * fine but points at a different view.
     */
    public static final int resourceIdSlot91_0 = 2131362035;
    public static final int resourceIdSlot82_0 = 2131362858;
    /**
     * resourceIdSlot38 is 2131362728, so the _0 form differs from its base name here as well.
     */
    public static final int resourceIdSlot38_0 = 2131362049;
    public static final int resourceIdSlot98 = 2131362626;
    public static final int resourceIdSlot79 = 2131362846;
    public static final int resourceIdSlot29_0 = 2131362706;
    public static final int resourceIdSlot34_0 = 2131362714;
    public static final int resourceIdSlot5_0 = 2131362251;
    /**
     * The id-prefixed names are used as they stand. Renaming one breaks every caller at compile
     * time rather than at run time.
     */
    public static final int id7f0a01c4 = 2131362244;
    public static final int id7f0a01c5 = 2131362245;
    public static final int id7f0a01de = 2131362270;
    public static final int id7f0a01e7 = 2131362279;
    public static final int id7f0a01ef = 2131362287;
    public static final int id7f0a01f7 = 2131362295;
    /**
     * The values in this block are not in ascending order. This one, 2131362694, sits between
     * 2131362295 and 2131362296.
     */
    public static final int id7f0a0386 = 2131362694;
    public static final int id7f0a01f8 = 2131362296;
    public static final int id7f0a0211 = 2131362321;
    public static final int id7f0a0226 = 2131362342;
    public static final int id7f0a022a = 2131362346;
    public static final int id7f0a0269 = 2131362409;
    public static final int id7f0a039c = 2131362716;
    public static final int id7f0a026d = 2131362413;
    public static final int id7f0a026e = 2131362414;
    public static final int id7f0a03ab = 2131362731;
    public static final int id7f0a026f = 2131362415;
    public static final int id7f0a03ae = 2131362734;
    public static final int id7f0a0270 = 2131362416;
    public static final int id7f0a03af = 2131362735;
    public static final int id7f0a03b1 = 2131362737;
    public static final int id7f0a0297 = 2131362455;
    public static final int id7f0a03b2 = 2131362738;
    public static final int id7f0a029b = 2131362459;
    public static final int id7f0a03b7 = 2131362743;
    public static final int id7f0a029c = 2131362460;
    public static final int id7f0a03bf = 2131362751;
    public static final int id7f0a029d = 2131362461;
    public static final int id7f0a03c0 = 2131362752;
    public static final int id7f0a02a1 = 2131362465;
    public static final int id7f0a03c3 = 2131362755;
    public static final int id7f0a02a2 = 2131362466;
    public static final int id7f0a03e6 = 2131362790;
    public static final int id7f0a02a3 = 2131362467;
    public static final int id7f0a03ea = 2131362794;
    /**
     * Like every other field here, this can be read without creating an instance; each member is
     * static.
     */
    public static final int id7f0a041a = 2131362842;
    public static final int id7f0a00df = 2131362015;
    public static final int id7f0a0325 = 2131362597;
    public static final int id7f0a042b = 2131362859;
    public static final int id7f0a00f4 = 2131362036;
    public static final int id7f0a00f5 = 2131362037;
    public static final int id7f0a00f6 = 2131362038;
    public static final int id7f0a00f7 = 2131362039;
    public static final int id7f0a035f = 2131362655;
    public static final int id7f0a0360 = 2131362656;
    public static final int id7f0a0361 = 2131362657;
    public static final int id7f0a0107 = 2131362055;
    public static final int id7f0a0362 = 2131362658;
    public static final int id7f0a0108 = 2131362056;
    public static final int id7f0a0119 = 2131362073;
    public static final int id7f0a0364 = 2131362660;
    public static final int id7f0a011b = 2131362075;
    public static final int id7f0a0367 = 2131362663;
    public static final int id7f0a0136 = 2131362102;
    public static final int id7f0a0368 = 2131362664;

    // Ids of the views the data-binding layouts name (sViewsWithIds of the binding classes).
    public static final int action_broadCast = R.id.action_broadCast;
    /**
     * These fields copy R.id values instead of literals, so they follow the ids R.id holds for the
     * build rather than the fixed numbers above.
     */
    public static final int action_comment = R.id.action_comment;
    public static final int action_repost = R.id.action_repost;
    public static final int action_share = R.id.action_share;
    public static final int boardRecycler = R.id.boardRecycler;
    public static final int bottom_editMode = R.id.bottom_editMode;
    public static final int bottom_toolBar = R.id.bottom_toolBar;
    public static final int creation_markSelect = R.id.creation_markSelect;
    public static final int creation_typeLayout = R.id.creation_typeLayout;
    public static final int crop_mode = R.id.crop_mode;
    public static final int crop_tool = R.id.crop_tool;
    public static final int detail_message = R.id.detail_message;
    public static final int detail_send = R.id.detail_send;
    public static final int entity_comment = R.id.entity_comment;
    public static final int entity_message = R.id.entity_message;
    public static final int entity_repost = R.id.entity_repost;
    public static final int feed_books = R.id.feed_books;
    public static final int feed_brushes = R.id.feed_brushes;
    public static final int feed_difficultString = R.id.feed_difficultString;
    public static final int feed_headerDivider = R.id.feed_headerDivider;
    public static final int feed_space = R.id.feed_space;
    public static final int feedback_box = R.id.feedback_box;
    public static final int iconView = R.id.iconView;
    public static final int labelView = R.id.labelView;
    /**
     * Code that finds views by id can read either these names or R.id directly, since each holds
     * the same value as its R.id counterpart.
     */
    public static final int message_list = R.id.message_list;
    public static final int message_refresh = R.id.message_refresh;
    public static final int mic_mode = R.id.mic_mode;
    public static final int profile_level = R.id.profile_level;
    public static final int profile_name = R.id.profile_name;
    public static final int profile_pictureFrame = R.id.profile_pictureFrame;
    public static final int profile_pictureIcon = R.id.profile_pictureIcon;
    public static final int profile_profileImage = R.id.profile_profileImage;
    public static final int profile_toolLayout = R.id.profile_toolLayout;
    public static final int share_box = R.id.share_box;
    public static final int share_delay = R.id.share_delay;
    public static final int share_stateLayout = R.id.share_stateLayout;
    public static final int share_status = R.id.share_status;
    public static final int stage_mode = R.id.stage_mode;
    public static final int style_mode = R.id.style_mode;
    /**
     * Last field. Adding a view to a binding layout needs a matching line here only if callers
     * read it through this class.
     */
    public static final int toolBar = R.id.toolBar;
}
