/*
 * Shows a library exercise looked up by the "publickey" extra, and closes at once with a toast
 * when the result has no name. Text fields are filled directly, sections without data are hidden,
 * and the video thumbnail and two images are downloaded through showImage, which does nothing when
 * offline. The sets/reps and load/rest boxes are always hidden on this screen.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableManagerExercises;
import br.com.ixbevik.mobitrainer.objects.ManagerExercises;
import br.com.ixbevik.mobitrainer.tasks.DownloadAnimationTask;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;

import java.util.List;

/**
 * Read-only details of a library exercise, found by the "publickey" extra: name, muscle, video,
 * images, description and instructions.
 */
public class ActivityHomeExercicioDetalhes extends AppCompatActivity {

    private ManagerExercises exercise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String publickey = getIntent().getStringExtra("publickey");
        // Without the extra, a blank ManagerExercises is used, so the name check below decides
        // whether the screen stays open.
        exercise = publickey == null ? new ManagerExercises() : new TableManagerExercises(this).getExerciseByPublickey(publickey);
        // A null name counts as "not found".
        if (exercise.getName() == null) {
            Toast.makeText(this, "Exercício não encontrado", Toast.LENGTH_SHORT).show();
            finish();
            // finish() does not end onCreate; the return keeps the rest from touching a layout
            // that was never set.
            return;
        }

        setContentView(R.layout.activity_exercicio_detalhes);
        getSupportActionBar().hide();
        // Builds the hex string from the colour int; for example 0xFF212121 becomes "#ff212121".
        DesignUtils.setStatusBarColor(this, "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.darktoolbar)), true);

        ImageView btn_close = (ImageView) findViewById(R.id.btn_close);
        btn_close.setColorFilter(getResources().getColor(R.color.white));
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tvExerciseTitle)).setText(exercise.getName());
        // The stored muscle may hold the literal text "null", which is shown as blank, the same as
        // a real null.
        String muscle = exercise.getMuscle();
        ((TextView) findViewById(R.id.tvMuscleGroup)).setText(muscle == null || muscle.equals("null") ? "" : muscle);

        // Always hidden here: no series, reps, load or rest are shown for a library exercise.
        findViewById(R.id.serieRepFrameBox).setVisibility(View.GONE);
        findViewById(R.id.loadRestFrameBox).setVisibility(View.GONE);

        final ImageView playVideo = (ImageView) findViewById(R.id.ivPlayBtn);
        // With no video id the whole video box is hidden. Otherwise the play button opens
        // PlayerActivity with the id in "VIDEO_ID".
        if (isEmpty(exercise.getVideo())) {
            findViewById(R.id.videoFrameBox).setVisibility(View.GONE);
        } else {
            playVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityHomeExercicioDetalhes.this, PlayerActivity.class);
                    intent.putExtra("VIDEO_ID", exercise.getVideo());
                    startActivity(intent);
                }
            });
            // The thumbnail URL is built from the video id. The play button is passed as alsoShow,
            // so it becomes visible only after the thumbnail download ends.
            showImage("http://img.youtube.com/vi/" + exercise.getVideo() + "/maxresdefault.jpg",
                    R.id.ivVideoImage, R.id.prg_foto, playVideo);
        }
        showImage(exercise.getImage1(), R.id.ivImg1, R.id.prg_img1, null);
        showImage(exercise.getImage2(), R.id.ivImg2, R.id.prg_img2, null);

        String description = exercise.getDescription();
        // Visibility follows the text. The setText below runs either way, even with null or empty
        // content.
        findViewById(R.id.descriptionFrameBox).setVisibility(isEmpty(description) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tvDescriptionTextHolder)).setText(description);

        String instruction = exercise.getInstruction();
        findViewById(R.id.instructionFrameBox).setVisibility(isEmpty(instruction) ? View.GONE : View.VISIBLE);
        // Each pair of characters backslash and n in the stored text becomes a line break before
        // HTML parsing; for example Suba, backslash, n, Desça turns into "Suba<br/>Desça".
        if (!isEmpty(instruction))
            ((TextView) findViewById(R.id.tvInstructionTextHolder)).setText(Html.fromHtml(instruction.replace("\\n", "<br/>")));
    }

    /**
     * True only for null or ""; there is no trimming, so " " counts as present.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Downloads the image into the view when online and the url is given; alsoShow (the play
     * button) appears once the download ends, as in ActivityExercicioDetalhes.
     */
    private void showImage(String url, int imageId, int progressId, final View alsoShow) {
        final ImageView image = (ImageView) findViewById(imageId);
        // The view is looked up first, but with no url or no network the method returns, and the
        // view and alsoShow keep the visibility the layout gives them.
        if (isEmpty(url) || !AndroidUtils.isNetworkAvailable(this)) return;
        new DownloadAnimationTask(this, new String[]{url}, (ProgressBar) findViewById(progressId), new DownloadAnimationTask.AnimationCallback() {
            @Override
            public void callback(List<String> files) {
                // The view is made visible even when no file came back; in that case no bitmap is
                // set.
                if (files != null && files.size() > 0)
                    image.setImageBitmap(BitmapFactory.decodeFile(files.get(0)));
                image.setVisibility(View.VISIBLE);
                if (alsoShow != null) alsoShow.setVisibility(View.VISIBLE);
            }
        }).execute();
    }
}
