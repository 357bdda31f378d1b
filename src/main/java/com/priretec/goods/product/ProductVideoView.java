/*
 * Shows a square black video area built on `JzvdStd`, with its fullscreen button hidden and its
 * replay text replaced. A speaker icon on top toggles the device's `STREAM_MUSIC` volume, which
 * affects every app using that stream, not only this player. On construction the current stream
 * volume decides both the icon and `isMute`. Each click then mutes by saving the level in
 * `currentVolum` and setting the stream to 0, or unmutes by restoring that level. `isMute` and
 * `currentVolum` are the state shared between the click handler, `getAudioState` and
 * `setVoiceMute`.
 */
package com.priretec.goods.product;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jzvd.JzvdStd;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

import java.lang.reflect.Field;

public class ProductVideoView extends FrameLayout {
    /**
     * A horizontal layout with centered gravity that keeps the player centered inside the black
     * frame.
     */
    private LinearLayout wrapView;
    private JzvdStd jzvdStd;
    private ImageView soundView;

    private AudioManager audioManager;
    private boolean isQuiet;
    /**
     * The last `STREAM_MUSIC` level read: first at construction, then again on every mute, and
     * restored on unmute.
     */
    private int currentVolum;
    /**
     * True while the icon shows the sound-off state. It starts from the volume read in
     * `getAudioState` and flips on every mute or unmute.
     */
    private boolean isMute = false;

    public ProductVideoView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ProductVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProductVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.BLACK);

        wrapView = new LinearLayout(context);
        wrapView.setBackgroundColor(Color.BLACK);
        wrapView.setOrientation(LinearLayout.HORIZONTAL);
        wrapView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(wrapView, params);

        jzvdStd = new JzvdStd(getContext());
        jzvdStd.replayTextView.setText("重播");
        jzvdStd.fullscreenButton.setVisibility(GONE);
        int screenWidth = MallUtil.screenWidth(context);
        // The player is a screen-width square in pixels.
        LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
        wrapView.addView(jzvdStd, videoParams);

        // Truncated to an int, so all dp sizes below are whole multiples of the integer density.
        int density = (int)MallUtil.screenDensity(context);

        soundView = new ImageView(context);
        soundView.setImageDrawable(getResources().getDrawable(R.drawable.player_sound_on));
        soundView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        soundView.setPadding(10 * density, 10 * density, 10 * density, 10 * density);
        FrameLayout.LayoutParams soundParams = new FrameLayout.LayoutParams(40 * density, 40 * density);
        // The icon is 40 dp wide with 10 dp padding. The left margin of width minus 60 dp leaves a
        // 20 dp gap at the right edge, and the top margin puts the icon 30 dp above the square's
        // bottom. At 1080px and density 3, the icon spans 900 to 1020 px.
        soundParams.setMargins(screenWidth - 60 * density, screenWidth - 70 * density, 0, 0);
        addView(soundView, soundParams);
        soundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            // Requests the opposite of the current `isMute`; `setVoiceMute` then flips `isMute` to
            // match.
            if (isMute) {
                setVoiceMute(false);
            }else {
                setVoiceMute(true);
            }
            }
        });
        // Must run after `soundView` exists, because it sets the icon.
        getAudioState();
        isQuiet = true;
    }

    public void playVideo(String info, String pic) {
        // A null or empty URL leaves the player untouched.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        jzvdStd.setUp(info, "", 0);
        jzvdStd.startVideo();
    }

    public void pauseVideo() {
    }
    /**
     * Reads the current `STREAM_MUSIC` volume into `currentVolum`; `setAudioState` then derives
     * `isMute` from it, with a level of 0 meaning muted.
     */
    private void getAudioState() {
        audioManager = (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);
        //获取当前音量
        currentVolum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolum > 0) {
            soundView.setImageDrawable(this.getResources().getDrawable(R.drawable.player_sound_on));
        }else {
            soundView.setImageDrawable(this.getResources().getDrawable(R.drawable.player_sound_off));
        }
        Log.e("currentVolum==",currentVolum+"");
        setAudioState(currentVolum);

        Log.e("isMute==",isMute+"");
    }

    private void soundAction() {
        if (isQuiet) {
            setVoiceVolume(10);
            soundView.setImageDrawable(getResources().getDrawable(R.drawable.player_sound_on));
        } else {
            setVoiceVolume(0);
            soundView.setImageDrawable(getResources().getDrawable(R.drawable.player_sound_off));
        }
        isQuiet = !isQuiet;
    }

    /**
     * Muting first saves the current STREAM_MUSIC level in currentVolum and then sets the stream
     * to 0. Unmuting restores that saved level, or raises the stream one step if that level was 0.
     * FLAG_PLAY_SOUND plays the system volume-change
     * tone.
     */
    private void setVoiceMute(Boolean isVoiceMute) {
        if (isVoiceMute) {
            //静音设置
            currentVolum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.e("currentVolum==",currentVolum+"");
            soundView.setImageDrawable(this.getResources().getDrawable(R.drawable.player_sound_off));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
        } else {
            //恢复音量
            soundView.setImageDrawable(this.getResources().getDrawable(R.drawable.player_sound_on));
            if (currentVolum > 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolum, AudioManager.FLAG_PLAY_SOUND);
            } else {
                // With no saved level above 0, unmuting raises the stream by one step instead of
                // setting it to 0.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
            }
        }
        // `isMute` is flipped, not assigned from the argument. It stays in step only because every
        // caller passes the opposite of the current `isMute`.
        isMute = !isMute;
    }

    private void setVoiceVolume(float voice) {
        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//当前音量
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//最大音量
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (currentVolume + (voice > 0 ? -1 : 1) * 0.1 * maxVolume), 0);

    }

    /**
     * Any level above 0 counts as unmuted, and 0 counts as muted; the icon is set to match.
     */
    private void setAudioState(int currentVolum) {
        //当前的媒体音量
        if (currentVolum > 0) {
            //处于非静音模式
            soundView.setImageDrawable(this.getResources().getDrawable(R.drawable.player_sound_on));
            isMute = false;
        } else {
            //处于静音模式
            soundView.setImageDrawable(this.getResources().getDrawable(R.drawable.player_sound_off));
            isMute = true;
        }
    }

    private void setVolume(float leftVolume, Object object) {
        try {
            Class<?> c = Class.forName("android.widget.VideoView");
            Field field = c.getDeclaredField("mMediaPlayer");
            field.setAccessible(true);
            MediaPlayer mMediaPlayer = (MediaPlayer) field.get(object);
            mMediaPlayer.setVolume(leftVolume, leftVolume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
