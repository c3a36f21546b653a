/*
 * A title-less screen that offers to compose a support email about an Android 10 problem, or to
 * close. Its OK button builds a plain-text ACTION_SEND intent with recipient, subject and a body
 * of a localized message plus device fields from Build. It opens a chooser and then finishes.
 * Cancel just finishes. Callers start it through createIntent, which adds no extras.
 */
package com.peltaria.callrecorder;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class AndroidQStillContactActivity extends AppCompatActivity {
	Button okButton;
	Button cancelButton;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, AndroidQStillContactActivity.class);
		
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView sets the content, so this call
		// has to stay above it.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_androidq_still_contact);
		
		okButton = (Button) findViewById(R.id.contact_ok);
		cancelButton = (Button) findViewById(R.id.contact_cancel);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				String mail_address = "support@mail.example";
				String issue = "[Android 10 Issue] Call Recorder-" + "1.3.01";
				String content = getString(R.string.I_dont_understand) + "\n";
				
				content += "\n";
				// The body lists the API level and device fields so the report identifies the
				// sending device.
				content += "API Level " + Build.VERSION.SDK + "\n";
				content += "Device " + Build.DEVICE + "\n";
				content += "Manufacturer " + Build.MANUFACTURER + "\n";
				content += "Model " + Build.MODEL + "\n";
				content += "Product " + Build.PRODUCT + "\n";
				content += "\n";
				content += "---------------------------------";
				content += getString(R.string.email_content_androidq_support);
				
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] {mail_address});
		        i.putExtra(Intent.EXTRA_SUBJECT, issue);
		        i.putExtra(Intent.EXTRA_TEXT, content);
		        // The activity finishes right after starting the chooser and does not wait to
		        // learn whether any mail was sent.
		        startActivity(Intent.createChooser(i, "Send mail..."));
				AndroidQStillContactActivity.this.finish();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidQStillContactActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
