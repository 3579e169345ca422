/*
 * Lists and downloads the songs of one online category, named by the fragment argument "message".
 * onCreateView builds the folder address, attaches an empty adapter and starts SongList. SongList
 * GETs a JSON array of file names from that address, stores them in songs and reapplies the
 * current filter through updateList. updateList fills shown with the matching file names and the
 * adapter with the same names without their extension, in the same order. A tap downloads the file
 * from the folder address into the app's bswn folder through
 * HARRY_AllSongActivity.MusicDownloader, with the list disabled.
 */
package harry.bjg.birthdaysongwithname.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import harry.bjg.birthdaysongwithname.HARRY_AllSongActivity;
import harry.bjg.birthdaysongwithname.HARRY_Help;
import harry.bjg.birthdaysongwithname.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The songs of one online category (argument "message"), listed from the song server's folder
 * songs/<category>/. Tapping a song downloads it into the bswn folder and plays it.
 */
public class HARRY_Fragment_Online_Song extends Fragment {
    ListView online_list;
    String folderUrl;
    /**
     * Kept so text typed before the song list arrives is applied once SongList fills it;
     * updateList returns early while the adapter is still null.
     */
    String filter = "";
    ArrayList<String> songs = new ArrayList<>();
    /**
     * Parallel to the adapter rows: rows show names without extension, while shown keeps the full
     * file names needed for download.
     */
    ArrayList<String> shown = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.harry_fragment_online_song, container, false);
        online_list = view.findViewById(R.id.online_list);
        // e.g. category Classic gives <server_url>songs/Classic/.
        folderUrl = getString(R.string.server_url) + "songs/" + getArguments().getString("message") + "/";
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        online_list.setAdapter(adapter);
        online_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String file = shown.get(position);
                File folder = new File(HARRY_Help.getFolderPath(getActivity()), getString(R.string.bswn));
                folder.mkdirs();
                // Disabling the list stops a second tap from starting another download while this
                // one runs.
                online_list.setEnabled(false);
                // The first parameter is the address to fetch, the second the file path to write.
                new HARRY_AllSongActivity.MusicDownloader(online_list).execute(folderUrl + file, new File(folder, file).getAbsolutePath());
            }
        });
        new SongList().execute();
        return view;
    }

    /** Shows the songs whose name, without its extension, holds text, ignoring case. */
    public void updateList(String text) {
        filter = text;
        if (adapter == null) {
            return;
        }
        shown.clear();
        adapter.clear();
        for (String song : songs) {
            // Drops the last dot and what follows: Birthday_Waltz.mp3 gives Birthday_Waltz,
            // a.b.mp3 gives a.b, and a name with no dot is unchanged.
            String name = song.replaceFirst("\\.[^.]*$", "");
            // An empty filter matches every song.
            if (name.toLowerCase().contains(text.toLowerCase())) {
                shown.add(song);
                adapter.add(name);
            }
        }
    }

    /** Reads the JSON array of file names that the server gives for the category's folder. */
    class SongList extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            Request request = new Request.Builder().url(folderUrl).get().build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // A non-2xx answer gives null, the same as a network failure.
                return response.isSuccessful() ? response.body().string() : null;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String json) {
            // With no answer the list keeps what it already shows, which is empty on first load.
            if (json == null) {
                return;
            }
            try {
                JSONArray array = new JSONArray(json);
                // Clearing first keeps a second load from doubling the songs.
                songs.clear();
                for (int i = 0; i < array.length(); i++) {
                    songs.add(array.getString(i));
                }
                updateList(filter);
            } catch (JSONException e) {
                HARRY_Help.showLog(e.toString());
            }
        }
    }
}
