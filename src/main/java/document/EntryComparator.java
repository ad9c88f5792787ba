package document;

import java.util.Comparator;

import BrareRo.FileItemView;

/**
 * Orders file tiles by name, ignoring case. Order type 0 sorts by name alone, 1 keeps the listing
 * order, 2 puts files before folders and 3 folders before files, each group by name. Descending
 * reverses the whole order.
 */
public class EntryComparator implements Comparator<FileItemView> {
    final int orderType;
    final boolean ascending;

    public EntryComparator(int orderType, boolean ascending) {
        this.orderType = orderType;
        this.ascending = ascending;
    }

    @Override
    public int compare(FileItemView a, FileItemView b) {
        if (orderType == 1)
            return 0;

        int result = 0;
        if (a.directory != b.directory && (orderType == 2 || orderType == 3))
            result = a.directory == (orderType == 3) ? -1 : 1;
        if (result == 0)
            result = a.displayName.compareToIgnoreCase(b.displayName);
        return ascending ? result : -result;
    }
}
