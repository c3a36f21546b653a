/*
 * Lets the user pick one of several phone numbers for a single contact and returns it to the
 * caller. The caller passes the numbers as a string list extra, plus the contact name, which is
 * shown on every row. The first number is preselected. Tapping a row, the return button or back
 * all set RESULT_OK with the chosen number and end the screen, so leaving without a tap returns
 * the first number.
 */
package com.peltaria.callrecorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MultiNumbersActivity extends AppCompatActivity {

    private ArrayList<String> numbers = new ArrayList<>();
    private ImageView returnButton;
    private RecyclerView numbersList;
    private String chosenNumber;
    private String contactName;

    /**
     * Adds no extras; the caller must put the "multinumbers" list, and optionally "contact_name",
     * before starting.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MultiNumbersActivity.class);
    }

    /**
     * Sets the result only when a number is chosen; otherwise the activity's default canceled
     * result stands. Callers finish the activity right after.
     */
    private void returnChosenNumber() {
        if (chosenNumber == null) {
            return;
        }

        Intent data = new Intent();
        data.putExtra("chosen_number", chosenNumber);
        setResult(RESULT_OK, data);
    }

    @Override
    public void onBackPressed() {
        returnChosenNumber();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_multi_numbers);
        contactName = getIntent().getStringExtra("contact_name");

        numbers = getIntent().getStringArrayListExtra("multinumbers");
        // An empty list closes the screen at once, before chosenNumber is set, so no result is
        // returned.
        if (numbers.size() < 1) {
            finish();
            return;
        }
        // Preselects the first number, which back and the return button then return unchanged.
        chosenNumber = numbers.get(0);
        returnButton = (ImageView) findViewById(R.id.return_and_exit);
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnChosenNumber();
                finish();
            }
        });

        numbersList = (RecyclerView) findViewById(R.id.multi_numbers_recyclerview);
        numbersList.setLayoutManager(new LinearLayoutManager(this));
        numbersList.setAdapter(new NumberAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class NumberViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView numberView;
        /**
         * Rebound on every bind, so the click listener, created once per holder, always reads the
         * number currently shown, even after the holder is recycled.
         */
        private String number;

        public void bind(String number) {
            nameView.setText(contactName);
            this.number = number;
            numberView.setText(number);

        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites the activity-level choice before returning it.
                chosenNumber = number;
                returnChosenNumber();
                finish();
            }
        };

        public NumberViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.contact_name);
            numberView = (TextView) itemView.findViewById(R.id.contact_number);
            itemView.setOnClickListener(clickListener);
        }
    }

    private class NumberAdapter extends RecyclerView.Adapter<NumberViewHolder> {

        @Override
        public int getItemCount() {
            return numbers.size();
        }

        @Override
        public void onBindViewHolder(NumberViewHolder holder, int position) {
            holder.bind(numbers.get(position));
        }

        @Override
        public MultiNumbersActivity.NumberViewHolder onCreateViewHolder(ViewGroup parent, int vieType) {
            View view = getLayoutInflater().inflate(R.layout.number_list_item, parent, false);
            return new NumberViewHolder(view);
        }
    }
}
