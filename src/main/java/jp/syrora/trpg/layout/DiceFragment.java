/*
 * Shows the dice formula editor: one button per DiceData.DicesName entry adds to the host's
 * formula, a switch picks which of two counts each button raises, plus and minus buttons step the
 * correction, and a bookmark button asks the host to save. All edits go through the
 * OnFragmentInteractionListener host, which must be the attaching activity; the fragment keeps no
 * formula of its own and reads the correction back from MainActivity.currentDiceData. updateUI
 * relabels the buttons from the switch state and shows the correction.
 */
package jp.syrora.trpg.layout;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import jp.syrora.trpg.MainActivity;
import jp.syrora.trpg.R;
import jp.syrora.trpg.model.DiceData;

public class DiceFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Read back from the activity's current formula before each change, so it follows Clear and a
     * picked bookmark or history entry; the full value goes to onChangeCorrection.
     */
    private int correction = 0;

    /**
     * Sized to DicesName so index i matches the pos passed to onAddCalculator.
     */
    private Button[] calButtons = new Button[DiceData.DicesName.length];
    private TextView correctionText;
    private Button correctionPlus ;
    private Button correctionMinus ;
    private Switch plusMinusSwitch;
    private Button bookmarkButton;

    public DiceFragment() {
        // Required empty public constructor
    }


    public static DiceFragment newInstance(String param1, String param2) {
        DiceFragment fragment = new DiceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v  = inflater.inflate(R.layout.fragment_dice, container, false);
        final String pgName = getActivity().getPackageName();
        // Buttons are found by resource name cal_button0, cal_button1 and so on, so the layout
        // must define one such id per DicesName entry; getIdentifier gives 0 for a missing name
        // and the lookup then finds no button.
        for(int i = 0; i < DiceData.DicesName.length ;i++){
            // Copied into a final local so each listener keeps its own index.
            final int finalI = i;
            String btnName = "cal_button"+finalI;
            int calBtnID = getResources().getIdentifier(btnName,"id",pgName);
            calButtons[i] = v.findViewById(calBtnID);
            calButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch state goes as add: checked raises the first count, unchecked the
                    // second, matching the "-" labels shown while unchecked.
                    mListener.onAddCalculator(finalI,plusMinusSwitch.isChecked());
                }
            });
        }
        correctionText = v.findViewById(R.id.correction_text);
        correctionPlus = v.findViewById(R.id.correction_plus);
        correctionMinus = v.findViewById(R.id.correction_minus);
        correctionPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with a correction of 2 in the formula, this sends 3 to the host, and
                // updateUI then reads 3 back and shows it.
                correction = ((MainActivity) getActivity()).currentDiceData.correction;
                ++correction;
                mListener.onChangeCorrection(correction);
                updateUI();

            }
        });
        correctionMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                correction = ((MainActivity) getActivity()).currentDiceData.correction;
                --correction;
                mListener.onChangeCorrection(correction);
                updateUI();
            }
        });
        plusMinusSwitch = v.findViewById(R.id.plus_minus_switch);
        // Only relabels the buttons; the formula itself is not changed.
        plusMinusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateUI();
            }
        });
        bookmarkButton = v.findViewById(R.id.bookMark);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onBookMark();
            }
        });

        AdView mAdView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // First fill of labels and correction, once every view has been found.
        updateUI();

        return v;
    }



    private void updateUI(){
        for(int i = 0; i < DiceData.DicesName.length ;i++) {
            // The null checks cover a call before onCreateView has found the views.
            if (calButtons[i] != null && plusMinusSwitch != null) {
                if (plusMinusSwitch.isChecked()) {
                    calButtons[i].setText("" + DiceData.DicesName[i]);
                } else {
                    calButtons[i].setText("-" + DiceData.DicesName[i]);
                }
            }
        }
        // Read from the host rather than kept locally so the shown value follows Clear and picked
        // entries; this cast requires the host to be MainActivity.
        correction = ((MainActivity) getActivity()).currentDiceData.correction;
        correctionText.setText(""+correction);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onAddCalculator(int pos,boolean add);
        void onChangeCorrection(int num);
        void onBookMark();
    }
}
