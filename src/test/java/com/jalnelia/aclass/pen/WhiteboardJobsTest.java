/*
 * Tests the classroom whiteboard end to end and its pen protocol. The room tests enter the
 * "Fractions" room by phone, change the student's state through server commands, pick tools
 * through AppRun.tapTool or CourseSession, and draw with synthetic touch drags. They then check
 * the board's page graph and object maps and the server's room records, read through "room-graph",
 * "room-info" and "room-get" commands. Drawing depends on the order of steps: authorisation first,
 * then tool selection, then drag. Every test leaves the room in an @After step so the next one
 * enters afresh. The last test checks PenEventCodec packets and CoordConverter's mapping to the
 * standard board.
 */
package com.jalnelia.aclass.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.AppRun.findView;
import static host.AppRun.tapTool;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import com.base.whiteboard.WhiteboardApplianceType;

import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.CourseActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import host.AppRun;
import standin.server.StandInServer;

/** The whiteboard - drawing in a room and strokes from the server, and the rules the board rests on. */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardJobsTest {

    private static StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.classServer(server);
        // Storage permissions are granted before each test so the classroom's file access does not
        // stop at a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void leave() {
        // Leaving after each test ends the session state in CourseSession before the next
        // enterRoom.
        AppRun.leaveRoom();
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
        server = null;
    }

    /**
     * A finger drag over the view at local points (x, y) pairs, as a person draws; below the top 60 pixels, where the
     * toolbar's buttons and list lie over the board in the stand-in layouts.
     */
    private static void drag(View target, int... xy) throws InterruptedException {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        View root = target.getRootView();
        // One down time is shared by every event, so all the points form a single gesture. Event
        // times advance with the clock.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair presses, the last pair lifts, and every pair in between moves. With
            // five pairs that is down, move, move, move, up; two equal pairs make a tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Points are local to the view, so the view's window location is added. Events go to
            // the root view so they are routed as a real touch would be.
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + xy[i], at[1] + xy[i + 1], 0);
            root.dispatchTouchEvent(e);
            e.recycle();
            // The 60 ms pause between events gives each point a distinct time in the gesture.
            Thread.sleep(60);
        }
    }

    /** The left edge (standard units) of the student's stroke. */
    private static int strokeLeft(WhiteBoardView board) {
        // Takes the first stroke whose pen rect's srcId is 1002 (the student) and returns its left
        // edge in standard units, or -1 when there is none.
        return board.getPageGraphMap().values().stream().filter(d -> d.getPenRect().srcId == 1002).mapToInt(d -> d.getPenRect().bounds.left).findFirst().orElse(-1);
    }

    /** The student's room with the big authorisation (state bit 16) from the teacher. */
    private CourseActivity enterAuthorised() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000002", "Fractions");
        // Checking that drawing is off before the command shows the room state grants it, not the
        // room entry.
        assertFalse(CourseSession.canDrawOnBoard());
        server.command("room-state 2026121101 1002 16");
        assertTrue(AppRun.waitFor(CourseSession::canDrawOnBoard));
        return room;
    }

    private static WhiteBoardView mainBoard() {
        // The board of the courseware's page view 1, found by type in its view tree.
        return findView(CourseSession.getInstance().getCourseWareView().getPageView(1), WhiteBoardView.class);
    }

    /** Whether the board shows a stroke of the author. */
    private static boolean shows(WhiteBoardView board, int author) {
        for (Long key : board.getPageGraphMap().keySet()) {
            // Graph keys carry the author's id in their low 32 bits (the unique key is id << 32 |
            // srcId, as checked at the end of this class), so the cast to int keeps the author.
            if ((int) key.longValue() == author) return true;
        }
        return false;
    }

    @Test
    public void anAuthorisedStudentsStrokeIsSentAndShownAndTheTeachersStrokeAppears() throws Exception {
        CourseActivity room = enterAuthorised();
        tapTool(room, WhiteboardApplianceType.Pen);
        assertTrue(CourseSession.isPenMode());
        // Tool type 0 here, after choosing Pen, is the pen's board tool type.
        assertEquals(0, CourseSession.getBoardToolType());
        WhiteBoardView board = mainBoard();
        // The drag runs at y 80 to 120, below the top 60 px the toolbar covers, so the board
        // receives it.
        drag(board, 20, 80, 40, 90, 60, 100, 80, 110, 100, 120);
        assertTrue(AppRun.waitFor(() -> shows(board, 1002)));
        // The room's graph record must hold an event of type 11 from uid 1002 on courseware 1, the
        // stroke as the server stored it.
        assertTrue(AppRun.waitFor(() -> server.command("room-graph 2026121101").contains("\"uid\":1002,\"type\":11,\"cw_id\":1")));

        // A stroke the server sends as the teacher, given in standard coordinates, appears on the
        // board under author 1001.
        server.command("room-pen 2026121101 {\"cw_id\":1,\"page\":0,\"color\":3,\"points\":[[8000,8500],[9000,8600],[10000,8700]]}");
        assertTrue(AppRun.waitFor(() -> shows(board, 1001)));
    }

    /** A pen stroke whose first move is a long step starts where the finger pressed (the board keeps a 4 px margin). */
    @Test
    public void aPenStrokeStartsAtThePressPointAfterALongFirstStep() throws Exception {
        CourseActivity room = enterAuthorised();
        tapTool(room, WhiteboardApplianceType.Pen);
        WhiteBoardView board = mainBoard();
        drag(board, 20, 100, 100, 100, 120, 110, 140, 120);
        assertTrue(AppRun.waitFor(() -> shows(board, 1002)));
        // The press at x = 20 is mapped against the board width minus its 4 px margin. That value
        // must be the stroke's left edge, so the long first step did not move its start.
        assertEquals(CoordConverter.localToStdX(board.getWidth() - 4, 20), strokeLeft(board));
    }

    @Test
    public void theEraserAndTheSelectionTakeOnlyWhatTheStudentMayEdit() throws Exception {
        CourseActivity room = enterAuthorised();
        server.command("room-pen 2026121101 {\"cw_id\":1,\"page\":0,\"color\":3,\"points\":[[8000,8500],[9000,8600],[10000,8700]]}");
        WhiteBoardView board = mainBoard();
        assertTrue(AppRun.waitFor(() -> shows(board, 1001)));
        tapTool(room, WhiteboardApplianceType.Pen);
        drag(board, 20, 80, 40, 90, 60, 100, 80, 110, 100, 120);
        assertTrue(AppRun.waitFor(() -> shows(board, 1002)));

        // a marquee over the whole board selects the student's own stroke, not the teacher's
        List<com.base.whiteboard.WhiteboardItem> selected = board.getDragHelper().findDetailsInRect(new android.graphics.Rect(0, 0, board.getWidth(), board.getHeight()));
        assertEquals(1, selected.size());
        assertEquals(1002, selected.get(0).getCreatorId());

        tapTool(room, WhiteboardApplianceType.Eraser);
        assertTrue(CourseSession.isEraserMode());
        // The eraser path crosses the student's stroke. Afterwards only the teacher's stroke may
        // remain.
        drag(board, 20, 80, 60, 100, 100, 120, 140, 135, 150, 138, 160, 140);
        assertTrue(AppRun.waitFor(() -> !shows(board, 1002)));
        assertTrue(shows(board, 1001));
        String graph = server.command("room-graph 2026121101");
        // The erase reaches the room as a type 12 event naming the student's stroke (1002) and
        // never the teacher's.
        assertTrue(graph, graph.contains("\"type\":12,\"cw_id\":1,\"id\":") && graph.contains("\"of\":1002"));
        assertFalse(graph, graph.contains("\"of\":1001"));

        // a rectangle from the shape panel goes to the room as a board object; clear-all erases the student's strokes
        // and objects, not the teacher's
        tapTool(room, WhiteboardApplianceType.Pen);
        drag(board, 20, 80, 40, 90, 60, 100, 80, 110, 100, 120);
        assertTrue(AppRun.waitFor(() -> shows(board, 1002)));
        CourseSession.getDataProvider().notifyPenShape(null, WhiteboardApplianceType.Rect);
        // notifyPenShape with Rect sets board tool type 6, the same type that picking a shape from
        // the panel sets.
        assertEquals(6, CourseSession.getBoardToolType());
        drag(board, 180, 70, 200, 90, 220, 110, 240, 130);
        int[] id = new int[1];
        // The first positive key in the object map is the new rectangle's id, kept in the one-slot
        // array for later checks.
        assertTrue(AppRun.waitFor(() -> board.getObjIdMap().keySet().stream().anyMatch(k -> (id[0] = k) > 0)));
        // The room lists the object under 100 << 24 | id; for id 5 that is 1,677,721,600 | 5 =
        // 1,677,721,605.
        assertTrue(AppRun.waitFor(() -> server.command("room-info 2026121101").contains(String.valueOf(100 << 24 | id[0]))));
        // (the toolbar's ClearAll item is not in the classroom's tool list; its tap notifies the provider so)
        CourseSession.getDataProvider().notifyErase();
        // Clear-all must remove both the student's stroke and the student's object, while the
        // teacher's stroke stays.
        assertTrue(AppRun.waitFor(() -> !shows(board, 1002) && !board.getObjIdMap().containsKey(id[0])));
        assertTrue(shows(board, 1001));
        assertTrue(AppRun.waitFor(() -> !server.command("room-info 2026121101").contains(String.valueOf(100 << 24 | id[0]))));

        // with the Select tool a drag moves the student's stroke and line, for the room too
        CourseSession.setBoardTool(true, false, 0, 0);
        drag(board, 20, 80, 40, 90, 60, 100, 80, 110, 100, 120);
        assertTrue(AppRun.waitFor(() -> shows(board, 1002)));
        CourseSession.getDataProvider().notifyPenShape(null, WhiteboardApplianceType.Line);
        drag(board, 150, 70, 170, 90, 190, 110);
        int[] line = new int[1];
        assertTrue(AppRun.waitFor(() -> board.getObjIdMap().keySet().stream().anyMatch(k -> (line[0] = k) > 0)));
        // The line's first x and the stroke's left edge are recorded before the Select drags, so a
        // later larger value shows the move.
        int lineX = board.getObjIdMap().get(line[0]).point1.x, strokeX = strokeLeft(board);
        tapTool(room, WhiteboardApplianceType.Select);
        // The first drag starts on the stroke and the second on the line. Each moves 40 px to the
        // right.
        drag(board, 60, 100, 70, 100, 80, 100, 90, 100, 100, 100);
        drag(board, 170, 90, 180, 90, 190, 90, 200, 90, 210, 90);
        assertTrue(AppRun.waitFor(() -> strokeLeft(board) > strokeX && board.getObjIdMap().get(line[0]).point1.x > lineX));
        // The room's copy of the line must report the same x the board now holds, so the move
        // reached the server.
        assertTrue(AppRun.waitFor(() -> server.command("room-get 2026121101 " + (100 << 24 | line[0]))
                .contains("\"x\":" + board.getObjIdMap().get(line[0]).point1.x)));
        CourseSession.getDataProvider().notifyErase();
        assertTrue(AppRun.waitFor(() -> !shows(board, 1002)));

        // without the authorisation the finger no longer writes
        server.command("room-state 2026121101 1002 0");
        assertTrue(AppRun.waitFor(() -> !CourseSession.canDrawOnBoard()));
        // The tool is set again after the state is cleared, so the failed drawing comes from the
        // missing authorisation and not from the tool.
        CourseSession.setBoardTool(true, false, 0, 0);
        drag(board, 20, 110, 60, 120, 100, 130);
        // There is nothing to wait for here, so the main looper runs 500 ms of queued work before
        // the absence is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertFalse(shows(board, 1002));
    }

    /** The board's object of this type, as the board keeps it on page 0 (objects on a page go by their z). */
    private static long shown(WhiteBoardView board, int type) {
        java.util.Map<Integer, com.common.entity.protomsg.CwPageStateMsg.DetailBoard> page = board.getPageObjMap().get(0);
        // A page with no objects yet counts 0. Objects marked deleted are not counted.
        return page == null ? 0 : page.values().stream().filter(d -> d.object_type == type && !d.deleted).count();
    }

    @Test
    public void theTeachersTextGoesToTheRoomShapesStayAndDeleteTakesTheSelection() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000001", "Fractions");
        WhiteBoardView board = mainBoard();
        // a tap with Text opens an input there; the text typed goes on the board and to the room as a text object
        tapTool(room, WhiteboardApplianceType.Text);
        // A drag whose two points are equal is a press and lift in one place, the tap that opens
        // the Text input.
        drag(board, 40, 120, 40, 120);
        android.app.AlertDialog input = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        findView(input.getWindow().getDecorView(), android.widget.EditText.class).setText("Half");
        input.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> shown(board, 1) == 1));
        // The text object's id is read from the board, and the room's record of 100 << 24 | id
        // must carry the typed value.
        int text = board.getObjIdMap().values().stream().filter(d -> d.object_type == 1).findFirst().get().object_id;
        assertTrue(AppRun.waitFor(() -> server.command("room-get 2026121101 " + (100 << 24 | text)).contains("\"value\":\"Half\"")));

        // a shape picked in the panel keeps the panel's shapes; each new shape stays beside the earlier ones
        tapTool(room, WhiteboardApplianceType.Shape);
        com.evdedex.edu.component.whiteboard.WhiteboardView panel = findView(room.getWindow().getDecorView(), com.evdedex.edu.component.whiteboard.WhiteboardView.class);
        // The fourth shape of the panel's shape list is picked, which sets board tool type 6 like
        // the Rect notification.
        panel.onItemClicked(null, panel.getPenShapeData().get(3));
        assertEquals(6, CourseSession.getBoardToolType());
        panel.restoreMenu();
        // After restoring the menu the panel's items still hold all its shapes.
        assertTrue(panel.getData().containsAll(panel.getPenShapeData()));
        drag(board, 100, 80, 101, 81, 140, 120, 160, 140);
        drag(board, 200, 80, 201, 81, 240, 120, 260, 140);
        // Two separate drags give two type 3 objects, so the second shape is added beside the
        // first.
        assertTrue(AppRun.waitFor(() -> shown(board, 3) == 2));

        // Select: a marquee over the shapes, then Delete takes them from the board and the room; the text stays
        tapTool(room, WhiteboardApplianceType.Select);
        // The room keys of the shapes are taken before Delete, because afterwards they leave the
        // board map.
        List<Integer> shapes = board.getObjIdMap().values().stream().filter(d -> d.object_type == 3).map(d -> 100 << 24 | d.object_id).collect(java.util.stream.Collectors.toList());
        // The marquee runs from (90, 70) to (280, 150) and covers both shapes drawn from x 100 and
        // x 200.
        drag(board, 90, 70, 91, 71, 200, 120, 280, 150, 280, 150);
        tapTool(room, WhiteboardApplianceType.Delete);
        // Delete must empty the shapes on page 0 and remove each of their keys from the room info.
        // The text object is not selected, so it stays.
        assertTrue(AppRun.waitFor(() -> shown(board, 3) == 0 && shapes.stream().noneMatch(k -> server.command("room-info 2026121101").contains(k.toString()))));
        assertEquals(1, shown(board, 1));
        CourseSession.getDataProvider().notifyErase();
        assertTrue(AppRun.waitFor(() -> shown(board, 1) == 0));

        // after Next in the page bar a stroke and a rectangle go to page 2 (1), as the board shows them
        Thread.sleep(1100);
        CourseSession.getInstance().getCourseWareView().getPageView(1).findViewById(com.luck.picture.lib.R.id.iconTwoId).performClick();
        tapTool(room, WhiteboardApplianceType.Pen);
        drag(board, 100, 80, 101, 81, 120, 100, 140, 120);
        // The stroke's event 4 is recorded with page 1, the second page, as the page bar now
        // shows.
        assertTrue(AppRun.waitFor(() -> server.command("room-graph 2026121101").contains("\"uid\":1001,\"type\":11,\"cw_id\":1,\"event\":4,\"page\":1,")));
        CourseSession.getDataProvider().notifyPenShape(null, WhiteboardApplianceType.Rect);
        drag(board, 200, 80, 201, 81, 240, 120, 260, 140);
        assertTrue(AppRun.waitFor(() -> board.getPageObjMap().containsKey(1)));
        // Any object in page 1's map is the rectangle, and the room must record it on page 1 too.
        int rect = board.getPageObjMap().get(1).values().iterator().next().object_id;
        assertTrue(AppRun.waitFor(() -> server.command("room-get 2026121101 " + (100 << 24 | rect)).contains("\"page\":1,")));
    }

    @Test
    public void penPacketsRoundTripAndCoordinatesMapToTheStandardBoard() throws Exception {
        // The event comes from the pool, and every field is set so the round trip covers them all.
        WritingPenEvent pen = WritingPenEvent.POOL.acquire();
        pen.boardId = 1001;
        pen.eventType = 4;
        pen.page = 3;
        pen.flags = 2;
        pen.id = 77;
        pen.x1 = 19200;
        pen.y1 = 10800;
        // A negative x2 is encoded and must decode to the same value.
        pen.x2 = -5;
        pen.y2 = 0;
        pen.penType = 3;
        pen.colorIndex = 8;
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(64);
        PenEventCodec.encode(pen, buffer);
        // A writing event encodes to exactly 30 bytes.
        assertEquals(30, buffer.position());
        buffer.flip();
        WritingPenEvent back = (WritingPenEvent) PenEventCodec.decode(buffer);
        // Equal toString output shows that every printed field survived the round trip.
        assertEquals(pen.toString(), back.toString());
        assertEquals(1001, back.boardId);
        assertEquals(4, back.eventType);
        assertEquals(2, back.flags);
        assertEquals(8, back.getStrokeWidth());
        assertEquals(8, back.colorIndex);
        back.srcId = 1002;
        // The unique key puts id 77 in the high 32 bits and srcId 1002 in the low bits: 77 ×
        // 4,294,967,296 + 1002.
        assertEquals((77L << 32) | 1002, back.getUniqueKey());

        ErasePenEvent erase = new ErasePenEvent();
        erase.boardId = 1;
        erase.uniqueId = back.getUniqueKey();
        buffer.clear();
        PenEventCodec.encode(erase, buffer);
        buffer.flip();
        // An erase packet carries the whole 64-bit key, which is how a stroke is named when it is
        // removed.
        assertEquals(back.getUniqueKey(), ((ErasePenEvent) PenEventCodec.decode(buffer)).uniqueId);

        buffer.clear();
        // The first byte is the packet type, so type 99 must be rejected by the decoder.
        buffer.put(new byte[]{99, 1, 0, 0}).flip();
        try {
            PenEventCodec.decode(buffer);
            fail("unknown packet type decoded");
        } catch (Exception expected) {
            // The error message names the unknown type so it can be traced.
            assertTrue(expected.getMessage().contains("99"));
        }

        // The standard board is 19200 wide and 10800 high: 540 of a 1080 px view is 540 / 1080 ×
        // 19200 = 9600, and back again.
        assertEquals(9600, CoordConverter.localToStdX(1080, 540));
        assertEquals(540, CoordConverter.stdToLocalX(1080, 9600));
        assertEquals(5400, CoordConverter.localToStdY(608, 304));
        assertEquals(304, CoordConverter.stdToLocalY(608, 5400));
        // A view of height 0 maps to 0 instead of dividing by zero.
        assertEquals(0, CoordConverter.localToStdY(0, 304));
        // The long variant keeps 10800 × 300000 = 3,240,000,000 from overflowing an int, giving
        // 3,240,000 for a 1000 px view.
        assertEquals(10800L * 300000 / 1000, CoordConverter.localToStdYLong(1000, 300000));
        // Looking up a palette colour's index and reading it back yields the same palette entry.
        assertEquals(WritingPenEvent.PALETTE[WritingPenEvent.findPaletteIndex(0xFF3381FF)], WritingPenEvent.getPaletteColor(0, WritingPenEvent.findPaletteIndex(0xFF3381FF)));
        // Index 42 must return this fixed colour value.
        assertEquals(-14868960, WritingPenEvent.getPaletteColor(0, 42));
    }
}
