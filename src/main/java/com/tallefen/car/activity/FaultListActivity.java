package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.tallefen.car.R;
import com.tallefen.car.model.ElectricCar;
import com.tallefen.car.model.Failure;

import java.util.List;

public class FaultListActivity extends BaseActivity {

	ElectricCar mElectricCar;
    TextView  tv_guzhang;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_faultlist);
		
		mElectricCar = (ElectricCar) getIntent().getSerializableExtra("ElectricCar");
        tv_guzhang = (TextView) findViewById(R.id.guzhang);
       
        // A missing car, or a null or empty failure list, leaves the text view as laid out.
        if(mElectricCar!=null && mElectricCar.getFailureList()!=null && mElectricCar.getFailureList().size() >0) {
        	
          if(mElectricCar.getFailureList()!=null && mElectricCar.getFailureList().size() !=0) {
        	   StringBuffer sb = new StringBuffer();
        	   List<Failure> fList = mElectricCar.getFailureList();
		     	for (Failure f : fList) {
		     		// Each failure becomes one line, category then 故障 and its issues in brackets.
		     		sb.append(f.getCategory()+"故障[");
		     	      int i = 0;
						for (String s : f.getIssuesList()) {
							sb.append(s);
							// i counts issues so commas go only between them: ["x","y"] gives
							// "[x,y]".
							if(i < f.getIssuesList().size() - 1)							
							sb.append(",");	
							i++;
		     	       }
						sb.append("]");
						sb.append("\n");
		     	}
		     	tv_guzhang.setText(sb.toString());
             }
           }
		
	}



	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
