/*
 * Records a short clip from the device camera into a SurfaceView, then lets the user play it back,
 * delete it and record again, or pass it on to VideoReleaseActivity. The camera, MediaRecorder and
 * MediaPlayer fields are shared by the click handlers, the surface callbacks and the lifecycle
 * methods, and each release method nulls its field so any of them can run in any order. The usual
 * path is: surfaceCreated opens the back camera and starts the preview, the start button unlocks
 * the camera and gives it to the recorder, and recordFinished releases both and extracts a first
 * frame into imgPath. Next sends path and imgPath on to the release screen, so the frame callback
 * must have finished before Next is pressed.
 */
package com.priretec.goods.module.photoChoose.fragment

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.dinuscxj.progressbar.CircleProgressBar
import com.priretec.goods.R
import com.priretec.goods.Utils.MediaUtils
import com.priretec.goods.base.BaseFragment
import com.priretec.goods.event.PhotoChooseEvent
import com.priretec.goods.module.photoChoose.VideoReleaseActivity

import org.simple.eventbus.EventBus

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class VideoRecordFragment :BaseFragment(),SurfaceHolder.Callback{
    /**
     * BACK and FRONT are the values held in currentCameraType; openCamera turns them into real
     * camera indices by facing, while startRecord passes currentCameraType straight to Camera.open
     * as an index.
     */
    var BACK=0
        private set
    val FRONT=1

    lateinit var imgCancel: ImageView
    lateinit var mSurfaceview: SurfaceView
    lateinit var mHolder: SurfaceHolder
    lateinit var imgStartRecord: ImageView
    lateinit var imgLight: ImageView
    lateinit var imgTurnVideo: ImageView
    lateinit var imgVideoDelete: ImageView
    lateinit var chronometer: Chronometer
    lateinit var imgPlay: ImageView
    lateinit var progressBar: ProgressBar
    /**
     * Holds a player only during playback; playRecord sets it, and stopPlay or releaseMediaPlay
     * set it back to null.
     */
    var mMediaPlayer: MediaPlayer? = null
    lateinit var textEnd: TextView
    lateinit var textStart: TextView
    lateinit var layoutProgress: RelativeLayout
    lateinit var textNext: TextView
    /**
     * Assigned only inside the frame-extraction callback in stopRecord; reading this lateinit
     * before that callback has run throws UninitializedPropertyAccessException.
     */
    lateinit var imgPath:String
    lateinit var circleProgressBar: CircleProgressBar
    /**
     * The same camera object serves the preview, the recorder and the flash toggle, and it is null
     * after releaseCamera.
     */
    var mCamera: Camera? = null

    /**
     * Starts at 0, which equals BACK, and changes only in openCamera.
     */
    var currentCameraType = 0
    val TAG = "VideoRecordFragment"
    val handler = Handler()
    /**
     * Posted one second after the start click; removed by recordFinished and onPause so the
     * chronometer and ring cannot start after recording has ended.
     */
    private val startProgress = Runnable {
        chronometer.start()
        simulateProgress()
    }
    private var progressAnimator: ValueAnimator? = null
    /**
     * Full path of the current clip, set by startRecord and read by playback, deletion, frame
     * extraction and the Next button.
     */
    var path: String? = null
    var mRecorder: MediaRecorder? = null
    var isRecord: Boolean = false
    var videoDuration: Long = 0

    /**
     * Picks VideoReleaseActivity.start or materialStart when Next is pressed.
     */
    var isNote=true
    companion object {
        /**
         * Stores the flag under "note", which initView reads back with a cast, so the fragment
         * needs these arguments or that cast fails on null.
         */
        fun getInstance(note:Boolean):VideoRecordFragment{
            val bundle = Bundle()
            bundle.putBoolean("note", note)
            val videoRecordFragment = VideoRecordFragment()
            videoRecordFragment.arguments=bundle
            return videoRecordFragment
        }
    }
    override fun bindLayout(): Int {
        return R.layout.fragment_video_record
    }

    override fun fetchData() {
    }

    override fun doBusiness(mContext: Context?) {
    }

    override fun initView(view: View?) {
        super.initView(view)
        isNote = arguments?.get("note") as Boolean
        imgCancel = view!!.findViewById(R.id.img_video_cancel)
        mSurfaceview = view.findViewById(R.id.mSurfaceview)
        chronometer = view.findViewById(R.id.chronometer)
        imgStartRecord = view.findViewById(R.id.img_start_record)
        imgLight = view.findViewById(R.id.img_light)
        imgTurnVideo = view.findViewById(R.id.img_turn_video)
        imgVideoDelete= view.findViewById(R.id.img_video_delete)
        imgPlay = view.findViewById(R.id.img_play)
        progressBar = view.findViewById(R.id.progress_bar)
        textStart = view.findViewById(R.id.text_start)
        textEnd = view.findViewById(R.id.text_end)
        layoutProgress = view.findViewById(R.id.layout_progress)
        textNext = view.findViewById(R.id.text_next)
        circleProgressBar = view.findViewById(R.id.circleProgressBar)

        mHolder = mSurfaceview.holder
        // Registering this fragment as the callback is what makes surfaceCreated open the camera
        // once the surface exists.
        mHolder.addCallback(this)
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        imgCancel.setOnClickListener(){
            // Cancel only posts a PhotoChooseEvent on the default bus and leaves the response to
            // whoever subscribes.
            EventBus.getDefault().post(PhotoChooseEvent())

        }
        // The first press starts recording and the second finishes it, with isRecord choosing the
        // branch.
        imgStartRecord.setOnClickListener {
            if (!isRecord) {
                imgStartRecord.setImageResource(R.mipmap.icon_video_stop)
                chronometer.setBase(SystemClock.elapsedRealtime())
                // Because this runs right after setBase, the difference is about 0, so the format
                // becomes "00:%s", and after 12 seconds the chronometer shows 00:00:12.
                val hour = ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 / 60)
                chronometer.format = "0" + hour + ":%s"
                handler.postDelayed(startProgress, 1000)

                imgCancel.visibility = View.INVISIBLE
                imgTurnVideo.visibility = View.INVISIBLE
                isRecord = true
                startRecord()
            } else {
                recordFinished()
            }
        }
        // Delete returns the screen to its capture state: playback stops, the file is removed,
        // camera and recorder are released, and initRecordView reopens a camera and its preview.
        imgVideoDelete.setOnClickListener {
            stopPlay()
            deleteFile()
            releaseCamera()
            releaseRecord()
            initRecordView()
        }
        //录制事件监听
        chronometer.setOnChronometerTickListener(Chronometer.OnChronometerTickListener {
            // Elapsed time counts from the base set on the click, not from the delayed chronometer
            // start, so recording ends just after 15 s, well before the recorder's own 30000 ms
            // limit.
            if (SystemClock.elapsedRealtime() - chronometer.getBase() > 15000) {
                recordFinished()
            }
        })
        imgLight.setOnClickListener {
            // The flash can be toggled only when the front camera is not in use.
            if (currentCameraType != FRONT) {
                var mParameters: Camera.Parameters? = null
                // The camera is locked only when there is no recorder, but the finally block below
                // unlocks it in every case.
                if (mRecorder == null) {
                    mCamera!!.lock()
                    mParameters = mCamera!!.getParameters()
                }else{
                    mParameters = mCamera!!.getParameters()
                }

                if (mParameters != null) {
                    if(mCamera!=null ){
                        val flashMode = mParameters.flashMode
                        try {
                            try {
                                // An empty or off flash mode switches to torch, and any other mode
                                // switches to off; the icon then shows the next action, not the
                                // current state.
                                if (TextUtils.isEmpty(flashMode) || Camera.Parameters.FLASH_MODE_OFF == flashMode) {
                                    mParameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                                    imgLight.setImageResource(R.mipmap.icon_video_light_off)
                                } else {
                                    mParameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                                    imgLight.setImageResource(R.mipmap.icon_video_light_on)
                                }
                                mCamera!!.setParameters(mParameters)
                            }catch (e:Exception){
                                e.printStackTrace()
                            }finally{
                                mCamera!!.unlock()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        imgTurnVideo.setOnClickListener { changeCamera() }
        imgPlay.setOnClickListener {
            if (mPlayFlag == true) {
                stopPlay()
                imgPlay.setImageResource(R.mipmap.icon_play)
            } else {
                playRecord()
                imgPlay.setImageResource(R.mipmap.icon_pause)
            }
        }
        textNext.setOnClickListener {
            stopPlay()
            if(isNote){
                VideoReleaseActivity.start(activity, imgPath,path)
            }else{
                VideoReleaseActivity.materialStart(activity, imgPath,path)
            }
            activity!!.finish()
        }
    }

    /**
     * 切换摄像头
     */
    fun changeCamera() {
        // The current camera is released first, because the other one cannot be opened while it is
        // held. If the device has no camera with the requested facing, mCamera stays null and the
        // preview does not restart.
        releaseCamera()
        var camera: Camera?
        camera = if (currentCameraType == BACK)
            openCamera(FRONT).also { mCamera = it }
        else
            openCamera(BACK).also { mCamera = it }
        if (camera != null) {
            camera.setPreviewDisplay(mHolder)
            camera.startPreview()
            camera.setDisplayOrientation(90)
        }
    }
    /**
     * 打开/切换 摄像头
     *
     * @param type 摄像头类型
     */
    fun openCamera(type: Int): Camera? {
        // When several cameras share a facing, the last index found wins. currentCameraType is
        // updated even when null is returned.
        var frontIndex = -1
        var backIndex = -1
        val cameraCount = Camera.getNumberOfCameras()
        val info = Camera.CameraInfo()
        for (cameraIndex in 0 until cameraCount) {
            Camera.getCameraInfo(cameraIndex, info)
            when (info.facing) {
                Camera.CameraInfo.CAMERA_FACING_FRONT -> frontIndex = cameraIndex
                Camera.CameraInfo.CAMERA_FACING_BACK -> backIndex = cameraIndex
            }
        }

        currentCameraType = type
        if (type == FRONT && frontIndex != -1) {
            return Camera.open(frontIndex)
        } else if (type == BACK && backIndex != -1) {
            return Camera.open(backIndex)
        }
        return null
    }

    /**
     * 录制结束
     */
    fun recordFinished() {
        // Pending progress is cancelled and the controls switch to the review state before
        // stopRecord releases the recorder and camera and starts frame extraction.
        handler.removeCallbacks(startProgress)
        circleProgressBar.visibility = View.INVISIBLE
        chronometer.stop()
        chronometer.setBase(SystemClock.elapsedRealtime())
        chronometer.visibility=View.GONE
        imgLight.visibility=View.GONE
        textNext.visibility=View.VISIBLE
        imgCancel.visibility=View.VISIBLE
        imgTurnVideo.visibility = View.INVISIBLE
        imgStartRecord.visibility = View.INVISIBLE
        imgVideoDelete.visibility = View.VISIBLE
        isRecord = false
        stopRecord()
        imgPlay.visibility=View.VISIBLE
    }

    /**
    做刚开始界面的初始化
     */
    fun initRecordView(){
        // Resets the capture controls and reopens a camera only if none is held; getCamera uses
        // Camera.open(), which opens the first back-facing camera or gives null on failure.
        chronometer.visibility=View.VISIBLE
        imgLight.visibility=View.VISIBLE
        textNext.visibility=View.GONE
        imgCancel.visibility=View.VISIBLE
        imgTurnVideo.visibility = View.VISIBLE
        imgStartRecord.visibility = View.VISIBLE
        imgStartRecord.setImageResource(R.mipmap.icon_video_start)
        imgPlay.visibility=View.GONE
        imgVideoDelete.visibility = View.INVISIBLE
        isRecord = false
        if (mCamera == null) {
            mCamera = getCamera()
            mCamera?.let { startPreview(it, mHolder) };
        }
    }

    /**
    开始录制
     */
    fun startRecord() {
        circleProgressBar.visibility = View.VISIBLE
        // An existing recorder is reused, and every release path sets it back to null.
        if (mRecorder == null) {
            mRecorder = MediaRecorder()
        }
        // The camera must be unlocked before MediaRecorder.setCamera can use it; in the else
        // branch the newly opened camera is never handed to the recorder.
        if (mCamera != null) {
            mCamera!!.unlock()
            mRecorder!!.setCamera(mCamera)
        } else {
            mCamera = Camera.open(currentCameraType)
        }
        // MediaRecorder needs this order: sources, then output format, then encoders and sizes,
        // then output file, prepare and start.
        mRecorder!!.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
        mRecorder!!.setVideoSource(MediaRecorder.VideoSource.CAMERA)
        mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mRecorder!!.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP)
        mRecorder!!.setVideoSize(640, 480)
        mRecorder!!.setVideoFrameRate(30)
        // 3 * 1024 * 1024 gives 3145728 bits per second for 640x480 at 30 fps; the 90 degree hint
        // matches the portrait preview rotation.
        mRecorder!!.setVideoEncodingBitRate(3 * 1024 * 1024)
        mRecorder!!.setOrientationHint(90)
        mRecorder!!.setMaxDuration(30000)
        mRecorder!!.setPreviewDisplay(mHolder.surface)

        //设置保存视频路径
        val dir = Environment.getExternalStorageDirectory()
        // The Video folder sits at the external storage root, and mkdir creates only that last
        // level; each file name comes from getDate plus ".mp4".
        path = dir.path + File.separator + "Video"
        if (path != null) {
            val file = File(path)
            if (!file.exists()) {
                file.mkdir()
            }
            path = file.absolutePath + "/" + getDate() + ".mp4"
            Log.d(TAG, "文件路径： $path")
            mRecorder!!.setOutputFile(path)
            mRecorder!!.prepare()
            //开始录制
            mRecorder!!.start()
        }
    }
    /**
     * 停止录制
     */
    private fun stopRecord() {
        // The recorder is released before the camera; imgPath is filled in later, when the
        // extraction callback fires.
        releaseRecord()
        releaseCamera()
        if(path !=null){
            MediaUtils.getImageForVideo(path!!) { file ->
                Log.d(TAG, "获取到了第一帧")
                imgPath=file.absolutePath
            }
        }
    }

    /**
     * True while playback is running; the play button uses it to choose between stopping and
     * starting.
     */
    var mPlayFlag=false
    /**
     * 播放录制的视频
     */
    private fun playRecord() {
        // Camera and recorder are released so the surface holder is free for the player's display.
        // MediaPlayer.create returns an already prepared player (or null), so duration is valid at
        // once and start() is called directly.
        layoutProgress.visibility=View.VISIBLE
        releaseCamera()
        releaseRecord()
        mPlayFlag=true
        val uri = Uri.parse(path)
        mMediaPlayer = MediaPlayer.create(activity, uri)
        mMediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mMediaPlayer!!.setDisplay(mHolder)
        mMediaPlayer!!.setOnCompletionListener {
            imgPlay.setImageResource(R.mipmap.icon_play)
            layoutProgress.visibility=View.GONE
            mPlayFlag=false
            releaseMediaPlay()
        }
        // The bar range and the runnable's progress are both in milliseconds, so they line up with
        // no scaling.
        progressBar.max = mMediaPlayer!!.duration
        textEnd.text = formatime(mMediaPlayer!!.duration)
        mMediaPlayer!!.setOnPreparedListener { mMediaPlayer!!.start() }
        try {
            mMediaPlayer!!.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        updateProgress()
    }
    /*进度条的初始化*/
    fun updateProgress() {
        handler.post(runable)
    }
    /**
     * The loop reposts itself every 100 ms even when no player exists; it is removed only in
     * onDestroyView, and each updateProgress call posts another instance.
     */
    val runable=object :Runnable {
        override fun run() {
            if (mMediaPlayer != null) {
                progressBar.progress = mMediaPlayer!!.currentPosition
                textStart.text = formatime(mMediaPlayer!!.currentPosition)
            }
            handler.postDelayed(this,100)
        }
    }

    /**停止播放**/
    private fun stopPlay() {
        // The player is stopped and released only if it is playing; a completed player has already
        // been released by the completion listener.
        mPlayFlag=false
        layoutProgress.visibility=View.GONE
        if (mMediaPlayer != null && mMediaPlayer!!.isPlaying) {
            mMediaPlayer!!.stop()
            mMediaPlayer!!.release()
            mMediaPlayer = null
        }

    }

    private fun getCamera(): Camera? {
        var camera: Camera?
        try {
            camera = Camera.open()
        } catch (e: Exception) {
            camera = null
        }
        return camera
    }

    /**开启预览(SurfaceView)**/
    override fun onResume() {
        // initRecordView reopens the camera that onPause released.
        super.onResume()
        initRecordView()
    }

    private fun startPreview(camera: Camera, holder: SurfaceHolder) {
        try {
            // The preview display must be attached before startPreview; an IOException from it is
            // only logged.
            camera.setPreviewDisplay(holder)
            camera.setDisplayOrientation(90)
            camera.startPreview()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**释放资源**/
    override fun onPause() {
        super.onPause()
        // Removing startProgress stops a pending chronometer start from firing while paused; the
        // playback progress loop is left running.
        handler.removeCallbacks(startProgress)
        stopPlay()
        releaseCamera()
        releaseRecord()
        releaseMediaPlay()
    }

    override fun onStop() {
        super.onStop()
        stopPlay()
        releaseCamera()
        releaseRecord()
        releaseMediaPlay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseRecord()
        releaseCamera()
        releaseMediaPlay()
        handler.removeCallbacks(runable)
    }
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Only the latest holder is kept; the preview is not reconfigured for the new size.
        mHolder = holder
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        releaseCamera()
    }

    /**
     * Releases any held camera, then opens one using the back-facing constant as the camera index.
     * A RuntimeException from opening or configuring it finishes the whole activity.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            // 当Surface第一次创建后会立即调用该函数。程序可以在该函数中定义Surface的样式
            mHolder = holder
            //打开后置摄像头
            releaseCamera()
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK)
            mCamera!!.setDisplayOrientation(90)
            mCamera!!.setPreviewDisplay(mHolder)
            val parameters = mCamera!!.getParameters()
            parameters.pictureFormat = ImageFormat.JPEG
            // Continuous picture focus lets the preview refocus on its own without explicit
            // autofocus calls.
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            mCamera!!.setParameters(parameters)
            //开启预览
            mCamera!!.startPreview()
        } catch (e: RuntimeException) {
            activity!!.finish()
        }
    }

    /**
     * The name joins year, month + 1 (Calendar months start at 0), day, 12-hour-clock hour, minute
     * and second, with no padding or separators.
     */
    fun getDate(): String {
        val ca = Calendar.getInstance()
        val year = ca[Calendar.YEAR]
        val month = ca[Calendar.MONTH]
        val day = ca[Calendar.DATE]
        val minute = ca[Calendar.MINUTE]
        val hour = ca[Calendar.HOUR]
        val second = ca[Calendar.SECOND]
        return "" + year + (month + 1) + day + hour + minute + second
    }

    fun deleteFile() {
        // Needs path to be set, because File(null) throws; only an existing regular file is
        // deleted.
        val videoFile = File(path)
        if (videoFile.exists() && videoFile.isFile) {
            videoFile.delete()
        }
    }

    /**
     * Treats the length as milliseconds since the epoch and formats it in UTC, so the zone offset
     * cannot shift it; 75000 gives "01:15". Lengths of an hour or more wrap, since there is no
     * hour field.
     */
    fun formatime(length: Int): String {
        var date = Date(length.toLong())
        val format = SimpleDateFormat("mm:ss")
        format.timeZone = TimeZone.getTimeZone("UTC")
        var time = format.format(date)
        return time
    }

    /**
     * Safe to call repeatedly, because it does nothing once mCamera is null.
     */
    fun releaseCamera() {
        if (mCamera != null) {
            mCamera!!.release()
            mCamera = null
        }
    }

    fun releaseRecord() {
        if (mRecorder != null) {
            try {
                // stop throws a RuntimeException if the recorder never started or captured no
                // data; catching it lets reset and release still run.
                mRecorder!!.stop()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            mRecorder!!.reset()
            mRecorder!!.release()
            mRecorder = null
        }
    }

    fun releaseMediaPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer!!.release()
            mMediaPlayer=null
        }
    }
    /**
     * 进度条动画
     */
    fun simulateProgress() {
        // Cancelling the previous animator keeps two animations from writing to the ring; the new
        // one goes from 0 to 100 over 15000 ms, about 6.7 units per second, matching the 15 s
        // limit in the tick listener.
        progressAnimator?.cancel()
        val animator = ValueAnimator.ofInt(0, 100)
        progressAnimator = animator
        animator.addUpdateListener { animation ->
            val progress = animation.animatedValue as Int
            circleProgressBar.progress = progress
        }
        animator.duration = 15000
        animator.start()
    }
}
