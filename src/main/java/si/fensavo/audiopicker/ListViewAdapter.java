/*
 * Binds a list of Song objects to reusable list rows and lets a tap on a row toggle that song in a
 * selection map the adapter shares with its caller. The map, keyed by song id, is the only
 * selection state, so row highlighting is recomputed from it on every bind. An adapter built over
 * a filtered list therefore shows the same selection. The shared select button is shown once the
 * map gains an entry and hidden when it empties.
 */
package si.fensavo.audiopicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Map;

public class ListViewAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    private final ArrayList<Song> songs;
    private final Drawable defaultCover;
    private final Button selectButton;
    /**
     * Shared with the caller and changed here; keyed by Song id, so a selection follows the song,
     * not the row position.
     */
    private final Map<Integer, Song> selectedSongs;
    private final Context context;

    public ListViewAdapter(Context activityContext, ArrayList<Song> songs,
                           Map<Integer, Song> selectedSongs, Button selectButton) {
        this.songs = songs;
        this.selectButton = selectButton;
        this.selectedSongs = selectedSongs;
        this.layoutInflater = (LayoutInflater) activityContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = activityContext;
        // Loaded once and reused for every song that has no embedded cover.
        defaultCover = activityContext.getDrawable(R.drawable.default_cover);
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Song at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final ItemHolder itemHolder;

        final Song song = songs.get(position);
        // A recycled row already carries its ItemHolder as a tag, so views are looked up only when
        // a row is first inflated.
        if (convertView == null) {
            itemHolder = new ItemHolder();
            view = this.layoutInflater.inflate(R.layout.list_item, null);
            itemHolder.cover = view.findViewById(R.id.audioCover);
            itemHolder.title = view.findViewById(R.id.audioTitle);
            itemHolder.artist = view.findViewById(R.id.audioArtist);
            itemHolder.item = view.findViewById(R.id.audioItem);
            view.setTag(itemHolder);
        } else {
            view = convertView;
            itemHolder = (ItemHolder) view.getTag();
        }

        itemHolder.title.setText(song.getTitle());
        itemHolder.artist.setText(song.getArtist());
        itemHolder.id = position;
        if (song.getCover() == null) {
            itemHolder.cover.setImageDrawable(defaultCover);
        } else {
            itemHolder.cover.setImageBitmap(song.getCover());
        }

        // The highlight must be reset on every bind, since a recycled row may still show the
        // previous song's selection state.
        setGridItemSelection(itemHolder, song);
        // The listener is replaced on each bind so that a recycled row toggles the song now bound
        // to it, not the one it held before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleGridItemSelection(itemHolder, song);
            }
        });

        return view;
    }

    private void setGridItemSelection(ItemHolder itemHolder, Song song) {
        if (selectedSongs.containsKey(song.getId())) {
            selectGridItem(itemHolder);
        } else {
            deselectGridItem(itemHolder);
        }
    }

    /**
     * Flips the song id's membership in the shared map and repaints the row. The button hides only
     * when the last selection goes: with two selected, one tap keeps it visible and the next hides
     * it.
     */
    private void toggleGridItemSelection(ItemHolder itemHolder, Song song) {
        if (selectedSongs.containsKey(song.getId())) {
            selectedSongs.remove(song.getId());
            deselectGridItem(itemHolder);
            if (selectedSongs.size() == 0) {
                selectButton.setVisibility(View.INVISIBLE);
            }
        } else {
            selectedSongs.put(song.getId(), song);
            selectGridItem(itemHolder);
            selectButton.setVisibility(View.VISIBLE);
        }
    }

    private void deselectGridItem(ItemHolder itemHolder) {
        itemHolder.item.setBackground(null);
        itemHolder.title.setTextColor(context.getColor(R.color.gray));
        itemHolder.artist.setTextColor(context.getColor(R.color.gray));
    }

    private void selectGridItem(ItemHolder itemHolder) {
        itemHolder.item.setBackground(context.getDrawable(R.drawable.rounded_outline));
        itemHolder.title.setTextColor(context.getColor(R.color.colorAccent));
        itemHolder.artist.setTextColor(context.getColor(R.color.colorAccent));
    }
}
