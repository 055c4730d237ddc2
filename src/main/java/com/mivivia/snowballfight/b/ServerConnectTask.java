/*
 * Waits off the UI thread for a single peer to connect over RFCOMM, with a dialog whose cancel
 * button cancels the task. accept returns null on success, an IOException when the wait fails or
 * times out, or a plain Exception when listening could not start. handleResult chooses the error
 * message by that type. On success, the accepted socket and the open dialog go to the multiplayer
 * session; on an error or a cancel, closeAll dismisses the dialog and closes the sockets.
 */
package com.mivivia.snowballfight.b;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;

import java.io.IOException;
import java.util.UUID;

public class ServerConnectTask extends AsyncTask<BluetoothSocket,Integer,Exception>
    {
        private final BluetoothServerSocket serverSocket;
        FullscreenActivity activity;
        ProgressDialog progressDialog;
        BluetoothAdapter adapter;
        BluetoothSocket socket = null;

        public ServerConnectTask(FullscreenActivity activity, BluetoothAdapter adapter) 
        {
            this.activity = activity;

            this.adapter = adapter;
            BluetoothServerSocket tmp = null;
            try 
            {
                // The UUID matches the one ClientConnectTask connects to; a different value would
                // mean the client never finds this service.
                tmp = this.adapter.listenUsingRfcommWithServiceRecord("snowcraft", new UUID(1, 1));
            } 
            catch (IOException e) { }

            serverSocket = tmp;
        }

        protected Exception accept(BluetoothSocket... s)
        {
            Exception result = null;
            
            // serverSocket is null only when listenUsingRfcommWithServiceRecord threw in the
            // constructor.
            if(serverSocket != null)
            {
            	try 
	            {
	                // This blocks for up to 20,000 ms; a timeout also arrives as an IOException
	                // and is returned as the result.
	                socket = serverSocket.accept(20000);
	            } 
            	catch (IOException e) 
            	{
            		e.printStackTrace();
            		return e;
            	}

	            // Only one client is accepted, so stop listening once connected
	            if (socket != null)
	            {
	                try 
	                { 
	                    serverSocket.close(); 
	                }
	                catch (IOException closeException) 
	                {
	                	closeException.printStackTrace();
	                }
	              }
            }
            else
            {
            	// A plain Exception, not an IOException, makes handleResult show the Bluetooth
            	// error message instead of the no-connection message.
            	result = new Exception();
            }

            return result;
        }
        
        public void closeAll()
		{
			progressDialog.dismiss();

			try
			{
				if(serverSocket != null)
                { 
                    serverSocket.close();
                }
				
				if (socket != null)
				{
					socket.close();
				}
			} 
			catch (IOException e) {}
		}

        protected void handleResult(Exception result)
        {
            if(result != null)
            {
            	// IOException covers both a failed accept and a timed-out accept, so both show the
            	// same message.
            	if(result instanceof IOException)
            		activity.showErrorDialog(activity.getResources().getString(R.string.multiplayernoconnection),
            			activity.getResources().getString(R.string.multiplayernoconnectionestablished));
            	else
            		activity.showErrorDialog(activity.getResources().getString(R.string.multiplayerbluetootherror),
                			activity.getResources().getString(R.string.multiplayerbluetootherrormsg));
            	
                closeAll();
            }
            else
            {
                progressDialog.setMessage(activity.getResources().getString(R.string.multiplayerbluetoothconnected));

                activity.multiplayerSession.onConnected(socket, progressDialog);
            }
        }

        @Override
		protected Exception doInBackground(BluetoothSocket... params) 
		{
			return accept(params);
		}
        
        @Override
		protected void onPostExecute(Exception result)
		{
			handleResult(result);
		}
        
        @Override
		protected void onCancelled()
		{
			// Cancelled while waiting: stop listening, and close a socket accepted too late.
			closeAll();
		}
        
        @Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getResources().getString(R.string.multiplayerwaitingforconnections));
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// After cancel(true), onCancelled runs instead of onPostExecute, so closeAll
					// does the cleanup rather than handleResult.
					cancel(true);					
				}
			});	
			progressDialog.show();
		}
    }
