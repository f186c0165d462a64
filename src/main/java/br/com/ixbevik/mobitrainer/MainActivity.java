/*
 * Chooses the first screen from the saved login flag and user level, then, while the activity is
 * resumed, runs a sync pass once a minute. Each pass claims the shared "isUpdating" preference
 * flag and loads the logged-in user. It then either starts an update task when TableUpdate has no
 * rows, or asks CheckUpdateTask which item ids changed and hands them to updateAlert. Levels 2 and
 * 3 use DoUpdateTraineeTask and the trainer home; all other levels use DoUpdateTask and the
 * trainee home. The same flag also guards checkFeaturedImages, so a sync and an image download do
 * not start while the other holds it; onResume starts the loop and onPause stops it.
 */
package br.com.ixbevik.mobitrainer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.ixbevik.mobitrainer.database.TableFeatured;
import br.com.ixbevik.mobitrainer.database.TableUpdate;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Featured;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.tasks.CheckUpdateTask;
import br.com.ixbevik.mobitrainer.tasks.DoUpdateTask;
import br.com.ixbevik.mobitrainer.tasks.DoUpdateTraineeTask;
import br.com.ixbevik.mobitrainer.tasks.DownloadFeaturedTask;
import br.com.ixbevik.mobitrainer.ui.FragmentLogin;
import br.com.ixbevik.mobitrainer.ui.FragmentMain;
import br.com.ixbevik.mobitrainer.ui.FragmentMainTrainer;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {

	private static final String TAG = "MainActivity";
    private Handler handler_update;
    private Runnable runnable_update;

    private boolean isLogged = false;
    private SharedUtils shared;
    /**
     * Set by each sync pass; updateAlert and the task callbacks use the user loaded by the pass
     * that led to them.
     */
    private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        shared = new SharedUtils(this);
        // Login and Level are read from SharedUtils; a missing Login counts as logged out.
        isLogged = shared.getBooleanFromShared("Login", false);

        // Nothing is syncing when the activity is created, so a flag left set earlier is cleared
        // here; otherwise every pass would skip the sync.
        if(shared.getBooleanFromShared("isUpdating", false))
        shared.saveBooleanToShared("isUpdating", false);

		setContentView(R.layout.activity_main);

		// Only on a fresh start: after recreation the FragmentManager restores the fragments
		// itself, and adding again would stack a second home.
		if (savedInstanceState == null) {
            if (isLogged) {


                // Levels 2 and 3 get the trainer home; every other saved level gets the trainee
                // home.
                if(shared.getIntFromShared("Level") == Config.USER_LEVEL_MASTERTRAINER ||
                        shared.getIntFromShared("Level") == Config.USER_LEVEL_TRAINER) {

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, new FragmentMainTrainer(), Config.TAG_FRAGMENT_MAIN_TRAINER)
                            .commit();

                } else {

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, new FragmentMain(), Config.TAG_FRAGMENT_MAIN)
                            .commit();
                }
			} else {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.container, new FragmentLogin(), Config.TAG_FRAGMENT_LOGIN)
						.commit();
			}
		}
	}

	private void startUpdateCheck() {

		// A new Handler and Runnable replace the old pair on every resume; onPause has already
		// removed the old pair's pending post.
		handler_update = new Handler();
		runnable_update = new Runnable() {


			@Override
			public void run() {
                UtilLog.LOGD(TAG, "1:" + shared.getBooleanFromShared("Login", false));
                UtilLog.LOGD(TAG, "2:" + AndroidUtils.isNetworkAvailable(MainActivity.this));
                UtilLog.LOGD(TAG, "3:" + shared.getBooleanFromShared("isUpdating", false));

				// A pass runs only when logged in, online and no other job holds "isUpdating"; it
				// then sets the flag to claim the slot.
				if (shared.getBooleanFromShared("Login", false)
                        && AndroidUtils.isNetworkAvailable(MainActivity.this)
                        && !shared.getBooleanFromShared("isUpdating", false)) {

                    shared.saveBooleanToShared("isUpdating", true);
                    TableUser tableUser = new TableUser(MainActivity.this);
                    // AdminId is stored as a string; a missing key looks up id 0, and a
                    // non-numeric value makes Integer.valueOf throw NumberFormatException.
                    user = tableUser.getUser(Integer.valueOf(shared.getStringFromShared("AdminId", "0")));

                    UtilLog.LOGI(TAG, "Usuário Logado e rede disponível, check update");

                    // This return skips the postDelayed below, so this branch clears the flag and
                    // schedules the next pass itself.
                    if (user == null) {
                        Log.e(TAG, "User is null");
                        shared.saveBooleanToShared("isUpdating", false);
                        handler_update.postDelayed(this, Config.UPDATE_CHECK_TIME);
                        return;
                    }

                    // An id of 0 or below is not a real user: the flag is released and the pass
                    // ends without an update.
                    if (user.get_id() > 0) {

						TableUpdate table = new TableUpdate(MainActivity.this);
						// With no rows in TableUpdate the update task starts with a null id list;
						// with rows, CheckUpdateTask first collects the ids to sync.
						int total = table.getUpdateCount();

                        UtilLog.LOGD(TAG, "TOTAL ------------ " + total);

						if (total <= 0) {
                            if (AndroidUtils.isNetworkAvailable(MainActivity.this)) {

                                // Same level split as onCreate: levels 2 and 3 sync through the
                                // trainee task.
                                if (shared.getIntFromShared("Level") == Config.USER_LEVEL_MASTERTRAINER ||
                                        shared.getIntFromShared("Level") == Config.USER_LEVEL_TRAINER) {

                                    // The null third argument stands where updateAlert passes its
                                    // id list.
                                    new DoUpdateTraineeTask(MainActivity.this, user, null,
                                            new DoUpdateTraineeTask.DoUpdateCallBack() {
                                                @Override
                                                public void back() {
                                                    UtilLog.LOGD(TAG, "Atualiza lista de botoes do fragmente (CHAT) MAINTRAINER");
                                                    // The callback can come after the home was replaced
                                                    // or hidden, so the buttons refresh only on a
                                                    // visible fragment found by its tag.
                                                    FragmentMainTrainer fg = (FragmentMainTrainer) getSupportFragmentManager().findFragmentByTag(Config.TAG_FRAGMENT_MAIN_TRAINER);
                                                    if (fg != null && fg.isVisible()) {
                                                        fg.showChat();
                                                        fg.showClassSchedule();
                                                        fg.showBlog();
                                                    } else {
                                                        UtilLog.LOGD(TAG, "Não esta visivel a fragment FragmentMainTrainer");
                                                    }
                                                }
                                            }).execute();

                                } else {

                                    new DoUpdateTask(MainActivity.this, user, null,
                                            new DoUpdateTask.DoUpdateCallBack() {
                                                @Override
                                                public void back() {

                                                    UtilLog.LOGD(TAG, "Atualiza lista de botoes do fragmente (CHAT) MAIN");
                                                    FragmentMain fg = (FragmentMain) getSupportFragmentManager().findFragmentByTag(Config.TAG_FRAGMENT_MAIN);
                                                    if (fg != null && fg.isVisible()) {
                                                        fg.showChat();
                                                        fg.showClassSchedule();
                                                        fg.showBlog();
                                                    } else {
                                                        UtilLog.LOGD(TAG, "Não esta visivel a fragment FragmentMain");
                                                    }
                                                }
                                            }).execute();
                                }
                            }
						} else {
							new CheckUpdateTask(MainActivity.this, user, new CheckUpdateTask.UpdateCallback() {
								@Override
								public void callback(List<Integer> values) {
									// A null or empty list resets "isUpdating" here. A non-empty
									// list hands over to updateAlert.
									if (values != null) {
										if (values.size() > 0) {
											UtilLog.LOGI(TAG, "Existem itens para sincronizar!!!");
											for (Integer i : values) {
												UtilLog.LOGI(TAG, "a sincronizar: " + i);
											}
									
											updateAlert(values);
										} else {
											UtilLog.LOGI(TAG, "Tudo está sincronizado");
                                            shared.saveBooleanToShared("isUpdating", false);
                                        }
									} else {
										shared.saveBooleanToShared("isUpdating", false);
									}
									// Runs for every result. In the null and empty cases the flag
									// was just cleared, so a featured image download can start.
									// After updateAlert the flag is still held unless updateAlert
									// cleared it for lack of network, and the image check then
									// skips the download.
									checkFeaturedImages();

								}
							}).execute();
						}
                    } else {
                        shared.saveBooleanToShared("isUpdating", false);
                    }

                } else
                    UtilLog.LOGI(TAG, "Rede indisponível ou usuário não está logado.");

                    // The else above has no braces, so this line runs on every pass that reaches
                    // it, logged in or not, keeping the loop alive every 60 seconds.
                    handler_update.postDelayed(this, Config.UPDATE_CHECK_TIME);



			}
		};
        // post runs the first pass right away on the main thread's queue instead of after a full
        // interval.
        handler_update.post(runnable_update);
	}

	@Override
	public void onBackPressed() {
		// Back never pops fragments or calls super; it always asks before closing, and
		// setCancelable(false) forces a choice between the two buttons.
		final AlertDialog alerta= new AlertDialog.Builder(this, R.style.DialogStyle)
				.setTitle(getString(R.string.app_name))
				.setMessage("Tem certeza que deseja sair ?")
				.setCancelable(false)
				.create();

		alerta.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				alerta.dismiss();
			}
		});
		alerta.setButton(DialogInterface.BUTTON_POSITIVE, "Sim", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				alerta.dismiss();
				MainActivity.this.finish();
			}
		});
		alerta.show();
	}

	/**
	 * Runs the update limited to the listed item ids, then checks featured images and refreshes
	 * the visible main fragment. Without network it only resets "isUpdating".
	 */
	private void updateAlert(final List<Integer> values) {
		// Checked again here because the pass's own network check ran before CheckUpdateTask did
		// its work.
		if (AndroidUtils.isNetworkAvailable(MainActivity.this)) {

            if (shared.getIntFromShared("Level") == Config.USER_LEVEL_MASTERTRAINER ||
                    shared.getIntFromShared("Level") == Config.USER_LEVEL_TRAINER) {

                new DoUpdateTraineeTask(MainActivity.this, user, values,
                        new DoUpdateTraineeTask.DoUpdateCallBack() {
                            @Override
                            public void back() {

								checkFeaturedImages();

                                UtilLog.LOGD(TAG, "Atualiza lista de botoes do fragmente (CHAT) MAINTRAINER");
                                FragmentMainTrainer fg = (FragmentMainTrainer) getSupportFragmentManager().findFragmentByTag(Config.TAG_FRAGMENT_MAIN_TRAINER);
                                if (fg != null && fg.isVisible()) {
                                    fg.showChat();
                                    fg.showClassSchedule();
                                    fg.showBlog();
                                } else {
                                    UtilLog.LOGD(TAG, "Não esta visivel a fragment FragmentMainTrainer");
                                }
                            }
                        }).execute();

            } else {

                new DoUpdateTask(MainActivity.this, user, values,
                        new DoUpdateTask.DoUpdateCallBack() {
                            @Override
                            public void back() {

								checkFeaturedImages();

                                UtilLog.LOGD(TAG, "Atualiza lista de botoes do fragmente (CHAT) MAIN");
                                FragmentMain fg = (FragmentMain) getSupportFragmentManager().findFragmentByTag(Config.TAG_FRAGMENT_MAIN);
                                if (fg != null && fg.isVisible()) {
                                    fg.showChat();
                                    fg.showClassSchedule();
                                    fg.showBlog();
                                } else {
                                    UtilLog.LOGD(TAG, "Não esta visivel a fragment FragmentMain");
                                }
                            }
                        }).execute();
            }
		} else {
			shared.saveBooleanToShared("isUpdating", false);
		}
	}

	public void checkFeaturedImages(){
		UtilLog.LOGI(TAG, "Checando Imagens");
		// A home just committed copies the bundled pictures into the folder the download replaces.
		getSupportFragmentManager().executePendingTransactions();
		TableFeatured table = new TableFeatured(this);
		Featured featured = new Featured();
		// When TableFeatured has rows, only the first one is used; with none, a new Featured takes
		// its place.
		if(table.getFeaturedCount() > 0) featured = table.getAllFeatured().get(0);

		// This local SharedUtils shadows the field and is the one the download callback below
		// reads.
		final SharedUtils shared = new SharedUtils(this);
		// Download only when the stored row is not verified and no sync or earlier download holds
		// the flag; the flag is then claimed for the download.
		if(featured.getIsVerified() == 0 && !shared.getBooleanFromShared("isUpdating", false)){
			UtilLog.LOGI(TAG, "novas imagens disponiveis");
			shared.saveBooleanToShared("isUpdating", true);

			// The URL list comes from the "featuredImages" preference; with none stored, the empty
			// default releases the flag and logs an error.
			String [] urls = shared.getStringArrayFromShared("featuredImages", new String[]{});
			UtilLog.LOGI(TAG, Arrays.toString(urls));

			if(urls.length > 0){
				DownloadFeaturedTask feature = new DownloadFeaturedTask(this, urls, new DownloadFeaturedTask.DownloadCallback() {
					@Override
					public void callback(File file) {
						FragmentMainTrainer ft = null;
                        FragmentMain mn = null;
						if (shared.getIntFromShared("Level") == Config.USER_LEVEL_MASTERTRAINER ||
								shared.getIntFromShared("Level") == Config.USER_LEVEL_TRAINER) {
                            UtilLog.LOGI(TAG, "callback TRAINER");
							Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
							if(fragment instanceof FragmentMainTrainer){
                                UtilLog.LOGI(TAG, "2");
                                ft = (FragmentMainTrainer) fragment;
                            }
                            UtilLog.LOGI(TAG, "3");

                            if(ft != null){
                                UtilLog.LOGI(TAG, "4");
                                // Stop, load the new file, then start again, so the animation
                                // restarts from the downloaded file.
                                ft.animStop();
                                ft.animate(file);
                                ft.animStart();
                            }
						}else {
                            UtilLog.LOGI(TAG, "callback TRAINEE");
							Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
							if(fragment instanceof FragmentMain){
                                UtilLog.LOGI(TAG, "2");
                                mn = (FragmentMain) fragment;
                            }
                            UtilLog.LOGI(TAG, "3");

                            if(mn != null){
                                UtilLog.LOGI(TAG, "4");
                                mn.animStop();
                                mn.animate(file);
                                mn.animStart();
                            }
						}

					}
				});
				feature.execute();
			} else {
                shared.saveBooleanToShared("isUpdating", false);
				Log.e(TAG, "no url's found to donwload featured images");
			}

		} else {
			UtilLog.LOGI(TAG, "imagens sincronizadas");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UtilLog.LOGD(TAG, "onDestroy");
	}

	// LIFECYCLE
	@Override
	public void onPause() {
		super.onPause();
		UtilLog.LOGD(TAG, "onPause");

        // Null until the first onResume; removing the pending post ends the loop, though a task
        // already started is not cancelled here.
        if (runnable_update != null) {
            UtilLog.LOGD(TAG, "Remove handle para check update");
            handler_update.removeCallbacks(runnable_update);
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		UtilLog.LOGD(TAG, "onResume");

        // Pairs with onPause, so at most one loop is scheduled while the activity is resumed.
        startUpdateCheck();
	}

	@Override
	public void onStart() {
		super.onStart();
		UtilLog.LOGD(TAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		UtilLog.LOGD(TAG, "onStop");
	}

}
