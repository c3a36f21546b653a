/*
 * Shows the voice clarity screen and routes its four buttons. OK goes back through the host
 * activity's back handling, the so-bad button asks the activity to show its managed dialog 0, and
 * the other two open BestPractiseActivity and SystemWhitelistActivity. Creating the view also
 * records that the Android P warning has been displayed.
 */
package com.peltaria.callrecorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class VoiceClearFragment extends Fragment {


    private Button okButton = null;
    private Button samsungAutostartButton = null;
    private Button soSadButton = null;
    private Button bestPracticeButton = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_make_voice_clear, container, false);
        okButton = (Button) rootView.findViewById(R.id.better_voice_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves the screen the same way the system back key would, so the activity
                // decides whether to pop this fragment or finish.
                getActivity().onBackPressed();
            }
        });

        soSadButton = (Button) rootView.findViewById(R.id.better_voice_so_bad_button);
        soSadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Activity.showDialog(int) uses the activity's managed dialogs, so the dialog for
                // id 0 must be built by the host activity's onCreateDialog.
                getActivity().showDialog(0);
            }
        });

        bestPracticeButton = (Button) rootView.findViewById(R.id.best_practise_btn);
        bestPracticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BestPractiseActivity.class);
                startActivity(intent);

            }
        });


        samsungAutostartButton = (Button) rootView.findViewById(R.id.samsung_autostart_button);
        samsungAutostartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SystemWhitelistActivity.class);
                startActivity(intent);
            }
        });

        // Runs on every view creation, including re-creation after a configuration change, and
        // writes synchronously through commit.
        BasicPreferences.setAndroidPWarningDisplayed(getActivity(), true);

        return rootView;
    }

}
