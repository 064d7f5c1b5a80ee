/*
 * Drives a firmware update of the device over Bluetooth SPP. Each resume reconnects, a completed
 * connection requests the version, and replies arrive in parseMCU, which branches on two command
 * bytes. Pressing start asks the device to enter update mode. A reply of 1 launches UpdateTask,
 * which streams 1.bin from external storage on a background thread. Chunk size comes from the
 * devider field and the pause between chunks from space_time, 800 and 80 by default. Status
 * changes are posted to the UI thread as small Runnables.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tallefen.car.R;
import com.tallefen.car.bluetooth.BluetoothProxy;
import com.tallefen.car.content.BTProtocol;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.CHexConver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class UEUpdateActivity extends BTBaseActivity {
	private CGDevice mDevice;
	private EditText space_time;
	EditText devider;
	TextView result;
	
	TextView mTextView;
	private TextView version;
	@Override
	protected String createUploadData() {
		return null;
	}

	@Override
	protected void initView() {
		mDevice = (CGDevice) this.getIntent().getSerializableExtra(
				"CarWizardMessageObj");

		setContentView(R.layout.activity_ue_update);
		
		mTextView=(TextView)this.findViewById(R.id.textView2);
		space_time=(EditText)this.findViewById(R.id.space_time);
		devider=(EditText)this.findViewById(R.id.devider);
		result=(TextView)this.findViewById(R.id.result);
		space_time.setText("80");
		devider.setText("800");
		version=(TextView)this.findViewById(R.id.textView1);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BluetoothProxy.getInstance().removeDelegate(this);
	}

	@Override
	protected void connect() {
		BluetoothProxy.getInstance().autoConnect(this, this, mDevice.getMac(),
				mDevice.getMac2());
	}

	@Override
	protected void authOK() {		
        BTProtocol.requestVersion(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
	}
	
	@Override
	public void onDeviceConnected(String name, String address) {		
		super.onDeviceConnected(name, address);
		
		// This class's private mDevice hides the base class field of the same name, so the device
		// is copied into the base field before the version request.
		super.mDevice = mDevice;
		authOK();
	}

    @Override
    protected void parseMCU(byte[] value) {                 
        // Bytes 18 and 19 form the command pair, and the payload runs from byte 20 up to two bytes
        // before the end; a 30-byte frame gives an 8-byte payload.
        byte[] cmd=Arrays.copyOfRange(value, 18, 20);
        byte[] data = Arrays.copyOfRange(value, 20,value.length-2);
        if(data!=null&&data.length>0){
        	// The whole frame, not only the payload, is shown in hex whenever the payload is
        	// non-empty.
        	result.setText(CHexConver.byte2HexStr(value,value.length));
        }
        
        // Masking with 0xff compares the bytes as unsigned values, because Java bytes above 0x7f
        // are negative.
        if((cmd[0] &0xff)==0xa1&&(cmd[1]&0xff)==0){
        	try{
        	doUpdate(data);
        	}catch(Exception e){
							e.printStackTrace();
        	}
        }
        else if((cmd[0] &0xff)==0x91&&(cmd[1]&0xff)==0){
        	try{
        		mTextView.setText("发送重启指令成功");
        	}catch(Exception e){
        		e.printStackTrace();
        	}
		}
        else if((cmd[0] &0xff)==0x82&&(cmd[1]&0xff)==0x30){
        	try{
				// Bytes print as signed decimals in four dotted triples; a payload shorter than
				// twelve bytes throws, and the exception is only logged.
				version.setText("中控软件版本:W" +data[0] + "." + data[1] + "." + data[2]
                        + "\n中控硬件版本:" + data[3] + "." + data[4] + "." + data[5]
                        + "\n控制器软件版本:" + data[6] + "." + data[7] + "." + data[8]
                        + "\n控制器硬件版本:" + data[9] + "." + data[10] + "." + data[11]);
        	}catch(Exception e){
				e.printStackTrace();
			}
        }
    }

    @Override
	protected void parseBLE_MCU(Bundle data,byte[] value) {
		String token = data.getString("uuid");
		String dataFrom = data.getString("dataFrom");
	}

	private void doUpdate(byte[] data) {
		// Only the first payload byte is read: 0 shows a wait message, 1 starts streaming, 2
		// requests a restart, and any other value is refused.
		if (data[0] == 0) {
			mTextView.setText("即将进入升级模式，等待UE清除数据");
		}

		else if (data[0] == 1) {
		    mTextView.setText("开始进入升级模式");
			// The transfer runs in an AsyncTask because executeUpdate reads a file and sleeps
			// between chunks.
			new UpdateTask(this).execute();			
		}
		
		else if(data[0]==2){
			mTextView.setText("发送重启指令");
			BTProtocol.requestRestart(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
		}
		else{
			mTextView.setText("不允许进入升级模式");
		}

	}

	final void executeUpdate() {
		File sdcardPath = Environment.getExternalStorageDirectory();
		File file = new File(sdcardPath, "1.bin");
		
		// File.length returns 0 for a missing file as well as an empty one, so both show the
		// no-file message.
		long prg_len = file.length();
		
		if (prg_len == 0)
			this.runOnUiThread(new NoFileRunnable(this));
		
		else{
			// The total byte count is sent first, with a 100 ms pause before any chunk.
			BTProtocol.startUpdate(BluetoothProxy.getInstance().getBluetoothSPP(), (int)prg_len);
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				byte[] buffer = new byte[Integer.parseInt(devider.getText().toString())];
				// 读取数据到缓冲区
				int len = 0;
				int temp = 0;
				this.runOnUiThread(new StartUpdateRunnable(this));
				while ((len = in.read(buffer)) != -1) {
					
					// A short final read shrinks the buffer to the bytes read; a 1700-byte file at
					// 800 sends 800, 800, then 100.
					if(len<Integer.parseInt(devider.getText().toString()))
						buffer=Arrays.copyOfRange(buffer, 0, len);
					// odd-length chunks are padded with a trailing zero byte
					if(len%2!=0){
						// midUpdate1 gets the padded copy plus the unpadded length; an 801-byte
						// chunk is sent as 802 bytes with length 801.
						byte[] array=new byte[len];
						byte[] array1=new byte[array.length+1];
						for(int i=0;i<array.length+1;i++){
							if(i==array.length)
								array1[i]=0;
							else
								array1[i]=buffer[i];
						}
						BTProtocol.midUpdate1(BluetoothProxy.getInstance().getBluetoothSPP(), array1,len);
					}
					else 
					BTProtocol.midUpdate(BluetoothProxy.getInstance().getBluetoothSPP(), buffer);
					
					temp++;
					this.runOnUiThread(new ProgressRunnable(this,temp,prg_len)); 
					
					try {
						// The pause between chunks is parsed from space_time in milliseconds on
						// every pass.
						Thread.sleep(Integer.parseInt(space_time.getText().toString()));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				in.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				// A read error returns here, so neither the end status nor endUpdate is sent.
				return;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			 // Reached only after the read loop has sent every chunk.
			 this.runOnUiThread(new EndUpdateRunnable(this));
			 BTProtocol.endUpdate(BluetoothProxy.getInstance().getBluetoothSPP());
		}
		
	}
	 
	/**
	 * Requests update mode; the device's reply under command 0xa1, 0x00 is handled by doUpdate.
	 */
	public void start(View v){
		BTProtocol.requestUpdate(BluetoothProxy.getInstance().getBluetoothSPP(), mDevice.getSpiritSn());
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		mTextView.setText("请求进入升级模式");
		onRefresh();
	}

	@Override
	public void onRefresh() {
	    BluetoothProxy.getInstance().getBluetoothSPP();
		connect();		
	}
	
	public static void main(String...strings){
	}


}
