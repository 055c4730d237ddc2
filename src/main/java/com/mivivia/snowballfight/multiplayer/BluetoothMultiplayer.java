/*
 * Sets up a two-player Bluetooth match from the activity by finding or hosting a peer, opening the
 * connection and tracking rounds, lives and stored wins. To join, enableBluetooth leads to
 * startSearch, which lists bonded and discovered devices in a picker; picking one runs a
 * ClientConnectTask. To host, hostGame asks for discoverability and starts a ServerConnectTask.
 * onConnected takes the opened socket, prepares the field and starts the BluetoothConnection, and
 * keeps the wait dialog that startMatch later dismisses, so it must run before startMatch.
 */
package com.mivivia.snowballfight.multiplayer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.b.BluetoothConnection;
import com.mivivia.snowballfight.b.ClientConnectTask;
import com.mivivia.snowballfight.b.ServerConnectTask;

import java.util.LinkedList;
import java.util.Set;

public class BluetoothMultiplayer {
	ProgressDialog searchDialog;
	ArrayAdapter<String> deviceAdapter;
	AlertDialog deviceDialog;
	BluetoothAdapter adapter;
	FullscreenActivity activity;
	ServerConnectTask acceptTask;
	ClientConnectTask connectTask;
	public BroadcastReceiver discoveryReceiver;
	public BluetoothSocket socket;
	LinkedList<BluetoothDevice> devices;
	public MultiPlayerField field;
	public BluetoothConnection connection;
	public int currentRound ;
	public int roundsWon,roundsLost,lives,opponentLives;
	/**
	 * isServer is set by whichever path started the connection and picks the default name suffix
	 * in onConnected.
	 */
	boolean gameOver, isServer;
	ProgressDialog waitDialog;
	public DeviceConfiguration deviceConfiguration;
	public int wins;
	/**
	 * When the device has no Bluetooth adapter an error dialog is shown, but construction goes on
	 * and the stored wins are still loaded.
	 */
	public BluetoothMultiplayer(FullscreenActivity activity){
		this.searchDialog = null;
		this.deviceDialog = null;
		this.acceptTask = null;
		this.connectTask = null;
		this.socket = null;
		this.devices = new LinkedList<BluetoothDevice>();
		this.field = null;
		this.connection = null;
		this.currentRound = 1;
		this.roundsWon = 0;
		this.roundsLost = 0;
		this.lives = 3;
		this.opponentLives = 3;
		this.gameOver = false;
		this.isServer = false;
		this.waitDialog = null;
		this.deviceConfiguration = null;
		this.wins = 0;
		this.activity = activity;
	
		adapter = BluetoothAdapter.getDefaultAdapter();
		deviceAdapter = new ArrayAdapter<String>(activity,android.R.layout.simple_list_item_1);
		if (adapter==null){
			this.activity.showErrorDialog(this.activity.getResources().getString(R.string.error), this.activity.getResources().getString(R.string.multiplayernobluetooth));
		}
		loadWins();
	
	 
	}
	public void loadWins(){
		SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
		 // A missing "numberofwins" entry reads as 0.
		 wins = sharedPref.getInt("numberofwins",0);
	
	}
	public void onConnected(BluetoothSocket socket, ProgressDialog d){
		this.socket = socket;
		// A null socket leaves the field, connection and wait dialog untouched.
		if (this.socket!=null){
			field =(MultiPlayerField)activity.findViewById(R.id.multiPlayerfield);
			// The field is initialised before its maxX and maxY are copied into the configuration
			// sent to the peer.
			field.initGame();
					
			DeviceConfiguration dc = new DeviceConfiguration();
			dc.height = field.maxY;
			dc.width = field.maxX;
			dc.isTablet = field.activity.isTablet;
			dc.playerName = field.activity.getPlayerName();
			// Two players both using the default name stay distinct: the host becomes "Player1"
			// and the client "Player2".
			if (dc.playerName.equals("Player")){
				if (isServer){ 
					dc.playerName+="1"; 
				}
				else{
					dc.playerName+="2"; 
				}
			}
			dc.scale = field.activity.density;
			this.deviceConfiguration = dc;
			connection = new BluetoothConnection(this.socket,dc,field);
			connection.start();
			field.remoteUpdatePending = false;
			this.waitDialog = d;
		}
	}
	public void saveWins(){
		SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("numberofwins", wins);
		// commit writes the preference synchronously before the total is reported.
		editor.commit();
		reportWins();			
	
	}
	public void reportWins(){
		// With zero wins no achievement call is made.
		if (wins>0){
			 activity.incrementAchievement(wins);
		}
	}
	
	public void requestDiscoverable() {
		// Only asks when the adapter isn't already connectable and discoverable; 60*2 requests 120
		// seconds of visibility.
		if (adapter.getScanMode()!=BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 60*2);
			activity.startActivityForResult(discoverableIntent,300);	
		}
	}
	
	public void enableBluetooth(){
		if (adapter.isEnabled()){
			this.startSearch();
		}
		else{
			Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 333 lets the activity tell this result apart from the discoverable
			// request (300); the search isn't started from here in this case.
			activity.startActivityForResult(enableBTIntent, 333);
		}
	}
	public void startSearch(){
		if (adapter.isEnabled()){
			// A fresh adapter and device list keep the two in step, so picker position N always
			// refers to devices.get(N).
			deviceAdapter = new ArrayAdapter<String>(activity,android.R.layout.simple_list_item_1);
			this.devices = new LinkedList<BluetoothDevice>();
			socket = null;
			// Cancelling any pending client or server task lets the new search start without an
			// open attempt.
			if (connectTask!=null){
				connectTask.cancelConnection();
				connectTask = null;
			}
			if (acceptTask!=null){
				acceptTask.closeAll();
				acceptTask = null;
			}
			Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
			showSearchDialog();
			// Bonded devices are listed at once without waiting for discovery, and the picker is
			// shown as soon as any exist.
			if (pairedDevices.size() > 0) {
			    for (BluetoothDevice device : pairedDevices) {
			       if (!devices.contains(device)){
			        deviceAdapter.add(device.getName()+"\n"+device.getAddress());
					devices.add(device);
					this.searchDialog.hide();
			       }
			    }
			    this.showDevicePicker();
			}	
			// The last search's receiver stops reporting, so only this search's one shows the picker.
			if (discoveryReceiver != null) {
				try {
					activity.unregisterReceiver(discoveryReceiver);
				} catch (IllegalArgumentException e) {
				}
			}
			// Create a BroadcastReceiver for ACTION_FOUND
			discoveryReceiver = new BroadcastReceiver() {
			    @Override
			    public void onReceive(Context context, Intent intent) {
			        String action = intent.getAction();
			        // When discovery finds a device
			        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			            // Get the BluetoothDevice object from the Intent
			            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			            // Add the name and address to an array adapter to show in a ListView
			            if (!devices.contains(device)){
				            deviceAdapter.add(device.getName()+"\n"+device.getAddress());
				            devices.add(device);
				            searchDialog.hide();
				            showDevicePicker();
			            }	
			        }
			    }
			};	
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			activity.registerReceiver(discoveryReceiver, filter);
			adapter.startDiscovery();
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// After 10 seconds, if the search dialog is still up and no socket exists, the
					// picker is shown anyway, which shows the no-devices error when the list is
					// empty.
					if(searchDialog.isShowing()&&socket==null){
						searchDialog.hide();
						showDevicePicker();
					}
				}
				
			}, 10*1000);
		}
	}
	
	public void showSearchDialog(){
		this.searchDialog = new ProgressDialog(activity);
		this.searchDialog.setMessage("Searching devices. Please wait.");
		this.searchDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}});
		this.searchDialog.setCancelable(false);
		this.searchDialog.show();
	}
	
	public void showDevicePicker(){
		if (!devices.isEmpty()){
			// While a client task exists no picker is shown, so a device can't be chosen twice.
			if (connectTask==null){
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
				dialogBuilder.setTitle(this.activity.getResources().getString(R.string.multiplayerpickdevice));
				dialogBuilder.setPositiveButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialogBuilder.setAdapter(deviceAdapter, new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The clicked index maps straight into devices because the adapter and
						// list were filled in the same order.
						dialog.dismiss();
						// connect
						connectTask = new ClientConnectTask(activity,adapter,devices.get(which));
						isServer = false;
						connectTask.execute(socket);
						
					}
				
				});
				// The earlier picker is closed so only one stays on screen as discovery keeps
				// adding devices.
				if (deviceDialog!=null && deviceDialog.isShowing()){
					deviceDialog.dismiss();
				}
				deviceDialog = dialogBuilder.create();
				deviceDialog.show();
			}
		}
		else{
			activity.showErrorDialog(this.activity.getResources().getString(R.string.error), this.activity.getResources().getString(R.string.multiplayernodevicesfound));
		}
	}
	public void hostGame(){
		// The discoverable request is only started here; startServer checks the scan mode right
		// away.
		this.requestDiscoverable();
		this.startServer();
	}
	
	public void startServer(){
		// When the adapter isn't discoverable at the moment of the call, no server task is started
		// and isServer stays unchanged.
		if (adapter.getScanMode()==BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
			isServer = true;
			acceptTask = new ServerConnectTask(activity,adapter);
			acceptTask.execute(socket);		
		}
	}
	public void endGame(){
		// Disconnects, hides the field menu and detaches its surface, then marks the game as over.
		connection.disconnect();
		field.menu.visible = false;
		field.detachSurface();
		gameOver = true;
	}
	public void startMatch(){
		field.startRound(currentRound);
		// Touches are ignored for the first 1000 ms of the round.
		field.inputBlockedUntil = System.currentTimeMillis()+1000;
		// The dialog and view changes are posted to the UI thread; waitDialog is the one kept by
		// onConnected.
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				waitDialog.dismiss();
				field.setVisibility(field.VISIBLE);
				activity.layoutAds(false);
				activity.hideAds();
			}
			
		});
	}
}
