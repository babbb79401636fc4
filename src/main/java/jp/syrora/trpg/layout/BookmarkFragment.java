package jp.syrora.trpg.layout;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jp.syrora.trpg.R;
import jp.syrora.trpg.model.DatabaseHelper;
import jp.syrora.trpg.model.DiceData;

public class BookmarkFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    public BookmarkFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final ArrayList<DiceData> bookmarks = DatabaseHelper.read(getActivity(), new DatabaseHelper.DBProcess<ArrayList<DiceData>>() {
            @Override
            public ArrayList<DiceData> process(SQLiteDatabase db) {
                return DiceData.getDatas(db, DiceData.DataType.BookMark, DatabaseHelper.DB_VERSION);
            }
        });
        ListView list = showList(inflater, container, bookmarks);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onFragmentInteraction(bookmarks.get(position));
            }
        });
        return list;
    }

    /**
     * The list layout with one row per entry: its name over its formula. HistoryFragment shows its
     * rows the same way.
     */
    static ListView showList(LayoutInflater inflater, ViewGroup container, ArrayList<DiceData> datas) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        ArrayList<String> rows = new ArrayList<String>();
        for (DiceData data : datas) {
            rows.add(data.name + "\n" + data.toString());
        }
        list.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
        return list;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(DiceData dice);
    }
}
