/*
 * Caches one list row's views and position for reuse across getView calls.
 */
package si.fensavo.audiopicker;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ItemHolder {
    TextView title, artist;
    ImageView cover;
    int id;
    RelativeLayout item;
}
