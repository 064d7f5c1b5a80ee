/*
 * Shows update progress as the number of chunks sent over the total chunk count, posted after each
 * chunk.
 */
package com.tallefen.car.activity;

class ProgressRunnable implements Runnable{
	final UEUpdateActivity activity;
    final int index;
    final long fileLength;
	ProgressRunnable(UEUpdateActivity ac, int in,long lenth){
		activity = ac;
		this.index = in;
		this.fileLength=lenth;
	}
	public void run(){
		// The total is a ceiling division of file length by the devider field; a 1700-byte file at
		// 800 gives 2 plus 1, so 3.
		activity.mTextView.setText("升级中"+index+"/"+(fileLength/Integer.parseInt(activity.devider.getText().toString())+(fileLength%Integer.parseInt(activity.devider.getText().toString())==0?0:1)));
	}

}
