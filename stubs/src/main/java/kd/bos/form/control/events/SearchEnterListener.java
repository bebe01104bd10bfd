// Stand-in for the platform's search box listener (suggestions while typing, search on Enter).
package kd.bos.form.control.events;

import java.util.List;

public interface SearchEnterListener {
    void search(SearchEnterEvent evt);

    default List<String> getSearchList(SearchEnterEvent evt) {
        return null;
    }
}
