/*
 * Click handler for the confirm step: it reads the face-shape text shown in the activity's result
 * layout and builds JSON from it with JsonResults. It then logs the JSON, hands it back to the
 * caller with RESULT_OK and closes the activity.
 */
package com.velvovik.camerameasure;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velvovik.faceshapemeter.R;
import com.velvovik.vtplib.util.JsonResults;

import org.json.JSONObject;

final class ConfirmResultListener implements View.OnClickListener {
	final MainActivity activity;
	
    ConfirmResultListener(MainActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
    	//Obtain the result
        JSONObject results = JsonResults.buildResults(new String[] { "face shape" }, 
        		new String[] { ((TextView) activity.faceResultLayout.findViewById(R.id.tvFaceShapeResult)).getText().toString() });
        Log.v("VTP_OUTPUT", "JSON: " + results.toString());

        //Pass the result back
        Intent intent = activity.getIntent();
        // The JSON goes in as a string, because an Intent extra cannot hold a JSONObject.
        intent.putExtra("FSM_OUTPUT_JSON", results.toString());
        // setResult has to come before finish, or the caller would not receive this result.
        activity.setResult(Activity.RESULT_OK, intent);

        //Finish the current activity
        activity.finish();
    }
}
