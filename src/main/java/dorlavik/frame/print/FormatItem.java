/*
 * Builds the page-format choices for a combo box and writes the summary FO document for a chosen
 * format. FillComboBox turns parallel lists of objects, titles and links into data items and
 * gathers the union of the page sizes they report. For each size it creates an item that holds the
 * data items accepting that size, with adjacent coalescable items grouped, plus rejection entries
 * for the rest. GenerateDocument later opens an fo:root in the target file and has each kept item
 * write its fragment into it at that size. Equality and hashing use only the page size, which is
 * what lets CreateKey build lookup keys.
 */
package dorlavik.frame.print;

import tornetro.ASysEnv;
import tornetro.ASysException;
import tornetro.lib.DirectoryObject;

import com.dorlavik.text.sgml.xml.SimpleElementWriter;
import com.dorlavik.text.sgml.xml.XmlUtility;
import com.dorlavik.text.sgml.xml.fop.PageSize;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;

/**
 * Represents a combo box item for a particular
 * PageSize (format).
 * Also it contains a subset of DataItems (tabs)
 * that support this PageSize.
 *
 **/
final class FormatItem {

    private final PageSize pageSize;
    /**
     * Items to print at this size, in input order after grouping; it holds one DatalessDataItem
     * when no input item fits.
     */
    private final List subset;          // AbstractDataItem
    private final List rejectedItems;
    static Class formatItemClass;

    FormatItem(PageSize size, List items, List rejected) {
        assert size != null && items != null && rejected != null;

        pageSize = size;
        subset = ParseForCoalescence(items);
        rejectedItems = rejected;
        // The check is on the input list, since an empty input also gives an empty grouped list;
        // the placeholder means the document still gets one fragment.
        if (items.isEmpty()) {
            subset.add(new DatalessDataItem());
        }
    }

    /**
     * Lookup key only: it carries a page size for equals and hashCode but no item lists.
     */
    private FormatItem(String name, String orientation) {
        pageSize = PageSize.Create(name, orientation);
        subset = null;
        rejectedItems = null;
    }

    /**
     * Merges each run of two or more consecutive coalescable items into one CoalescenceDataItem,
     * while a lone coalescable item stays as it is. Example: [c1, c2, n, c3] gives [CDI(c1, c2),
     * n, c3], because c3 has no successor to pair with.
     */
    private List ParseForCoalescence(List items) {
        assert items != null;

        CoalescenceDataItem cdi = null;
        List result = new ArrayList();
        for (Iterator i = items.iterator(); i.hasNext();) {
            AbstractDataItem it = (AbstractDataItem) i.next();
            if (it.SupportsCoalescence()) {
                if (cdi != null) {
                    cdi.Append(it);
                    continue;
                } else if (i.hasNext()) {
                    AbstractDataItem it2 = (AbstractDataItem) i.next();
                    if (it2.SupportsCoalescence()) {
                        cdi = new CoalescenceDataItem(pageSize);
                        cdi.Append(it);
                        cdi.Append(it2);
                        continue;
                    } else {
                        result.add(it);
                        result.add(it2);
                        continue;
                    }
                } else {
                    result.add(it);
                    continue;
                }
            }
            // A non-coalescable item closes the open group, which is emitted first so that order
            // is kept.
            if (cdi != null) {
                result.add(cdi);
                cdi = null;
            }
            result.add(it);
        }
        if (cdi != null) {
            result.add(cdi);
        }
        return result;
    }

    /**
     * Return the page size value for this item.
     */
    PageSize GetPageSize() {
        return pageSize;
    }

    /**
     * Return the list of rejected items.
     */
    List GetRejectedItems() {
        return rejectedItems;
    }

    /* Generates the summary document from the subset of data items.
     * Each item writes its own fragment. */
    void GenerateDocument(
        final ASysEnv env,
        final DirectoryObject dir) {
        Writer output = null;
        try {
            output = XmlUtility.MakePrintWriter(dir.getFile());
            // The root declares the XSL-FO namespace; every child comes from the item fragments.
            new SimpleElementWriter(output, "fo:root") {
                public void WriteAttributes()
                    throws IOException {
                    WritePair("xmlns:fo", "http://www.w3.org/1999/XSL/Format");
                }

                public void WriteContent() {
                    // Items are shared by the formats, so each is marked last or not for this
                    // format just before it writes.
                    for (Iterator i = subset.iterator(); i.hasNext();) {
                        AbstractDataItem item = (AbstractDataItem) i.next();
                        item.MarkLast(!i.hasNext());
                        item.WriteFragment(env, dir, pageSize, wr);
                    }
                }
            }.Write();
        } catch (IOException x) {
            throw new ASysException(x);
        } finally {
            // The stream is closed even when writing fails, and an error on close is ignored so it
            // does not replace the exception already in flight.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException x) {
                    ;
                }
            }
        }
    }

    public String toString() {
        return pageSize.MakeDisplayableName();
    }

    public int hashCode() {
        return pageSize.hashCode();
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FormatItem)) {
            return false;
        }
        return pageSize.equals(
            ((FormatItem) o).GetPageSize());
    }

    static FormatItem CreateKey(String name, String orientation) {
        return new FormatItem(name, orientation);
    }

    /**
     * Each object is paired with the title and link at the same position; a shorter titles or
     * links list yields "" for missing entries instead of failing. The TreeSet keeps each page
     * size once, in sorted order.
     */
    static void FillComboBox(
        BatchPrintDialog.Mode mode,
        JComboBox cb,
        List objects,        // ObjectAndKey
        List titles,         // String
        List links) {
        assert mode != null && cb != null && objects != null &&
               titles != null && links != null;

        Set formatUnion = new TreeSet();
        List dataItems = new ArrayList();
        Iterator titleIterator = SlaveIterator.make(titles);
        Iterator linkIterator = SlaveIterator.make(links);
        for (
            Iterator i = objects.iterator();
            i.hasNext();
            ) {
            AbstractDataItem item =
                AbstractDataItem.Create(
                    mode,
                    i.next(),
                    (String) titleIterator.next(),
                    linkIterator.next().toString());
            formatUnion.addAll(item.CollectSizes());
            dataItems.add(item);
        }
        FillComboBox(cb, formatUnion, dataItems);
    }

    /**
     * When no item reports a size, a single default format is offered. Every format receives the
     * same item objects, split into those that support it and rejection entries for the others;
     * the constructor then groups the accepted ones.
     */
    private static void FillComboBox(
        JComboBox cb,
        Set formats,
        List items) {
        if (formats.isEmpty()) {
            formats.add(PageSize.DEFAULT);
        }
        for (Iterator i = formats.iterator(); i.hasNext();) {
            PageSize pageSize = (PageSize)i.next();
            Iterator j = items.iterator();
            List subset = new ArrayList();
            List rejected = new ArrayList();
            while (j.hasNext()) {
                AbstractDataItem item = (AbstractDataItem) j.next();
                if (item.SupportsSize(pageSize)) {
                    subset.add(item);
                } else {
                    rejected.add(item.CreateRejectedItem());
                }
            }
            cb.addItem(new FormatItem(pageSize, subset, rejected));
        }
    }

    /**
     * Follows another list by position: hasNext reflects its own list, but next returns "" once
     * that list runs out, so it can be advanced in step with a longer list.
     */
    private static final class SlaveIterator
        implements Iterator {

        private final Iterator it;

        private SlaveIterator(Iterator i) {
            it = i;
        }

        public void remove() {
            it.remove();
        }

        public boolean hasNext() {
            return it.hasNext();
        }

        public Object next() {
            try {
                return it.next();
            } catch (NoSuchElementException x) {
                return "";
            }
        }

        public static Iterator make(Collection c) {
            return new SlaveIterator(c.iterator());
        }
    }

    /**
     * Resolves a class by name, turning ClassNotFoundException into NoClassDefFoundError with the
     * same message.
     */
    static Class LoadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
