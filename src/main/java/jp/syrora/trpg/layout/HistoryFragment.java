/*
 * Lists the history rows through BookmarkFragment.showList and passes the tapped DiceData to the
 * host's onHistoryFragmentInteraction. Because that callback has its own name, an activity
 * implementing both fragments' listeners gets separate calls for history and bookmark picks. The
 * host must implement the interface, or onAttach throws.
 */
package jp.syrora.trpg.layout;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.syrora.trpg.R;
import jp.syrora.trpg.model.DiceData;

public class HistoryFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        // The newest 30 rolls, newest first; each row's name is the time of the roll.
        final ArrayList<DiceData> histories = BookmarkFragment.showList(list, DiceData.DataType.History);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes histories directly, since showList returns the entries in
                // the adapter's row order.
                mListener.onHistoryFragmentInteraction(histories.get(position));
            }
        });
        return list;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Throwing here surfaces a host that lacks the interface as soon as the fragment
            // attaches.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds the activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onHistoryFragmentInteraction(DiceData dice);
    }
}
