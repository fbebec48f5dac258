package standin.shadows;

import com.drariza.rtc.pellemex.WenbaPellemexSdk;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the replay part of the RTC SDK's native library (used by ShadowWenbaPellemexSdk's jni_replay_* calls):
 * plays a recorded class file on a clock of its own and reports to the SDK's jnicb_on_rep_* callbacks, as the native
 * player does from its thread. A recorded file is UTF-8 text that begins with these lines (what the app reads of a
 * recording: its length and when it began, for the class-start mark), anything after them is the recording's body:
 * <pre>
 * REC &lt;name&gt;
 * start &lt;unix seconds the recording began&gt;
 * duration &lt;length in ms&gt;
 * </pre>
 * Opening reports (duration ms, start) and plays from 0; position reports every 100 ms of the host clock while playing,
 * scaled by the speed; at the end it reports the finish and stops. A seek reports its result and plays on.
 */
final class RecordedClassPlayer {
    private final WenbaPellemexSdk sdk;
    private final long start;
    private final int duration;
    private double position;
    private float speed = 1f;
    private boolean paused;
    private boolean finished;
    private volatile boolean stopped;

    private RecordedClassPlayer(WenbaPellemexSdk sdk, long start, int duration) {
        this.sdk = sdk;
        this.start = start;
        this.duration = duration;
    }

    /** The file's player, or null when the path is no readable recording. */
    static RecordedClassPlayer open(WenbaPellemexSdk sdk, String path) {
        File file = new File(path);
        if (!file.isFile()) return null;
        long start = -1;
        int duration = -1;
        try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            String first = in.readLine();
            if (first == null || !first.startsWith("REC ")) return null;
            for (String line; (line = in.readLine()) != null; ) {
                String[] words = line.trim().split("\\s+");
                if (words.length != 2) break;
                if (words[0].equals("start")) start = Long.parseLong(words[1]);
                else if (words[0].equals("duration")) duration = Integer.parseInt(words[1]);
                else break;
            }
        } catch (IOException | NumberFormatException | java.io.UncheckedIOException e) {
            return null;
        }
        return start < 0 || duration < 0 ? null : new RecordedClassPlayer(sdk, start, duration);
    }

    void play() {
        ReflectionHelpers.callInstanceMethod(sdk, "jnicb_on_rep_read_notify", ClassParameter.from(int.class, duration),
                ClassParameter.from(long.class, start));
        Thread clock = new Thread(this::run, "pellemex-replay");
        clock.setDaemon(true);
        clock.start();
    }

    private void run() {
        long last = System.nanoTime();
        while (!stopped) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.nanoTime();
            int at;
            boolean end = false;
            synchronized (this) {
                if (paused || finished) {
                    last = now;
                    continue;
                }
                position = Math.min(duration, position + (now - last) / 1e6 * speed);
                last = now;
                at = (int) position;
                if (at >= duration) {
                    finished = end = true;
                }
            }
            if (stopped) return;
            call("jnicb_on_rep_playing", at);
            if (end) ReflectionHelpers.callInstanceMethod(sdk, "jnicb_on_rep_finished_notify");
        }
    }

    synchronized int pause() {
        if (finished) return -1;
        paused = true;
        return 0;
    }

    synchronized int resume() {
        if (finished) return -1;
        paused = false;
        return 0;
    }

    /** Moves to the position (kept inside the recording) and plays on from there. */
    int seek(int ms) {
        synchronized (this) {
            position = Math.max(0, Math.min(duration, ms));
            finished = false;
            paused = false;
        }
        call("jnicb_on_rep_seek_notify", 0);
        return 0;
    }

    synchronized int speed(float value) {
        if (!(value > 0)) return -1;
        speed = value;
        return 0;
    }

    /** 0 playing, 1 paused, 2 at the end. */
    synchronized int state() {
        return finished ? 2 : paused ? 1 : 0;
    }

    synchronized int position() {
        return (int) position;
    }

    synchronized float currentSpeed() {
        return speed;
    }

    void stop() {
        stopped = true;
    }

    private void call(String name, int arg) {
        ReflectionHelpers.callInstanceMethod(sdk, name, ClassParameter.from(int.class, arg));
    }
}
