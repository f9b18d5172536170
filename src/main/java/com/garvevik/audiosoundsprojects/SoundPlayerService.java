/*
 * Plays the app's bundled sounds in a media browser service. Activities bind to it through
 * LocalBinder, and media buttons and notification actions reach it through its MediaSession. A
 * track is an index into the sound titles array: raw resource s(index+1) supplies the audio and
 * drawable d(index+1) the notification art. Playback state is shared across mediaPlayer,
 * currentIndex, looping, the seek-back timer and volume. Each session callback updates that state
 * and then broadcasts the current index as a wallpaper position. The foreground notification, id
 * 1, is rebuilt on play and pause so its play/pause button matches the player.
 */
package com.garvevik.audiosoundsprojects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SoundPlayerService extends MediaBrowserServiceCompat implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener{

    private final IBinder binder = new LocalBinder();
    private MediaSessionCompat mediaSession;
    private androidx.core.app.NotificationCompat.Action playAction;
    private androidx.core.app.NotificationCompat.Action pauseAction;
    private androidx.core.app.NotificationCompat.Action stopAction;
    private androidx.core.app.NotificationCompat.Action nextAction;
    private androidx.core.app.NotificationCompat.Action previousAction;
    private MediaPlayer mediaPlayer;
//      time in ms before the end of the track at which a looping track seeks back
    private long timerLeadMillis = 900;
    /**
     * playTrack replaces this timer on every looping start, because a cancelled Timer cannot
     * schedule again.
     */
    private Timer timer = new Timer();
    /**
     * Set only by playTrack after its wrap-around, so it always holds a valid index.
     */
    private int currentIndex = 0;
    private boolean looping = false;
    /**
     * Volume on a 0 to 100 scale, read and driven by the activity's fade-out. adjustVolume maps it
     * to MediaPlayer gain.
     */
    public final int maxVolume = 100;
    public final int minVolume = 0;
    public int volume = maxVolume;

    /**
     * Wraps the position the same way playTrack does: with 5 titles, 5 becomes 0 and -1 becomes 4.
     * It is sent as an ordered broadcast, with the index under wallpaperPositionKey.
     */
    private void broadcastWallpaperPosition( int currentPosition){
        Log.d("ZDNPLX_MEDIA", "sendTaskUpdateInformation");
        if (currentPosition >= getResources().getStringArray(ArrayResourceIds.soundTitlesArrayId).length) {
            currentPosition = 0;
        }
        if (currentPosition < 0 ) {
            currentPosition = getResources().getStringArray(ArrayResourceIds.soundTitlesArrayId).length - 1;
        }

        Intent intent = new Intent("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");
        intent.putExtra(BaseDrawerActivity.wallpaperPositionKey, currentPosition);
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Built fresh from the current state each time: the title and art follow currentIndex, and the
     * second action is Pause while playing and Play otherwise. Compact view shows actions 0 to 2,
     * which by the order of the addAction calls below are previous, play/pause and next. Tapping
     * the notification opens MainActivity, and dismissing it sends a stop media-button event.
     */
    private Notification buildNotification() {
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(getSessionToken())
                .setShowActionsInCompactView(0, 1, 2)
                .setShowCancelButton(true)
                .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));

        // Must match CHANNEL_ID in createNotificationChannel. On Android O and later, a
        // notification on a channel that was never created is not shown.
        String NOTIFICATION_CHANNEL_ID = "CHANNEL_1";
        int smallIcon = DrawableIds.notificationIcon;
        // Before Android O, the app icon is used as the small icon.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            smallIcon = MipmapResourceIds.appIcon;
        }

        String trackTitle = getResources().getStringArray(ArrayResourceIds.soundTitlesArrayId)[currentIndex];
        // Track index 0 maps to drawable d1, which is looked up by name at run time.
        String drawableName = "d" + (currentIndex + 1);

        String packageName = getPackageName() ;
        int id = getResources().getIdentifier(drawableName, "drawable", packageName);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), id);

        return new androidx.core.app.NotificationCompat.Builder(getApplicationContext(),NOTIFICATION_CHANNEL_ID)
                    .setStyle(mediaStyle)
                    .setContentTitle(trackTitle)
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(icon)
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP))
                    .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC)
                    .addAction(previousAction)
                    .addAction(this.isPlaying() ? pauseAction : playAction)
                    .addAction(nextAction)
                    .addAction(stopAction)
                    .build();
    }

    /**
     * Creates a player for raw s(index+1) only when none exists. An existing player is kept, so
     * after pausePlayback a play call resumes the paused track. To switch tracks, callers release
     * the player and set it to null first, as stopPlayback and onCompletion do.
     */
    private void prepareMediaPlayer(int index, boolean loop){

        String soundName = "s" + (index + 1);
        String packageName = getPackageName() ;
        int sourceId = getResources().getIdentifier(soundName, "raw", packageName);

        // An active session receives media button and transport events.
        mediaSession.setActive(true);
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), sourceId);
        }
        // MediaPlayer.create returns null when the resource cannot be prepared, and setup is then
        // skipped.
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(loop);
            // The partial wake lock keeps the CPU running during playback with the screen off.
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
    }

    public boolean isPlaying(){
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    public boolean isLooping(){
        return looping;
    }

    public int getCurrentIndex(){
        return currentIndex;
    }

    public void pausePlayback(){
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        // Reposts notification 1 so that its button switches to Play.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, buildNotification());
    }

    public void pauseAndStop(){
        pausePlayback();
        // Also leaves the foreground state and removes the notification, while keeping the paused
        // player for a later resume.
        stopForeground(true);
    }

    public void playTrack(int index, boolean loop){
        if (index >= getResources().getStringArray(ArrayResourceIds.soundTitlesArrayId).length) {
            index = 0;
        }
        if (index < 0 ) {
            index = getResources().getStringArray(ArrayResourceIds.soundTitlesArrayId).length - 1;
        }
        currentIndex = index;
        this.looping = loop;
        prepareMediaPlayer(index, loop);

        // The previous track's seek-back task stops here. A non-looping start leaves the timer
        // cancelled.
        timer.cancel();
        timer.purge();

        if (mediaPlayer != null) {
            mediaPlayer.start();
            if (loop) {
                final TimerTask seekBackTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            // Shortly before the track ends it jumps back to 250 ms, so completion
                            // never fires and looping continues without the gap of a natural
                            // restart.
                            mediaPlayer.seekTo(250);
                        }
                    }
                };

                // For example, a 10,000 ms track gives an interval of 9,100 ms. The first seek
                // comes at 9,100 ms, and each later one comes 9,100 ms after the jump to 250, at
                // 9,350, so every jump lands before the end.
                final long interval = mediaPlayer.getDuration() - timerLeadMillis;
                timer = new Timer();
                timer.schedule(seekBackTask, interval, interval);
            }

            // Uses the same id, 1, as pausePlayback's notify, so both update one notification.
            startForeground(1, buildNotification());
        }
    }

    /**
     * Releases and drops the player, so the next playTrack builds a new one for currentIndex. The
     * media session stays active.
     */
    public void stopPlayback(){
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        timer.cancel();
        stopForeground(true);
    }

    /**
     * Moves volume by delta within 0 to 100, then converts it to gain as 1 − ln(100 −
     * volume)/ln(100). For example, 50 gives about 0.15, 95 about 0.65, and 0 gives 0. At 100,
     * ln(0) is negative infinity, so the result is clamped to 1.
     */
    public void adjustVolume(int delta) {
        volume = volume + delta;
        if (volume < minVolume) {
            volume = minVolume;
        } else if (volume > maxVolume) {
            volume = maxVolume;
        }

        float loudness = 1.0f - (float) Math.log(maxVolume - volume) / (float) Math.log(maxVolume);
        if (loudness < 0.0f) {
            loudness = 0.0f;
        } else if (loudness > 1.0f) {
            loudness = 1.0f;
        }
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(loudness, loudness);
        } else {
            volume = minVolume;
        }
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<>());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Hands same-process clients the service instance itself, so they call its public methods and
     * fields directly.
     */
    public class LocalBinder extends Binder {
        public SoundPlayerService getService() {
            return SoundPlayerService.this;
        }
    }

    // Implement onCompletion() Callback
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Advances to the next track, wrapping from the last to the first. The player is released
        // first, so prepareMediaPlayer creates one for the new index.
        broadcastWallpaperPosition(currentIndex + 1);
        mediaPlayer.release();
        mediaPlayer = null;
        playTrack(currentIndex + 1, isLooping());
    }

    public SoundPlayerService() {
    }

    @Override
    public void onCreate() {
        // The channel is created before anything can post a notification. The session token is set
        // here because buildNotification reads getSessionToken.
        super.onCreate();
        Log.d("ZDNPLX_MEDIA", "onCreate");
        createNotificationChannel();
        // Construct a new Media Session
        mediaSession = new MediaSessionCompat(this, "MusicService");
//        Callback method for receiving commands from external clients such as MediaControllers and the System.
        mediaSession.setCallback(new MediaSessionCallback());
//        Handle media buttons, transport controls and queue commands
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
//        A session token that shares the same lifetime as the MediaSession.
        setSessionToken(mediaSession.getSessionToken());

        playAction = new androidx.core.app.NotificationCompat.Action(DrawableIds.playIcon, "Play", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY));
        pauseAction = new androidx.core.app.NotificationCompat.Action(DrawableIds.pauseIcon, "Pause", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE));
        stopAction = new androidx.core.app.NotificationCompat.Action(DrawableIds.stopIcon, "Stop", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
        nextAction = new androidx.core.app.NotificationCompat.Action(DrawableIds.nextIcon, "Next", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        previousAction = new androidx.core.app.NotificationCompat.Action(DrawableIds.previousIcon, "Previous", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        // Advertises the transport actions that MediaSessionCallback handles.
        stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
        PlaybackStateCompat playbackState = stateBuilder.build();
        mediaSession.setPlaybackState(playbackState);

        Log.d("ZDNPLX_MEDIA", "onCreate: MusicService creating MediaSession, and MediaNotificationManager");
    }

    @Override
    public void onDestroy() {
        // Frees the player, stops any seek-back task and releases the session.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        timer.cancel();
        mediaSession.release();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("ZDNPLX_MEDIA", "MediaPlayer onError what="+what+" extra="+extra);
        // The failed player is released and dropped, so the next play prepares a fresh one.
        // Returning true keeps onCompletion from being called after the error.
        mp.release();
        mediaPlayer = null;
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ZDNPLX_MEDIA", "onStartCommand");
        // Enters the foreground at once, then passes any media-button intent to the session, which
        // dispatches to MediaSessionCallback. START_STICKY asks the system to recreate the service
        // after it is killed.
        startForeground(1, buildNotification());
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return START_STICKY;
    }

    /**
     * Each command updates playback and then broadcasts currentIndex, which playTrack has already
     * wrapped wherever it changed.
     */
    public class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPause() {
            Log.d("ZDNPLX_MEDIA", "MediaSessionCallback onPause");
            pausePlayback();
            broadcastWallpaperPosition(currentIndex);
        }

        @Override
        public void onStop() {
            Log.d("ZDNPLX_MEDIA", "MediaSessionCallback onStop");
            stopPlayback();
            broadcastWallpaperPosition(currentIndex);
        }

        @Override
        public void onPlay() {
            Log.d("ZDNPLX_MEDIA", "MediaSessionCallback onPlay");
            // Resumes a paused player, or after a stop prepares currentIndex from scratch.
            playTrack(getCurrentIndex(), isLooping());
            broadcastWallpaperPosition(currentIndex);
        }

        @Override
        public void onSkipToNext() {
            Log.d("ZDNPLX_MEDIA", "MediaSessionCallback onSkipToNext");
            // Stopping first releases the player, so playTrack builds one for the next index
            // instead of resuming the current one.
            stopPlayback();
            playTrack(currentIndex + 1, looping);
            broadcastWallpaperPosition(currentIndex);
        }

        @Override
        public void onSkipToPrevious() {
            Log.d("ZDNPLX_MEDIA", "MediaSessionCallback onSkipToPrevious");
            stopPlayback();
            playTrack(currentIndex - 1, looping);
            broadcastWallpaperPosition(currentIndex);
        }
    }

    /**
     * Needed only on Android O and later. Low importance posts the notification without sound. The
     * channel id must match the one used in buildNotification.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getResources().getString(StringIds.appName) + " Notification Chanel";
            String CHANNEL_ID = "CHANNEL_1";
            int notificationImportance = NotificationManager.IMPORTANCE_LOW; // without ringtone and sound
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, notificationImportance);
            notificationChannel.setDescription("Chanel for Playback notifications");

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
