/*
 * Binds the built-in song list to RecyclerView rows that show each song's name. The click listener
 * is set again on every bind, so a recycled row always selects the song now at its position. A tap
 * calls select_song on the activity passed in, which is cast to HARRY_SelectSongActivity, so the
 * adapter must be created by that screen.
 */
package harry.bjg.birthdaysongwithname.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import harry.bjg.birthdaysongwithname.HARRY_SelectSongActivity;
import harry.bjg.birthdaysongwithname.R;
import harry.bjg.birthdaysongwithname.model.HARRY_SongModel;

import java.util.ArrayList;

/**
 * One row for each built-in song; tapping a row selects that song on HARRY_SelectSongActivity.
 */
public class HARRY_Select_Song_Adapter extends RecyclerView.Adapter<HARRY_Select_Song_Adapter.Holder> {
    Activity mContext;
    ArrayList<HARRY_SongModel> songs;

    public HARRY_Select_Song_Adapter(Activity mContext, ArrayList<HARRY_SongModel> songs) {
        this.mContext = mContext;
        this.songs = songs;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.harry_select_song_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so the click listener captures this row's song rather than reading the list later.
        final HARRY_SongModel song = songs.get(position);
        holder.song_name.setText(song.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HARRY_SelectSongActivity) mContext).select_song(song);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Finds the name TextView once per row view, so binding only sets its text.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView song_name;

        Holder(View itemView) {
            super(itemView);
            song_name = itemView.findViewById(R.id.song_name);
        }
    }
}
