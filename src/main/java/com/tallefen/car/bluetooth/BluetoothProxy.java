/*
 * Keeps one Bluetooth link to a target device, over either a BLE helper or a classic serial-port
 * (SPP) helper, and passes every link event on to a set of registered delegates. Callers register
 * a delegate and call an autoConnect overload. The proxy checks that Bluetooth exists and is on,
 * records the target address, and then either reports the link that is already up or restarts the
 * helper's auto-connect. The helpers call back into the proxy as their listener, and each callback
 * is forwarded to every delegate. A pairing task and a broadcast receiver share the bonded flag
 * and the target address while waiting for a bond, and a timer can end the link after a fixed
 * time.
 */
package com.tallefen.car.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import app.akexorcist.bluetoothspp.BluetoothCtrl;
import app.akexorcist.bluetoothspp.BluetoothSPP;
import app.akexorcist.bluetoothspp.BluetoothSPP.AutoConnectionListener;
import app.akexorcist.bluetoothspp.BluetoothSPP.OnDataReceivedListener;

import com.tallefen.car.ble.BuletoothBLE;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothProxy implements OnDataReceivedListener,AutoConnectionListener{
	public static String TAG="BluetoothProxy";
	Context context;
	private static BluetoothProxy instance;
	public static enum PairStatus{  BOND_START, BOND_OK, BOND_FAIL }
	public BluetoothSPP mBluetoothSPP;
	public BuletoothBLE mBLE;
	/**
	 * Written by the bond-state receiver and polled by PairTask's background loop; volatile makes
	 * each write visible to the polling thread.
	 */
	volatile boolean mbBonded;
	
	/**
	 * Delegates implement the helpers' listener interfaces plus these proxy-level events; every
	 * delegate receives every event, not only the one that started the connection.
	 */
	public interface BluetoothSPPDelegate extends AutoConnectionListener,OnDataReceivedListener {
		public void needEnableBT();
		public void bluetoothUnAvailable();
		public void pairingResult(PairStatus result);
		public void onDeviceDisconnectedForTimeOut();
		public void onDeviceClosed();
	}
	/**
	 * Created lazily by addDelegate. Because it is a set, adding the same delegate twice still
	 * gives one notification per event.
	 */
	volatile HashSet<BluetoothSPPDelegate> delegates;
	private volatile PairTask mPairTask;
	/**
	 * Address of the device being connected or paired. It is null after disConnect or
	 * stopAutoConnect, and the bond receiver then unregisters itself.
	 */
	volatile String  target_device_address;
	public  BluetoothProxy(){
		
	}
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static BluetoothProxy getInstance(){
		if(instance==null){
			instance=new BluetoothProxy();
			
		}
		return instance;
	}
	
	
	/**
	 * Runs under the proxy lock, as addDelegate and removeDelegate do, so those methods cannot
	 * change the set while it is being iterated.
	 */
	final synchronized void pairingNotify(PairStatus result) {
        if(delegates!=null && delegates.size()>0){
        for(BluetoothSPPDelegate delegate:delegates){
		    delegate.pairingResult(result);
		}
        }
	}
	public synchronized void addDelegate(BluetoothSPPDelegate delegate){
		if(delegates==null){
			delegates=new HashSet();
		}
		if(delegate!=null){
			delegates.add(delegate);
		}
	}
	/**
	 * Always takes the classic SPP path (socket type 0). The name is upper-cased so it compares
	 * equal to device addresses, which Android reports in upper-case hex; sp is not consulted
	 * here.
	 */
	public void autoConnect(Context context,BluetoothSPPDelegate deleagte,String deviceName,String  sp){
		autoConnect(context,deleagte,deviceName.toUpperCase(),0);
	}
	/**
	 * Listens for bond-state changes while PairTask waits. With no target address it only
	 * unregisters itself. For the target device it sets the flag true once bonded, unregistering
	 * and showing a short toast, and sets it false for any other state. Broadcasts about other
	 * devices are ignored.
	 */
	BroadcastReceiver _mPairingRequest = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			  String action = intent.getAction(); 		        
		        if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {  
		            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		            if(TextUtils.isEmpty(target_device_address)){
		            	try {
							// An exception here, such as the receiver already being unregistered,
							// is only logged.
							context.getApplicationContext().unregisterReceiver(this);
						} catch (Exception e) {
							e.printStackTrace();
						}
		            }
		            else{
		            if(target_device_address.equals(device.getAddress())) {
						if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
							try {
								context.getApplicationContext().unregisterReceiver(this);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Toast.makeText(context, "配对成功", Toast.LENGTH_SHORT).show();
							mbBonded=true;
						}
						else{
			            	mbBonded=false;
			            }
					}
		          }
		     }
		    }
		
		};
	// SocketType 1 selects BLE, anything else classic SPP
	private void autoConnect(Context context, BluetoothSPPDelegate deleagte, String deviceName, int SocketType){
		// The delegate is registered first so it receives the availability, enable or connection
		// events raised below.
		addDelegate(deleagte);
		if(SocketType==1){
			// The BLE helper is created once with the application context and kept until
			// stopAutoConnect discards it; the proxy is its listener so that events reach the
			// delegates.
			if(mBLE==null){
				mBLE=new BuletoothBLE(context.getApplicationContext());
				mBLE.setAutoConnectionListener(this);
				mBLE.setOnDataReceivedListener(this);
			}
		// No adapter leads to bluetoothUnAvailable, and an adapter that is off leads to
		// needEnableBT; in both cases nothing connects and the target address stays unchanged.
		if(!mBLE.isBluetoothAvailable()) {
			if(delegates!=null && delegates.size()>0){
				for(BluetoothSPPDelegate delegate:delegates){
				       delegate.bluetoothUnAvailable();
				}
			}
		}
		else
		if(!mBLE.isBluetoothEnabled()){
			if(delegates!=null && delegates.size()>0){
				for(BluetoothSPPDelegate delegate:delegates){
				       delegate.needEnableBT();
				}
			}
		}
		else{
		target_device_address=deviceName;
		// If the helper is already tied to this address and a link is live, each delegate is told
		// the current state instead of the link being restarted. For example, a second caller
		// asking for the connected address gets onDeviceConnected("connected", address) at once.
		if(!TextUtils.isEmpty(mBLE.currentAddress) && target_device_address.equals(mBLE.currentAddress)){
            if(isRunning()){
            	if(delegates!=null && delegates.size()>0){
            		for(BluetoothSPPDelegate delegate:delegates){
            			if(isConnected())
            				delegate.onDeviceConnected("connected", target_device_address);
            			else if (isConnecting()) {
							delegate.onNewConnection(null, target_device_address);
						}
            		}
            	}
            }
            else {
            	// Stopping first ends any earlier auto-connect loop before a new one targets this
            	// address.
            	mBLE.stopAutoConnect();
            	mBLE.autoConnect(target_device_address);
            }
		}
		else{
        	mBLE.stopAutoConnect();
        	mBLE.autoConnect(target_device_address);
		}
		}
		}
		else{
			if(mBluetoothSPP==null){
				mBluetoothSPP=new BluetoothSPP(context);
				mBluetoothSPP.setAutoConnectionListener(this);
				mBluetoothSPP.setOnDataReceivedListener(this);
			}
			if(!mBluetoothSPP.isBluetoothAvailable()) {
			if(delegates!=null && delegates.size()>0){
				for(BluetoothSPPDelegate delegate:delegates){
				       delegate.bluetoothUnAvailable();
				}
			}
		}
		else
		if(!mBluetoothSPP.isBluetoothEnabled()){
			if(delegates!=null && delegates.size()>0){
				for(BluetoothSPPDelegate delegate:delegates){
				       delegate.needEnableBT();
				}
			}
		}
		else{
		// The serial service is set up only when missing, and auto-connect is started before the
		// target is chosen.
		if(!mBluetoothSPP.isServiceAvailable())
			mBluetoothSPP.setupService();
		mBluetoothSPP.startAutoConnect();
		boolean isPaired=false;
		String[] address=mBluetoothSPP.getPairedDeviceAddress();
		target_device_address=deviceName;
		if(address!=null){
		for(int i=0; i<address.length; i++){
			if(address[i].equals(target_device_address)){
				isPaired=true;
				break;
			}	
		}
		}
        // Same reuse rule as the BLE branch: a live link to this address is reported to the
        // delegates, not restarted.
        if(!TextUtils.isEmpty(mBluetoothSPP.currentAddress) && target_device_address.equals(mBluetoothSPP.currentAddress)){
            if(isRunning()){
            	if(delegates!=null && delegates.size()>0){
            		for(BluetoothSPPDelegate delegate:delegates){
            			if(isConnected())
            				delegate.onDeviceConnected("connected", target_device_address);
            			else if (isConnecting()) {
							delegate.onNewConnection(null, target_device_address);
						}
            		}
            	}
            }
            else
            	mBluetoothSPP.autoConnect(deviceName);
		}
		else{
        	mBluetoothSPP.autoConnect(deviceName);
		}
		}
		}
	}
	
	/**
	 * Leaves the set empty rather than null, so later addDelegate calls reuse it.
	 */
	public synchronized void clearAllDelegate(){
		if(delegates!=null){
		delegates.clear();
		}
	}

	/**
	 * Stops auto-connect on whichever helpers exist and forgets the target, but keeps the helpers
	 * and delegates so a later autoConnect resumes with the same listeners.
	 */
	public void  disConnect(){
		if(mBLE!=null){
		mBLE.stopAutoConnect();
		target_device_address=null;
		}
		if(mBluetoothSPP!=null){
			mBluetoothSPP.stopAutoConnect();
			target_device_address=null;
		}
	}
	public Context getContext(){
		return context;
	}
	public void setContext(Context context){
		this.context=context;
	}
	
	public BluetoothSPP getBluetoothSPP(){
		if(mBluetoothSPP!=null){
			return mBluetoothSPP;
		}
		return null;
	}
	public BuletoothBLE getBLE(){
		if(mBLE!=null){
			return mBLE;
		}
		return null;
	}
	
    public void setBLE(BuletoothBLE ble){
		this.mBLE=ble;
	}
	
	/**
	 * Also cancels any pending pairing task, which unregisters the bond receiver. A null delegate
	 * or a null set does nothing.
	 */
	public synchronized void removeDelegate(BluetoothSPPDelegate delegate){
		if(delegates!=null && delegate!=null){
		delegates.remove(delegate);
		if(mPairTask!=null){
			mPairTask.cancel();
			mPairTask=null;
		}
		}
	}
	
	/**
	 * After removing the caller, the BLE helper is stopped and discarded, so the next BLE connect
	 * builds a new one. The SPP helper is stopped but kept. If either helper existed, all
	 * remaining delegates are dropped as well.
	 */
	public void stopAutoConnect(BluetoothSPPDelegate delegate){
		removeDelegate(delegate);
		if(mBLE!=null){
			mBLE.stopAutoConnect();
			mBLE=null;
			target_device_address=null;
			clearAllDelegate();
		}
		if(mBluetoothSPP!=null){
			mBluetoothSPP.stopAutoConnect();
			target_device_address=null;
			clearAllDelegate();
		}
	}
	/**
	 * Pairs with a device by address: onPreExecute announces BOND_START and registers the
	 * receiver, doInBackground requests the bond and waits for the flag, and onPostExecute
	 * unregisters the receiver and reports BOND_OK or BOND_FAIL.
	 */
	class PairTask extends AsyncTask<String, String, Integer>{
		Context context;
		/**
		 * A 60 s limit; with 150 ms steps the loop polls at most 400 times.
		 */
		private static final int iTIMEOUT=60*1000;
		private static final int RET_BOND_OK = 0;
		private static final int RET_BOND_FAIL = 1;
		BluetoothDevice mBDevice;
		PairTask(Context context){
			this.context=context;
		}
		
		/**
		 * The receiver is removed first so no bond update arrives for a dead task; cancel(true)
		 * marks the task cancelled, so AsyncTask skips onPostExecute.
		 */
		public void cancel(){
			try {
				context.unregisterReceiver(_mPairingRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.cancel(true);
		}
		@Override
		protected Integer doInBackground(String... params) {
			int iWaitToutMS=iTIMEOUT;
			try {
				// Uses the SPP helper's adapter. Any failure here, including a missing helper,
				// returns BOND_FAIL at once.
				mBDevice=mBluetoothSPP.getBluetoothAdapter().getRemoteDevice(params[0]);
				BluetoothCtrl.createBond(mBDevice);
				// Cleared after the bond request, so only the receiver's later update ends the
				// wait early.
				mbBonded=false;
			} catch (Exception e) {
				e.printStackTrace();
				return RET_BOND_FAIL;
			}
			// Trace: the count starts at 60000 and each pass sleeps and subtracts 150. If the flag
			// turns true after 20 passes, 57000 remains and the result is BOND_OK. After 400
			// passes the count is 0, the loop breaks, and the result is BOND_FAIL.
			while(!mbBonded){

				if (iWaitToutMS > 0) {
				  SystemClock.sleep(150);
				  iWaitToutMS -= 150;
				}
				else{
					break;
				}
			}
			Integer iRet=iWaitToutMS>0?RET_BOND_OK:RET_BOND_FAIL;
			
			return iRet;
		}

		@Override
	    public void onPostExecute(Integer iResult) {
			try {
				context.unregisterReceiver(_mPairingRequest);
			} catch (Exception e) {
				e.printStackTrace();
				// If unregistering fails, the method returns before reporting, so delegates get
				// neither BOND_OK nor BOND_FAIL.
				return;
			}
			if(iResult==RET_BOND_OK){
				pairingNotify(PairStatus.BOND_OK);	
			}
			else{
			  pairingNotify(PairStatus.BOND_FAIL);	
			  try {
				// On failure, the system is asked to drop any bond with the device; errors are
				// only logged.
				BluetoothCtrl.removeBond(mBDevice);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		}
		
		@Override
		public void onPreExecute(){
			pairingNotify(PairStatus.BOND_START);
			try {
				// Registered on the task's context, the same one that onPostExecute and cancel
				// unregister from.
				context.registerReceiver(_mPairingRequest, new IntentFilter(
						"android.bluetooth.device.action.BOND_STATE_CHANGED"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		
	}
	
	// SPP connect state: 1 = connecting, 2 = connected
	public boolean isConnecting() {
		// The BLE helper is checked first; if both helpers exist, either one being in the state is
		// enough.
		if((mBLE!=null && mBLE.isConnecting()))
			return true;
		else if((mBluetoothSPP!=null && mBluetoothSPP.getConnectState()==1))
			return true;
		else 
			return false;
		}

	public boolean isConnected() {
		if((mBLE!=null && mBLE.isConnected()))
		return true;
		else if((mBluetoothSPP!=null && mBluetoothSPP.getConnectState()==2))
			return true;
		else 
			return false;
		}
	
	/**
	 * True while either helper is connecting or connected; autoConnect uses this to choose between
	 * reporting the current state and reconnecting.
	 */
	public boolean isRunning() {
		if((mBLE!=null && (mBLE.isConnected()||mBLE.isConnecting())))
			return true;
		else if((mBluetoothSPP!=null && (mBluetoothSPP.getConnectState()==1||mBluetoothSPP.getConnectState()==2)))
			return true;
		else 
			return false;
		}
	private Timer closeTimer;
	Handler mHandler=new Handler();
	/**
	 * Each call restarts the countdown. After 15 s the timer thread posts to mHandler, whose
	 * thread is the one that created the proxy. That thread notifies delegates of the timeout,
	 * disconnects, and broadcasts a "finish" intent if a context is set.
	 */
	public void  startAutoDisconnect(){
	   if(closeTimer!=null){
			closeTimer.cancel();
			closeTimer=null;
		}
		closeTimer=new Timer();
		closeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(delegates!=null && delegates.size()>0){
							for(BluetoothSPPDelegate delegate:delegates){
								delegate.onDeviceDisconnectedForTimeOut();
							}
						}
						disConnect();
						if(context!=null){
							context.sendBroadcast(new Intent("finish"));
						}	
					}
				});
			}
		}, BT_TIMEOUT);
	}
	private static final int BT_TIMEOUT=15*1000;
	// connects over BLE when the BLE address is given and the device supports BLE
	public boolean autoConnect(Context context,BluetoothSPPDelegate deleagte,String deviceName,String sp,boolean pin) {
		boolean result=false;
		// Returns true only when it starts a BLE connect using sp as the address. Otherwise it
		// starts nothing and returns false.
		if(!TextUtils.isEmpty(sp) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
			autoConnect(context,deleagte,sp.toUpperCase(),1);
		    result = true;
		}
        return result;
	}

	/**
	 * Cancels a pending auto-disconnect; with no timer it does nothing.
	 */
	public void cancelAutoDisconnect() {
		if(closeTimer!=null){
			closeTimer.cancel();
			closeTimer=null;
		}
	}

	/**
	 * This and the callbacks below come from the helpers, and each is forwarded unchanged to every
	 * delegate under the proxy lock.
	 */
	@Override
	public synchronized void onStopConnect() {
		if(delegates!=null && delegates.size()>0){
		for(BluetoothSPPDelegate delegate:delegates){
		delegate.onStopConnect();
		}
		}
		
	}

	@Override
	public synchronized void onDataReceived(byte[] data, Bundle message) {
        // The same byte array goes to every delegate in turn, so a delegate that changes it
        // affects the delegates after it.
        if (delegates != null && delegates.size() > 0) {
			for (BluetoothSPPDelegate delegate : delegates) {
				delegate.onDataReceived(data, message);
			}
		}
	}

	@Override
	public synchronized void onDeviceConnected(String name, String address) {
		if(delegates!=null && delegates.size()>0){
		for(BluetoothSPPDelegate delegate:delegates){
		delegate.onDeviceConnected(name,address);
		}
		}
	}

	@Override
	public synchronized void onDeviceDisconnected() {
		if(delegates!=null && delegates.size()>0){
		for(BluetoothSPPDelegate delegate:delegates){
		delegate.onDeviceDisconnected();
		}
		}
	}

	@Override
	public synchronized void onDeviceConnectionFailed() {
		if(delegates!=null && delegates.size()>0){
		for(BluetoothSPPDelegate delegate:delegates){
		delegate.onDeviceConnectionFailed();
		}
		}
	}

	@Override
	public synchronized void onNewConnection(String name, String address) {
		if(delegates!=null && delegates.size()>0){
		for(BluetoothSPPDelegate delegate:delegates){
		delegate.onNewConnection(name,address);
		}
		}
	}

	@Override
	public synchronized void onAutoConnectionStarted() {
		if(delegates!=null && delegates.size()>0){
		for(BluetoothSPPDelegate delegate:delegates){
		delegate.onAutoConnectionStarted();
		}
		}
	}

	@Override
	public synchronized void onDeviceCreateFailed() {
		if(delegates!=null && delegates.size()>0){
		for(BluetoothSPPDelegate delegate:delegates){
		delegate.onDeviceCreateFailed();
		}
		}
	}

	@Override
	public synchronized void notFind(String address) {
		if(delegates!=null && delegates.size()>0){
		for(BluetoothSPPDelegate delegate:delegates){
		delegate.notFind(address);
		}
		}
	}

	@Override
	public synchronized void startScan(String address) {
		if(delegates!=null && delegates.size()>0){
		for(BluetoothSPPDelegate delegate:delegates){
		delegate.startScan(address);
		}
		}
	}
}
