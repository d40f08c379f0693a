/*
 * Wraps a Vector as a list of strings: add inserts at the end, and get casts elements back.
 */
import java.util.Vector;

// List of strings backed by a Vector
public class StringList {
    public Vector items;

    public int size() {
        return items.size();
    }

    public void add(String item) {
        items.insertElementAt(item, size());
    }

    public String get(int index) {
        return (String) items.elementAt(index);
    }

    public StringList() {
        items = new Vector();
    }
}
