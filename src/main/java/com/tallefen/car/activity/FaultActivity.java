package com.tallefen.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.tallefen.car.R;
import com.tallefen.car.activity.fragment.FaultFragment;
import com.tallefen.car.ble.CGGattAttributes;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BLEDataProtocol;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

// 故障检测
public class FaultActivity extends BTBaseActivity {

    /**
     * Device read from the "CarWizardMessageObj" extra in initView; its MAC addresses and spirit
     * serial are used for connecting, acknowledging and uploading.
     */
    CGDevice  mDevice;
    FaultFragment mFaultFragment;
    
    /**
     * Chooses the command pair that createUploadData puts before the saved payload: 0 for 0x82
     * 0x01, 1 for 0x41 0x00, and any other value returns null.
     */
    int uploadTAG ;
    /**
     * Each fault payload goes through ElectricCar.setElectricCarFaultState, which takes the
     * previous value and returns the one kept here.
     */
    volatile  ElectricCar        mElectricCar;
    
	public boolean isLock = false;
	public  boolean getLockStatus = false;
	
	/**
	 * isLock is only set to true, when the parsed lock status is 0; any other status leaves the
	 * earlier value in place.
	 */
	private void setLockStatus(byte[] value){
		ElectricCar ec = null;
		try {
			ec = ElectricCar.createElectricCar(null, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ec.getLockStatus() == 0) {
			isLock = true;
		}
	}
    
	/**
	 * Payload of the last frame that reported failures; createUploadData sends it.
	 */
	byte[] valueTest;
    @Override
    protected void parseMCU(byte[] value) {

    	// Bytes 18 and 19 are the command pair. This copy runs outside the try blocks, so a frame
    	// shorter than 18 bytes throws here.
    	byte[] commandValue = Arrays.copyOfRange(value, 18, 20);
        if ((commandValue[0] & 0xFF) == 0x82 && (commandValue[1] & 0xFF) == 0x01) {
            try {
                // Payload is byte 20 up to the last two bytes, which are left out; a 30-byte frame
                // gives bytes 20 to 27, 8 bytes.
                byte[] faultCodeValue = Arrays.copyOfRange(value, 20, value.length - 2);
                mElectricCar = ElectricCar.setElectricCarFaultState(mElectricCar, faultCodeValue);
                mFaultFragment.showCheckResult(mElectricCar, 500);
                // Only a reply with at least one failure is uploaded; a fault-free reply uploads
                // nothing.
                if(mElectricCar.getFailureList()!=null && mElectricCar.getFailureList().size() >0) {
                	this.valueTest = faultCodeValue;
                	// uploadTAG must be set before uploadData so createUploadData picks the 0x82
                	// 0x01 prefix.
                	uploadTAG = 0;
                	uploadData();
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        } else if ((commandValue[0] & 0xFF) == 0x41 && (commandValue[1] & 0xFF) == 0x00) {
            try {
                byte[] faultNotiValue = Arrays.copyOfRange(value, 20, value.length - 2);
                // The acknowledgement goes out before parsing, so it is sent even if parsing
                // throws.
                BTProtocol.responseFault(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
                mElectricCar = ElectricCar.setElectricCarFaultState(mElectricCar, faultNotiValue);
                // A null or empty failure list calls done100 and posts event 6; otherwise the
                // result is shown and event 7 is posted.
                if (mElectricCar.getFailureList()==null || mElectricCar.getFailureList().size()==0 ) {
                	mFaultFragment.done100();
                    EventBus.getDefault().post(new MyEvent(6));                
                }else {                	
                	mFaultFragment.CheckScoreLayoutOnClick(mElectricCar);                
                    EventBus.getDefault().post(new MyEvent(7));
                }
                
                if(mElectricCar.getFailureList()!=null && mElectricCar.getFailureList().size() >0) {
                	this.valueTest = faultNotiValue;
                	uploadTAG = 1;
                	uploadData();
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        
        else if ((commandValue[0] & 0xFF) == 0x85 && (commandValue[1] & 0xFF) == 0x00) {
            try {
                byte[] lockValue = Arrays.copyOfRange(value, 20, value.length - 2);
                // Set before parsing, so it records that a lock reply arrived even if parsing
                // fails.
                getLockStatus = true;
                setLockStatus(lockValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void parseBLE_MCU(Bundle bundle, byte[] valueTest) {
    	String uuid = bundle.getString("uuid");
        String dataFrom = bundle.getString("dataFrom");
        if (valueTest != null) {
        	
        	// Parameter-write replies are only checked for an empty body, which shows an error
        	// toast.
        	if(uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)){
        		BLEDataProtocol blep = new  BLEDataProtocol(valueTest);
        		byte[] value = blep.getOrg();
        		if(value.length >0){
        			blep.getIndex();
        		}else{
        			 ToastUtil.showErrorToast(FaultActivity.this, "数据异常", ToastUtil.Position.MID);
        		}
        	}
        	// Over BLE the whole value is the fault payload; no header or trailer is stripped as
        	// in parseMCU.
        	if (uuid.equals(CGGattAttributes.SPIRIT_FAULTDATA)) {

				// READ matches the 0x82 0x01 handling and uploads with tag 0.
				if (dataFrom.equals("READ")) {
					try {
						{
							mElectricCar = ElectricCar.setElectricCarFaultState(
									mElectricCar, valueTest);
							mFaultFragment.showCheckResult(mElectricCar, 500);

							if (mElectricCar.getFailureList() != null
									&& mElectricCar.getFailureList().size() > 0) {

								this.valueTest = valueTest;
								uploadTAG = 0;
								uploadData();

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (dataFrom.equals("NOTIFY")) {

					// NOTIFY matches 0x41 0x00: acknowledge first, upload with tag 1. Unlike
					// parseMCU, no events are posted here.
					try {
						BTProtocol.responseFault(BluetoothProxy.getInstance()
								.getBluetoothSPP(), mDevice.getSpiritSn());
						mElectricCar = ElectricCar.setElectricCarFaultState(
								mElectricCar, valueTest);
						if (mElectricCar.getFailureList() == null || mElectricCar.getFailureList().size() == 0) {
							mFaultFragment.done100();
						} else {
							mFaultFragment.CheckScoreLayoutOnClick(mElectricCar);
						}

						if (mElectricCar.getFailureList() != null
								&& mElectricCar.getFailureList().size() > 0) {

							this.valueTest = valueTest;
							uploadTAG = 1;
							uploadData();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
        }
        
    }

    @Override
    protected void authOK() {
        BTProtocol.requestStatus(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
       
    }

    @Override
    protected void connect() {
        BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(), mDevice.getMac2());
    }

    @Override
    protected void initView() {
        
        setContentView(R.layout.activity_fault);
        // The fragment comes from the layout, so setContentView must run first.
        mFaultFragment = (FaultFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_fault);
        mDevice = (CGDevice) getIntent().getSerializableExtra("CarWizardMessageObj");
    }

   
    @Override
    public void onRefresh() {
        BluetoothProxy.getInstance().getBluetoothSPP();
        connect();
    }

    @Override
    public void onDeviceConnected(String mac, String macble) {
        super.onDeviceConnected(mac, macble);
        // This class declares its own mDevice field, so the device is copied into the superclass
        // field before authOK runs.
        super.mDevice = mDevice;
        authOK();       
    }    

    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);       
        setTitle("故障检测");
     
    }

   

    @Override
    protected void onResume() {        
        super.onResume();
        // A connection attempt starts on every resume.
        onRefresh();
        
    }
    
    public void sendFault(View view){
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fault_check, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 高级检测：灯光与喇叭测试页
        if (item.getItemId() == R.id.menu_advanced_test) {
            Intent it = new Intent(this, FaultAdvancedActivity.class);
            it.putExtra("CarWizardMessageObj", mDevice);
            startActivity(it);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {       
        super.onPause();
    }

    @Override
    protected void onDestroy() {
    	BluetoothProxy.getInstance().removeDelegate(this);
        super.onDestroy();
    }
    
    public void done(View view){
        
        mFaultFragment.done();
        
    }

    @Override
    protected void onActionScreenOff() {        
        super.onActionScreenOff();
        // Turning the screen off closes the check.
        finish();
    }

	@Override
	protected String createUploadData() {
		// The saved payload is uploaded with the same command pair it arrived under.
		if(uploadTAG == 0){
			
			byte[] twobyte = new byte[]{(byte) 0x82, 0x01};
			String mUploadText = BTProtocol.createUploadValue(mDevice.getSpiritSn(), twobyte,this.valueTest);
			
			return mUploadText;			
		}else if(uploadTAG == 1){
			
			byte[] twobyte = new byte[]{0x41, 0x00};
			String mUploadText = BTProtocol.createUploadValue(mDevice.getSpiritSn(), twobyte,this.valueTest);
			
			return mUploadText;	
		}
		
		return null;
	}
}
