/*
 * Shows one course member's tile: a video TextureView with name, role, permission, mic,
 * audio-level, team, praise and hint overlays, plus hand-up and praise Lottie animations. The
 * constructor inflates course_head_view, looks up every child and ends with bindMember, which
 * callers reuse whenever the member's state changes. Setters such as setAudioLevel, setPraiseCount
 * and showPraise update a single overlay each. The surface listener keeps a Surface built from the
 * TextureView's SurfaceTexture and relays each event to an optional listener set by
 * setTextureCallback. As a result, surface is null until the texture is available and again after
 * it is destroyed.
 */
package com.jalnelia.aclass.view

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.jalnelia.aclass.CourseSession
import com.drariza.rtc.pellemex.RecorderLog
import com.luck.picture.lib.R
import com.velnovio.data_module.enitiy.ConnectCourse
import com.velnovio.data_module.enitiy.CourseMember
import com.velnovio.proxy.ServiceLocator

@SuppressLint("ViewConstructor")
class UserHeadView(
    context: Context,
    private val viewWidth: Int,
    private val viewHeight: Int,
    private val course: ConnectCourse?,
    courseMember: CourseMember
) : FrameLayout(context) {
    private val tag = "UserHeadView"

    var surface: Surface? = null
        private set

    private var textureCallback: TextureView.SurfaceTextureListener? = null
    /**
     * This internal listener is installed on textureView and owns the Surface wrapper.
     * textureCallback only observes the events, so setting a callback later never bypasses the
     * wrapper handling.
     */
    private val surfaceListener = object: TextureView.SurfaceTextureListener{
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, i: Int, i1: Int) {
            // A new Surface wraps the texture on each availability event and is released in
            // onSurfaceTextureDestroyed.
            surface = Surface(surfaceTexture)
            if (textureCallback!=null){
                textureCallback!!.onSurfaceTextureAvailable(surfaceTexture,i,i1)
            }
            ServiceLocator.getLogger().logInfo("TextureViewCrop", "uid:" + this@UserHeadView.courseMember.uid + "onSurfaceTextureAvailable:surface " + surface)
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, i: Int, i1: Int) {
            if (textureCallback!=null){
                textureCallback!!.onSurfaceTextureSizeChanged(surfaceTexture,i,i1)
            }
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            ServiceLocator.getLogger().logInfo("TextureViewCrop", "uid:" + this@UserHeadView.courseMember.uid + "onSurfaceTextureDestroyed:surface " + surface)
            // surface is cleared before the callback runs, so code reached from the callback no
            // longer sees the wrapper that is about to go. The old wrapper is released only after
            // the callback returns.
            val oldSurface = surface
            surface = null
            val released = textureCallback?.onSurfaceTextureDestroyed(surfaceTexture) ?: true
            oldSurface?.release()
            // A callback answers whether the TextureView releases the SurfaceTexture; without one,
            // the TextureView releases it.
            return released
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
            if (textureCallback!=null){
                textureCallback!!.onSurfaceTextureUpdated(surfaceTexture)
            }
            ServiceLocator.getLogger().logInfo("TextureViewCrop", "uid:" + this@UserHeadView.courseMember.uid + " onSurfaceTextureUpdated:surface " + surface)
        }

    }

    /**
     * Replaced by each bindMember call; log lines and scheduleSurfaceUpdate read the latest value.
     */
    private var courseMember: CourseMember = courseMember
    private val headLayout: FrameLayout
    private var stateIcon: ImageView
    val textureView: TextureViewCrop
    private var roleIcon: ImageView
    private var nameText: TextView
    private var micIcon: ImageView
    private var audioLevelView: AudioLevelView
    private var permissionIcon: ImageView
    private var groupNameText: TextView
    private var pkIcon: ImageView
    private var hintText: TextView
    private var shadowView: View
    private var handUpAnimation: LottieAnimationView
    private var praiseAnimation: LottieAnimationView

    private var praiseText: TextView
    /**
     * Last size passed to setVideoSize; 0 until then.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Reads the praise text's top-left corner in window coordinates at call time, so the result is
     * only meaningful after layout.
     */
    fun getPraiseIconPoint(): Point {
        val location = IntArray(2)
        praiseText.getLocationInWindow(location)
        return Point(location[0], location[1])
    }

    /**
     * Clears the texture 100 ms later on the view's message queue. For the local member outside
     * replay mode this goes through clearSurfaceEgl; for everyone else it goes through
     * clearSurface. surface may be null by then if the texture was never available or has been
     * destroyed.
     */
    fun scheduleSurfaceUpdate() {
        postDelayed({
            if (CourseSession.getMyUid() == courseMember.uid  &&
                !CourseSession.isReplayMode()
            ) { //如果是自己的状态
                textureView.clearSurfaceEgl(surface)
            } else {
                textureView.clearSurface(surface)
            }
        }, 100)
    }

    fun isTextureAvailable(): Boolean {
        return textureView.isAvailable
    }

    init {
        // Every child must exist in course_head_view, because the !! lookups throw during
        // construction if an id is missing.
        inflate(context, R.layout.course_head_view, this)
        headLayout = findViewById<FrameLayout>(R.id.fl_head_layout)!!
        stateIcon = findViewById<ImageView>(R.id.iv_state)!!
        textureView = findViewById<TextureViewCrop>(R.id.texture_user_head)!!
        roleIcon = findViewById<ImageView>(R.id.iv_role)!!
        groupNameText = findViewById<TextView>(R.id.tv_group_name)!!
        praiseText = findViewById<TextView>(R.id.tv_praise)!!
        audioLevelView = findViewById<AudioLevelView>(R.id.audio_level)!!
        micIcon = findViewById<ImageView>(R.id.iv_mic)!!
        nameText = findViewById<TextView>(R.id.tv_name)!!
        permissionIcon = findViewById<ImageView>(R.id.iv_permissions)!!
        pkIcon = findViewById<ImageView>(R.id.iv_pk)!!
        hintText = findViewById<TextView>(R.id.tv_hint)!!
        shadowView = findViewById<View>(R.id.view_shadow)!!
        handUpAnimation = findViewById<LottieAnimationView>(R.id.hand_up_animation)!!
        handUpAnimation.setAnimation("Animation/handup.json")
        // Both animations hide themselves when they end or are cancelled, so showHandUp and
        // showPraise only need to make them visible and play.
        handUpAnimation.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                handUpAnimation.visibility = GONE
            }

            override fun onAnimationCancel(animation: Animator) {
                handUpAnimation.visibility = GONE
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        praiseAnimation = findViewById<LottieAnimationView>(R.id.praise_animation)!!
        praiseAnimation.setAnimation("Animation/PraiseAnimationFull.json")
        // Pivot at the top-left corner, so any scaling of the praise animation grows from that
        // corner.
        praiseAnimation.pivotX = 0f
        praiseAnimation.pivotY = 0f
        praiseAnimation.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                praiseAnimation.visibility = GONE
            }

            override fun onAnimationCancel(animation: Animator) {
                praiseAnimation.visibility = GONE
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        layoutParams = LayoutParams(width, height)
        val session = CourseSession.getInstance()
        // The tile background follows the session's board colour; only the inner headLayout
        // depends on themeBoardMode.
        setBackgroundColor(session.boardBackgroundColor)
        // themeBoardMode 0 uses head_bg_color. Any other value, or a missing course or config,
        // falls through to board_black_head_bg.
        if (course?.courseInfo?.courseConfigInfo?.themeBoardMode == 0) {
            headLayout.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.head_bg_color
                )
            )
        } else {
            headLayout.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.board_black_head_bg
                )
            )
        }
        stateIcon.setImageResource(R.drawable.svg_classroom_placeholder_leave)
        // Installs the internal listener; outside listeners go through setTextureCallback rather
        // than replacing this one.
        textureView?.surfaceTextureListener = surfaceListener
        textureView?.setOpaque(false)
        bindMember(courseMember)


    }

    //显示离线信息
    fun bindMember(courseMember: CourseMember) {
        // Stores the member, then redraws every overlay from it. For an offline member, all
        // overlays are hidden except pkIcon and hintText, which keep their previous visibility.
        // The leave placeholder is set and a delayed surface clear is scheduled.
        this.courseMember = courseMember
        if (!courseMember.isOnline) {
            stateIcon.setImageResource(R.drawable.svg_classroom_placeholder_leave)
            nameText.visibility = GONE
            groupNameText.visibility = GONE
            praiseText.visibility = GONE
            micIcon.visibility = GONE
            permissionIcon.visibility = GONE
           audioLevelView.visibility = GONE
            roleIcon.visibility = GONE
            shadowView.visibility = GONE
            scheduleSurfaceUpdate()
            return
        }

        stateIcon.setImageResource(R.drawable.svg_classroom_placeholder_camera_no)
        nameText.visibility = VISIBLE
        permissionIcon.visibility = VISIBLE
        micIcon.visibility = VISIBLE
        audioLevelView.visibility = VISIBLE
        roleIcon.visibility = VISIBLE
        shadowView.visibility = VISIBLE
        // pkGroup 1 shows the blue team icon, 0 the red one, and any other value hides pkIcon.
        when (courseMember.pkGroup) {
            1 -> {
                pkIcon.visibility = VISIBLE
                pkIcon.setImageResource(R.drawable.icon_team_blue)
            }

            0 -> {
                pkIcon.visibility = VISIBLE
                pkIcon.setImageResource(R.drawable.icon_team_red)
            }

            else -> {
                pkIcon.visibility = GONE
            }
        }
        // isIdentity9 takes precedence over isIdentity12; if neither applies, the role icon that
        // was just made visible is hidden again.
        if (courseMember.isIdentity9()) roleIcon.setImageResource(R.drawable.svg_classroom_icon_teacher) else if (courseMember.isIdentity12) roleIcon.setImageResource(R.drawable.svg_classroom_icon_teaching_assistant) else roleIcon.visibility = GONE
        // Members matching isIdentity9 never get a permission icon. isStateBit16 wins over
        // isStateBit64. Either bit also calls CourseSession.applyForDrawIdRange, so each
        // bindMember for such a member calls it again.
        if (!courseMember.isIdentity9() && courseMember.isStateBit16) {
            permissionIcon.setImageResource(R.drawable.svg_classroom_icon_big_authorization)
            CourseSession.applyForDrawIdRange()
        } else if (!courseMember.isIdentity9() && courseMember.isStateBit64()) {
            permissionIcon.setImageResource(R.drawable.svg_classroom_icon_small_authorization)
            CourseSession.applyForDrawIdRange()
        } else {
            permissionIcon.visibility = GONE
        }
        // isStateBit1 drives the mic icon; when it is false, the audio level is also reset to 0
        // and hidden.
        if (courseMember.isStateBit1) {
            micIcon.setImageResource(R.drawable.btn_mike_nor2)
            audioLevelView.visibility = VISIBLE
        } else {
            micIcon.setImageResource(R.drawable.svg_classroom_icon_mic_no)
            audioLevelView.setLevel(0)
            audioLevelView.visibility = GONE
        }
        if ( courseMember.praiseCount>0) {
            praiseText.visibility = VISIBLE
            praiseText.text = courseMember.praiseCount.toString()
        } else praiseText.visibility = GONE
        // Group names appear only when the course info reports isCourseTypeThree and the name is
        // non-empty; a null course hides them.
        if (course?.courseInfo?.isCourseTypeThree() == true && courseMember.groupName.isNotEmpty()) {
            groupNameText.visibility = VISIBLE
            groupNameText.text = courseMember.groupName
        } else groupNameText.visibility = GONE
        nameText.text = courseMember.nickName
        // hintText is made visible first and then hidden only when no case applies. screenState 1
        // outranks permissionsState 1, 2 and 3: for example, screenState 1 with permissionsState 2
        // shows cut_screen.
        hintText.visibility = VISIBLE
        if (courseMember.screenState==1) hintText.text =
            context.getString(R.string.cut_screen) else if (courseMember.permissionsState==1) hintText.text =
            context.getString(R.string.str_no_audio_permission) else if (courseMember.permissionsState==2) hintText.text =
            context.getString(R.string.str_no_camera_permission) else if (courseMember.permissionsState==3) hintText.text =
            context.getString(R.string.str_no_audio_camera) else hintText.visibility = GONE
    }

    /**
     * Unlike setPraiseCount, this shows the number even when it is 0 or negative, and it plays the
     * praise animation.
     */
    fun showPraise(praise: Int) {
        praiseText.visibility = VISIBLE
        praiseText.text = praise.toString()
        praiseAnimation.visibility= VISIBLE
        praiseAnimation.playAnimation()
    }

    /**
     * Only the case where isStateBit2 is off is handled: the camera placeholder is set and the
     * surface is cleared. When the bit is set, nothing changes here.
     */
    fun updateCameraState(courseMember: CourseMember) {
        if (!courseMember.isStateBit2()) {
            stateIcon.setImageResource(R.drawable.svg_classroom_placeholder_camera_no)
            scheduleSurfaceUpdate()
        }
    }

    /**
     * Records the video size and hands it to textureView, which is then laid out again. The
     * reference size is the constructor's viewWidth and viewHeight, or the texture's current size
     * when isStateBit32 is set.
     */
    fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        RecorderLog.logDebug(
            tag,
            "setCutVideo : uid:" + courseMember.uid + " videoWidth:" + videoWidth + " videoHeight:" + videoHeight
        )
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight
        val matrix = Matrix()
        var width: Float = viewWidth * 1.0f
        var height: Float = viewHeight * 1.0f
        if (courseMember.isStateBit32) {
            width = textureView.width.toFloat()
            height = textureView.height.toFloat()
        }
        val scaleX = videoWidth.toFloat() / width
        val scaleY = videoHeight.toFloat() / height
        matrix.preTranslate((width - videoWidth) / 2, (height - videoHeight) / 2)
        matrix.preScale(scaleX, scaleY)
        val mCropSizeX = width / videoWidth
        val mCropSizeY = height / videoHeight
        if (mCropSizeX >= mCropSizeY) {
            matrix.preScale(mCropSizeX, mCropSizeX, width / 2, height / 2)
        } else {
            matrix.preScale(mCropSizeY, mCropSizeY, width / 2, height / 2)
        }
        textureView.setVideoSize(videoWidth, videoHeight)
        textureView.requestLayout()
    }

    /**
     * Does nothing while the hand-up animation is still playing, so repeated calls do not restart
     * it.
     */
    fun showHandUp() {
        if (!handUpAnimation.isAnimating) {
            handUpAnimation.visibility = VISIBLE
            handUpAnimation.playAnimation()
        }
    }

    /**
     * Same as showPraise without the animation; any value is shown, including 0.
     */
    fun setPraiseText(praise: Int) {
        praiseText.visibility = VISIBLE
        praiseText.text = praise.toString()
    }

    /**
     * Resizes this whole tile rather than the TextureView. It relies on layoutParams already being
     * set, which the constructor does.
     */
    fun updateSurfaceLayoutParams(width: Int, height: Int) {
        RecorderLog.logDebug(
            tag,
            "updateSurfaceLayoutParam : uid:" + courseMember.uid + " width:" + width + " height:" + height
        )
        layoutParams.width = width
        layoutParams.height = height
        requestLayout()
    }

    fun setAudioLevel(level: Int) {
        audioLevelView.setLevel(level)
    }

    /**
     * Counts of 0 or less hide the text, following the same rule as bindMember.
     */
    fun setPraiseCount(count: Int) {
        if (count > 0) {
            praiseText.visibility = VISIBLE
            praiseText.text = count.toString()
        } else {
            praiseText.visibility = GONE
        }
    }

    /**
     * Replaces any earlier callback. Events already delivered are not replayed, so a callback set
     * after the texture became available misses onSurfaceTextureAvailable, although surface
     * already holds the wrapper.
     */
    fun setTextureCallback(callback: TextureView.SurfaceTextureListener) {
        textureCallback = callback
    }
}
