/*
 * Shows and edits the signed-in user's profile, loading the row keyed by the "AdminId" shared
 * value and the stored design colors into the form. Birthday, height and weight are not typed;
 * clicks open dialogs whose results come back through onDateSet and onTwoNumberSet, and both write
 * into the shared profile field. A photo click checks storage permission and opens the gallery,
 * and onActivityResult shows the result and sets fileUri and updPhoto. Saving validates the
 * profile and calls doSync, whose callback uploads the photo only when updPhoto is set. After an
 * upload, saveToSD caches a copy at the same internal path onCreate reads on the next open.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableProfile;
import br.com.ixbevik.mobitrainer.dialogs.DialogTwoNumberPickerFragment;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Profile;
import br.com.ixbevik.mobitrainer.tasks.SyncProfileTask;
import br.com.ixbevik.mobitrainer.tasks.UploadFileToServer;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilDialog;
import br.com.ixbevik.mobitrainer.utils.UtilDownloadImage;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click handler for the save button, the three dialog fields and the photo, and as the
 * listener for both the date dialog and the two-number dialog.
 */
public class ActivityMeuPerfil extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener
        , DialogTwoNumberPickerFragment.OnTwoNumberPickerDialogListener {

    private static final String TAG = "ActivityMeuPerfil";

    /**
     * Ids passed to UtilDialog.numero_dois and handed back as the id argument of onTwoNumberSet,
     * so one callback can tell whether the two numbers are a height or a weight.
     */
    public static final int PERFIL_ALTURA = 101;
    public static final int PERFIL_PESO = 102;

    /**
     * Request code passed to requestPermissions when the photo is clicked without permission.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together, but verifyStoragePermissions checks only the write
     * permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Field copy used by onActivityResult to store the chosen image path under "foto_path";
     * onCreate and onClick build their own local SharedUtils.
     */
    private SharedUtils shared;
    /**
     * First row of TableDesign, or null when that table is empty; null keeps the default colors
     * below and skips the back-indicator styling.
     */
    private Design design;

    private EditText edt_nome;

    private EditText edt_sobrenome;
    private EditText edt_email;
    private TextView edt_nascimento;
    private TextView edt_altura;
    private TextView edt_peso;

    private TextView txt_salvar;

    private ProgressBar prgFoto;
    private ImageView imgFoto;

    private Context mContext;

    /**
     * The one Profile every handler writes into and the save button reads from, either loaded from
     * TableProfile or new when no row exists.
     */
    private Profile profile;

    /**
     * Becomes true only after a photo is obtained in onActivityResult; the sync callback reads it
     * to decide whether to upload a file.
     */
    private boolean updPhoto = false;
    /**
     * Path of the chosen image, read by the sync callback through getPath whenever updPhoto is
     * true.
     */
    private Uri fileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        TableDesign tableDesign = new TableDesign(this);
        // Only the first design row is used even when several exist.
        if (tableDesign.getDesignCount() > 0) {
            List<Design> designList = tableDesign.getAllDesign();
            design = designList.get(0);
            DesignUtils.applyDesign(this, design, true, "Meu perfil");
        }

        // Fallback colors used when no design row exists; stored design colors use a "0x" prefix,
        // so replacing it gives the "#RRGGBB" form Color.parseColor accepts, e.g. "0xFF5000"
        // becomes "#FF5000".
        String navColor = "#FF5000";
        String navTitleColor = "#D13F01";
        if (this.design != null) {
            navColor = this.design.getNavColor().replace("0x", "#");
            navTitleColor = this.design.getNavTitleColor().replace("0x", "#");
        }

        this.shared = new SharedUtils(this);

        // Must run before the findViewById calls below, which return views from this layout.
        setContentView(R.layout.activity_meuperfil);

        this.mContext = this;

        this.edt_nome = (EditText) findViewById(R.id.edt_meuperfil_nome);
        this.edt_sobrenome = (EditText) findViewById(R.id.edt_meuperfil_sobrenome);
        this.edt_email = (EditText) findViewById(R.id.edt_meuperfil_email);
        this.edt_nascimento = (TextView) findViewById(R.id.edt_meuperfil_datanascimento);
        this.edt_altura = (TextView) findViewById(R.id.edt_meuperfil_altura);
        this.edt_peso = (TextView) findViewById(R.id.edt_meuperfil_peso);
        this.txt_salvar = (TextView) findViewById(R.id.btn_meuperfil_salvar);
        this.prgFoto = (ProgressBar) findViewById(R.id.prg_meuperfil_foto);
        this.imgFoto = (ImageView) findViewById(R.id.img_meuperfil_foto);

        // The save button takes the navigation colors, either from the design or from the
        // fallbacks above.
        this.txt_salvar.setBackgroundColor(Color.parseColor(navColor));
        this.txt_salvar.setTextColor(Color.parseColor(navTitleColor));

        SharedUtils shared = new SharedUtils(this);
        TableProfile tableProfile = new TableProfile(this);

        // Both the count and the lookup use the "AdminId" key, with "0" as the fallback. When no
        // profile row exists, the fields start empty on a new Profile.
        int perfilCount = tableProfile.getProfileCountWhere("userId_fk",shared.getStringFromShared("AdminId", "0"));

        if (perfilCount > 0) {
            UtilLog.LOGD(TAG, "Com perfil");
            Profile profile = tableProfile.getProfile(shared.getStringFromShared("AdminId", "0"));
            this.profile = profile;

            if (this.edt_nome != null) {
                this.edt_nome.setText(profile.getFirstName());
            }

            if (this.edt_sobrenome != null) {
                this.edt_sobrenome.setText(this.profile.getLastName());
            }

            this.edt_email.setText(this.profile.getEmail());
            this.edt_email.setEnabled(false);

            // The birthday is stored in yyyy-MM-dd form and is only shown converted to the display
            // pattern; the profile keeps the stored form.
            this.edt_nascimento.setText(AndroidUtils.formateDateFromstring("yyyy-MM-dd", "dd/MM/yyy", this.profile.getBirthday()));

            // A null value and the literal text "null" both leave the field blank, so a missing
            // height or weight never shows as the word "null".
            if (this.profile.getHeight() != null && this.profile.getHeight() != ""  && !this.profile.getHeight().equals("null")) {
                this.edt_altura.setText(this.profile.getHeight());
            }

            if (this.profile.getWeight() != null && this.profile.getWeight() != ""  && !this.profile.getWeight().equals("null")) {
                this.edt_peso.setText(this.profile.getWeight());
            }

            UtilLog.LOGD(TAG, "getFirstName: " + profile.getFirstName());
            UtilLog.LOGD(TAG, " getLastName: " + profile.getLastName());
            UtilLog.LOGD(TAG, "    getEmail: " + profile.getEmail());
            UtilLog.LOGD(TAG, " getBirthday: " + profile.getBirthday());
            UtilLog.LOGD(TAG, "   getHeight: " + profile.getHeight());
            UtilLog.LOGD(TAG, "   getWeight: " + profile.getWeight());
            UtilLog.LOGD(TAG, "    getPhoto: " + profile.getPhoto());

            // Reads the same files/images/profile/<userId> path saveToSD writes, so a photo cached
            // after an upload appears here; without one the default drawable is shown.
            String fullPath = mContext.getFilesDir().getAbsolutePath() + File.separator + "images/profile/" + profile.getUserId();
            Bitmap bmp = UtilDownloadImage.getBitmapFromInternalStorage(mContext, fullPath);
            if (bmp != null) {
                imgFoto.setImageBitmap(getRoundedShape(bmp));
            } else {
                imgFoto.setImageResource(R.drawable.ic_bio_treinador);
            }

        } else {
            UtilLog.LOGD(TAG, "sem perfil");
            this.profile = new Profile();
        }

        // All five views route to onClick, which tells them apart by view id.
        this.txt_salvar.setOnClickListener(this);
        this.edt_altura.setOnClickListener(this);
        this.edt_peso.setOnClickListener(this);
        this.edt_nascimento.setOnClickListener(this);
        this.imgFoto.setOnClickListener(this);

        // Starting false means a save uploads no photo until a new one is chosen in this screen.
        this.updPhoto = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (this.design != null) {
            DesignUtils.applyHomeAsUpIndicatorDesign(this, getSupportActionBar(), this.design, R.drawable.ic_back, true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow simply closes the screen without saving.
            case android.R.id.home:
                this.finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public void onClick(View v) {

        // Defaults for the picker dialogs when the profile has no height or weight yet.
        String altura = "1.50";
        String peso = "60.0";

        switch (v.getId()) {

            case R.id.btn_meuperfil_salvar:
                UtilLog.LOGD(TAG, "Salva o perfil");

                SharedUtils shared = new SharedUtils(this);
                // The user id comes from the "AdminId" shared value at save time, so a new Profile
                // gets its owner here.
                profile.setUserId(AndroidUtils.string2Int(shared.getStringFromShared("AdminId", "0")));

                // Only the names are read from the views; birthday, height and weight come from
                // the profile, filled either from the loaded row or by the dialog callbacks.
                if (this.edt_nome != null) {
                    profile.setFirstName(this.edt_nome.getText().toString());
                }

                if (this.edt_sobrenome != null) {
                    profile.setLastName(this.edt_sobrenome.getText().toString());
                }

                UtilLog.LOGD(TAG, "      nome: " + profile.getFirstName());
                UtilLog.LOGD(TAG, " sobrenome: " + profile.getLastName());
                UtilLog.LOGD(TAG, "nascimento: " + profile.getBirthday());
                UtilLog.LOGD(TAG, "    altura: " + profile.getHeight());
                UtilLog.LOGD(TAG, "      peso: " + profile.getWeight());

                UtilLog.LOGD(TAG, "ELI");

                String birthday = profile.getBirthday();
                String height = profile.getHeight();
                String weight = profile.getWeight();

                // A null birthday, height or weight logs no length and gets its alert below.
                UtilLog.LOGD(TAG, "nascimento: " + (birthday == null ? null : birthday.length()));
                UtilLog.LOGD(TAG, "    altura: " + (height == null ? null : height.length()));
                UtilLog.LOGD(TAG, "      peso: " + (weight == null ? null : weight.length()));

                // Checked in order birthday, height, weight: the first missing value, null or the
                // text "null", shows its alert and stops, and doSync runs only when all three are
                // present.
                if (birthday == null || birthday.equals("null")) {

                    AndroidUtils.alertDialog(this, "Preencha a sua data de nascimento");

                } else if (height == null || height.equals("null")) {
                        AndroidUtils.alertDialog(this, "Preencha a sua altura");
                    }else if (weight == null || weight.equals("null")) {
                        AndroidUtils.alertDialog(this, "Preencha o seu peso");
                    }else{
                        UtilLog.LOGD(TAG, "DO");
                        doSync(this.profile);
                    }
                break;

            case R.id.edt_meuperfil_datanascimento:
                // The dialog starts at today unless a birthday is stored, in which case that date
                // is parsed as yyyy-MM-dd; a parse failure leaves the calendar at now.
                String currentDate = AndroidUtils.getCurrentDate();

                if (this.profile.getBirthday() != null && !this.profile.getBirthday().equals("") && this.profile.getBirthday() != "null") {
                    currentDate = this.profile.getBirthday();
                }

                UtilLog.LOGD(TAG, "getBirthday: " + this.profile.getBirthday());

                Calendar calendar = Calendar.getInstance();
                if (currentDate != null && currentDate.length() > 0) {

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    try {
                        calendar.setTime(dateFormat.parse(currentDate));
                    } catch (ParseException e) {
                        UtilLog.LOGE(TAG, "ParseException - dateFormat");
                    }
                }

                // Today's date is passed as the last three values; Calendar.MONTH is zero-based
                // here, which is why onDateSet adds one back to the chosen month.
                Calendar calendar2 = Calendar.getInstance();
                int year2 = calendar2.get(Calendar.YEAR);
                int month2 = calendar2.get(Calendar.MONTH);
                int day2 = calendar2.get(Calendar.DAY_OF_MONTH);

                UtilDialog.date(getSupportFragmentManager(), "Titulo", 1900, 1, 1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), year2, month2, day2);
                break;

            case R.id.edt_meuperfil_altura:
                UtilLog.LOGD(TAG, "Dialog altura");
                // A stored height splits on the dot into meters and centimeters, e.g. "1.75" gives
                // "1" and "75"; a value without exactly two parts, such as "2", keeps "1" and
                // "50".
                if (this.profile.getHeight() != null && this.profile.getHeight().length() > 0 && !this.profile.getHeight().equals("")) {
                    altura = this.profile.getHeight();
                }
                UtilLog.LOGD(TAG, "height = " + altura);
                String metro = "1";
                String centimetro = "50";
                String[] altura_split = altura.split("\\.");
                UtilLog.LOGD(TAG, "altura_split size = " + altura_split.length);
                if (altura_split.length == 2) {
                    metro = altura_split[0];
                    centimetro = altura_split[1];
                }
                UtilLog.LOGD(TAG, "metro = " + metro);
                UtilLog.LOGD(TAG, "centimetro = " + centimetro);
                // The left wheel spans 1 to 3 meters and the right 0 to 99 centimeters.
                UtilDialog.numero_dois(getSupportFragmentManager(), PERFIL_ALTURA, "Altura", 1, 3, metro, 0, 99, centimetro);
                break;

            case R.id.edt_meuperfil_peso:
                UtilLog.LOGD(TAG, "Dialog peso");
                if (this.profile.getWeight() != null && this.profile.getWeight().length() > 0 && !this.profile.getWeight().equals("")) {
                    peso = this.profile.getWeight();
                }
                UtilLog.LOGD(TAG, "wheight = " + peso);
                String kilo = "60";
                String gramas = "0";
                String[] peso_split = peso.split("\\.");
                UtilLog.LOGD(TAG, "peso_split length = " + peso_split.length);
                // Weight "72.5" opens at 72 and 5; "72.50" keeps 72 but falls back to 0 on the
                // right because 50 is above 9; a kilo value outside 30 to 300, e.g. "20.0", keeps
                // both defaults of 60 and 0.
                if (peso_split.length == 2) {

                    int pesoKilo = AndroidUtils.string2Int(peso_split[0]);
                    int pesoGrama = AndroidUtils.string2Int(peso_split[1]);

                    if (pesoKilo >= 30 && pesoKilo <= 300) {
                        kilo = peso_split[0];
                        if (pesoGrama >= 0 && pesoGrama <= 9) {
                            gramas = peso_split[1];
                        }
                    }
                } else {

                    // A weight with no dot, e.g. "80", is checked whole and opens at 80 and 0.
                    int pesoKilo = AndroidUtils.string2Int(peso);

                    if (pesoKilo >= 30 && pesoKilo <= 300) {
                        kilo = peso_split[0];
                    }
                }
                UtilLog.LOGD(TAG, "kilo = " + kilo);
                UtilLog.LOGD(TAG, "gramas = " + gramas);
                UtilDialog.numero_dois(getSupportFragmentManager(), PERFIL_PESO, "Peso"
                        , 30, 300, kilo
                        , 0, 9, gramas);
                break;

            case R.id.img_meuperfil_foto:
                UtilLog.LOGD(TAG, "txt_meuperfil_escolher_foto");

                // Without write permission this click only asks for it; the gallery opens on a
                // later click once permission is granted.
                boolean is_permission_okay = verifyStoragePermissions(this);
                if (!is_permission_okay) {
                    // We don't have permission so prompt the user
                    ActivityCompat.requestPermissions(
                            this,
                            PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE
                    );
                } else {
                    // PICK FROM EXISTING IMAGES
                    String state = Environment.getExternalStorageState();
                    if (state.equals(Environment.MEDIA_MOUNTED)) {

                        // The picked image comes back to onActivityResult under
                        // ActivityFoto.PICK_EXISTING_PHOTO_RESULT_CODE.
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, ActivityFoto.PICK_EXISTING_PHOTO_RESULT_CODE);
                    } else {
                        Toast.makeText(mContext, "Memoria externa não encontrada.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Stretches the whole source into a 500x500 bitmap clipped to a circle centered at 249.5,
     * 249.5 with radius 250; aspect ratio is not kept, so a 640x480 image is squeezed
     * horizontally. A null input returns null.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {

        if (scaleBitmapImage != null) {

            int targetWidth = 500;
            int targetHeight = 500;

            Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(targetBitmap);
            Path path = new Path();
            path.addCircle(((float) targetWidth - 1) / 2, ((float) targetHeight - 1) / 2,
                    (Math.min(((float) targetWidth), ((float) targetHeight)) / 2), Path.Direction.CCW);

            canvas.clipPath(path);
            canvas.drawBitmap(scaleBitmapImage, new Rect(0, 0, scaleBitmapImage.getWidth(),
                    scaleBitmapImage.getHeight()), new Rect(0, 0, targetWidth, targetHeight), null);

            return targetBitmap;
        } else {

            return null;
        }
    }

    /**
     * Sync runs only when a network is available, otherwise an alert is shown and nothing is sent.
     */
    private void doSync(Profile profile) {

        UtilLog.LOGD(TAG, "Sincroniza");

        if (AndroidUtils.isNetworkAvailable(this)) {

            // The callback decides about the photo: with updPhoto set and a non-empty path it
            // uploads the file and toasts success from the upload callback; otherwise it toasts
            // success at once.
            SyncProfileTask asyncTask = new SyncProfileTask(this, profile, new SyncProfileTask.SyncCallback() {
                @Override
                public void callback() {

                    UtilLog.LOGD(TAG, "callback - Se atualizou a foto, faz o upload");

                    if ( ActivityMeuPerfil.this.updPhoto) {

                        // fileUri is set in onActivityResult on the same step that sets updPhoto,
                        // which this branch relies on.
                        String filePath = fileUri.getPath();

                        UtilLog.LOGD(TAG, "Faz o upload: " + fileUri.getPath());

                        if (filePath != null && !filePath.equals("")) {

                            UtilLog.LOGD(TAG, "Faz o upload");

                            new UploadFileToServer(ActivityMeuPerfil.this, fileUri, new UploadFileToServer.UpCallback() {

                                @Override
                                public void upcallback() {

                                    Toast.makeText(ActivityMeuPerfil.this, "Sincronizado com sucesso!", Toast.LENGTH_SHORT).show();
                                    // After upload, a 640x480 copy is cached as the local
                                    // profile image; the picked file itself is left as it is.
                                    saveToSD(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(fileUri.getPath()), 640, 480, false));
                                }
                            }).execute();
                        } else {

                            Toast.makeText(ActivityMeuPerfil.this, "Sincronizado com sucesso!", Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        Toast.makeText(ActivityMeuPerfil.this, "Sincronizado com sucesso!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            asyncTask.execute();
        } else {

            AndroidUtils.alertDialog(this, "Verifique a sua conexão com a internet.");
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        UtilLog.LOGD(TAG, "onDateSet");

        StringBuilder data = new StringBuilder();
        data.append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth);
        UtilLog.LOGD(TAG, "  nascimento: " + data.toString());
        String nasc = AndroidUtils.formateDateFromstring("yyyy-MM-dd", "dd/MM/yyy", data.toString());
        UtilLog.LOGD(TAG, "nascimento 2: " + nasc);
        this.edt_nascimento.setText(nasc);
        String nasc_to_save = AndroidUtils.formateDateFromstring("yyyy-MM-dd", "yyyy-MM-dd", data.toString());
        UtilLog.LOGD(TAG, "nasc_to_save: " + nasc_to_save);
        this.profile.setBirthday(nasc_to_save);
    }

    @Override
    public void onTwoNumberSet(int id, int chosen_left, int chosen_right) {

        UtilLog.LOGD(TAG, "Selecionados: " + chosen_left + "." + chosen_right);

        switch (id) {

            case PERFIL_ALTURA:
                String alt;
                // Centimeters keep two digits: 1 and 5 give "1.05" rather than "1.5", while 1 and
                // 75 give "1.75"; this round-trips through the split in onClick.
                if (chosen_right >= 10) {
                    alt = chosen_left + "." + chosen_right;
                } else {
                    alt = chosen_left + ".0" + chosen_right;
                }
                this.edt_altura.setText(alt);
                this.profile.setHeight(alt);
                break;

            case PERFIL_PESO:
                // Weight joins the two wheels directly, e.g. 72 and 5 give "72.5", matching the
                // one-digit right wheel.
                String pe = chosen_left + "." + chosen_right;
                this.edt_peso.setText(pe);
                this.profile.setWeight(pe);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // if the result is capturing Image
        if (requestCode == ActivityFoto.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Reads the file at fileUri, rewrites it at 640x480 through resizeImage, and shows
                // the rounded result before marking the photo for upload.
                this.imgFoto.setImageBitmap(getRoundedShape(resizeImage(fileUri, 640, 480)));
                this.shared.saveStringToShared("foto_path", fileUri.getPath());
                UtilLog.LOGD(TAG, "CAPTURE Image path = " + fileUri.getPath());
                this.updPhoto = true;
            }
        }
        // if is a picture
        if (requestCode == ActivityFoto.PICK_EXISTING_PHOTO_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                // Resolve the file path of the picked image through the media store
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = mContext.getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);

                Bitmap bmp = BitmapFactory.decodeFile(picturePath);

                // If the path cannot be decoded the preview, the stored path and updPhoto all stay
                // unchanged.
                if (bmp != null) {
                    this.imgFoto.setImageBitmap(getRoundedShape(bmp));
                    this.shared.saveStringToShared("foto_path", picturePath);
                    UtilLog.LOGD(TAG, "PICK_EXISTING Image path = " + picturePath);
                    // fileUri is rebuilt from the plain file path so the sync callback can read it
                    // back with getPath.
                    fileUri = Uri.parse(new File(picturePath).toString());
                    this.updPhoto = true;
                }
            }
        }
    }

    /**
     * Scales each axis independently, e.g. a 3000x2000 image to 640x480 uses factors of about
     * 0.213 and 0.24, so the aspect ratio is not kept. The result is written back over the source
     * file as JPEG at quality 50 before being returned.
     */
    private Bitmap resizeImage(Uri fileUri, int width, int height) {

        File f = new File(fileUri.getPath());

        Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale((float) width / w, (float) height / h);

        // RECREATE THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        try {
            FileOutputStream out = new FileOutputStream(f);
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return resizedBitmap;
    }

    /**
     * Writes the bitmap as JPEG at quality 80 to files/images/profile/<userId>, replacing any
     * earlier copy; mkdirs creates the folder on first use. Any exception is printed and the
     * method returns normally.
     */
    public void saveToSD(Bitmap bmp) {

        UtilLog.LOGD(TAG, "Salva a imagem ...");

        File folder = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "images/profile/");

        folder.mkdirs();

        File file = new File(folder, String.valueOf(profile.getUserId()));

        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is granted; the read permission is not checked
     * here.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

}
