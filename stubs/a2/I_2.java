package a2;

import java.util.ArrayList;

/** Stand-in for a library's immutable list. */
public class I_2 extends ArrayList<Object> {
    /** A copy of a list that is already immutable is the list itself. */
    public static I_2 o(I_2 items) {
        return items;
    }
}
