package com.cydazo.onetchen;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class ScoreActivity extends Activity {
	private Button mBack;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, since Android rejects feature
        // requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Tanpa Judul
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN); //Tanpa StatusBar
        setContentView(R.layout.score);
        
        // Row counter, so the first row is numbered 1.
        int no = 0;
        TextView no_tv = (TextView) findViewById(R.id.no);
        TextView name_tv = (TextView) findViewById(R.id.name);
        TextView score_tv = (TextView) findViewById(R.id.score);
        
        DBAdapter mDB =  new DBAdapter(ScoreActivity.this);
        mDB.open();
        
        Cursor c = mDB.getAllData();
        // On an empty cursor moveToFirst returns false and all three TextViews keep their layout
        // text.
        if (c.moveToFirst())
        {
            do {            	
            	no = no + 1;
            	// Each row appends one newline-terminated line to each of the three TextViews so
            	// they stay aligned by line; the third row writes "3\n", column 0 and column 1.
            	no_tv.append(Integer.toString(no) + "\n");
            	name_tv.append(c.getString(0) + "\n");
            	score_tv.append(c.getString(1) + "\n");            		
            } while (c.moveToNext());
        } 
        // The cursor is closed before the adapter that produced it.
        c.close();
        mDB.close();
        
        mBack = (Button) findViewById(R.id.backScore);
		// Back ends this activity and returns to the previous screen.
		mBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
 	}
}
