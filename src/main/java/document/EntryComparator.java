package document;

import BrareRo.FileItemView;

import java.util.Comparator;

/**
 * Orders the file picker's items. Order type 0 sorts by name, 1 keeps the listing order, 2 puts
 * files and 3 folders first, each group by name. Descending reverses the names, not the groups.
 */
public class EntryComparator implements Comparator<Object> {
    final int orderType;
    final boolean ascending;

    public EntryComparator(int orderType, boolean ascending) {
        this.orderType = orderType;
        this.ascending = ascending;
    }

    @Override
    public int compare(Object o1, Object o2) {
        FileItemView a = (FileItemView) o1;
        FileItemView b = (FileItemView) o2;

        if (orderType == 1)
            return 0;

        if (a.directory != b.directory && (orderType == 2 || orderType == 3))
            return (a.directory == (orderType == 3)) ? -1 : 1;

        int byName = String.CASE_INSENSITIVE_ORDER.compare(a.displayName, b.displayName);
        return ascending ? byName : -byName;
    }
}
