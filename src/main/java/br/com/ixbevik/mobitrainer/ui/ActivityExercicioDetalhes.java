/*
 * Shows the full details of one exercise loaded from TableExercise by the TableID extra: title,
 * muscle group, a video thumbnail with a play button, two images, description, series and
 * repetitions, load and rest, and instructions. When the network is available, each picture is
 * fetched by its own DownloadAnimationTask with its own progress bar and made visible in that
 * task's callback. Offline, the image views are shown without a download. Sections with empty text
 * are hidden. The load can be edited in a dialog that writes the new value to both the on-screen
 * text and the exercise row, and the play button opens PlayerActivity with the stored video value.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableExercise;
import br.com.ixbevik.mobitrainer.database.TableNote;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Exercise;
import br.com.ixbevik.mobitrainer.objects.Note;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.tasks.DownloadAnimationTask;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;

import java.util.List;

public class ActivityExercicioDetalhes extends AppCompatActivity {

    private ImageView btn_close, pencilNoteClikable, playVideo, pencilLoadClikable;
    private ProgressBar prgFoto, prgImg1, prgImg2;
    /**
     * Read from the TableID and TrainingID extras, 0 when missing; tableID selects the exercise
     * row.
     */
    private int tableID, trainingID;


    private LinearLayout descFrameBox;
    private LinearLayout restFrameBox;
    private LinearLayout serieFrameBox;
    private LinearLayout repFrameBox;
    private LinearLayout loadFrameBox;
    private LinearLayout instructionFrameBox;
    private LinearLayout serieRepFrameBox;
    private LinearLayout loadRestFrameBox;
    private RelativeLayout videoFrameBox;
    private SharedUtils shared;
    private TextView descriptionTextHolder, instructionTextHolder;
    private TextView serieTextHolder;
    private TextView repTextHolder;
    private TextView loadTextHolder;
    private TextView exerciseTitle;
    private TextView exerciseGroupMuscle;
    private User user;
    private TableExercise tableExercise;
    private TableNote tableNote;
    /**
     * The row shown and edited here; the load dialog changes it in memory and then saves it back.
     */
    private Exercise currentExercise;
    private Note note;


    private static final String TAG = ActivityExercicioDetalhes.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercicio_detalhes);
        getSupportActionBar().hide();

        // Hex string of the resource colour with a # prefix, used for the status bar.
        String statusBarColor = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.darktoolbar));

        boolean setDarkText = true;
        DesignUtils.setStatusBarColor(this, statusBarColor, setDarkText);

        tableID = getIntent().getIntExtra("TableID",0);
        trainingID = getIntent().getIntExtra("TrainingID", 0);

        shared = new SharedUtils(this);
        // AdminId is stored as a string and parsed to an int; when it is absent, the default "0"
        // gives user ID 0.
        user = new TableUser(this).getUser(Integer.valueOf(shared.getStringFromShared("AdminId", "0")));
        tableExercise = new TableExercise(this);
        tableNote = new TableNote(this);

        btn_close = (ImageView)findViewById(R.id.btn_close);
        btn_close.setColorFilter(getResources().getColor(R.color.white));
        // Fetched once; the code below reads its fields directly to fill every section.
        currentExercise = tableExercise.getExercise(tableID);

        // Primary colour as a # hex string, parsed back with Color.parseColor to fill the series,
        // repetitions, load and rest boxes.
        String mPrimaryColorString = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.ColorPrimary));

        exerciseTitle = (TextView) findViewById(R.id.tvExerciseTitle);
        exerciseTitle.setText(currentExercise.getName());

        exerciseGroupMuscle = (TextView) findViewById(R.id.tvMuscleGroup);
        exerciseGroupMuscle.setText(currentExercise.getMuscle());

        videoFrameBox = (RelativeLayout)findViewById(R.id.videoFrameBox);
        // A null or empty video hides the video box, and with it the play button.
        if (currentExercise != null){
            if(currentExercise.getVideo() != null) {
                if (currentExercise.getVideo().length() == 0)
                    videoFrameBox.setVisibility(View.GONE);
                else
                    videoFrameBox.setVisibility(View.VISIBLE);
            }else
                videoFrameBox.setVisibility(View.GONE);
        }else
            videoFrameBox.setVisibility(View.VISIBLE);

        playVideo = (ImageView)findViewById(R.id.ivPlayBtn);
        // Kept hidden until the thumbnail callback runs, so offline the play button never appears.
        playVideo.setVisibility(View.GONE);
        playVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box, and so this button, is hidden when the video is null.
                if (currentExercise.getVideo().length() != 0){
                    Intent intent = new Intent(ActivityExercicioDetalhes.this, PlayerActivity.class);
                    // The stored video value goes as VIDEO_ID; the same value also forms the
                    // thumbnail address below.
                    intent.putExtra("VIDEO_ID", currentExercise.getVideo());
                    startActivity(intent);
                } else
                    Toast.makeText(ActivityExercicioDetalhes.this, "Sem Vídeo", Toast.LENGTH_SHORT).show();
            }
        });

        // Thumbnail address on YouTube's image host, built from the stored video ID at the
        // maxresdefault size.
        String fotoURL = "http://img.youtube.com/vi/" + currentExercise.getVideo() + "/maxresdefault.jpg";

        final ImageView imgFoto = (ImageView)findViewById(R.id.ivVideoImage);
        prgFoto = (ProgressBar)findViewById(R.id.prg_foto);
        // Offline, no task starts and the photo view is shown with whatever the layout gives it.
        if (AndroidUtils.isNetworkAvailable(this)) {
            new DownloadAnimationTask(this, new String[]{fotoURL}, prgFoto, new DownloadAnimationTask.AnimationCallback() {
                @Override
                public void callback(List<String> files) {
                    // A null or empty result still reveals the photo and the play button, leaving
                    // the layout's image in place.
                    if(files != null && files.size() > 0)
                        imgFoto.setImageBitmap(BitmapFactory.decodeFile(files.get(0)));
                    imgFoto.setVisibility(View.VISIBLE);
                    playVideo.setVisibility(View.VISIBLE);
                }
            }).execute();
        }
        else
            imgFoto.setVisibility(View.VISIBLE);


        final ImageView img1 = (ImageView)findViewById(R.id.ivImg1);
        prgImg1 = (ProgressBar)findViewById(R.id.prg_img1);
        if (AndroidUtils.isNetworkAvailable(this)) {
            // Same pattern for image 1: one URL, its own progress bar, and the view revealed in
            // the callback whether or not a file came back.
            new DownloadAnimationTask(this, new String[]{currentExercise.getImage1()}, prgImg1, new DownloadAnimationTask.AnimationCallback() {
                @Override
                public void callback(List<String> files) {
                    if(files != null && files.size() > 0)
                        img1.setImageBitmap(BitmapFactory.decodeFile(files.get(0)));
                    img1.setVisibility(View.VISIBLE);
                }
            }).execute();
        }
        else
            img1.setVisibility(View.VISIBLE);


        final ImageView img2 = (ImageView)findViewById(R.id.ivImg2);
        prgImg2 = (ProgressBar)findViewById(R.id.prg_img2);
        if (AndroidUtils.isNetworkAvailable(this)) {
            // Same pattern for image 2, with its own progress bar.
            new DownloadAnimationTask(this, new String[]{currentExercise.getImage2()}, prgImg2, new DownloadAnimationTask.AnimationCallback() {
                @Override
                public void callback(List<String> files) {
                    if(files != null && files.size() > 0)
                        img2.setImageBitmap(BitmapFactory.decodeFile(files.get(0)));
                    img2.setVisibility(View.VISIBLE);
                }
            }).execute();
        }
        else
            img2.setVisibility(View.VISIBLE);

        descFrameBox = (LinearLayout) findViewById(R.id.descriptionFrameBox);
        // The description box collapses when the full description is empty.
        if (currentExercise != null){
            if(currentExercise.getFullDescription().length() == 0)
                descFrameBox.setVisibility(View.GONE);
            else
                descFrameBox.setVisibility(View.VISIBLE);
        }

        descriptionTextHolder = (TextView)findViewById(R.id.tvDescriptionTextHolder);
        descriptionTextHolder.setText(currentExercise.getFullDescription());

        serieRepFrameBox = (LinearLayout) findViewById(R.id.serieRepFrameBox);
        // Series and repetitions must both be non-empty; if either is empty the whole pair
        // collapses and the inner views are never looked up or filled.
        if (currentExercise.getSerie().length() > 0 && currentExercise.getRepeat().length() > 0){
            serieRepFrameBox.setVisibility(View.VISIBLE);

            serieFrameBox = (LinearLayout) findViewById(R.id.llBoxSerie);
            serieFrameBox.setBackgroundColor(Color.parseColor(mPrimaryColorString));
            serieTextHolder = (TextView)findViewById(R.id.serieTextHolder);
            serieTextHolder.setText(currentExercise.getSerie());

            repFrameBox = (LinearLayout) findViewById(R.id.llBoxRep);
            repFrameBox.setBackgroundColor(Color.parseColor(mPrimaryColorString));
            repTextHolder = (TextView)findViewById(R.id.repTextHolder);
            repTextHolder.setText(currentExercise.getRepeat());
        } else
            serieRepFrameBox.setVisibility(View.GONE);

        loadRestFrameBox = (LinearLayout) findViewById(R.id.loadRestFrameBox);
        // Load and rest follow the same rule: both must be non-empty, or the box collapses
        // together with its edit pencil.
        if (currentExercise.getLoad().length() > 0 && currentExercise.getRest().length() > 0){
            loadRestFrameBox.setVisibility(View.VISIBLE);

            loadFrameBox = (LinearLayout) findViewById(R.id.llBoxLoad);
            loadFrameBox.setBackgroundColor(Color.parseColor(mPrimaryColorString));
            loadTextHolder = (TextView)findViewById(R.id.loadTextHolder);

            if (currentExercise.getLoad().length() > 0)
                loadTextHolder.setText(currentExercise.getLoad());

            restFrameBox = (LinearLayout) findViewById(R.id.llBoxRest);
            restFrameBox.setBackgroundColor(Color.parseColor(mPrimaryColorString));
            pencilLoadClikable = (ImageView)findViewById(R.id.pencilLoadIco);
            // The pencil is wired only inside this branch, so loadTextHolder is always assigned by
            // the time the dialog's OK handler uses it.
            pencilLoadClikable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inflates a custom layout holding the edit field; the builder applies the
                    // DialogStyle theme.
                    View newView = View.inflate(ActivityExercicioDetalhes.this, R.layout.custom_alert_dialog_load, null);
                    AlertDialog.Builder alert = new AlertDialog.Builder(ActivityExercicioDetalhes.this, R.style.DialogStyle);
                    alert.setTitle(R.string.app_name);
                    alert.setView(newView);
                    final EditText edit = (EditText) newView.findViewById(R.id.dialog1Edittext);
                    // Prefills the current load, and posting to the field defers the cursor move
                    // and the keyboard request until the field is attached.
                    if (currentExercise.getLoad().length() > 0) {
                        edit.setText(currentExercise.getLoad());
                        edit.post(new Runnable() {
                            @Override
                            public void run() {
                                // Puts the cursor after the text, e.g. at position 4 for a load of
                                // 20kg.
                                edit.setSelection(currentExercise.getLoad().length());

                                InputMethodManager inputMethodManager = (InputMethodManager) ActivityExercicioDetalhes.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.showSoftInput(edit,InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }

                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Editable editTextValue =  edit.getText();
                            String newValueString = editTextValue.toString();

                            // An empty entry changes nothing, on screen or in the table.
                            if (newValueString.length() > 0){
                                //Update UI
                                loadTextHolder.setText(newValueString);

                                //Update database
                                currentExercise.setLoad(newValueString);
                                // The in-memory exercise is changed first, then the whole object
                                // is passed to updateExercise.
                                tableExercise.updateExercise(currentExercise);
                            }
                        }
                    });

                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancel only closes the dialog, and any typed text is dropped.
                            dialogInterface.cancel();
                        }
                    });

                    alert.show();
                }
            });
        } else
            loadRestFrameBox.setVisibility(View.GONE);

        instructionFrameBox = (LinearLayout) findViewById(R.id.instructionFrameBox);
        // The instruction box collapses when the instructions are empty.
        if(currentExercise.getFullInstruction().length() == 0)
            instructionFrameBox.setVisibility(View.GONE);
        else
            instructionFrameBox.setVisibility(View.VISIBLE);

        instructionTextHolder = (TextView)findViewById(R.id.tvInstructionTextHolder);
        // The two-character sequence backslash-n becomes a break tag before Html.fromHtml, so text
        // stored as Step 1, backslash-n, Step 2 renders on two lines.
        String instructionHtml = currentExercise.getFullInstruction().replace("\\n", "<br/>");
        instructionTextHolder.setText(Html.fromHtml(instructionHtml));

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Home finishes the screen; every item is then passed to the superclass.
            case android.R.id.home:
                finish();
                break;

        }
        return (super.onOptionsItemSelected(item));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Leaves the menu as it is and returns true so that it can be displayed.
        return true;
    }

}
