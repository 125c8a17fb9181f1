/*
 * Lists history rows from its own HistoryManager, rebuilt from the database on every refresh.
 * refresh keeps two lists: allItems, the whole history in number order, and shownItems, the rows
 * displayed after the favourites filter. A list position indexes shownItems, and from there maps
 * back to a history number.
 */
package history;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.prilano.scan2.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import example.qrcode.MainActivity;

/**
 * The history, newest first, or only its favourites. A tap opens the entry on the result screen;
 * a long press marks or unmarks it as a favourite.
 */
public class HistoryFragment extends ListFragment {
    private HistoryManager historyManager;
    /**
     * Whole history, newest first; an item's index here is its number on the result screen.
     */
    private List<HistoryItem> allItems;
    /**
     * Holds the same objects as allItems, in row order; a list position indexes this list.
     */
    private final List<HistoryItem> shownItems = new ArrayList<>();

    public static HistoryFragment newInstance(boolean favorites) {
        Bundle args = new Bundle();
        args.putBoolean("favorites", favorites);
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses its own manager on the same database file, set up here because refresh needs it.
        historyManager = new HistoryManager(getActivity());
        historyManager.initialize();
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                HistoryItem item = shownItems.get(position);
                historyManager.setFavorite(item, !item.isFavorite());
                // HistoryItem is immutable, so item still holds the old mark: a favourite gets the
                // removed toast, and any other item gets the added toast.
                Toast.makeText(getActivity(), item.isFavorite() ? R.string.favorite_removed : R.string.favorite_added,
                        Toast.LENGTH_SHORT).show();
                // Rebuilds both lists so the new mark shows; on the favourites screen an unmarked
                // row disappears.
                refresh();
                return true;
            }
        });
        refresh();
    }

    public void refresh() {
        // Read on every refresh, so a given fragment always filters the same way.
        boolean favorites = getArguments().getBoolean("favorites");
        DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        allItems = historyManager.buildHistoryItems();
        shownItems.clear();
        List<Map<String, String>> rows = new ArrayList<>();
        for (HistoryItem item : allItems) {
            // Without the favourites flag every item is shown; with it, only marked ones are.
            if (!favorites || item.isFavorite()) {
                shownItems.add(item);
                Map<String, String> row = new HashMap<>();
                row.put("text", item.getResult().getText());
                // The detail line holds the format name, such as QR_CODE, then the scan time in
                // short date and time style.
                row.put("detail", item.getResult().getBarcodeFormat() + ", "
                        + formatter.format(new Date(item.getResult().getTimestamp())));
                rows.add(row);
            }
        }
        setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"text", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /** Opens the entry by its number in the whole history, which a favourite's row is not. */
    @Override
    public void onListItemClick(ListView list, View row, int position, long id) {
        // indexOf matches by equals, which HistoryItem leaves as identity; this works because
        // shownItems holds the very objects in allItems. Example: history A, B*, C*; favourites
        // row 1 is C, number 2.
        startActivity(new Intent(getActivity(), MainActivity.class)
                .putExtra("ITEM_NUMBER", allItems.indexOf(shownItems.get(position))));
    }
}
