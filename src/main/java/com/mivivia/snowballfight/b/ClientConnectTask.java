/*
 * Opens an RFCOMM connection to one chosen device off the UI thread while a progress dialog with a
 * cancel button is shown. The socket is created in the constructor; onPreExecute builds the
 * dialog, doInBackground runs connect, and onPostExecute passes connect's result to handleResult.
 * A null result means the connect succeeded, and the socket and the still-open dialog go to the
 * activity's multiplayer session; otherwise an error dialog is shown and the socket is closed.
 */
package com.mivivia.snowballfight.b;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;

import java.io.IOException;
import java.util.UUID;

public class ClientConnectTask extends AsyncTask<BluetoothSocket,Integer,Exception>
{
    FullscreenActivity activity;
    String deviceName = "";
    ProgressDialog progressDialog;
    BluetoothAdapter adapter;
    private BluetoothSocket socket;

    public ClientConnectTask(FullscreenActivity activity, BluetoothAdapter adapter, BluetoothDevice device) 
    {
        this.activity = activity;
        this.adapter = adapter;
        deviceName = device.getName();
        BluetoothSocket tmp = null;

        try 
        {
            // ServerConnectTask listens with the same UUID value, and the two sides only find each
            // other if these values match.
            tmp = device.createRfcommSocketToServiceRecord(new UUID(1, 1));
        } catch (IOException e) { }

        socket = tmp;
    }

    protected Exception connect(BluetoothSocket... s)
    {
        // Discovery slows down the connection attempt
        adapter.cancelDiscovery();
        
        Exception result = null;

        try 
        {
            socket.connect();
        } catch (IOException connectException) {
        	// A failed close replaces the connect error, but either way the result is non-null, so
        	// handleResult treats it as a failure.
        	result = connectException;
        	connectException.printStackTrace();
            try 
            { 
                socket.close(); 
            } 
            catch (IOException closeException) { result = closeException; }
        }
        
        return result;
    }

    public void cancelConnection()
    {
    	// progressDialog is only set in onPreExecute, so this must not run before the task has
    	// been executed.
    	progressDialog.dismiss();
    	
    	try 
        { 
            socket.close();
        } 
        catch (IOException closeException) 
        { }
    }

    protected void handleResult(Exception result)
    {
        if(result != null)
        {
           	activity.showErrorDialog(activity.getResources().getString(R.string.multiplayernoconnection),
       			activity.getResources().getString(R.string.multiplayernoconnectionestablished));
        	cancelConnection();
        } 
        else
        {
            progressDialog.setMessage(activity.getResources().getString(R.string.multiplayerbluetoothconnected));

            // The dialog is handed over still showing, with its message changed; from here the
            // session owns both the dialog and the socket.
            activity.multiplayerSession.onConnected(socket, progressDialog);
        }
    }
    
    @Override
	protected Exception doInBackground(BluetoothSocket... params) 
	{
		return connect(params);
	}
    
    @Override
	protected void onPostExecute(Exception result)
	{
		handleResult(result);
	}
    
    @Override
	protected void onPreExecute()
	{
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getResources().getString(R.string.multiplayerconnecting) + deviceName);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Closing the socket makes a blocking connect() fail, and cancel(true) then means
				// onPostExecute and handleResult are not called for that failure.
				cancelConnection();
				cancel(true);					
			}
		});	
		progressDialog.show();
	}
}
