package harry.bjg.birthdaysongwithname;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Main screen, opened by the splash: one button for each part of the app.
 */
public class HARRY_MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harry_activity_main);
        HARRY_Help.FS(this);

        open(R.id.song_with_voice, HARRY_SelectSongActivity.class);
        open(R.id.online_songs, HARRY_AllSongActivity.class);
        open(R.id.song_with_name, HARRY_BSWN_Activity.class);
        open(R.id.my_creation, HARRY_MyCreationActivity.class);
    }

    void open(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // My creations opened from here lists the songs made with a name, not with voice.
                HARRY_Help.mBoolean = false;
                HARRY_Help.nextwithnew(HARRY_MainActivity.this, screen);
            }
        });
    }
}
