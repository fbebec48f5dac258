package com.jalnelia.aclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;

import com.base.whiteboard.WhiteboardApplianceType;
import com.common.entity.protomsg.CwPageStateMsg;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.pen.WhiteBoardView;
import com.jalnelia.aclass.view.smartcamera.SmartCameraView;
import com.luck.picture.lib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import host.AppRun;
import standin.server.StandInServer;

/** The smart camera as the classroom's Camera tool starts it: preview, shutter, the JPEG at the given path, rotate, keep/cancel, the photo on the board. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartCameraJobsTest {

    /** One server for the class: the user store keeps the first server address it was built with. */
    private static StandInServer server;

    /**
     * Runs before each test. The shared server is handed back in, while the upload settings,
     * permissions and camera are set again every time.
     */
    @Before
    public void setUp() throws Exception {
        // Passing the current field value in lets AppRun keep one server for the whole class;
        // tearDown stops it once, after the last test.
        server = AppRun.classServer(server);
        // the photo goes up through the upload service, whose addresses are settings of their own
        for (String[] upload : new String[][]{{"caproxy", "credit"}, {"try", "try"}, {"uploader", "chunk"}, {"fetch", "fetch"}, {"fileservice", "file"}}) {
            com.jalnelia.aclass.YKApplication.getInstance().putString("upload_" + upload[0] + "_url", server.baseUrl() + "upload/" + upload[1]);
        }
        // Granted on the shadow application before any screen starts, covering the camera and the
        // storage the photo is written to and read back from.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Readies the back camera before any camera screen opens it.
        AppRun.backCamera();
    }

    @After
    public void leave() {
        // Runs after every test, whether it passed or failed, so the next test enters its room
        // afresh.
        AppRun.leaveRoom();
    }

    @AfterClass
    public static void tearDown() {
        // Runs once, after all tests. Clearing the static field means the next classServer call is
        // handed null rather than a stopped server.
        server.stop();
        server = null;
    }

    /** The camera screen as the teacher's classroom starts it from the whiteboard's Camera tool, for a result. */
    private static SmartCameraActivity cameraFromTheClassroom(CourseActivity room) throws Exception {
        AppRun.settle(); // the app takes one tap each half second
        AppRun.tapTool(room, WhiteboardApplianceType.Camera);
        // The camera is started for a result, so a started-for-result intent must exist and name
        // SmartCameraActivity. That intent, carrying image_path, is the one the test opens.
        ShadowActivity.IntentForResult started = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(SmartCameraActivity.class.getName(), started.intent.getComponent().getClassName());
        return AppRun.open(started.intent);
    }

    /** Waits for the preview to run, taps the shutter and waits for the photo's preview screen. */
    private static void shoot(SmartCameraActivity activity) throws Exception {
        SmartCameraView view = activity.findViewById(R.id.scv);
        // The shutter is pressed only after the shadow camera reports a running preview. Until the
        // view's controller opens a camera, camera returns null and the poll keeps waiting.
        assertTrue("preview", AppRun.waitFor(() -> {
            Camera camera = camera(view);
            return camera != null && shadowOf(camera).isPreviewing();
        }));
        activity.findViewById(R.id.btn_take_pic).performClick();
        // shoot returns only once the preview layout shows and the camera layout is gone, so
        // callers read the file after this swap.
        assertTrue("photo", AppRun.waitFor(() -> activity.findViewById(R.id.layout_preview).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_camera).getVisibility());
    }

    /**
     * Reaches the Camera through two private fields: cameraController on the view, then camera on
     * that controller. A null controller returns null, and a missing field ends the test with an
     * AssertionError.
     */
    private static Camera camera(SmartCameraView view) {
        try {
            Field controllerField = SmartCameraView.class.getDeclaredField("cameraController");
            controllerField.setAccessible(true);
            Object controller = controllerField.get(view);
            if (controller == null) return null;
            // The field is looked up on the controller's runtime class, so that class itself must
            // declare camera.
            Field cameraField = controller.getClass().getDeclaredField("camera");
            cameraField.setAccessible(true);
            return (Camera) cameraField.get(controller);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The margins are wide so that small JPEG colour shifts don't matter. A pixel of (200, 30, 40)
     * counts as reddish.
     */
    private static boolean reddish(int pixel) {
        return Color.red(pixel) > 180 && Color.blue(pixel) < 80;
    }

    /**
     * The mirror of reddish: a pixel of (40, 30, 200) counts as bluish.
     */
    private static boolean bluish(int pixel) {
        return Color.blue(pixel) > 180 && Color.red(pixel) < 80;
    }

    @Test
    public void shutterSavesTheJpegAndKeepWritesItTurnedByTheRotateStep() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000001", "Fractions");
        SmartCameraActivity activity = cameraFromTheClassroom(room);
        // The camera writes to the path the classroom put in the intent; the test reads that same
        // file before and after keep.
        String path = activity.getIntent().getStringExtra("image_path");
        shoot(activity);

        // The 4:3 picture, turned upright by the camera's quarter turn: the scene's left (red) is now on top.
        Bitmap shot = BitmapFactory.decodeFile(path);
        assertNotNull(shot);
        // Taller than wide: the quarter turn puts the 4:3 picture into portrait.
        assertTrue(shot.getWidth() + "x" + shot.getHeight(), shot.getHeight() > shot.getWidth());
        // Width*4 equals height*3 only for a portrait 3:4 image. For example, 480x640 gives 1920
        // == 1920.
        assertEquals(shot.getWidth() * 4, shot.getHeight() * 3);
        // Sampled at mid-width, five pixels in from the top and bottom edges.
        assertTrue(reddish(shot.getPixel(shot.getWidth() / 2, 5)) && bluish(shot.getPixel(shot.getWidth() / 2, shot.getHeight() - 5)));

        // One rotate, then keep: the file is rewritten turned a further 90 degrees clockwise.
        activity.findViewById(R.id.btn_rotate).performClick();
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Bitmap kept = BitmapFactory.decodeFile(path);
        // The sides swap after the turn, so the shot's height becomes the kept photo's width.
        assertEquals(shot.getHeight(), kept.getWidth());
        assertEquals(shot.getWidth(), kept.getHeight());
        // A quarter turn clockwise more: the top (red) goes to the right.
        assertTrue(reddish(kept.getPixel(kept.getWidth() - 5, kept.getHeight() / 2)) && bluish(kept.getPixel(5, kept.getHeight() / 2)));

        // the kept photo goes back to the classroom, is uploaded and lands on the board as an image object for the room
        shadowOf(room).receiveResult(activity.getIntent(), Activity.RESULT_OK, null);
        // The photo is looked for among the objects of page 1's board in the session's courseware
        // view.
        WhiteBoardView board = AppRun.findView(CourseSession.getInstance().getCourseWareView().getPageView(1), WhiteBoardView.class);
        // The one-slot array lets the lambda hand the found object out to the next assertion.
        CwPageStateMsg.DetailBoard[] photo = new CwPageStateMsg.DetailBoard[1];
        // The test takes object_type 2 as the photo. Requiring an http path waits until the object
        // carries the uploaded URL.
        assertTrue(AppRun.waitFor(() -> (photo[0] = board.getObjIdMap().values().stream()
                .filter(b -> b.object_type == 2 && b.path.startsWith("http")).findFirst().orElse(null)) != null));
        // The server's room info must list the object as 100 << 24 | object_id. For example,
        // object_id 5 gives 1677721600 + 5 = 1677721605.
        assertTrue(AppRun.waitFor(() -> server.command("room-info 2026121101").contains(String.valueOf(100 << 24 | photo[0].object_id))));
    }

    /** On a 9:16 phone the standard size is 1280x720, which this camera lacks: the camera keeps its own size and the shutter still writes the JPEG. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onANineBySixteenPhoneWithOnlyFourByThreeSizesTheShutterStillWritesTheJpeg() throws Exception {
        // The w360dp-h640dp qualifier gives a 9:16 screen for this run only.
        CourseActivity room = AppRun.enterRoom("13800000001", "Fractions");
        SmartCameraActivity activity = cameraFromTheClassroom(room);
        String path = activity.getIntent().getStringExtra("image_path");
        shoot(activity);
        Bitmap shot = BitmapFactory.decodeFile(path);
        assertNotNull(shot);
        // Only a non-empty portrait picture is required here, not 4:3, since the size comes from
        // the camera's own list.
        assertTrue(shot.getWidth() + "x" + shot.getHeight(), shot.getWidth() > 0 && shot.getHeight() > shot.getWidth());
    }

    @Test
    public void aStudentsPhotoAfterAShapeTakesAnObjectIdOfItsOwn() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000002", "Fractions");
        server.command("room-state 2026121101 1002 16"); // the teacher lets the student draw
        // Drawing becomes possible only once the session has taken in the state the server pushed.
        assertTrue(AppRun.waitFor(CourseSession::canDrawOnBoard));
        WhiteBoardView board = AppRun.findView(CourseSession.getInstance().getCourseWareView().getPageView(1), WhiteBoardView.class);
        AppRun.tapTool(room, WhiteboardApplianceType.Shape); // a line, the shape tool's first
        // The board's window position anchors the touch points so that the line lands on the
        // board.
        int[] at = new int[2];
        board.getLocationInWindow(at);
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            // Actions 0, 2 and 1 are MotionEvent's DOWN, MOVE and UP. The points run (150,70),
            // (170,90), (190,110) from the board's corner, all sharing the first event's down
            // time.
            board.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    i == 0 ? 0 : i == 2 ? 1 : 2, at[0] + 150 + 20 * i, at[1] + 70 + 20 * i, 0)); // down, move, up
            // The pause gives each event its own event time.
            Thread.sleep(60);
        }
        int[] line = new int[1];
        // Type 3 is taken as the line; the lambda stores its id for the checks after the photo.
        assertTrue(AppRun.waitFor(() -> board.getObjIdMap().values().stream().anyMatch(b -> b.object_type == 3 && (line[0] = b.object_id) > 0)));

        SmartCameraActivity activity = cameraFromTheClassroom(room);
        shoot(activity);
        activity.findViewById(R.id.btn_ok).performClick();
        shadowOf(room).receiveResult(activity.getIntent(), Activity.RESULT_OK, null);
        int[] photo = new int[1];
        // The photo must belong to the student (creator 1002) and carry its own id.
        assertTrue(AppRun.waitFor(() -> board.getObjIdMap().values().stream().anyMatch(b -> b.object_type == 2 && b.creator_id == 1002 && (photo[0] = b.object_id) > 0)));
        // The line's id still maps to a type-3 object, so the photo did not take over that id.
        assertEquals(3, board.getObjIdMap().get(line[0]).object_type);
        // On the shared server, draw rights are taken back and both objects are deleted under the
        // same 100 << 24 | id form, so later tests start from a bare room.
        server.command("room-state 2026121101 1002 0");
        server.command("room-del 2026121101 " + (100 << 24 | line[0]));
        server.command("room-del 2026121101 " + (100 << 24 | photo[0]));
    }

    @Test
    public void aFullTurnKeepsThePhotoAsShotAndEitherCancelAnswersCanceled() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000001", "Fractions");
        SmartCameraActivity activity = cameraFromTheClassroom(room);
        String path = activity.getIntent().getStringExtra("image_path");
        shoot(activity);
        Bitmap shot = BitmapFactory.decodeFile(path);
        // Four quarter turns. The preview's rotation adds up to 360 rather than wrapping to 0,
        // which is the value the wait expects.
        for (int i = 0; i < 4; i++) activity.findViewById(R.id.btn_rotate).performClick();
        assertTrue(AppRun.waitFor(() -> activity.findViewById(R.id.iv_preview).getRotation() == 360f));
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap kept = BitmapFactory.decodeFile(path);
        // After a full turn, the kept file matches the shot in size and orientation, with red
        // still on top.
        assertEquals(shot.getWidth(), kept.getWidth());
        assertEquals(shot.getHeight(), kept.getHeight());
        assertTrue(reddish(kept.getPixel(kept.getWidth() / 2, 5)) && bluish(kept.getPixel(kept.getWidth() / 2, kept.getHeight() - 5)));

        SmartCameraActivity canceledAfterTheShot = cameraFromTheClassroom(room);
        shoot(canceledAfterTheShot);
        // Cancel on the photo's preview screen answers RESULT_CANCELED and finishes without
        // keeping.
        canceledAfterTheShot.findViewById(com.easy_speed.meeting.R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(canceledAfterTheShot).getResultCode());
        assertTrue(canceledAfterTheShot.isFinishing());

        SmartCameraActivity cancel = cameraFromTheClassroom(room);
        // Cancel from the live camera, before any shot, answers the same way.
        cancel.findViewById(R.id.btn_cancel_take_pic).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
        assertTrue(cancel.isFinishing());
    }
}
