/*
 * Groups thirteen per-component switches as public fields, each a distinct empty BooleanFlag
 * subclass, so every component starts enabled until a caller turns it off.
 */
package com.velnovio.data_module.config.component;

public class ComponentConfig {
    /**
     * Each field is created eagerly, so none is null on a new instance and each flag reads true
     * until changed.
     */
    public WhiteboardSetting whiteboardSetting = new WhiteboardSetting();
    public CameraSetting cameraSetting = new CameraSetting();
    public ScreenSetting screenSetting = new ScreenSetting();
    public ShareSetting shareSetting = new ShareSetting();
    public ChatSetting chatSetting = new ChatSetting();
    public SubtitleSetting subtitleSetting = new SubtitleSetting();
    public AudioSetting audioSetting = new AudioSetting();
    public VideoSetting videoSetting = new VideoSetting();
    public NoteSetting noteSetting = new NoteSetting();
    public QuizSetting quizSetting = new QuizSetting();
    public PlaybackSetting playbackSetting = new PlaybackSetting();
    public ReviewSetting reviewSetting = new ReviewSetting();
    public ExamSetting examSetting = new ExamSetting();

    /**
     * Chat, Exam, Note, Playback, Quiz and Review are inner classes, so creating one needs an
     * enclosing ComponentConfig instance, which the field initializers above supply.
     */
    public class ChatSetting extends BooleanFlag {
    }

    public class ExamSetting extends BooleanFlag {
    }

    public class NoteSetting extends BooleanFlag {
    }

    public class PlaybackSetting extends BooleanFlag {
    }

    public class QuizSetting extends BooleanFlag {
    }

    public class ReviewSetting extends BooleanFlag {
    }

    /**
     * The remaining seven are static nested classes and can be created without a ComponentConfig.
     */
    public static class AudioSetting extends BooleanFlag {
    }

    public static class CameraSetting extends BooleanFlag {
    }

    public static class ScreenSetting extends BooleanFlag {
    }

    public static class ShareSetting extends BooleanFlag {
    }

    public static class SubtitleSetting extends BooleanFlag {
    }

    public static class VideoSetting extends BooleanFlag {
    }

    public static class WhiteboardSetting extends BooleanFlag {
    }
}
