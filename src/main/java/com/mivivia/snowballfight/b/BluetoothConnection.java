package com.mivivia.snowballfight.b;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.mivivia.snowballfight.components.game.PlayerCharacter;
import com.mivivia.snowballfight.multiplayer.CharacterPOJO;
import com.mivivia.snowballfight.multiplayer.DeviceConfiguration;
import com.mivivia.snowballfight.multiplayer.MultiPlayerField;
import com.mivivia.snowballfight.multiplayer.SnowballPOJO;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Exchanges newline-terminated messages with the peer: a writer thread sends the latest state,
 * a reader thread dispatches what arrives.
 */
public class BluetoothConnection
{
	public class WriterThread extends Thread
	{
		public long lastSendTime = 0;
		/**
		 * Starts true so the first send is the configuration JSON built in the constructor.
		 */
		public boolean hasPending = true;
		
		@Override
		public void run()
		{
			while(sending)
			{
				if(hasPending)
				{
					// Send at most once every 50 ms
					if(System.currentTimeMillis() > (lastSendTime + 50))
					{
						lastSendTime = System.currentTimeMillis();
						
						// bytesWritten counts the bytes sent within the current second
						if(System.currentTimeMillis() > (lastWriteTime + 1000))
						{
							lastWriteTime = System.currentTimeMillis();
							bytesWritten = 0;
						}
						
						// Taken in step with updateCharacter, so an update made during the write is
						// left pending for the next send. The next updateCharacter starts a fresh
						// map, so each packet carries only what changed since this send.
						byte[] message;
						synchronized(BluetoothConnection.this)
						{
							message = json.getBytes();
							charactersDirty = true;
							hasPending = false;
						}
						write(message);
						
						bytesWritten += message.length;
					}
				}
				else
					try
					{
						// sendNow() interrupts this sleep so a pending send does not wait the full
						// 100 ms.
						sleep(sleepInterval);
					} 
					catch (InterruptedException e)
					{
						Log.v(null, "interupted...");
					}
			}
		}
	}
	
	public class ReaderThread extends Thread
	{
		@Override
		public void run()
		{
			String[] lines = null;
			// the start of a message whose newline has not arrived yet
			String rest = "";
			
			while(running)
			{			
				try
				{
					bytesRead = input.read(buffer);
					
					received = rest + new String(buffer, 0, bytesRead, "UTF-8");
				
					// One read may contain several newline-terminated messages, or only part of
					// one; each whole line is handled separately, and what follows the last
					// newline waits for the next read.
					int end = received.lastIndexOf("\n") + 1;
					rest = received.substring(end);
					lines = end > 0 ? received.substring(0, end).split("\n") : null;
				}
				catch (IOException e)
				{
					onStateChanged(BluetoothConnection.State.STATE_LOST);
					e.printStackTrace();
					// a lost link only fails again on the next read
					break;
				}    
				
				if(lines != null)
				{
					for(String message : lines)
					{
						Log.v("RECEIVED", "received: "+ message);
						
						// The first message is the peer's configuration
						if(!handshakeDone)
						{
							// Pairs with the writer, whose first send is this side's
							// configuration.
							multiPlayerField.onConfigReceived(message);
							handshakeDone = true;
						}
						else
						{
							multiPlayerField.onServerMessage(message);
						}			
					}
				}
			}
		}
	}
	
	public enum State {STATE_UNKNOWN, STATE_CONNECTING, STATE_ESTABLISHED, STATE_PAUSED, STATE_RESUMED, STATE_LOST}
	
	public DeviceConfiguration config = null;	
	
	public boolean handshakeDone = false;
	
	private final InputStream input;
    private final OutputStream output;
	byte[] buffer;
	int bytesRead;
	public String json;
	String received;
	int sleepInterval;
	boolean running;
	boolean sending;
	BluetoothSocket socket = null;
	MultiPlayerField multiPlayerField = null;
	State state;
	State lastEvent;
	public boolean paused;
	/**
	 * Set once the connection's end is expected: the match is over (endRound after round 3) or
	 * this side leaves (the exit dialog). A lost connection then shows no alert.
	 */
	public boolean finished = false;
	
	long lastWriteTime;
	int bytesWritten;
	
	public WriterThread writer = null;
	public ReaderThread reader = null;
	
	HashMap<Integer, CharacterPOJO> characters;
	boolean charactersDirty;
	
	public BluetoothConnection(BluetoothSocket socket, DeviceConfiguration config, MultiPlayerField multiPlayerField)
	{
		lastEvent = State.STATE_UNKNOWN;
		
		paused = false;
		lastWriteTime = 0;
		bytesWritten = 0;
		
		state = State.STATE_CONNECTING;
		
		// One read takes at most 3072 bytes.
		buffer = new byte[3072];
		sleepInterval = 100;
		running = true;
		sending = true;
		characters = null;
		
		this.socket = socket;
		InputStream tmpIn = null;
        OutputStream tmpOut = null;

        try 
        {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } 
        catch (IOException e) { }
		
		this.multiPlayerField = multiPlayerField;
		this.config = config;
		
		this.input = tmpIn;
		this.output = tmpOut;
		
		json = new Gson().toJson(this.config) + "\n";
		
		writer = new WriterThread();	
		reader = new ReaderThread();	
		
		characters = new HashMap<Integer, CharacterPOJO>();
	}
	
	public void start()
	{
		running = true;
		paused = false;
		sending = true;
		
		writer.start();
		reader.start();
	}

	/**
	 * Every non-null event is recorded in lastEvent, but only STATE_ESTABLISHED changes state.
	 */
	public void onStateChanged(State newState)
	{
		if(newState != null)
		{
			lastEvent = newState;
			
			switch(newState)
			{
				case STATE_ESTABLISHED:
					multiPlayerField.gameState.startMatch();
					setState(State.STATE_ESTABLISHED);
					break;
					
				case STATE_PAUSED:
					multiPlayerField.pauseGame();
					break;
				
				case STATE_RESUMED:
					multiPlayerField.resumeGame();
					break;
						
				case STATE_LOST:
					multiPlayerField.onConnectionLost();
					multiPlayerField.gameState.endGame();
					break;
					
				default:
					break;
			}
		}
	}
	
	// The render, reader and touch threads all send figures; one at a time, so that no call
	// serializes the map while another changes it.
	public synchronized void updateCharacter(PlayerCharacter character)
    {		
    	if(charactersDirty)
    	{
    		characters = new HashMap<Integer, CharacterPOJO>();
    		charactersDirty = false;
    	}
    	
    	if(character != null)
		{
	    	CharacterPOJO player = character.toPojo();
	    	
	    	character.resetPojos();
	    	
	    	// Entries are keyed by counter (the slot); a later update for the same key before a send
	    	// replaces the earlier one.
	    	if(characters.get(character.counter) == null)
	    		characters.put(character.counter, player);
	    	else if(!(characters.get(character.counter).sb.size() == 0))
	    	{
	    		// Keep snowballs from the previous state that were not sent yet
	    		ArrayList<SnowballPOJO> balls = characters.get(character.counter).sb;
	    		
	    		player.sb.addAll(balls);
	    		
	    		characters.put(character.counter, player);
	    	}
	    	else
	    		characters.put(character.counter, player);
	    	
			// The trailing newline is the delimiter the reader splits on.
			json = new Gson().toJson(characters) + "\n";
			
			writer.hasPending = true;
		}
    }
	
	public void write(byte[] bytes)
    {
		try
		{
			output.write(bytes);
		}
		catch (IOException e)
		{
			onStateChanged(State.STATE_LOST);    
			e.printStackTrace();
		}
    }
	
	public void flush()
	{
		// Passing null resets the map only; json and hasPending are left as they are.
		charactersDirty = true;
		
		updateCharacter(null);
	}
	
	public void setState(State newState)
	{
		state = newState;
	}
	
	public void sendPause()
	{
		final BluetoothConnection b = this;
		new Runnable()
		{
			@Override
			public void run()
			{
				// run() is called directly, so the write happens on the calling thread.
				b.write(("pause\n").getBytes());					
			}
		}.run();
	}
	
	public void sendResume()
	{
		final BluetoothConnection b = this;
		new Runnable()
		{
			@Override
			public void run()
			{
				b.write(("resume\n").getBytes());					
			}
		}.run();
	}
	
	public void sendNextRound()
	{
		final BluetoothConnection b = this;
		new Runnable()
		{
			@Override
			public void run()
			{
				b.write(("nextround\n").getBytes());					
			}
		}.run();
	}
	
	public void sendNow()
	{	
		writer.hasPending = true;
		// A zero send time makes the 50 ms check pass immediately.
		writer.lastSendTime = 0;
		
		// Interrupts only while the writer is sleeping, to wake it for the pending send.
		if(writer.getState().equals(Thread.State.TIMED_WAITING))
			writer.interrupt();
	}
	
	public void disconnect()
	{
		running = false;
		// Both loops exit after their current pass; closing the socket makes a blocked read throw,
		// which reports STATE_LOST.
		sending = false;
	
		writer.hasPending = false;


		characters = new HashMap<Integer, CharacterPOJO>();
		
		try
		{
			socket.close();
		} 
		catch (IOException e)
		{ 
			e.printStackTrace();
		}
	}
}
