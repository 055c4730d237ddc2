/*
 * Plays the soundtrack on a loop. The player is created in the constructor, doInBackground only
 * starts it, and stop stops and releases it.
 */
package com.mivivia.snowballfight.b;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.mivivia.snowballfight.R;

public class MusicTask extends AsyncTask<Void,Void,Void>
{
    Activity activity;
    MediaPlayer player;
    int index = 0;

    public MusicTask(Activity activity)
    {
        this.activity = activity;

        player = MediaPlayer.create(this.activity, R.raw.soundtrack);
        player.setLooping(true);
    }

    protected Void play(Void... s)
    {
    	player.start();
        
        return null;
    }
    
    public void stop()
    {
    	if(player != null)
    	{
    		try
    		{
    			player.stop();
    			player.release();
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			// The player is released even when stop() throws, so it is not left holding its
    			// resources.
    			player.release();
    		}
    	}
    }

    @Override
	protected Void doInBackground(Void... params) 
	{
		return play(params);
	}
}
