/*
 * Takes the trimmed name typed on this screen and checks both song versions on the song server. A
 * CheckSong task builds the two addresses, then sends a HEAD request to each on a background
 * thread while a progress dialog the user cannot cancel is shown. When both checks finish, it
 * starts HARRY_SongDownloadActivity with the name, both addresses and the two found flags under
 * the keys declared here. An empty name shows a toast and sends no request.
 */
package harry.bjg.birthdaysongwithname;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Birthday song with a name: asks the song server which of the two versions it has for the name
 * typed, then opens HARRY_SongDownloadActivity with both addresses and whether each exists.
 */
public class HARRY_BSWN_Activity extends AppCompatActivity {
    /**
     * Extra keys under which onPostExecute hands the name, both addresses and both flags to
     * HARRY_SongDownloadActivity.
     */
    public static final String NAME = "name";
    public static final String URL1 = "url1";
    public static final String URL2 = "url2";
    public static final String BOOLEAN1 = "boolean1";
    public static final String BOOLEAN2 = "boolean2";

    Activity mActivity;
    ConstraintLayout header;
    ImageView back;
    EditText name;
    Button create;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harry_activity_bswn);
        mActivity = this;
        HARRY_Help.FS(mActivity);
        header = findViewById(R.id.header);
        back = findViewById(R.id.back);
        name = findViewById(R.id.name);
        create = findViewById(R.id.create);
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        progress = HARRY_Help.setPD(mActivity, getString(R.string.loading), false);
        // Design sizes are in 1080-wide pixels, e.g. on a 720 px wide screen the header becomes
        // 720 x 120 (180 * 720 / 1080).
        HARRY_Help.setSize(header, 1080, 180, false);
        HARRY_Help.setSize(back, 60, 60, false);
        // The last argument scales the top margin by screen height: 40 * height / 1920.
        HARRY_Help.setMargin(back, 50, 40, 0, 0, true);

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a name of only spaces count as empty and keeps spaces at its ends
                // out of the addresses.
                String text = name.getText().toString().trim();
                if (text.isEmpty()) {
                    HARRY_Help.Toast(mActivity, getString(R.string.enter_name));
                } else {
                    // Each tap with a name starts a new task; the dialog shown in onPreExecute
                    // blocks further taps while it runs.
                    new CheckSong(text).execute();
                }
            }
        });
    }

    public void back(View view) {
        onBackPressed();
    }

    /** Version 1 lies in the server's bswn folder, version 2 in its bar_bar subfolder. */
    class CheckSong extends AsyncTask<Void, Void, boolean[]> {
        String mName, url1, url2;

        CheckSong(String mName) {
            this.mName = mName;
            // Both addresses are built once here, so the ones checked are the same ones passed on,
            // e.g. for Anna: url1 is <server_url><bswn>/Anna<extension>, and url2 puts <bar_bar>/
            // before the file name.
            String folder = getString(R.string.server_url) + getString(R.string.bswn) + "/";
            String file = mName + getString(R.string.extension);
            url1 = folder + file;
            url2 = folder + getString(R.string.bar_bar) + "/" + file;
        }

        @Override
        protected void onPreExecute() {
            progress.show();
        }

        @Override
        protected boolean[] doInBackground(Void... voids) {
            // The two checks run one after the other; index 0 always belongs to url1 and index 1
            // to url2.
            return new boolean[]{exists(url1), exists(url2)};
        }

        @Override
        protected void onPostExecute(boolean[] found) {
            progress.dismiss();
            Intent intent = new Intent(mActivity, HARRY_SongDownloadActivity.class);
            intent.putExtra(NAME, mName);
            intent.putExtra(URL1, url1);
            intent.putExtra(URL2, url2);
            intent.putExtra(BOOLEAN1, found[0]);
            intent.putExtra(BOOLEAN2, found[1]);
            startActivity(intent);
        }
    }

    /** A HEAD request: true when the server answers 2xx. */
    static boolean exists(String url) {
        // HEAD asks for the status only, so no song bytes are downloaded; a new OkHttpClient is
        // built for every check.
        Request request = new Request.Builder().url(url).head().build();
        // try-with-resources closes the response on every path.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            // A network failure reads as a missing song, so the next screen still opens with that
            // flag false.
            return false;
        }
    }
}
