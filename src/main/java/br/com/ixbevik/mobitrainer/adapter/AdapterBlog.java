/*
 * Binds blog rows from a database cursor into a list, showing a date as plain text and a title and
 * description rendered from HTML. getView moves the cursor to the row and reads the three columns
 * by name. Inflated rows are reused through a ViewHolder kept in the view's tag. getCount reports
 * zero while no cursor is attached.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import br.com.ixbevik.mobitrainer.R;

public class AdapterBlog extends SimpleCursorAdapter {

	private final Context mContext;
	private final int mLayout;
	private LayoutInflater mInflater;

	public AdapterBlog(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
	{
		super(context, layout, c, from, to, flags);
		this.mContext = context;
		this.mLayout = layout;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount()
	{
		// With no cursor attached the list shows zero rows rather than calling into a missing
		// cursor.
		return (getCursor() == null) ? 0 : getCursor().getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, null);
			holder = new ViewHolder();
			holder.blog_data = (TextView) convertView.findViewById(R.id.blog_lbl_data);
			holder.blog_titulo = (TextView) convertView.findViewById(R.id.blog_lbl_titulo);
			holder.blog_descricao = (TextView) convertView.findViewById(R.id.blog_lbl_descricao);
			
			convertView.setTag(holder);
		} else {
			// get holder back...much faster than inflate
			holder = (ViewHolder) convertView.getTag();
		}

		// Move cursor to current position
		mCursor.moveToPosition(position);

		// Use the cursor to populate the data
		String data = mCursor.getString(mCursor.getColumnIndex("blog_data"));
		// Columns are looked up by name here because overriding getView skips the superclass's
		// newView/bindView path, so the from/to arrays given to the constructor do not bind these
		// rows.
		String titulo = mCursor.getString(mCursor.getColumnIndex("blog_titulo"));
		String descricao = mCursor.getString(mCursor.getColumnIndex("blog_descricao"));

		holder.blog_data.setText(data);
		// Title and description may carry HTML markup, which fromHtml turns into styled text; the
		// date is set as-is.
		holder.blog_titulo.setText(Html.fromHtml(titulo));
		holder.blog_descricao.setText(Html.fromHtml(descricao));
		
		return convertView;
	}

	private final class ViewHolder {
		public TextView blog_data;
		public TextView blog_titulo;
		public TextView blog_descricao;
	}

}
