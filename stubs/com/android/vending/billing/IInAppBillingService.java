package com.android.vending.billing;

import java.util.ArrayList;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the Play in-app billing service: it answers unpaid. Only a test may add an owned
 * item (Stub.addPurchase).
 */
public interface IInAppBillingService {
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	class Stub implements IInAppBillingService {
		private static final ArrayList<String> owned = new ArrayList<String>();

		/** For tests only: mark an item as bought */
		public static void addPurchase(String sku) {
			owned.add(sku);
		}

		/** @return the local service, whatever the binder */
		public static IInAppBillingService asInterface(IBinder binder) {
			// Ignores the binder and returns a new local object, unlike the AIDL Stub, which wraps
			// a remote binder in a proxy.
			return new Stub();
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> data = new ArrayList<String>();
			for(String sku : owned) {
				data.add("{\"productId\":\"" + sku + "\"}");
			}
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			return bundle;
		}

		/** @return no buy intent: nothing can be paid here */
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 3);
			return bundle;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			// Consumes nothing, so owned keeps the item, unlike the real service, where a consumed
			// item drops out of the purchases.
			return 0;
		}
	}
}
