/*
 * Immutable: a favourite change is written to the database and shows only in a fresh list from
 * HistoryManager. getId is the key that change uses.
 */
package history;

import com.google.zxing.Result;

/**
 * One stored scan: its row id, the rebuilt zxing result and the favourite mark.
 */
public final class HistoryItem {
    private final long id;
    private final Result result;
    private final boolean favorite;

    HistoryItem(long id, Result result, boolean favorite) {
        this.id = id;
        this.result = result;
        this.favorite = favorite;
    }

    public long getId() {
        return id;
    }

    public Result getResult() {
        return result;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
