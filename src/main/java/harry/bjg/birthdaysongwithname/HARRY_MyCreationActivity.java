/*
 * Lists the songs saved in the app folder and plays the one tapped. onCreate picks the folders
 * from HARRY_Help.mBoolean: the with_voice folder when it is set, otherwise the bswn folder
 * followed by its bar_bar subfolder. addFiles fills two parallel lists, the files and the names
 * shown, and the list adapter displays the names. A tap uses its position to index the files,
 * stores that path in HARRY_Help.mMusicPath and opens the player.
 */
package harry.bjg.birthdaysongwithname;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the songs the app made: with HARRY_Help.mBoolean those recorded with voice, else those
 * downloaded for a name (both versions). Tapping one plays it.
 */
public class HARRY_MyCreationActivity extends AppCompatActivity {
    ConstraintLayout header;
    ImageView back;
    ListView creation_list;
    /**
     * files and names stay parallel: the same index is the same song, which the click handler
     * relies on.
     */
    ArrayList<File> files = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harry_activity_my_creation);
        HARRY_Help.FS(this);
        header = findViewById(R.id.header);
        back = findViewById(R.id.back);
        creation_list = findViewById(R.id.creation_list);
        HARRY_Help.setSize(header, 1080, 180, false);
        HARRY_Help.setSize(back, 60, 60, false);
        HARRY_Help.setMargin(back, 50, 40, 0, 0, true);

        // getFolderPath also creates the app folder when it is missing.
        String root = HARRY_Help.getFolderPath(this);
        if (HARRY_Help.mBoolean) {
            addFiles(new File(root, getString(R.string.with_voice)), "");
        } else {
            File bswn = new File(root, getString(R.string.bswn));
            addFiles(bswn, "");
            // bar_bar files come after the main folder and carry a prefix, e.g. John.mp3 there is
            // listed as bar_bar/John.mp3.
            addFiles(new File(bswn, getString(R.string.bar_bar)), getString(R.string.bar_bar) + "/");
        }
        creation_list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        creation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                HARRY_Help.mMusicPath = files.get(position).getAbsolutePath();
                HARRY_Help.nextwithnew(HARRY_MyCreationActivity.this, HARRY_MusicPlayerActivity.class);
            }
        });
    }

    /** Adds the files of folder, by name; a missing folder adds nothing. */
    void addFiles(File folder, String prefix) {
        // The isFile filter keeps the bar_bar subfolder itself out of the bswn listing; listFiles
        // gives null for a folder that is missing or cannot be read.
        File[] list = folder.listFiles(File::isFile);
        if (list == null) {
            return;
        }
        // Files sort by path, so each folder's songs appear in name order.
        Arrays.sort(list);
        for (File file : list) {
            files.add(file);
            names.add(prefix + file.getName());
        }
    }

    public void back(View view) {
        onBackPressed();
    }
}
