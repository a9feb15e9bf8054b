import java.util.Vector;

/** CLDC'de java.util.ArrayList olmadığı için Vector üzerine kurulu küçük liste */
public class ArrayList {

    private Vector elemanlar = new Vector();

    public void add(Object o) {
        elemanlar.addElement(o);
    }

    /**
     * An index outside 0 to size-1 throws ArrayIndexOutOfBoundsException from Vector.
     */
    public Object get(int index) {
        return elemanlar.elementAt(index);
    }
}
