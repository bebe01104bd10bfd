// Stand-in for the platform's card entry control.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;
import kd.bos.host.FormHost;

public class CardEntry extends EntryGrid {
    public void selectCard(int row) {
        selectRows(row);
    }

    /** Enables or locks fields of one card. */
    public void setChildEnable(Boolean enable, int row, String... keys) {
        String[] k = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            k[i] = getKey() + "[" + row + "]." + keys[i];
        }
        ((FormHost) getView()).setEnable(enable, k);
    }
}
