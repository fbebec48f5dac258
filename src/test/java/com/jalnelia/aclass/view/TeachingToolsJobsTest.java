/*
 * Drives the classroom's teaching tools end to end under Robolectric. Each test enters the room
 * through AppRun and sends a tool command to the shared StandInServer. It then polls the tool
 * container held by CourseSession until the expected view appears or disappears, and checks what
 * that view shows. Views are found by a recursive type search and every wait goes through
 * AppRun.waitFor, so assertions tolerate messages that arrive late. A last group checks
 * ProtoMsgCodec directly, along with ranking ties, a responder stopped untouched and re-entering
 * during an answer card.
 */
package com.jalnelia.aclass.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static host.AppRun.withText;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.view.CountdownLayout;
import com.common.entity.protomsg.CwPkGroupMsg;
import com.common.entity.protomsg.CwRandomPickerMsg;
import com.common.entity.protomsg.CwRankListMsg;
import com.common.entity.protomsg.CwRollDiceMsg;
import com.common.entity.protomsg.ProtoMsgBase;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.view.pk.PkToolView;
import com.jalnelia.aclass.view.tools.DiceView;
import com.jalnelia.aclass.view.tools.RandomPickerView;
import com.jalnelia.aclass.view.tools.ResponderView;
import com.velnovio.data_module.enitiy.CourseMember;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.AppRun;
import standin.server.StandInServer;

/** The teaching tools, started by the teacher from the server side and used by the student in the room. */
@RunWith(RobolectricTestRunner.class)
public class TeachingToolsJobsTest {

    /** One server for the class: the user store keeps the first server address it was built with. */
    private static StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The current field is handed back in, which is null only before the first test, so the
        // class keeps the one server its field comment requires.
        server = AppRun.classServer(server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void leave() throws Exception {
        AppRun.leaveRoom();
        // the next test's app start must not keep this test's login alive with a token its new login replaced
        AppRun.newProcess();
    }

    @AfterClass
    public static void tearDown() {
        // Clearing the field means a later classServer call starts from null rather than from a
        // stopped server.
        server.stop();
        server = null;
    }

    // ---------------------------------------------------------------- entering the room (as ClassroomJobsTest)

    // ---------------------------------------------------------------- looking at the tools

    private static AssistToolsContainer tools() {
        // Read from the session singleton on every call instead of being cached, so a container
        // built after re-entering the room is the one searched.
        return CourseSession.getInstance().getAssistToolsContainer();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first in child order and tests the view itself first, so the first
        // match found is returned. It returns null only when no view in the tree is an instance of
        // the type.
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The match is collected in a list because the lambda can only capture effectively final
     * locals. The poll returns true as soon as it adds a view, so the list's first element is the
     * view from that poll. On timeout, assertTrue fails with "<SimpleName> shown" before get(0) is
     * reached.
     */
    private static <T extends View> T waitForTool(Class<T> type) {
        List<T> found = new ArrayList<>();
        assertTrue(type.getSimpleName() + " shown", AppRun.waitFor(() -> {
            T view = find(tools(), type);
            if (view != null) found.add(view);
            return view != null;
        }));
        return found.get(0);
    }

    private static boolean shows(View view, String text) {
        // withText gives null when no view in the tree carries the text, which turns this into a
        // yes/no check.
        return withText(view, text) != null;
    }

    private static int diceFace(DiceView dice) {
        ImageView image = find(dice, ImageView.class);
        // The face is compared by the drawable resource the image was created from, not by its
        // pixels, so a test compares against a drawable id such as ic_dice_4.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Messages to the room arrive in order: once a die sent after them is shown, they have been handled. */
    private static void roundTrip() {
        // The die works as a marker. Because the room delivers messages in order, seeing it shown
        // proves that every earlier message has been handled.
        server.command("tool-dice 2026121101 1");
        waitForTool(DiceView.class);
        // Closing the marker and waiting for it to go leaves the board as it was, so a caller's
        // later find calls see only its own tools.
        server.command("tool-close 2026121101 5");
        assertTrue(AppRun.waitFor(() -> find(tools(), DiceView.class) == null));
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void r5TheTeachersDiceRollShowsItsFaceAndIsThereOnReentering() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        server.command("tool-dice 2026121101 4");
        DiceView dice = waitForTool(DiceView.class);
        // The face is polled rather than read once, since the view can appear before its face is
        // set.
        assertTrue(AppRun.waitFor(() -> diceFace(dice) == com.luck.picture.lib.R.drawable.ic_dice_4));

        // Re-entering sends no new command, so a die found afterwards must come from the room's
        // saved state with the same face.
        AppRun.leaveRoom();
        AppRun.enterRoom("13800000002", "Fractions");
        DiceView again = waitForTool(DiceView.class);
        assertEquals(com.luck.picture.lib.R.drawable.ic_dice_4, diceFace(again));
        // The server outlives the test, so the die is closed here to keep it out of the next
        // test's room.
        server.command("tool-close 2026121101 5");
    }

    @Test
    public void r6TheCountdownCountsDownFromTheTeachersTime() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        server.command("tool-timer 2026121101 5");
        CountdownLayout timer = waitForTool(CountdownLayout.class);
        // Five seconds were given, so reading 00:04 shows that the count started from the
        // teacher's time and has already ticked once.
        assertTrue(AppRun.waitFor(() -> "00:04".contentEquals(String.valueOf(timer.getContentDescription()))));
        // three seconds before the end its sound plays (MediaPlayer.create on the raw sound), and it goes on to the end
        assertTrue(AppRun.waitFor(() -> "00:00".contentEquals(String.valueOf(timer.getContentDescription()))));
        server.command("tool-close 2026121101 1");
    }

    @Test
    public void r7TheRandomPickerRollsTheNamesThenShowsThePickedStudent() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        server.command("tool-picker 2026121101 1002");
        RandomPickerView picker = waitForTool(RandomPickerView.class);
        // Checked at once after the view appears, while the names are still rolling, before the
        // bar is hidden.
        assertEquals(View.VISIBLE, picker.getBinding().progressBar.getVisibility());
        assertTrue(AppRun.waitFor(() -> picker.getBinding().progressBar.getVisibility() == View.GONE));
        // The server picked uid 1002, and the student is shown by the nickname Student.
        assertEquals("Student", picker.getBinding().pickerName.getText().toString());
        server.command("tool-close 2026121101 7");
    }

    @Test
    public void r8TheFirstTapOnTheResponderWinsAndShowsTheName() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        server.command("tool-responder 2026121101");
        ResponderView responder = waitForTool(ResponderView.class);
        // The tap is made only after the responder is enabled.
        assertTrue(AppRun.waitFor(responder::isEnabled));
        responder.performClick();
        assertTrue(AppRun.waitFor(responder::isAnswered));
        assertTrue(shows(responder, "Student"));
        // The server's stop reply names the winner, which confirms the tap reached the room as uid
        // 1002.
        assertTrue(server.command("tool-responder-stop 2026121101").contains("won by uid 1002"));
        // The round trip makes sure the stop has been handled on the client before the name is
        // checked again. The winner must stay shown and the not-answered text must stay absent.
        roundTrip();
        assertTrue(shows(responder, "Student"));
        assertNull(withText(responder, RuntimeEnvironment.getApplication().getString(com.luck.picture.lib.R.string.not_answer)));
        server.command("tool-close 2026121101 2");
    }

    @Test
    public void r9TheAnswerCardTakesTheStudentsChoiceAndShowsTheResultsAtTheEnd() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        server.command("tool-card 2026121101 A,B,C,D B");
        AnswerCardView card = waitForTool(AnswerCardView.class);
        withText(card, "B").performClick();
        withText(card, RuntimeEnvironment.getApplication().getString(com.luck.picture.lib.R.string.answer_card_commit)).performClick();
        // After commit every option is disabled, so an unchosen option going disabled shows that
        // the commit took effect.
        assertTrue(AppRun.waitFor(() -> !withText(card, "A").isEnabled()));

        String ended = server.command("tool-card-end 2026121101");
        // The reply is passed as the failure message so a mismatch prints what the server
        // collected.
        assertTrue(ended, ended.contains("Student B"));
        // The format takes the correct answer and then the student's choice: here the command set
        // B as correct and B was chosen, so both arguments are B.
        String result = RuntimeEnvironment.getApplication().getString(com.luck.picture.lib.R.string.answer_card_result, "B", "B");
        assertTrue(AppRun.waitFor(() -> shows(card, result)));

        server.command("tool-card-close 2026121101");
        assertTrue(AppRun.waitFor(() -> find(tools(), AnswerCardView.class) == null));
    }

    @Test
    public void r11ClosingASmallToolTakesItOffTheBoard() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        server.command("tool-dice 2026121101 2");
        server.command("tool-timer 2026121101 30");
        waitForTool(DiceView.class);
        waitForTool(CountdownLayout.class);
        server.command("tool-close 2026121101 5");
        assertTrue(AppRun.waitFor(() -> find(tools(), DiceView.class) == null));
        // No wait is needed here. The die's removal has already been seen, and messages are
        // handled in order, so the timer's state is settled.
        assertNotNull(find(tools(), CountdownLayout.class));
        server.command("tool-close 2026121101 1");
        assertTrue(AppRun.waitFor(() -> find(tools(), CountdownLayout.class) == null));
    }

    @Test
    public void r11TheTeacherEnteringClosesTheToolsLeftRunning() throws Exception {
        // Both tools are started before anyone has entered, and the server's state confirms the
        // dice is running.
        server.command("tool-dice 2026121101 3");
        server.command("tool-timer 2026121101 600");
        assertTrue(server.command("tool-state 2026121101").contains("dice"));
        AppRun.enterRoom("13800000001", "Fractions");
        // The server state is polled until neither the dice nor the counter is listed after the
        // teacher enters.
        assertTrue(AppRun.waitFor(() -> {
            String state = server.command("tool-state 2026121101");
            return !state.contains("dice") && !state.contains("counter");
        }));
        // Neither tool ever reached this client, so both finds are null at once.
        assertNull(find(tools(), DiceView.class));
        assertNull(find(tools(), CountdownLayout.class));
    }

    @Test
    public void r13PraiseAddsAStarAndTheRankingListsThePraised() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        CourseMember me = CourseSession.getSelfMember();
        // The room's data starts the student at two praises; one praise command for uid 1002 must
        // raise it to three.
        assertTrue(AppRun.waitFor(() -> me.getPraiseCount() == 2));
        server.command("tool-praise 2026121101 1002");
        assertTrue(AppRun.waitFor(() -> me.getPraiseCount() == 3));

        server.command("tool-rank 2026121101 1");
        // The rank view may not exist yet, so it is null-checked before its visibility is read.
        assertTrue(AppRun.waitFor(() -> tools().getRankView() != null && tools().getRankView().getVisibility() == View.VISIBLE));
        assertEquals(1, me.getRanking());
        server.command("tool-rank 2026121101 2");
        // Rank command 1 shows the view and 2 hides it, as these assertions require.
        assertTrue(AppRun.waitFor(() -> tools().getRankView().getVisibility() == View.GONE));
    }

    @Test
    public void r12ThePkBarShowsBothTeamsStars() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        server.command("tool-pk 2026121101 3 5");
        PkToolView pk = waitForTool(PkToolView.class);
        assertTrue(AppRun.waitFor(() -> shows(pk, "3") && shows(pk, "5")));
        // The two results keep the command's order: index 0 holds 3 and index 1 holds 5.
        assertEquals(Integer.valueOf(3), pk.getPkResult().get(0));
        assertEquals(Integer.valueOf(5), pk.getPkResult().get(1));
    }

    @Test
    public void r10TheAnswerSheetGivesTheStudentTheirPageToWriteOnUntilItIsClosed() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        CourseSession session = CourseSession.getInstance();
        server.command("tool-sheet 2026121101 1002");
        // A one-element array lets the lambda store the board it finds.
        com.jalnelia.aclass.pen.AnswerBoardView[] board = new com.jalnelia.aclass.pen.AnswerBoardView[1];
        // The wait needs both the board and the tools-selected flag, since they need not change on
        // the same frame.
        assertTrue(AppRun.waitFor(() -> (board[0] = find(session.getCourseWareView(), com.jalnelia.aclass.pen.AnswerBoardView.class)) != null
                && session.isToolsSelected()));
        assertTrue(shows(board[0], RuntimeEnvironment.getApplication().getString(com.luck.picture.lib.R.string.str_answer_paper_ing)));

        // a stroke on the sheet goes to the room until answering ends; then the sheet is read-only
        session.getCourseWareView().onPenEvent(stroke());
        // The stroke counts as sent once the room's graph holds an entry with the student's uid
        // 1002.
        assertTrue(AppRun.waitFor(() -> server.command("room-graph 2026121101").contains("\"uid\":1002,\"type\":11,\"cw_id\":1001")));
        server.command("tool-sheet-end 2026121101");
        assertTrue(AppRun.waitFor(board[0]::isReadOnly));
        // A snapshot taken after the sheet is read-only, then a second stroke and a settle. An
        // unchanged graph proves the read-only sheet sent nothing.
        String graph = server.command("room-graph 2026121101");
        session.getCourseWareView().onPenEvent(stroke());
        AppRun.settle();
        assertEquals(graph, server.command("room-graph 2026121101"));

        server.command("tool-sheet-close 2026121101");
        // Closing removes the board and clears tools-selected, undoing both conditions of the
        // earlier wait.
        assertTrue(AppRun.waitFor(() -> find(session.getCourseWareView(), com.jalnelia.aclass.pen.AnswerBoardView.class) == null));
        assertFalse(session.isToolsSelected());
    }

    private static com.jalnelia.aclass.pen.WritingPenEvent stroke() {
        // Taken from the event pool and filled as one segment from (1000,1000) to (2000,2000).
        com.jalnelia.aclass.pen.WritingPenEvent pen = com.jalnelia.aclass.pen.WritingPenEvent.POOL.acquire();
        pen.eventType = 4;
        pen.x1 = pen.y1 = 1000;
        pen.x2 = pen.y2 = 2000;
        return pen;
    }

    @Test
    public void theTeacherSeesTheAnsweringStudentByNameOnTheAnswerSheet() throws Exception {
        AppRun.enterRoom("13800000001", "Fractions");
        CourseSession session = CourseSession.getInstance();
        server.command("people-join 2026121101 1002");
        // The member must be in the session's map before the sheet opens, since the label's name
        // comes from that member.
        assertTrue(AppRun.waitFor(() -> session.getMemberMap().containsKey(1002)));
        server.command("tool-sheet 2026121101 1002");
        com.jalnelia.aclass.pen.AnswerBoardView[] board = new com.jalnelia.aclass.pen.AnswerBoardView[1];
        assertTrue(AppRun.waitFor(() -> (board[0] = find(session.getCourseWareView(), com.jalnelia.aclass.pen.AnswerBoardView.class)) != null));
        // the member list's name, which the room hands on with the member
        assertTrue(AppRun.waitFor(() -> shows(board[0], RuntimeEnvironment.getApplication().getString(com.luck.picture.lib.R.string.str_answer_paper_show, "Sam Lee"))));
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void protoMsgCodecDecodesTheToolMessagesAndRefusesWhatItCannotRead() throws Exception {
        // Each message carries ver, type and data; type picks the message class, so the result can
        // be cast, as with number 6 read from a dice message.
        ProtoMsgBase dice = ProtoMsgCodec.decodeFrom("{\"ver\":1,\"type\":21,\"data\":{\"number\":6}}");
        assertEquals(6, ((CwRollDiceMsg) dice).getNumber());
        CwRandomPickerMsg picker = (CwRandomPickerMsg) ProtoMsgCodec.decodeFrom("{\"ver\":1,\"type\":25,\"data\":{\"creator_id\":1001,"
                + "\"picker_user_id\":1002,\"picker_nick_name\":\"Student\",\"nick_name_list\":[\"Ann\",\"Student\"]}}");
        assertEquals(Integer.valueOf(1002), picker.getPicker_user_id());
        assertEquals(2, picker.getNick_name_list().size());
        CwPkGroupMsg pk = (CwPkGroupMsg) ProtoMsgCodec.decodeFrom("{\"ver\":1,\"type\":44,\"data\":{\"groups\":[{\"id\":0,\"praise_count\":2},{\"id\":1,\"praise_count\":7}]}}");
        assertEquals(7, pk.groups.get(1).praise_count);
        // The data object's own type field is read into the rank message, here 2.
        assertEquals(2, ((CwRankListMsg) ProtoMsgCodec.decodeFrom("{\"ver\":1,\"type\":11,\"data\":{\"type\":2}}")).type);

        // Four inputs must be refused: ver 2, type 99, a dice message whose data lacks number, and
        // one with no data at all.
        for (String bad : new String[]{"{\"ver\":2,\"type\":21,\"data\":{\"number\":1}}", "{\"ver\":1,\"type\":99,\"data\":{}}",
                "{\"ver\":1,\"type\":21,\"data\":{}}", "{\"ver\":1,\"type\":21}"}) {
            try {
                ProtoMsgCodec.decodeFrom(bad);
                // fail throws AssertionError, which is not an Exception, so a decode that succeeds
                // escapes the catch and fails the test.
                fail(bad);
            } catch (Exception expected) {
                // refused
            }
        }
    }

    @Test
    public void theRankingSkipsUnpraisedMembersAndEqualCountsShareARank() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        // Waiting for the room's praise data makes sure the member map is filled before the extra
        // members are put into it.
        assertTrue(AppRun.waitFor(() -> CourseSession.getSelfMember().getPraiseCount() >= 2));
        java.util.Map<Integer, CourseMember> members = CourseSession.getInstance().getMemberMap();
        // Pairs of uid and praise count. Two members tie at 9, one has 4 and one has 0.
        int[][] praise = {{2001, 9}, {2002, 0}, {2003, 9}, {2004, 4}};
        for (int[] p : praise) {
            CourseMember m = new CourseMember();
            m.setUid(p[0]);
            m.setPraiseCount(p[1]);
            members.put(p[0], m);
        }
        // The student's own count is zeroed so that only the added members have praise.
        members.get(1002).setPraiseCount(0);
        server.command("tool-rank 2026121101 1");
        assertTrue(AppRun.waitFor(() -> tools().getRankView() != null && tools().getRankView().getVisibility() == View.VISIBLE));
        // The ties at 9 share rank 1, the member with 4 gets rank 2 rather than 3, and the
        // unpraised member keeps rank 0.
        assertEquals(1, members.get(2001).getRanking());
        assertEquals(1, members.get(2003).getRanking());
        assertEquals(2, members.get(2004).getRanking());
        assertEquals(0, members.get(2002).getRanking());
    }

    @Test
    public void aResponderStoppedWithNoTapShowsNoOneAnsweredAndALateTapSendsNothing() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        server.command("tool-responder 2026121101");
        ResponderView responder = waitForTool(ResponderView.class);
        assertTrue(AppRun.waitFor(responder::isEnabled));
        // The stop comes before any tap, so the server reports no winner.
        assertTrue(server.command("tool-responder-stop 2026121101").contains("won by nobody"));
        assertTrue(AppRun.waitFor(responder::isAnswered));
        assertTrue(shows(responder, RuntimeEnvironment.getApplication().getString(com.luck.picture.lib.R.string.not_answer)));
        assertFalse(responder.isEnabled());
        // A tap after the stop; the round trip then gives any message it sent time to reach the
        // server.
        responder.performClick();
        roundTrip();
        // The server still reports nobody, so the late tap sent nothing.
        assertTrue(server.command("tool-responder-stop 2026121101").contains("won by nobody"));
        server.command("tool-close 2026121101 2");
        assertTrue(AppRun.waitFor(() -> find(tools(), ResponderView.class) == null));
    }

    @Test
    public void reenteringDuringAnAnswerCardShowsItWithTheAnswerGivenAndNoNewPick() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        server.command("tool-card 2026121101 X,Y,Z Z");
        AnswerCardView card = waitForTool(AnswerCardView.class);
        withText(card, "Y").performClick();
        withText(card, RuntimeEnvironment.getApplication().getString(com.luck.picture.lib.R.string.answer_card_commit)).performClick();
        assertTrue(AppRun.waitFor(() -> !withText(card, "X").isEnabled()));

        AppRun.leaveRoom();
        AppRun.enterRoom("13800000002", "Fractions");
        AnswerCardView again = waitForTool(AnswerCardView.class);
        // Polled because the saved choice may be applied after the card appears. Y must come back
        // selected, and X disabled as after a commit.
        assertTrue(AppRun.waitFor(() -> withText(again, "Y") != null && withText(again, "Y").isSelected()));
        assertFalse(withText(again, "X").isEnabled());
        // Yields the message "commit shown" only when the commit button is visible, so assertNull
        // fails exactly then.
        assertNull(withText(again, RuntimeEnvironment.getApplication().getString(com.luck.picture.lib.R.string.answer_card_commit)).isShown() ? "commit shown" : null);

        // an end message for the card shows the results; an end without a card shows none
        server.command("tool-card-end 2026121101");
        // The correct answer is Z and the choice was Y, so the result is formatted with Z then Y.
        String result = RuntimeEnvironment.getApplication().getString(com.luck.picture.lib.R.string.answer_card_result, "Z", "Y");
        assertTrue(AppRun.waitFor(() -> shows(again, result)));
        server.command("tool-card-close 2026121101");
        // An end message sent straight to the room after the card is closed. The round trip
        // ensures it is handled before checking that no card came back.
        server.command("room-ctrl 2026121101 {\"ver\":1,\"type\":12,\"data\":{\"options\":[\"A\",\"B\"],\"results\":[\"0\",\"1\"],\"type\":2}}");
        roundTrip();
        assertNull(find(tools(), AnswerCardView.class));
    }
}
