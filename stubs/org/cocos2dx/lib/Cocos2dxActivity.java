/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt): it keeps the package
 * name and whether the background music plays, so that the game's lifecycle calls run.
 */
package org.cocos2dx.lib;

import com.rentevo.lib.GvActivity;

public class Cocos2dxActivity extends GvActivity {

	private static String packageName;
	private boolean musicPlaying = true;

	public void setPackageName(String _packageName)
	{
		packageName = _packageName;
	}

	/**
	 * Only clears the flag, unlike cocos2d-x, which pauses the playing music.
	 */
	public void pauseBackgroundMusic()
	{
		musicPlaying = false;
	}

	public void resumeBackgroundMusic()
	{
		musicPlaying = true;
	}

	public boolean isBackgroundMusicPlaying()
	{
		return musicPlaying;
	}
}
