/*
 * Shows the exercises of one training, for a single trainee when a trainee ID is passed in. From
 * this screen the user can open an exercise, add an exercise or a super series, remove an entry or
 * change its execution text. onCreate reads the user, the theme design and the intent extras, and
 * it wires the list click and the add button. onResume reloads the list from the local exercise
 * table each time the screen returns, and onPause saves the scroll position that onResume
 * restores. Each edit builds a JSON array of the whole resulting exercise list and passes it to
 * DoUpdateManagerExercisesTask; the task's callback then refreshes the list through
 * updateExercisesList.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.adapter.ExerciciosAdapterManager;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableExercise;
import br.com.ixbevik.mobitrainer.database.TableManagerExercises;
import br.com.ixbevik.mobitrainer.database.TableManagerSuperserie;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.interfaces.InterfaceManagerExercise;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Exercise;
import br.com.ixbevik.mobitrainer.objects.ManagerExercises;
import br.com.ixbevik.mobitrainer.objects.ManagerSuperserie;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.tasks.DoUpdateManagerExercisesTask;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityManagerExercicio extends AppCompatActivity implements InterfaceManagerExercise {
	/**
	 * Log tag passed to every UtilLog call in this class.
	 */
	private static final String tag = "ActivityManagerExercicio";

	private LinearLayout mSemConteudo;
	private LinearLayout lytReiniciar;
	private ExerciciosAdapterManager mAdapter;
	/**
	 * The list the adapter shows. onResume, updateExercisesList and each edit method replace it.
	 * The item click looks entries up in it by position, so it must hold the same data as the
	 * adapter.
	 */
	private List<Exercise> exerciseList;
	private ListView mListView;
	FloatingActionButton fab;
	private TextView barraNomeTreino;
	private TableExercise tableExercise;
	
	private Design design;
	private SharedUtils shared;
	private int trainingID;
	/**
	 * Index of the first visible row. onPause saves it and onResume restores it through
	 * setSelectionFromTop.
	 */
	private int index;
	/**
	 * Only updated when a trainee ID is present, and only read by the log in updateExercisesList.
	 */
	private int totalexercises;
	/**
	 * Stays 0 when the extra is missing. Any value above 0 switches loading to the
	 * trainee-specific queries.
	 */
	private int extraTraineeID;
	/**
	 * Pixel offset of the first visible row from the list's top padding, saved together with
	 * index.
	 */
	private int top;
	/**
	 * Records whether the restart layout is showing, so that the options menu is invalidated only
	 * when that state changes.
	 */
	private boolean allDone  = false;
	private String trainingName;
	private String trainingPublickey;
	/**
	 * Default tint for the add button. A stored design replaces it with its nav color, with "0x"
	 * rewritten to "#" so Color.parseColor can read it: "0xFF5000" becomes "#FF5000".
	 */
	private String themeColor = "#FF5000";
	private View toastDone;
	
	private User user;
	/**
	 * Carries only the trainee ID, and is passed into each update task.
	 */
	private Trainee mTrainee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		shared = new SharedUtils(this);
		
		TableUser dbUser = new TableUser(this);
		// The admin ID is stored as a string and parsed here. A missing value falls back to "0",
		// which parses to 0, and a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		user = dbUser.getUser(Integer.valueOf(shared.getStringFromShared("AdminId", "0")));
		// A picker's result reaches a recreated activity before its onResume.
		tableExercise = new TableExercise(this);
		
		totalexercises = 0;
		
		TableDesign dbDesign =  new TableDesign(this);
		
		// Only the first stored design row is used. With no rows, design stays null, the default
		// themeColor remains, and onPrepareOptionsMenu skips its styling.
		if (dbDesign.getDesignCount() > 0) {								
			design = dbDesign.getAllDesign().get(0);
			themeColor = design.getNavColor().replace("0x", "#");
			DesignUtils.applyDesign(this, design, true, "Exercícios da série");
		}
		
		setContentView(R.layout.activity_exercicios_cordinator);
        
		/** get widget */
		mListView = (ListView) findViewById(R.id.lst_exercicios);
		lytReiniciar = (LinearLayout) findViewById(R.id.lyt_exercicio_reiniciar);
		mSemConteudo = (LinearLayout) findViewById(R.id.sem_exercicios);
				
		fab = (FloatingActionButton) findViewById(R.id.fab);		
		fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(themeColor)));

		toastDone = View.inflate(this, R.layout.toast_feito, null);
		
		trainingID = getIntent().getIntExtra("TrainingID", 0);
		trainingPublickey = getIntent().getStringExtra("TrainingPublickey");
		
		extraTraineeID = getIntent().getIntExtra("TraineeID", 0);
		mTrainee = new Trainee();
		mTrainee.setTraineeId(extraTraineeID);
		
		trainingName = getIntent().getStringExtra("TrainingName");
		barraNomeTreino = (TextView) findViewById(R.id.barraNomeTreino);
		barraNomeTreino.setText(trainingName);
		
		UtilLog.LOGD(tag, "trainingID = "+trainingID);
		UtilLog.LOGD(tag, "TraineeID = "+extraTraineeID);
		
		// finish() does not end this method, so the listener setup below still runs for an ID of
		// 0.
		if (trainingID == 0) {
			finish();
		}
		
		// Entries with isCircuit 1 open the combined-exercise screen, using their exercise ID as
		// the circuit ID. All other entries open the detail screen, keyed by their local row _id.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View myView, int position, long mylng) {
                Exercise exercise = exerciseList.get(position);
                
                if (exercise.getIsCircuit() == 1) {
                	Intent i = new Intent(ActivityManagerExercicio.this, ActivityExercicioCombinado.class);
	                
	                i.putExtra("CircuitID", exercise.getExerciseID());
	                i.putExtra("TrainingID", exercise.getTrainingId());
	                i.putExtra("TraineeID", exercise.getTraineeId());
	                i.putExtra("TrainingName", trainingName);
	                i.putExtra("ExerciseCombName", exercise.getName());
	                i.putExtra("ExerciseCombExec", exercise.getExecution());
	                i.putExtra("ExerciseCombDesc", exercise.getFullDescription());
	                
	                ActivityManagerExercicio.this.startActivity(i);
                }else{
                	Intent i = new Intent(ActivityManagerExercicio.this, ActivityExercicioDetalhes.class);
	                                
	                i.putExtra("TableID", exercise.get_id());
	                i.putExtra("TrainingID", exercise.getTrainingId());
	                                
	                ActivityManagerExercicio.this.startActivity(i);
                }
            } 
        });
		
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		        UtilLog.LOGD(tag, "ADD EXERCICIO");
		        
		        final CharSequence[] options = { "Adicionar exercício", "Adicionar super série" };
		        final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityManagerExercicio.this, R.style.DialogStyle);
		        builder.setTitle("Exercício");
		        builder.setItems(options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UtilLog.LOGD(tag, "which:"+which);
						// which is the index into options: 0 opens the exercise picker and 1 opens
						// the super-series picker.
						if(which == 0){
							Intent intent = new Intent(ActivityManagerExercicio.this, ActivityManagerListaExercicios.class);
							intent.putExtra("TraineeID", extraTraineeID);
							// onActivityResult only accepts this picker's RESULT_CODE as the
							// request code. It then branches on the returned type, not on which
							// picker was opened.
							startActivityForResult(intent, ActivityManagerListaExercicios.RESULT_CODE);
						}else if (which == 1){
							Intent intent = new Intent(ActivityManagerExercicio.this, ActivityManagerListaSuperSeries.class);
							intent.putExtra("TraineeID", extraTraineeID);
							startActivityForResult(intent, ActivityManagerListaSuperSeries.RESULT_CODE);
						}						
					}
		        });
		        builder.show();
		    }
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Builds a new table helper on every resume, replacing the one from onCreate.
		tableExercise = new TableExercise(this);
		
		/* Carrega Lista de exercícios de acordo com o trainee */
		if (extraTraineeID > 0) {
			exerciseList = tableExercise.managerGetAllExerciseByTrainingAndTrainee(trainingID, extraTraineeID);
			
			totalexercises = tableExercise.getCountExercisesOfTraineeInTraining(trainingID, extraTraineeID);
	    }else{
	    	exerciseList = tableExercise.getAllExerciseByTraining(trainingID, 0);
	    }
		
		// The empty-state view is toggled only for levels other than trainee. For a trainee it
		// keeps whatever visibility it already has.
		if (shared.getIntFromShared("Level") != Config.USER_LEVEL_TRAINEE) {
			if (exerciseList.size() == 0){
				mSemConteudo.setVisibility(View.VISIBLE);
			}else{
				mSemConteudo.setVisibility(View.GONE);
			}
		}
		
	
		// Attaches a new adapter on each resume and then restores the saved scroll position. On
		// the first resume, index and top are still 0, so the list starts at the top.
		mAdapter = new ExerciciosAdapterManager(ActivityManagerExercicio.this, exerciseList, design);
		mListView.setAdapter(mAdapter);
		mListView.setSelectionFromTop(index, top);
		
		// When nothing is listed but some exercises are done, the list is swapped for the restart
		// layout. Example: an empty list with 3 done exercises hides the list, sets allDone and
		// rebuilds the menu. When leaving that state, the menu is rebuilt again.
		if (exerciseList.size() == 0 && tableExercise.getDoneExerciseCount() > 0){
			mListView.setVisibility(View.GONE);
			lytReiniciar.setVisibility(View.VISIBLE);
			allDone = true;
			invalidateOptionsMenu();
		}else{
			mListView.setVisibility(View.VISIBLE);
			lytReiniciar.setVisibility(View.GONE);
			
			if (allDone) {
				allDone = false;
				invalidateOptionsMenu();	
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		index = mListView.getFirstVisiblePosition();
	    View v = mListView.getChildAt(0);
	    // Offset relative to the list's padding. For example, a first child at top 40 with padding
	    // 16 gives 24. With no visible child, the offset is 0.
	    top = (v == null) ? 0 : v.getTop()-mListView.getPaddingTop();
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	// Returning true keeps the menu shown. With a design present, the back icon is styled to
    	// match it.
    	if (design != null) {
    		DesignUtils.applyHomeAsUpIndicatorDesign(this, getSupportActionBar(), design, R.drawable.ic_back, true);
    	}
    	
    	return true;
    }
    
     
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
        switch (item.getItemId()) { 
            // The home button closes the screen, and the item is still passed on to the
            // superclass.
            case android.R.id.home: 
            	finish();
        } 
        return super.onOptionsItemSelected(item); 
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	
    	// The picker returns a public key and a type. "E" adds an exercise and "C" adds a super
    	// series; any other type adds nothing, but the list is still refreshed.
    	if(requestCode == ActivityManagerListaExercicios.RESULT_CODE && resultCode == RESULT_OK){
    		
    		String pk = intent.getStringExtra("publickey");
    		String type = intent.getStringExtra("type");
    		
    		UtilLog.LOGD(tag, "==========================");
    		UtilLog.LOGD(tag, "publickey: "+pk);
    		UtilLog.LOGD(tag, "type: "+type);
    		
    		if (type.equals("E")) {
    			UtilLog.LOGD(tag, "ADD EXE");
    			addexercise(pk);
    		}else if (type.equals("C")) {
    			UtilLog.LOGD(tag, "ADD CIR");
    			addsuperserie(pk);
    		}
    		
    		// This refresh runs at once, before the update task calls back. The task's callback
    		// refreshes the list again afterwards.
    		updateExercisesList();
    	}
    }
    
	public void addexercise(final String publickey){
		UtilLog.LOGD(tag, "insere o exercicio: "+publickey);
		
		TableManagerExercises dbManagerExe = new TableManagerExercises(this);
		// Looks up the catalog exercise. Its server ID is what gets sent, and its fields fill the
		// local row once the task succeeds.
		final ManagerExercises exe = dbManagerExe.getExerciseByPublickey(publickey);
		
		// tableExercise is created in onCreate, so the list is always reloaded here.
		if (tableExercise != null) {
			 exerciseList = tableExercise.managerGetAllExerciseByTrainingAndTrainee(trainingID, extraTraineeID);
		}
		
		// The array describes the full list after the change. Each current entry is written with
		// exe_id, exe_exec and exe_type, where exe_type is "C" for circuits and "E" otherwise. The
		// new exercise comes last with an empty exe_exec, so two existing entries give three
		// objects.
		JSONArray array = new JSONArray();
		JSONObject jObj = null;
							
		try {
			
			UtilLog.LOGD(tag, "============= "+exerciseList.size());
			
			for (Exercise e: exerciseList){
				UtilLog.LOGD(tag, "ID:"+e.getExerciseID());
									
				jObj = new JSONObject();
					
				jObj.put("exe_id", e.getExerciseID());
				jObj.put("exe_exec", e.getExecution());
				
				if (e.getIsCircuit() == 1)
					jObj.put("exe_type", "C");
				else
					jObj.put("exe_type", "E");
				array.put(jObj);
			}
			
			UtilLog.LOGD(tag, "ID ================ "+exe.getServerId());
			
			jObj = new JSONObject();
			jObj.put("exe_id", exe.getServerId());
			jObj.put("exe_exec", "");
			jObj.put("exe_type", "E");
			
			array.put(jObj);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		final TableExercise dbExecise = new TableExercise(ActivityManagerExercicio.this);
		
		UtilLog.LOGD(tag, "str_exercises:"+array.toString());
		
		new DoUpdateManagerExercisesTask(this, DoUpdateManagerExercisesTask.ACTION_ADD, user, trainingPublickey, array.toString(), mTrainee, new DoUpdateManagerExercisesTask.DoUpdateCallBack() {
			@Override
			public void back() {
				UtilLog.LOGD(tag, "Atualizou, atualiza tela");
				
				// The new row's order is the current highest order plus 1, so a maximum of 4 gives
				// 5. It is read inside the callback, so it reflects the table at that moment.
				int order = tableExercise.getMaxExerciseOrderByTrainingAndTrainee(trainingID, extraTraineeID);
				
				// The local row is copied from the catalog entry, with blank load, rest, series,
				// repeat and execution, and marked as not done and not a circuit.
				Exercise exercise = new Exercise();
				exercise.setExecution("");
				exercise.setTraineeId(extraTraineeID);
				exercise.setExerciseID(exe.getServerId());
				exercise.setFullDescription(exe.getDescription());
				exercise.setFullInstruction(exe.getInstruction());
				exercise.setIcon(exe.getIcon());
				exercise.setIsCircuit(0);
				exercise.setCircuitId(0);
				exercise.setIsDone(0);
				exercise.setMuscle(exe.getMuscle());
				exercise.setName(exe.getName());
				exercise.setOrder(order+1);
				exercise.setTrainingId(trainingID);
				exercise.setType(exe.getType());
				exercise.setImage1(exe.getImage1());
				exercise.setImage2(exe.getImage2());
				exercise.setVideo(exe.getVideo());
				exercise.setLoad("");
				exercise.setRest("");
				exercise.setSerie("");
				exercise.setRepeat("");
				
				dbExecise.addExercise(exercise);
				
				updateExercisesList();
			}
		}).execute();
	}
	
	public void addsuperserie(final String publickey){
		UtilLog.LOGD(tag, "insere  série: "+publickey);
		
		TableManagerSuperserie dbManagerSuperSerie = new TableManagerSuperserie(this);
		final ManagerSuperserie superserie = dbManagerSuperSerie.getSuperSerieByPublickey(publickey);
		
		// Reloads without a null check, so tableExercise must already be set by onCreate or
		// onResume.
		exerciseList = tableExercise.managerGetAllExerciseByTrainingAndTrainee(trainingID, extraTraineeID);
		
		JSONArray array = new JSONArray();
		JSONObject jObj = null;
							
		try {
			
			UtilLog.LOGD(tag, "Total ============= "+exerciseList.size());
			
			for (Exercise e: exerciseList){
				jObj = new JSONObject();
					
				jObj.put("exe_id", e.getExerciseID());
				jObj.put("exe_exec", e.getExecution());
				
				if (e.getIsCircuit() == 1)
					jObj.put("exe_type", "C");
				else
					jObj.put("exe_type", "E");
				array.put(jObj);
			}
			
			UtilLog.LOGD(tag, "ID ================ "+superserie.getServerID());
			
			// The super series goes last with an empty exe_exec and the circuit type "C".
			jObj = new JSONObject();
			jObj.put("exe_id", superserie.getServerID());
			jObj.put("exe_exec", "");
			jObj.put("exe_type", "C");
			
			array.put(jObj);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		final TableExercise dbExecise = new TableExercise(ActivityManagerExercicio.this);
		
		UtilLog.LOGD(tag, "str_exercises:"+array.toString());
		
		// Uses the add-and-update-training action. No local row is inserted here; the callback
		// only reloads the list.
		new DoUpdateManagerExercisesTask(this, DoUpdateManagerExercisesTask.ACTION_ADD_AND_UPDTRAINING, user, trainingPublickey, array.toString(), mTrainee, new DoUpdateManagerExercisesTask.DoUpdateCallBack() {
			@Override
			public void back() {
				UtilLog.LOGD(tag, "Atualizou, atualiza tela");
				
				updateExercisesList();
			}
		}).execute();
		
	}

	@Override
	public void removeExercise(final int _id) {
		
		UtilLog.LOGD(tag, "remove o exercicio: "+_id);
		
		// Entries are matched by local row _id, not by exercise ID. The array sent is the list
		// without the matching row; if no row matches, the full list is sent.
		exerciseList = tableExercise.managerGetAllExerciseByTrainingAndTrainee(trainingID, extraTraineeID);
		
		JSONArray array = new JSONArray();
		JSONObject jObj = null;
							
		try {
			
			UtilLog.LOGD(tag, "============= "+exerciseList.size());
			
			for (Exercise e: exerciseList){
				if (e.get_id() != _id) {
					UtilLog.LOGD(tag, "ID:"+e.getExerciseID());
										
					jObj = new JSONObject();
						
					jObj.put("exe_id", e.getExerciseID());
					jObj.put("exe_exec", e.getExecution());
					
					if (e.getIsCircuit() == 1)
						jObj.put("exe_type", "C");
					else
						jObj.put("exe_type", "E");
					array.put(jObj);
				}
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		UtilLog.LOGD(tag, "str_exercises:"+array.toString());
		
		new DoUpdateManagerExercisesTask(this, DoUpdateManagerExercisesTask.ACTION_DEL, user, trainingPublickey, array.toString(), mTrainee, new DoUpdateManagerExercisesTask.DoUpdateCallBack() {
			@Override
			public void back() {
				UtilLog.LOGD(tag, "Atualizou, atualiza tela");
				// The local row is deleted only after the task calls back, so the screen keeps
				// showing it until then.
				tableExercise.deleteExerciseBy_id(_id);
				updateExercisesList();
			}
		}).execute();
	}

	@Override
	public void updExecutionExercise(final int _id, final String execution) {
		UtilLog.LOGD(tag, "remove o exercicio: "+_id);
		
		exerciseList = tableExercise.managerGetAllExerciseByTrainingAndTrainee(trainingID, extraTraineeID);
		
		JSONArray array = new JSONArray();
		JSONObject jObj = null;
		
		try {
			UtilLog.LOGD(tag, "============= "+exerciseList.size());
			
			for (Exercise e: exerciseList){
				UtilLog.LOGD(tag, "ID:"+e.getExerciseID());
				
				jObj = new JSONObject();
					
				jObj.put("exe_id", e.getExerciseID());
				
				// Only the row with a matching _id gets the new execution text. Every other entry
				// keeps its own, and the order of the list stays the same.
				if (e.get_id() == _id){						
					jObj.put("exe_exec", execution);
				}else{
					jObj.put("exe_exec", e.getExecution());
				}
				
				if (e.getIsCircuit() == 1)
					jObj.put("exe_type", "C");
				else
					jObj.put("exe_type", "E");
				array.put(jObj);
			}
				
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		UtilLog.LOGD(tag, "str_exercises:"+array.toString());
		
		new DoUpdateManagerExercisesTask(this, DoUpdateManagerExercisesTask.ACTION_CHANGE_EXECUTION, user, trainingPublickey, array.toString(), mTrainee, new DoUpdateManagerExercisesTask.DoUpdateCallBack() {
			@Override
			public void back() {
				UtilLog.LOGD(tag, "Atualizou, atualiza tela");
				
				// The local execution is stored only once the task has called back.
				tableExercise.updateExerciseExecution(_id, execution);
				updateExercisesList();
			}
		}).execute();

	}

	public void updateExercisesList() {
		
		// Uses the same trainee branch as onResume. Without a trainee, the training's entries are
		// loaded with a second argument of 1.
		if (extraTraineeID > 0) {
			exerciseList = tableExercise.managerGetAllExerciseByTrainingAndTrainee(trainingID, extraTraineeID);
			
			totalexercises = tableExercise.getCountExercisesOfTraineeInTraining(trainingID, extraTraineeID);
	    }else{	    	
	    	exerciseList = tableExercise.getAllExerciseByTraining(trainingID, 1);
	    }
		
		UtilLog.LOGD(tag, "total exercicios: "+totalexercises);
		UtilLog.LOGD(tag, "total in array: "+exerciseList.size());
		
		// An adapter is created only if none is attached yet. Otherwise the data is swapped and
		// the adapter notified, so the current scroll position stays in place.
		if (mListView.getAdapter() == null) {
			mAdapter = new ExerciciosAdapterManager(ActivityManagerExercicio.this, exerciseList, design);
	        mListView.setAdapter(mAdapter);
		}else{
			mAdapter.setData(exerciseList);
			mAdapter.notifyDataSetChanged();
		}
		
		// Unlike onResume, this toggles the empty-state view for every user level and leaves the
		// restart layout and allDone unchanged.
		if (exerciseList.size() == 0) {			
			mSemConteudo.setVisibility(View.VISIBLE);
		}else{
			mSemConteudo.setVisibility(View.GONE);
		}
	}
}
