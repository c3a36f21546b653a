/*
 * Shows the outcome of an operation: a title and three text lines read from intent extras, plus
 * either a success or a partial-success icon. Missing or empty extras show as empty text, and the
 * return button just closes the screen.
 */
package com.peltaria.callrecorder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

/**
 * 操作结果界面
 */
public class OpResultActivity extends AppCompatActivity {
    private Button returnButton = null;
    /**
     * 0 selects the success icon; any other value shows the partial-success icon.
     */
    private int resultType = -1;
    private TextView titleView = null;
    private TextView line1View = null;
    private TextView line2View = null;
    private TextView line3View = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_result);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        returnButton = (Button) findViewById(R.id.return_button);
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An absent extra defaults to 0, so a caller that omits it gets the success icon.
        resultType = getIntent().getIntExtra("item_result_type", 0);

        String titleString = getIntent().getStringExtra("item_page_title");
        // Null and empty both end as an empty string, so each view is always cleared of any text
        // the layout set.
        if (TextUtils.isEmpty(titleString)) {
            titleString = "";
        }

        String line1String = getIntent().getStringExtra("item_table_line1");
        if (TextUtils.isEmpty(line1String)) {
            line1String = "";
        }

        String line2String = getIntent().getStringExtra("item_table_line2");
        if (TextUtils.isEmpty(line2String)) {
            line2String = "";
        }

        String line3String = getIntent().getStringExtra("item_table_line3");
        if (TextUtils.isEmpty(line3String)) {
            line3String = "";
        }

         titleView = (TextView) findViewById(R.id.result_title);
         line1View = (TextView) findViewById(R.id.table_line1);
         line2View = (TextView) findViewById(R.id.table_line2);
         line3View = (TextView) findViewById(R.id.table_line3);

        titleView.setText(titleString);
        line1View.setText(line1String);
        line2View.setText(line2String);
        line3View.setText(line3String);

        // Both icons get their drawables through AppCompatResources, which also resolves vector
        // drawables on older platform versions. The result type then decides which one is visible,
        // and GONE makes the hidden one take no space.
        ImageView successImageView = (ImageView) findViewById(R.id.icon_success);
        successImageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_result_success));

        ImageView partialSuccessImageView = (ImageView) findViewById(R.id.icon_partial_success);
        partialSuccessImageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_result_partialsuccess));

        if (resultType == 0) {
            successImageView.setVisibility(View.VISIBLE);
            partialSuccessImageView.setVisibility(View.GONE);
        } else {
            successImageView.setVisibility(View.GONE);
            partialSuccessImageView.setVisibility(View.VISIBLE);
        }
    }

}
