/*
 * Feeds a chat list with three row kinds chosen by Chat.getType: 0 for a received message on the
 * left, 1 for a sent message on the right, and 2 for a load-more row. Each type inflates its own
 * layout only when no recycled view is given. Because getViewTypeCount and getItemViewType declare
 * these same types, a recycled view always matches the item's layout. The class also has a helper
 * that crops a bitmap into a 500-by-500 circle.
 */
package br.com.ixbevik.mobitrainer.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.objects.Chat;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;

import java.util.List;

public class MensagensAdapter extends BaseAdapter {
	List<Chat> mensagens;

	public MensagensAdapter(List<Chat> mensagens) {
		this.mensagens = mensagens;
	}

	@Override
	public int getCount() {
		return mensagens != null ? mensagens.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mensagens != null ? mensagens.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Define quantos tipos de item possuim, nesse caso tres: mensagem
	 * recebida, mensagem enviada e carregar mais
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * retorna o tipo de um determinado item para ser utilizado pelo Android e
	 * ajudar na Reciclagem
	 */
	@Override
	public int getItemViewType(int position) {
		// Must be 0, 1 or 2 to match the count declared above; any other value falls into the
		// default case of getView.
		return mensagens.get(position).getType();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final Chat itemView = mensagens.get(position);

		final int viewtype = itemView.getType();

		// remetente
		switch (viewtype) {
		// :: left
		case 0:

			if (view == null) {
				view = View.inflate(viewGroup.getContext(),
						R.layout.item_chat_left, null);
			}
			// Consecutive received messages are grouped: the sender name is hidden when the
			// previous item is also received and shown otherwise, which also resets a recycled
			// row.
			if ((position != 0) && mensagens.get(position - 1).getType() == 0) {
				TextView userName = (TextView) view
						.findViewById(R.id.txt_user_name);
				userName.setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.txt_user_name).setVisibility(View.VISIBLE);
			}
			TextView userName = (TextView) view
					.findViewById(R.id.txt_user_name);
			userName.setText(itemView.getSenderName());
			TextView text = (TextView) view.findViewById(R.id.txt_left_mensagem);
			text.setText(itemView.getContent().trim());
			// The time is reformatted from "yyyy-MM-dd HH:mm:ss" to "HH:mm" only when a date is
			// present; an empty date leaves the time text of a recycled row as it was.
			if (itemView.getDateTime().length() > 0) {
				TextView time = (TextView) view.findViewById(R.id.txt_time);
				time.setText(AndroidUtils.formateDateFromstring(
						"yyyy-MM-dd HH:mm:ss", "HH:mm",
						itemView.getDateTime()));
			}

			break;
		// :: right
		case 1:
			if (view == null) {
				view = View.inflate(viewGroup.getContext(),
						R.layout.item_chat_right, null);
			}
			TextView msg = (TextView) view
					.findViewById(R.id.txt_right_mensagem);
			msg.setText(itemView.getContent().trim());
			if (itemView.getDateTime().length() > 0) {
				TextView time = (TextView) view.findViewById(R.id.txt_time);
				time.setText(AndroidUtils.formateDateFromstring(
						"yyyy-MM-dd HH:mm:ss", "HH:mm",
						itemView.getDateTime()));
			}

			ImageView status = (ImageView) view
					.findViewById(R.id.img_status);

			// The status code picks the icon: 22 a clock, 33 a cancel mark, 11 a check. Any other
			// code leaves the icon a recycled row already had.
			if (itemView.getStatus() == 22) {
				status.setImageResource(R.drawable.ic_access_time_black_18dp);
			} else if (itemView.getStatus() == 33) {
				status.setImageResource(R.drawable.ic_cancel_black_18dp);
			} else if (itemView.getStatus() == 11) {
				status.setImageResource(R.drawable.ic_check_black_18dp);
			}

			break;
		// The load-more row only needs its layout; nothing is bound to it.
		case 2:
			if (view == null) {
				view = View.inflate(viewGroup.getContext(),
						R.layout.item_chat_loadmore, null);
			}
			
			break;

		default:
			break;
		}

		return view;
	}

	/**
	 * Draws the whole source stretched into a 500x500 target, clipped to a circle of radius
	 * min(500,500)/2 = 250 centred at (500-1)/2 = 249.5 on both axes, so a non-square source is
	 * distorted into the square first.
	 */
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		int targetWidth = 500;
		int targetHeight = 500;
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		path.addCircle(((float) targetWidth - 1) / 2,
				((float) targetHeight - 1) / 2,
				(Math.min(((float) targetWidth), ((float) targetHeight)) / 2),
				Path.Direction.CCW);

		canvas.clipPath(path);
		canvas.drawBitmap(
				scaleBitmapImage,
				new Rect(0, 0, scaleBitmapImage.getWidth(), scaleBitmapImage
						.getHeight()), new Rect(0, 0, targetWidth,
						targetHeight), null);
		return targetBitmap;
	}

}
