/*
 * Lists trainees with name, e-mail, an optional unread-message badge and a photo. A user at the
 * master-trainer level also gets a popup menu on each row to edit or remove that trainee. eTrainee
 * holds the rows currently shown and mStringFilterList the full list; ValueFilter builds a
 * filtered copy from the full list on a worker thread and publishes it into eTrainee, while
 * setData resets both. Removal goes through a confirm dialog, a network check and a SyncTrainee
 * delete task, whose callback asks the hosting activity to reload the list.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.interfaces.InterfaceUpdateTraineeList;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.tasks.SyncTrainee;
import br.com.ixbevik.mobitrainer.ui.ActivityManagerUpdAluno;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;
import br.com.ixbevik.mobitrainer.utils.YouTubeDownloadImagemUtil;

import java.util.ArrayList;
import java.util.List;

public class AlunosAdapter extends BaseAdapter implements Filterable {

	private static final String TAG = "AlunosAdapter";
	private Activity eActivity;
	/**
	 * Rows actually displayed; filter results replace it, so it can be a subset of
	 * mStringFilterList.
	 */
	private List<Trainee> eTrainee;
	/**
	 * Unfiltered source list; every filter pass starts from it, so clearing the search brings back
	 * all trainees.
	 */
	private List<Trainee> mStringFilterList;
	private ValueFilter valueFilter;
	private boolean showMessageCount;
	private boolean showControls;
	private ViewHolder holder;
	private SharedUtils shared;
	private LayoutInflater inflater;
	private YouTubeDownloadImagemUtil downloader;

	/**
	 * Both lists start as the same reference; showMessageCount enables the unread badge and
	 * showControls the row's overflow button.
	 */
	public AlunosAdapter(Activity activity, List<Trainee> trainee, boolean showMessageCount, boolean showControls) {
		this.eActivity = activity;
		this.eTrainee = trainee;
		this.mStringFilterList = trainee;
		this.showMessageCount = showMessageCount;
		this.showControls = showControls;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.downloader = new YouTubeDownloadImagemUtil(activity);
	}

	/**
	 * Replacing the data also discards any filtered result; this method does not call
	 * notifyDataSetChanged itself.
	 */
	public void setData(List<Trainee> trainee) {
		eTrainee = trainee;
		mStringFilterList = trainee;
	}

	@Override
	public int getCount() {

		return eTrainee != null ? eTrainee.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return eTrainee != null ? eTrainee.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Positions index the displayed list, which may be filtered.
		final Trainee tTrainee = eTrainee.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_meus_alunos, null);
			
			holder.nome = (TextView) convertView.findViewById(R.id.txt_alunos_nome);
			holder.email = (TextView) convertView.findViewById(R.id.txt_alunos_email);
			holder.count = (TextView) convertView.findViewById(R.id.trainee_message_counter);
			holder.image = (ImageView) convertView.findViewById(R.id.img_userPhoto);
			holder.pgrImage = (ProgressBar) convertView.findViewById(R.id.prg_foto);
			holder.more = (ImageView) convertView.findViewById(R.id.more);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// A recycled row keeps its previous visibility, so both branches set it explicitly.
		if (showControls) {
			holder.more.setVisibility(View.VISIBLE);
		} else {
			holder.more.setVisibility(View.GONE);
		}
		
		holder.nome.setText(tTrainee.getFirstName() + " " + tTrainee.getLastName());
		holder.email.setText(tTrainee.getEmail());
		// The badge appears only when enabled and the count is positive; for example, 3 unread
		// shows "3", while 0 hides it and INVISIBLE keeps its layout space.
		if (this.showMessageCount) {
			if (tTrainee.getUnreadMessages() > 0) {
				holder.count.setText(String.valueOf(tTrainee.getUnreadMessages()));
				holder.count.setVisibility(View.VISIBLE);
			} else {
				holder.count.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.count.setVisibility(View.INVISIBLE);
		}
		// Loads the trainee's photo into the row, using the progress bar while loading and
		// user_placeholder as the fallback drawable.
		downloader.download(eActivity, tTrainee.getTreineeImage(), holder.image, holder.pgrImage, null, R.drawable.user_placeholder);
		
		// The row's trainee rides on the button's tag, so the click handler reads the trainee from
		// the clicked view rather than from a position.
		holder.more.setTag(tTrainee);
		holder.more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UtilLog.LOGD(TAG, "MORE");
				final Trainee t = (Trainee) v.getTag();
				if (t != null) {
					UtilLog.LOGD(TAG, "Name: " + t.getFirstName());
				} else {
					UtilLog.LOGE(TAG, "NULL");
				}
				
				PopupMenu popup = new PopupMenu(eActivity, v);
				popup.getMenuInflater().inflate(R.menu.menu_poupup_trainee, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.editar:
							
							// Editing hands the trainee's ids, names and e-mail to the update
							// screen as extras.
							Intent intent = new Intent(eActivity, ActivityManagerUpdAluno.class);
							intent.putExtra("traineeid", t.getTraineeId());
							intent.putExtra("firstname", t.getFirstName());
							intent.putExtra("lastname", t.getLastName());
							intent.putExtra("email", t.getEmail());
							intent.putExtra("id", t.get_id());
							eActivity.startActivity(intent);

							return true;
						case R.id.remover:
							UtilLog.LOGD(TAG, "REMOVER");
							
							final AlertDialog dialog;
							AlertDialog.Builder builder = new AlertDialog.Builder(eActivity, R.style.DialogStyle);
							builder.setTitle(eActivity.getString(R.string.app_name));
							builder.setMessage("Deseja remover o usuário " + t.getFirstName() + " " + t.getLastName() + " ?").setCancelable(true);
							dialog = builder.create();
							dialog.setButton(DialogInterface.BUTTON_POSITIVE, "SIM, REMOVER", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface di, int which) {
									// The dialog closes first; with no network no task is started
									// and an alert is shown instead.
									di.cancel();
									if (AndroidUtils.isNetworkAvailable(eActivity)) {
										// ACTION_DEL is passed to SyncTrainee; after it finishes,
										// the activity must implement InterfaceUpdateTraineeList
										// or the cast throws.
										new SyncTrainee(eActivity, t, SyncTrainee.ACTION_DEL, new SyncTrainee.SyncCallback() {
											
											@Override
											public void callback() {
												((InterfaceUpdateTraineeList)eActivity).updateTraineeList();
												Toast.makeText(eActivity, "Aluno removido com sucesso!", Toast.LENGTH_SHORT).show();
											}
										}).execute();
									} else {
										AndroidUtils.alertDialog(eActivity, "Verifique a sua conexão com a internet.");
									}
								}
							});
							dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCELAR", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface di, int which) {
									di.cancel();
								}
							});
							dialog.show();
							return true;
						default:
							return false;
						}
					}
				});
				
				popup.show();
			}
		});
		
		// The user level is read from shared preferences on every row bind.
		shared = new SharedUtils(eActivity);
		
		// This runs after the showControls check, so any level other than master trainer hides the
		// button even when showControls is true.
		if (shared.getIntFromShared("Level") != Config.USER_LEVEL_MASTERTRAINER) {
			holder.more.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {

		TextView nome;
		TextView email;
		TextView count;
		ImageView image;
		ImageView more;
		ProgressBar pgrImage;
	}
	
	@Override
	public Filter getFilter() {
		// Created lazily on first request and reused afterwards.
		if (valueFilter == null) {
			valueFilter = new ValueFilter();
		}
		return valueFilter;
	}

	private class ValueFilter extends Filter {

		// Invoked in a worker thread to filter the data according to the
		// constraint.
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Matching is a case-insensitive substring test against "FIRST LAST", with each name
			// trimmed; for example, the constraint " ana s" becomes "ANA S" and matches Ana Silva
			// through "ANA SILVA".
			if (constraint != null && constraint.length() > 0) {
				List<Trainee> filterList = new ArrayList<Trainee>();
				for (int i = 0; i < mStringFilterList.size(); i++) {
					String mNome = mStringFilterList.get(i).getFirstName().toUpperCase().trim() + " " + mStringFilterList.get(i).getLastName().toUpperCase().trim();
					if ((mNome).contains(constraint.toString().toUpperCase().trim())) {

						// Each match is copied into a new Trainee; the unread count is copied only
						// when the badge is enabled, otherwise it keeps the Trainee default.
						Trainee mTrainee = new Trainee();
						mTrainee.set_id(mStringFilterList.get(i).get_id());
						mTrainee.setFirstName(mStringFilterList.get(i).getFirstName());
						mTrainee.setLastName(mStringFilterList.get(i).getLastName());
						mTrainee.setEmail(mStringFilterList.get(i).getEmail());
						mTrainee.setTraineeId(mStringFilterList.get(i).getTraineeId());
						mTrainee.setTrainerId(mStringFilterList.get(i).getTrainerId());
						mTrainee.setTreineeImage(mStringFilterList.get(i).getTreineeImage());
						if (AlunosAdapter.this.showMessageCount) {
							mTrainee.setUnreadMessages(mStringFilterList.get(i).getUnreadMessages());
						}
						filterList.add(mTrainee);
					}
				}
				results.count = filterList.size();
				results.values = filterList;
			} else {
				// A null or empty constraint publishes the full list itself.
				results.count = mStringFilterList.size();
				results.values = mStringFilterList;
			}
			return results;
		}

		// Invoked in the UI thread to publish the filtering results in the user
		// interface.
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Only the displayed list changes; mStringFilterList stays whole, so the next search
			// again starts from every trainee.
			eTrainee = (List<Trainee>) results.values;
			notifyDataSetChanged();
		}
	}
}
