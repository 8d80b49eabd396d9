package lennon.fingermaze.i2dengine;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads sounds from Android storage, plays them using platform-oriented API.
 */
public final class SoundsManager {
	/**
	 * Keyed by the caller's identifier, not the SoundPool id. Loading again under the same
	 * identifier replaces the entry.
	 */
	private Map<Integer, SoundInfo> loadedSounds = new HashMap<Integer,SoundInfo>();
	private SoundPool pool = null;
	private AssetManager assets = null; 
	// used to change volume levels on streams
	private Activity activity = null;
	
	/**
	 * Creates SoundManager, instance should be obtained using I2DEngine just once.
	 */
	protected SoundsManager(int maxStreams, Activity activity) {
		this.activity = activity;
		assets = activity.getAssets();
		
		// While this activity is in front, hardware volume keys adjust the music stream, the same
		// stream the pool plays on.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		pool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Unloads sound with specified identifier.
	 * @param identifier - identifier assigned to sound while loading.
	 * @return - true if sound was cleared from resources.
	 */
	public boolean unloadSound(int identifier) throws IOException {
		boolean bRet = false;
		SoundInfo info = loadedSounds.remove(identifier);
		if (info != null) {
			closeDescriptor(info);
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Unloads all loaded sounds.
	 */
	public void unload() throws IOException {
		for(int identifier : loadedSounds.keySet().toArray(new Integer[0])) {
			unloadSound(identifier);
		}
	}

	/**
	 * Plays specified sound (by its user-defined identifier).
	 * @param identifier - identifier assigned to sound while loading.
	 */
	public void play(int identifier) {
		SoundInfo info = loadedSounds.get(identifier);
		if (info != null) {
			float volume = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
			// Priority 1, no looping, normal playback rate.
			pool.play(info.soundId, volume, volume, 1, 0, 1.0f);
		}
	}
	
	/**
	 * Closes loaded file descriptors.
	 */
	private void closeDescriptor(SoundInfo info) throws IOException {
		pool.unload(info.soundId);
        // fd is typed as Object, and only an AssetFileDescriptor gets closed here.
        if(info.fd.getClass().getName().contains("AssetFileDescriptor"))
			((AssetFileDescriptor) info.fd).close();
	}
	
	/**
	 * Checks if specified sound was loaded by this manager.
	 * @param identifier - identifier assigned to sound while loading.
	 */
	public boolean isLoaded(int identifier) {
		return loadedSounds.get(identifier) != null;
	}
	
	/**
	 * Loads a sound from assets.
	 * @param path - asset path including .xx
	 * @param identifier - identifier that will be assigned to loaded file.
	 * @return - soundId assigned by SoundPool.
	 */
	public int loadFromAssets(String path, int identifier) throws IOException {
		// When an identifier is reused, the previous sound and its descriptor are released before
		// the map entry is replaced.
		SoundInfo info = loadedSounds.get(identifier);
		if(info != null)
			closeDescriptor(info);
		
		AssetFileDescriptor fd = assets.openFd(path);
		// SoundPool loads asynchronously, so playing straight after this call may produce no
		// sound.
		int soundId = pool.load(fd, 0);
		loadedSounds.put(identifier, new SoundInfo(fd, soundId));
		return soundId;
	}
	
	/**
	 * Holds the file descriptor and SoundPool id of a loaded sound.
	 */
	private static class SoundInfo {
		Object fd;
		int soundId;

		public SoundInfo(Object fd, int soundId) {
			this.fd = fd;
			this.soundId = soundId;
		}
	}
}
