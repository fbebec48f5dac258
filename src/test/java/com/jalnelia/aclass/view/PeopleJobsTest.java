/*
 * Drives the classroom app under Robolectric against a local room server and checks what concerns
 * the room's people: the member panel and its course list, the member dialog, chat channels and
 * sending, raised hands, and the stage bar whose tiles follow each member's state bits. Member
 * 1001 is the teacher and 1002 the student; these are the two accounts that enter. Other members
 * come in through people-join, and room-state sets any member's bits. Tests read back both the
 * app's views, often through reflection, and what the server holds or was sent, through bitsOf,
 * videoOf, cameraLayout and room-sent. After each test leave() removes every member, the camera
 * layout and the SDK levels.
 */
package com.jalnelia.aclass.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.AppRun.withText;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.entity.ChatMessage;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.adapter.ChatPagerAdapter;
import com.luck.picture.lib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.AppRun;
import standin.server.StandInServer;

/** Chat, member list and member dialog, raise hand, stage audio/video: the people of the live room. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

    /** One server for the class: the user store keeps the first server address it was built with. */
    private static StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Passes the current server in, so one server serves every test of the class, as the
        // field's comment requires.
        server = AppRun.classServer(server);
        // Both storage permissions are granted before each test, since Robolectric holds none
        // until they are granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void leave() {
        // Leaves first, then takes every uid the tests use out of the room, so the next test
        // starts with no members online.
        AppRun.leaveRoom();
        for (String uid : new String[]{"1001", "1002", "1004", "1005"}) server.command("people-leave 2026121101 " + uid);
        // Deletes the camera layout key, so a window from one test cannot reappear in the next.
        server.command("room-del 2026121101 0x05000000");
        // LEVELS is a static map that outlives the test; clearing it stops old readings from
        // showing on a later tile.
        standin.shadows.ShadowWenbaPellemexSdk.LEVELS.clear();
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
        server = null;
    }

    // ---------------------------------------------------------------- members coming and their rows

    private static void join(String uid) {
        server.command("people-join 2026121101 " + uid);
        // Waits until the app's member map, keyed by int uid, holds the member, so later steps
        // find it.
        assertTrue(AppRun.waitFor(() -> CourseSession.getInstance().getMemberMap().containsKey(Integer.parseInt(uid))));
    }

    private static void layout(View root) {
        // Robolectric lays out nothing on its own; an exact 1280 by 800 pass gives views the sizes
        // and positions that lists, touch hit tests and visible rects need.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
    }

    /** The row (of a list in the view) whose text shows the name. */
    private static View rowOf(RecyclerView list, String name) {
        // Lays out the whole window rather than the list alone, so the list takes its size from
        // its parents.
        layout(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first row showing the name; null if there is none, so callers either poll or
            // assert.
            if (withText(list.getChildAt(i), name) != null) return list.getChildAt(i);
        }
        return null;
    }

    // ---------------------------------------------------------------- member list

    @Test
    public void theMemberListShowsWhoIsOnlineAndCallsAnOfflineMember() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000002", "Fractions");
        join("1001");
        join("1004");
        room.findViewById(com.lanrivex.res.ResourceIdTable.bottom_editMode).performClick(); // the toolbar's member list
        CourseMemberInfoView panel = CourseSession.getInstance().getMemberInfoView();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // the online tab: the teacher apart, then the students (self and Lily)
        MemberListController online = panel.getUserInfoListView();
        assertNotNull(withText(online, room.getString(R.string.user_info_teacher, "Teacher")));
        // The count line counts students only: 2, with the student's self and member 1004 online.
        assertNotNull(withText(online, room.getString(R.string.user_info_count, "2")));
        // join already waits for the member map, so the new count is expected at once; the leave
        // below is polled instead, since nothing waits for it.
        join("1005");
        assertNotNull(withText(online, room.getString(R.string.user_info_count, "3")));
        server.command("people-leave 2026121101 1005");
        assertTrue(AppRun.waitFor(() -> withText(online, room.getString(R.string.user_info_count, "2")) != null));

        // the course's member list from the server: Tom is offline and can be called
        panel.getTabLayout().getTabAt(1).select();
        CourseMemberListView members = panel.getCourseMemberListView();
        // The course list comes from the server, so it is polled until at least four members are
        // there.
        assertTrue(AppRun.waitFor(() -> members.getAdapter().getData().size() >= 4));
        // Exactly one entry per member name shows the list was not filled twice.
        assertEquals(1, members.getAdapter().getData().stream().filter(m -> "Ann Wood".equals(m.getName())).count());
        RecyclerView list = members.getBinding().listView;
        View tom = rowOf(list, "Tom");
        assertNotNull(tom);
        // Member 1005 left above, so its row shows offline and has the call button.
        assertNotNull(withText(tom, room.getString(R.string.course_member_offline)));
        assertNotNull(withText(rowOf(list, "Lily"), room.getString(R.string.course_member_online)));
        View call = tom.findViewById(R.id.call_notice);
        assertEquals(View.VISIBLE, call.getVisibility());
        call.performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog keeps its confirm button in a private field, reached through
        // reflection.
        java.lang.reflect.Field button = confirm.getClass().getDeclaredField("confirmButton");
        button.setAccessible(true);
        ((View) button.get(confirm)).performClick();
        // people-notified lists the members the server was asked to call.
        assertTrue(AppRun.waitFor(() -> server.command("people-notified").contains("1005")));

        // copying the course code
        members.getBinding().courseCode.performClick();
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        // The course code that was copied is the room's 2026121101.
        assertEquals("2026121101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the tab again loads the list anew: each member once
        panel.getTabLayout().getTabAt(0).select();
        panel.getTabLayout().getTabAt(1).select();
        // Switching away and back reloads the list; the single count shows the reload replaced the
        // data instead of appending to it.
        assertTrue(AppRun.waitFor(() -> members.getAdapter().getData().size() >= 4));
        assertEquals(1, members.getAdapter().getData().stream().filter(m -> "Ann Wood".equals(m.getName())).count());
    }

    /** The Mic switch of a student's row in the teacher's member list opens the student's mic (state bit 1). */
    @Test
    public void theMemberListsMicSwitchOpensTheStudentsMic() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000001", "Fractions");
        join("1002");
        // State 2 puts the student on stage with the mic closed; the switch adds bit 1, giving 3.
        server.command("room-state 2026121101 1002 2");
        assertTrue(AppRun.waitFor(() -> CourseSession.getInstance().getMemberMap().get(1002).getStateBits() == 2));
        room.findViewById(com.lanrivex.res.ResourceIdTable.bottom_editMode).performClick();
        RecyclerView list = AppRun.findView(CourseSession.getInstance().getMemberInfoView().getUserInfoListView(), RecyclerView.class);
        // Lets the list bind its rows and the tap guard pass before the tap.
        AppRun.settle();
        rowOf(list, "Student").findViewById(R.id.user_mic).performClick();
        assertTrue(AppRun.waitFor(() -> bitsOf(1002) == 3));
    }

    /** The state bits the room server holds for a member. */
    private static int bitsOf(int uid) {
        // Finds the member's object in room-info by how it starts (uid, then identity, then flag),
        // so it depends on that key order; the captured flag holds the state bits.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{\"uid\":" + uid + ",\"identity\":\\d+,\"flag\":(\\d+)").matcher(server.command("room-info 2026121101"));
        // -1 when the member is not in the room.
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** The teacher taps a student's head on the stage bar; the dialog's mic switch is sent as a control to the room. */
    @Test
    public void aHeadOnTheStageOpensTheMemberDialogWhoseSwitchesTheTeacherSends() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000001", "Fractions");
        join("1002");
        // On stage (state 2), so the student gets a slot on the stage bar.
        server.command("room-state 2026121101 1002 2");
        HeadStageLayout stage = CourseSession.getInstance().getHeadStageLayout();
        assertTrue(AppRun.waitFor(() -> stage.getSlot(1002) != null));
        // Lays out the window so the head has a visible rect to tap at.
        layout(room.getWindow().getDecorView());
        android.graphics.Rect head = new android.graphics.Rect();
        stage.getSlot(1002).getPresenter().getGlobalVisibleRect(head);
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the head's centre make one tap.
        stage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, head.centerX(), head.centerY(), 0));
        stage.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, head.centerX(), head.centerY(), 0));
        com.jalnelia.aclass.fragment.CourseUserDialogFragment[] dialog = new com.jalnelia.aclass.fragment.CourseUserDialogFragment[1];
        // The fragment only shows after a commit, so it is looked up by tag on each poll until its
        // view exists.
        assertTrue(AppRun.waitFor(() -> (dialog[0] = (com.jalnelia.aclass.fragment.CourseUserDialogFragment) room.getSupportFragmentManager()
                .findFragmentByTag("CourseUserDialogFragment")) != null && dialog[0].getView() != null));
        assertEquals(1002, dialog[0].getMemberId());
        assertNotNull(withText(dialog[0].getView(), "Student"));
        // The dialog's view binding is private and is read through reflection to reach its
        // switches.
        java.lang.reflect.Field field = com.jalnelia.aclass.fragment.CourseUserDialogFragment.class.getDeclaredField("binding");
        field.setAccessible(true);
        com.lanrivex.res.databinding.CourseUserDialogBinding binding = (com.lanrivex.res.databinding.CourseUserDialogBinding) field.get(dialog[0]);
        // The mic switch sends the control, and the room sets bit 1 on top of stage 2, giving 3.
        binding.tbStateMic.performClick();
        assertTrue(AppRun.waitFor(() -> bitsOf(1002) == 3));
        // the state comes back from the room: the student's tile shows the open mic
        assertTrue(AppRun.waitFor(() -> CourseSession.getInstance().getMemberMap().get(1002).getStateBits() == 3));
        // the dialog's praise (once the app's one-second tap guard is past): the server's answer shows the teacher its toast
        int praised = CourseSession.getInstance().getMemberMap().get(1002).getPraiseCount();
        AppRun.settle();
        binding.tvBtnPraise.performClick();
        View toasts = room.findViewById(com.luck.picture.lib.R.id.praise_layout);
        // The praise toast names the student once the server has answered.
        assertTrue(AppRun.waitFor(() -> withText(toasts, "Student") != null));
        assertEquals(praised + 1, CourseSession.getInstance().getMemberMap().get(1002).getPraiseCount());
    }

    // ---------------------------------------------------------------- chat

    @Test
    public void chatMessagesArriveInTheirChannelsWithEmojiImages() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000001", "Fractions");
        join("1004");
        ChatPagerAdapter chat = CourseSession.getInstance().getChatAdapter();
        assertEquals(2, chat.getCount()); // all, and Lily's group "Red"
        assertEquals("Red", chat.getPageTitle(1).toString());
        // Member 1004 sends to channel 7, the group; [:12:] is the emoji code for the image
        // 12.png.
        server.command("people-chat 2026121101 1004 7 Hi team [:12:]");
        // Channel 0 is the all channel.
        server.command("people-chat 2026121101 1004 0 Hello all");
        room.findViewById(com.lanrivex.res.ResourceIdTable.crop_mode).performClick(); // the toolbar's chat
        androidx.viewpager.widget.ViewPager pager = CourseSession.getInstance().getChatPager();
        assertTrue(pager.isShown());
        // Laid out so that the pager creates its channel lists.
        layout(room.getWindow().getDecorView());
        assertTrue(AppRun.waitFor(() -> pager.getChildCount() == 2
                && ((ListView) pager.getChildAt(0)).getAdapter().getCount() == 1 && ((ListView) pager.getChildAt(1)).getAdapter().getCount() == 1));
        ListView all = (ListView) pager.getChildAt(0), group = (ListView) pager.getChildAt(1);
        // Builds a fresh row for the first message, without recycling, to read its texts.
        View row = all.getAdapter().getView(0, null, all);
        assertNotNull(withText(row, "Lily"));
        assertNotNull(withText(row, "Hello all"));
        // The group message sits in the left text, since it came from another member.
        TextView text = group.getAdapter().getView(0, null, group).findViewById(R.id.chat_msg_left);
        android.text.Spanned spanned = (android.text.Spanned) text.getText();
        // Each emoji code becomes one ImageSpan whose source names its image file.
        android.text.style.ImageSpan[] emoji = spanned.getSpans(0, spanned.length(), android.text.style.ImageSpan.class);
        assertEquals(1, emoji.length);
        assertEquals("12.png", emoji[0].getSource());
        // drawn from the asset Emotion/12.png, not Android's stand-in for a missing image
        android.graphics.Bitmap face = ((android.graphics.drawable.BitmapDrawable) emoji[0].getDrawable()).getBitmap();
        // sameAs compares the pixels with the asset decoded afresh.
        assertTrue(face.sameAs(android.graphics.BitmapFactory.decodeStream(room.getAssets().open("Emotion/12.png"))));
    }

    /** The chat panel's row: an emoji puts its code in the field, Send sends it to the room and shows the own row; a blank field sends nothing. */
    @Test
    public void theTeacherSendsAChatMessageAndABlankFieldSendsNothing() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000001", "Fractions");
        // The server's chat log before the test, kept so the check below sees only what this test
        // sent.
        String sent = server.command("room-sent 2026121101 chat");
        room.findViewById(com.lanrivex.res.ResourceIdTable.crop_mode).performClick(); // the toolbar's chat
        View panel = CourseSession.getInstance().getChatPanel();
        android.widget.EditText field = panel.findViewById(R.id.chat_input);
        // Spaces only, which Send has to ignore.
        field.setText("  ");
        panel.findViewById(R.id.chat_send).performClick();
        field.setText("Hello ");
        panel.findViewById(R.id.chat_emoji).performClick();
        android.widget.GridView emojis = panel.findViewById(R.id.chat_emoji_grid);
        assertEquals(View.VISIBLE, emojis.getVisibility());
        for (int i = 0; i < emojis.getCount(); i++) {
            // Finds the grid item for 3.png and clicks it; its code [:3:] is added after the text
            // already in the field.
            if (emojis.getItemAtPosition(i).equals("3.png")) emojis.performItemClick(null, i, i);
        }
        assertEquals("Hello [:3:]", field.getText().toString());
        panel.findViewById(R.id.chat_send).performClick();
        // The field empties after a send.
        assertEquals("", field.getText().toString());
        // only the message reached the room, not the blank field
        assertTrue(AppRun.waitFor(() -> server.command("room-sent 2026121101 chat").equals(sent + "chat from 1001: Hello [:3:]\n")));
        layout(room.getWindow().getDecorView());
        ListView all = (ListView) CourseSession.getInstance().getChatPager().getChildAt(0);
        assertEquals(1, all.getAdapter().getCount());
        View row = all.getAdapter().getView(0, null, all);
        // The own message is drawn on the right side of the row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_right).getVisibility());
        assertNotNull(withText(row, "Teacher"));
        android.text.Spanned text = (android.text.Spanned) ((TextView) row.findViewById(R.id.chat_msg_right)).getText();
        assertEquals("3.png", text.getSpans(0, text.length(), android.text.style.ImageSpan.class)[0].getSource());
    }

    /** A channel keeps the newest 100 messages; it scrolls to the newest unless the list was dragged in the last 5 s. */
    @Test
    public void aChatChannelKeepsTheNewestHundredMessages() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000002", "Fractions");
        ChatPagerAdapter chat = CourseSession.getInstance().getChatAdapter();
        // 105 messages go straight into the adapter, bypassing the server; with 100 kept, the
        // oldest left is m6 (105 − 100 + 1) and the newest m105.
        for (int i = 1; i <= 105; i++) chat.dispatchMessage(new ChatMessage(1001, "m" + i, "Teacher", false, 9, 0));
        ChatPagerAdapter.ChatChannel all = chat.getChannels().get(0);
        room.findViewById(com.lanrivex.res.ResourceIdTable.crop_mode).performClick();
        layout(room.getWindow().getDecorView());
        ListView list = (ListView) CourseSession.getInstance().getChatPager().getChildAt(0);
        assertEquals(100, list.getAdapter().getCount());
        assertEquals("m6", ((ChatMessage) list.getAdapter().getItem(0)).getMsg());
        assertEquals("m105", ((ChatMessage) list.getAdapter().getItem(99)).getMsg());
        // a message for another channel doesn't reach this one
        chat.dispatchMessage(new ChatMessage(1004, "red", "Lily", false, 6, 7));
        // The all list still has 100 items, so it neither took the message nor dropped one of its
        // own.
        assertEquals(100, list.getAdapter().getCount());
        // lastTouchTime stays 0 because the list was never dragged, so it keeps scrolling to the
        // newest message.
        assertEquals(0, all.lastTouchTime);
    }

    // ---------------------------------------------------------------- raise hand

    /** A student's raised hand shows on the teacher's side as a toast whose "on stage" puts the student on the stage. */
    @Test
    public void aRaisedHandShowsTheTeacherAToastThatPutsTheStudentOnStage() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000001", "Fractions");
        join("1002");
        // people-hand raises member 1002's hand on the server's side.
        server.command("people-hand 2026121101 1002");
        View toasts = room.findViewById(com.easy_speed.meeting.R.id.course_session_toast);
        assertTrue(AppRun.waitFor(() -> withText(toasts, "Student") != null));
        toasts.findViewById(R.id.tv_stage_on).performClick();
        // The toast's button sets bit 2, the stage bit, in the room.
        assertTrue(AppRun.waitFor(() -> (bitsOf(1002) & 2) != 0));
        assertTrue(AppRun.waitFor(() -> CourseSession.getInstance().getHeadStageLayout().getSlot(1002) != null));
    }

    /** The student's hand-up switch sends the raised hand to the room; students get no hand toasts. */
    @Test
    public void theStudentsHandUpSwitchSendsTheHand() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000002", "Fractions");
        join("1001");
        join("1004");
        room.findViewById(com.lanrivex.res.ResourceIdTable.share_box).performClick(); // the toolbar's hand-up switch
        // The hand goes out as a control message of type 2 with handup 1.
        assertTrue(AppRun.waitFor(() -> server.command("room-sent 2026121101 ctrl").contains("ctrl from 1002: {\"ver\":1,\"type\":2,\"data\":{\"handup\":1}}")));
        // another student's hand: no toast for a student
        server.command("people-hand 2026121101 1004");
        View toasts = room.findViewById(com.easy_speed.meeting.R.id.course_session_toast);
        // waitFor returns false after its whole wait when the toast never shows, and that false is
        // the expected result.
        assertFalse(AppRun.waitFor(() -> withText(toasts, "Lily") != null));
    }

    // ---------------------------------------------------------------- stage audio/video

    /** Bits 2 (stage), 1 (mic), 16/64 (big/small authorisation) show on the head's tile; clearing 2 leaves the stage. */
    @Test
    public void theUserStateBitsDriveTheStageTiles() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        join("1004");
        HeadStageLayout stage = CourseSession.getInstance().getHeadStageLayout();
        assertEquals(null, stage.getSlot(1004));
        // 19 = 16 | 2 | 1: on stage, mic open and big authorisation.
        server.command("room-state 2026121101 1004 19");
        assertTrue(AppRun.waitFor(() -> stage.getSlot(1004) != null));
        View tile = stage.getSlot(1004).getPresenter();
        // The authorisation shows the permissions icon, and the open mic shows the level.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.iv_permissions).getVisibility());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.audio_level).getVisibility());
        assertNotNull(withText(tile, "Lily"));
        // 2 alone leaves the member on stage, but with the mic closed and no authorisation both
        // views go.
        server.command("room-state 2026121101 1004 2");
        assertTrue(AppRun.waitFor(() -> tile.findViewById(R.id.audio_level).getVisibility() == View.GONE));
        assertEquals(View.GONE, tile.findViewById(R.id.iv_permissions).getVisibility());
        // 66 = 64 | 2: the small authorisation also shows the icon.
        server.command("room-state 2026121101 1004 66");
        assertTrue(AppRun.waitFor(() -> tile.findViewById(R.id.iv_permissions).getVisibility() == View.VISIBLE));
        // 0 clears bit 2, so the tile leaves the stage.
        server.command("room-state 2026121101 1004 0");
        assertTrue(AppRun.waitFor(() -> stage.getSlot(1004) == null));
        // the teacher's head is always on the stage bar
        assertNotNull(stage.getSlot(1001));
    }

    /** The main thread runs what is due in the next 0.6 s (the window's move, the level's polls) and the tap guard of 0.5 s passes. */
    private static void settle() throws InterruptedException {
        // Advances the main looper by 600 ms of its own time, running posted work such as the
        // window's move and the level polls.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // Then sleeps 600 ms of real time, since the looper's clock alone does not pass the tap
        // guard.
        Thread.sleep(600);
    }

    /** A tap on a head of the stage bar at (x, y): down and up. */
    private static void tap(HeadStageLayout stage, int x, int y) {
        long now = SystemClock.uptimeMillis();
        stage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        stage.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The camera windows of the room's layout (key 0x05000000) by uid: {x, y, width, height}. */
    private static java.util.Map<Integer, int[]> cameraLayout() {
        java.util.Map<Integer, int[]> windows = new java.util.HashMap<>();
        // The layout is stored under key 0x05000000 as data.data, an array of windows.
        String json = server.command("room-get 2026121101 0x05000000");
        // Returns an empty map when the key is missing or deleted, since the reply is then no JSON
        // object.
        if (json == null || !json.startsWith("{")) return windows;
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("data")) {
            com.google.gson.JsonObject w = e.getAsJsonObject();
            // Each window is stored by uid as {x, y, width, height}.
            windows.put(w.get("uid").getAsInt(), new int[]{w.get("x").getAsInt(), w.get("y").getAsInt(), w.get("width").getAsInt(), w.get("height").getAsInt()});
        }
        return windows;
    }

    /** On a 1280 x 800 screen the teacher double-taps a head: its camera window opens on the board, for everyone; a drag moves it; a double tap closes it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land")
    public void theTeacherOpensMovesAndClosesACameraWindowAndTheRoomGetsTheLayout() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000001", "Fractions");
        join("1002");
        // Puts the student on stage, so its head appears on the bar.
        server.command("room-state 2026121101 1002 2");
        HeadStageLayout stage = CourseSession.getInstance().getHeadStageLayout();
        assertTrue(AppRun.waitFor(() -> stage.getSlot(1002) != null));
        View tile = stage.getSlot(1002).getPresenter();
        layout(room.getWindow().getDecorView());
        android.graphics.Rect head = new android.graphics.Rect();
        tile.getGlobalVisibleRect(head);
        tap(stage, head.centerX(), head.centerY());
        // The second tap straight after the first makes a double tap on the head.
        tap(stage, head.centerX(), head.centerY());
        // the window floats over the board at the first free default place, and the room holds the layout
        assertTrue(AppRun.waitFor(() -> tile.getParent() == stage));
        assertTrue(AppRun.waitFor(() -> cameraLayout().containsKey(1002)));
        // The first free place is the board's top-left, x 0 and y 0.
        assertEquals(0, cameraLayout().get(1002)[0]);
        assertEquals(0, cameraLayout().get(1002)[1]);
        // Bit 32 is set in the room while the window is open.
        assertTrue(AppRun.waitFor(() -> (bitsOf(1002) & 32) != 0));

        // dragging the window moves it on the board: the room gets its new place
        settle();
        layout(room.getWindow().getDecorView());
        tile.getGlobalVisibleRect(head);
        int x = head.centerX(), y = head.centerY();
        long now = SystemClock.uptimeMillis();
        stage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two moves of 30 by 20 pixels each, 60 by 40 in all, before the up.
        stage.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 30, y + 20, 0));
        stage.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x + 60, y + 40, 0));
        stage.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x + 60, y + 40, 0));
        // Both x and y rise above 0 in the room's layout.
        assertTrue(AppRun.waitFor(() -> cameraLayout().get(1002)[0] > 0 && cameraLayout().get(1002)[1] > 0));
        // The tile is still a window on the stage, not back in the bar.
        assertEquals(stage, tile.getParent());

        // a double tap on the window closes it: back in the bar, and out of the room's layout
        settle();
        layout(room.getWindow().getDecorView());
        tile.getGlobalVisibleRect(head);
        // A double tap at the window's new place.
        tap(stage, head.centerX(), head.centerY());
        tap(stage, head.centerX(), head.centerY());
        // The tile is back in its slot's container.
        assertTrue(AppRun.waitFor(() -> tile.getParent() == stage.getSlot(1002).getContainer()));
        assertTrue(AppRun.waitFor(() -> !cameraLayout().containsKey(1002)));
        assertTrue(AppRun.waitFor(() -> (bitsOf(1002) & 32) == 0));
    }

    private static String cameraState(int uid, int x, int y) {
        // One window at (x, y), 320 by 180, for the given uid.
        return "{\"ver\":1,\"type\":9,\"data\":{\"data\":[{\"uid\":" + uid + ",\"position\":0,\"x\":" + x + ",\"y\":" + y + ",\"width\":320,\"height\":180}]}}";
    }

    /** A student sees the teacher's layout: on entering (the room's data) and as it changes; a window left out goes back to the bar. */
    @Test
    public void aStudentSeesTheTeachersCameraLayout() throws Exception {
        // Member 1004 is set up before the student enters, so the layout has to come from the
        // room's data on entry.
        server.command("people-join 2026121101 1004");
        // 34 = 32 | 2: on stage, with its camera window open.
        server.command("room-state 2026121101 1004 34");
        server.command("room-kv 2026121101 0x05000000 " + cameraState(1004, 0, 0));
        CourseActivity room = AppRun.enterRoom("13800000002", "Fractions");
        HeadStageLayout stage = CourseSession.getInstance().getHeadStageLayout();
        // A tile whose parent is the stage itself is a window, not a bar slot.
        assertTrue(AppRun.waitFor(() -> stage.getSlot(1004) != null && stage.getSlot(1004).getPresenter().getParent() == stage));
        View tile = stage.getSlot(1004).getPresenter();
        // Runs the window's pending move, so leftMargin holds the placed value.
        settle();
        int left = ((ViewGroup.MarginLayoutParams) tile.getLayoutParams()).leftMargin;
        // the teacher moves the window to the board's middle
        server.command("room-kv 2026121101 0x05000000 " + cameraState(1004, 9600, 5400));
        // leftMargin follows the window's x on the board, so moving it right raises it.
        assertTrue(AppRun.waitFor(() -> ((ViewGroup.MarginLayoutParams) tile.getLayoutParams()).leftMargin > left));
        // the teacher's layout no longer has it: back in the bar
        server.command("room-kv 2026121101 0x05000000 {\"ver\":1,\"type\":9,\"data\":{\"data\":[]}}");
        // An empty window list leaves no place for the tile, so it returns to its slot's
        // container.
        assertTrue(AppRun.waitFor(() -> tile.getParent() == stage.getSlot(1004).getContainer()));
    }

    /** An open mic's tile shows its sound level, read from the SDK: the own mic's and another member's. */
    @Test
    public void anOpenMicsTileShowsItsAudioLevel() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        join("1004");
        // 3 = 2 | 1 for both members: on stage, with the mic open.
        server.command("room-state 2026121101 1004 3");
        server.command("room-state 2026121101 1002 3");
        HeadStageLayout stage = CourseSession.getInstance().getHeadStageLayout();
        assertTrue(AppRun.waitFor(() -> stage.getSlot(1004) != null && stage.getSlot(1002) != null));
        // level is a private int field of AudioLevelView.
        java.lang.reflect.Field level = AudioLevelView.class.getDeclaredField("level");
        level.setAccessible(true);
        AudioLevelView lily = stage.getSlot(1004).getPresenter().findViewById(R.id.audio_level);
        AudioLevelView self = stage.getSlot(1002).getPresenter().findViewById(R.id.audio_level);
        // LEVELS holds what the SDK reports, by uid; the own mic is read under uid 0.
        standin.shadows.ShadowWenbaPellemexSdk.LEVELS.put(1004, 12);
        standin.shadows.ShadowWenbaPellemexSdk.LEVELS.put(0, 30);
        // 12 shows as 60 and 30 as 100: five times the reading, capped at 100, going by these
        // cases and the 2 → 10 case below.
        assertTrue(AppRun.waitFor(() -> getInt(level, lily) == 60 && getInt(level, self) == 100));
        standin.shadows.ShadowWenbaPellemexSdk.LEVELS.put(1004, 2);
        assertTrue(AppRun.waitFor(() -> getInt(level, lily) == 10));
        // the mic closed: no level shown
        server.command("room-state 2026121101 1004 2");
        // Clearing bit 1 hides the level.
        assertTrue(AppRun.waitFor(() -> lily.getVisibility() == View.GONE));
        // Runs the pending level polls; the level has to stay hidden after them.
        settle();
        assertEquals(View.GONE, lily.getVisibility());
    }

    /** A student on stage with the camera on (bit 2) plays the other camera on its tile and previews its own; off stops both. */
    @Test
    public void theCameraBitStartsAndStopsTheStagesVideo() throws Exception {
        // Set before entering, so the camera the app prepares is the one reported as Back Camera.
        AppRun.backCamera();
        AppRun.enterRoom("13800000002", "Fractions");
        join("1001");
        server.command("room-state 2026121101 1001 2");
        server.command("room-state 2026121101 1002 2");
        // what the student's device has: a player for the teacher, its camera prepared
        assertTrue(AppRun.waitFor(() -> videoOf(1002).equals("{\"players\":[1001],\"camera\":\"Back Camera\"}")));
        server.command("room-state 2026121101 1001 0");
        server.command("room-state 2026121101 1002 0");
        // With both off stage there are no players and no camera entry.
        assertTrue(AppRun.waitFor(() -> videoOf(1002).equals("{\"players\":[]}")));
    }

    /** What a member's device reported to the room of its video (players, camera). */
    private static String videoOf(int uid) {
        // Takes the member's video object from room-info: [^{]* keeps the search from running into
        // a nested object, and [^}]* limits the match to one flat object.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{\"uid\":" + uid + ",[^{]*\"video\":(\\{[^}]*\\})").matcher(server.command("room-info 2026121101"));
        // Empty text when the member reported no video.
        return m.find() ? m.group(1) : "";
    }

    private static int getInt(java.lang.reflect.Field field, Object owner) {
        try {
            // Wraps the checked exception in an AssertionError, so the lambdas given to waitFor
            // can call this.
            return field.getInt(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
