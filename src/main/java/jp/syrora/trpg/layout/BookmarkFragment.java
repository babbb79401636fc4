/*
 * Shows the saved bookmarks as a list and hands the tapped entry's DiceData to the hosting
 * activity. The host must implement OnFragmentInteractionListener, or attaching fails. The
 * listener is held only from onAttach to onDetach. showList reads the rows through
 * DatabaseHelper.read and returns them in row order, so a clicked position indexes straight into
 * that list.
 */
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
        ListView list = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        // The rows are read once, when the view is created. The list therefore shows the database
        // as it was at that moment, and the captured list stays aligned with the adapter.
        final ArrayList<DiceData> bookmarks = showList(list, DiceData.DataType.BookMark);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mListener is set in onAttach, and clicks arrive only while the view exists, so
                // it is not null here.
                mListener.onFragmentInteraction(bookmarks.get(position));
            }
        });
        return list;
    }

    /**
     * Fills the list with the table's rows, one per entry: its name over its formula, and returns
     * them in the list's order. HistoryFragment shows its rows the same way.
     */
    static ArrayList<DiceData> showList(ListView list, final DiceData.DataType type) {
        ArrayList<DiceData> datas = DatabaseHelper.read(list.getContext(), new DatabaseHelper.DBProcess<ArrayList<DiceData>>() {
            @Override
            public ArrayList<DiceData> process(SQLiteDatabase db) {
                // Passing the current DB_VERSION makes getDatas read the current column layout.
                return DiceData.getDatas(db, type, DatabaseHelper.DB_VERSION);
            }
        });
        ArrayList<String> rows = new ArrayList<String>();
        for (DiceData data : datas) {
            // toString gives the formula. For example, a bookmark named "second" holding 2D10
            // becomes the row "second\n2D10".
            rows.add(data.name + "\n" + data.toString());
        }
        // simple_list_item_1 shows one text view per row, so the newline puts the name and the
        // formula on separate lines.
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, rows));
        return datas;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // A host without the interface fails at attach time rather than at the first click.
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
